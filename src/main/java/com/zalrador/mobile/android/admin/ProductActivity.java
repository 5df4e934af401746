/*
 * Shows the licensed products of one customer and lets the administrator open a product's devices,
 * change the admin password or log out. The customer number and admin password arrive as intent
 * extras and are sent with every GetProductsForCustomer request. A full load with a progress
 * dialog runs on each resume, and a lighter reload runs on swipe-to-refresh. Both load handlers
 * turn each returned child record into a row map; that map feeds the list adapter and, on tap, the
 * DeviceActivity extras. A new password returned from PasswordActivity replaces the stored one
 * before the next resume reload uses it.
 */
package com.zalrador.mobile.android.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductActivity extends ActionBarActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as CustomerNumber and AdminPassword with each request and passed on to the password and
     * device screens. The password is replaced when PasswordActivity returns a NewPassword extra.
     */
    public String customer;
    public String password;
    /**
     * Dialog for the resume-time load only; the refresh path uses the swipe spinner instead.
     */
    private ProgressDialog progress;
    private TransparentListView listView;

    SwipeRefreshLayout swipeLayout;
    Toolbar toolbar;

    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.product);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Admin");
        toolbar.setTitleTextColor(getResources().getColor(R.color.epicor_blue_color));
        toolbar.setLogo(R.drawable.app_icon);
        setSupportActionBar(toolbar);

        // Setup refresh listener which triggers new data loading
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.product_list_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (TransparentListView) findViewById(R.id.listViewProducts);

        // Requires extras on the launching intent; customer and password are read once here and
        // not checked again.
        Bundle extras = this.getIntent().getExtras();
        this.customer = extras.getString("customer");
        this.password = extras.getString("password");


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on each list item being one of the row maps built in the load
                // handlers, which is where ProductName and ProductCode come from.
                HashMap<String, String> hash = (HashMap<String, String>) listView.getItemAtPosition(position);

                Intent intent = new Intent(ProductActivity.this, DeviceActivity.class);
                Bundle b = new Bundle();
                // DeviceActivity gets the key names CustomerNumber and AdminPassword, unlike the
                // customer and password keys that PasswordActivity reads.
                b.putString("CustomerNumber", customer);
                b.putString("AdminPassword", password);
                b.putString("ProductName", hash.get("ProductName"));
                b.putString("ProductCode", hash.get("ProductCode"));
                intent.putExtras(b);
                startActivity(intent);
            }
        });

    }

    /**
     * Items are matched by title text in onOptionsItemSelected, so a title changed here must also
     * be changed there; the ids 1 and 2 are not used for matching.
     */
    private void CreateMenu(Menu menu) {
        menu.setQwertyMode(true);

        MenuItem changePassword = menu.add(Menu.NONE, 1, 1, "Change Password");
        {
            changePassword.setAlphabeticShortcut('s');
            changePassword.setIcon(R.drawable.settings);
        }

        MenuItem logout = menu.add(Menu.NONE, 2, 2, "Logout");
        {
            logout.setAlphabeticShortcut('a');
            logout.setIcon(R.drawable.info);
        }
    }


    /**
     * Runs on first display and again each time the screen returns to the foreground, for example
     * back from DeviceActivity or PasswordActivity, so the list is reloaded from the service every
     * time.
     */
    public void onResume() {
        super.onResume();

        // Clearing the adapter first removes stale rows, so a failed or empty load leaves an empty
        // list rather than old data.
        listView.setAdapter(null);
        listView.invalidateViews();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CustomerNumber", this.customer);
        params.put("AdminPassword", this.password);
        progress = ProgressDialog.show(this, null, "Loading data.", true);
        SoapTask soap = new SoapTask("Security", new handleGetProducts(), params);
        soap.execute("GetProductsForCustomer");
    }

    /**
     * A load still running when the screen is recreated, for example on rotation, would leave its
     * dialog on this destroyed activity. Its late handler then dismisses a closed dialog, which does
     * nothing.
     */
    @Override
    protected void onDestroy() {
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Swipe-to-refresh path: it clears the list and reloads without a dialog, and the refresh
     * handler stops the swipe layout's own spinner.
     */
    @Override
    public void onRefresh() {
        listView.setAdapter(null);
        getProductsForRefresh();
    }

    /**
     * The result code is not checked, so any returned data carrying NewPassword replaces the
     * stored password. Android delivers this before onResume, so the resume reload already sends
     * the new password. Leaving PasswordActivity by the up arrow returns no data and leaves the
     * password unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (b.containsKey("NewPassword")) {
                    this.password = b.getString("NewPassword");
                }
            }
        }
    }

    private void getProductsForRefresh() {

        // Refresh the product list
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CustomerNumber", this.customer);
        params.put("AdminPassword", this.password);
        SoapTask soap = new SoapTask("Security", new handleGetProductsForRefresh(), params);
        soap.execute("GetProductsForCustomer");

    }

    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        CreateMenu(menu);
        return true;
    }

    /**
     * Returns false for titles it does not handle, without passing them to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Handle item selection
        if (item.getTitle().equals("Change Password")) {
            Intent i = new Intent(this, PasswordActivity.class);
            Bundle b = new Bundle();
            b.putString("customer", this.customer);
            b.putString("password", this.password);
            i.putExtras(b);
            // Started for a result so that onActivityResult can pick up the changed password;
            // request code 0 is never inspected.
            startActivityForResult(i, 0);
            result = true;
        } else if (item.getTitle().equals("Logout")) {
            // Logout only closes this screen; the stored customer and password go with it.
            finish();
            result = true;
        }

        return result;
    }

    /**
     * Handles the resume-time load: it closes the progress dialog, then either fills the list or
     * shows an alert.
     */
    private class handleGetProducts implements SoapTaskCompleteListener {

        public void onTaskComplete(WebServiceResponse response) {
            progress.dismiss();

            WebServiceResponse.ResponseType status = response.getResponseType();

            if (status == WebServiceResponse.ResponseType.Success) {
                WebServiceResponseData d = response.getData();

                ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();

                // A successful reply with no children is reported by an alert and leaves the list
                // empty, because onResume already cleared it.
                if (d.getChildren().size() > 0) {
                    for (WebServiceResponseData echild : d.getChildren()) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("CustomerId", echild.getField("CustomerId"));
                        temp.put("ProductId", echild.getField("ProductId"));
                        temp.put("ProductCode", echild.getField("ProductCode"));
                        temp.put("ProductName", echild.getField("ProductName"));
                        temp.put("Licenses", echild.getField("Licenses"));
                        temp.put("LicensesInUse", echild.getField("LicensesInUse"));
                        // Example: a record with Licenses 10 and LicensesInUse 3 gives the display
                        // strings Licenses: 10 and In Use: 3, and the raw counts are kept in the
                        // map as well.
                        temp.put("Description", "Licenses: " + echild.getField("Licenses"));
                        temp.put("InUse", "In Use: " + echild.getField("LicensesInUse"));
                        products.add(temp);
                    }


                    // The key array and the view-id array pair by position: ProductName goes to
                    // TextViewSelection, Description to TextViewSelectionDetail and InUse to
                    // TextViewInUse.
                    DisclosureAdapter ada = new DisclosureAdapter(ProductActivity.this, products, R.layout.description_row,
                            new String[]{"ProductName", "Description", "InUse"},
                            new int[]{R.id.TextViewSelection, R.id.TextViewSelectionDetail, R.id.TextViewInUse});

                    listView.setAdapter(ada);

                } else {
                    Utility.showAlert(ProductActivity.this, "There are no products");
                }
            } else {

                // Error alerts show the response type name as well as the server's message.
                Utility.showAlert(ProductActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
            }
        }
    }

    /**
     * Builds rows the same way as handleGetProducts but stops the swipe spinner instead of
     * dismissing a dialog, so the two handlers must be kept in step when fields change.
     */
    private class handleGetProductsForRefresh implements SoapTaskCompleteListener {

        public void onTaskComplete(WebServiceResponse response) {
            // The spinner is stopped before the result is inspected, so it clears on success, on
            // an empty list and on error alike.
            swipeLayout.setRefreshing(false);

            WebServiceResponse.ResponseType status = response.getResponseType();

            if (status == WebServiceResponse.ResponseType.Success) {
                WebServiceResponseData d = response.getData();

                ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();

                if (d.getChildren().size() > 0) {
                    for (WebServiceResponseData echild : d.getChildren()) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("CustomerId", echild.getField("CustomerId"));
                        temp.put("ProductId", echild.getField("ProductId"));
                        temp.put("ProductCode", echild.getField("ProductCode"));
                        temp.put("ProductName", echild.getField("ProductName"));
                        temp.put("Licenses", echild.getField("Licenses"));
                        temp.put("LicensesInUse", echild.getField("LicensesInUse"));
                        temp.put("Description", "Licenses: " + echild.getField("Licenses"));
                        temp.put("InUse", "In Use: " + echild.getField("LicensesInUse"));
                        products.add(temp);
                    }


                    DisclosureAdapter ada = new DisclosureAdapter(ProductActivity.this, products, R.layout.description_row,
                            new String[]{"ProductName", "Description", "InUse"},
                            new int[]{R.id.TextViewSelection, R.id.TextViewSelectionDetail, R.id.TextViewInUse});

                    listView.setAdapter(ada);

                } else {
                    Utility.showAlert(ProductActivity.this, "There are no products");
                }
            } else {

                Utility.showAlert(ProductActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
            }
        }
    }
}
