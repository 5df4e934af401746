/*
 * Lets an administrator set or change a customer's password. The screen checks the entered
 * passwords locally, sends one SOAP request through SoapTask, and on success returns the new
 * password to the screen that launched it and closes. The presence of a password extra decides the
 * mode. With it, the old password must be retyped and ChangePasswordForCustomer is called. Without
 * it, the old-password fields are hidden and SetPasswordForCustomer is called. The progress field
 * links each request to its completion handler, which dismisses the dialog when the reply arrives.
 */
package com.zalrador.mobile.android.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class PasswordActivity extends ActionBarActivity {
    Toolbar toolbar;
    private String customer;
    /**
     * Current password passed in by the caller. Null means an initial password is being set, which
     * both skips the old-password check and selects the set request in onClick.
     */
    private String password;
    /**
     * Dialog shown while a request runs; created in onClick and dismissed by the completion
     * handler or by onDestroy.
     */
    private ProgressDialog progress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Admin");
        toolbar.setTitleTextColor(getResources().getColor(R.color.epicor_blue_color));
        setSupportActionBar(toolbar);

        // Assumes the launching intent carries extras with a customer key; getExtras returns null
        // when there are none, and the next line would then fail.
        Bundle extras= this.getIntent().getExtras();
        this.customer = extras.getString("customer");

        /*
            If password not in the bundle an initial password is being set
         */
        if( extras.containsKey("password")) {
            this.password = extras.getString("password");
        } else {
            EditText edt = (EditText)findViewById(R.id.editTextOldPassword);
            edt.setVisibility (View.GONE);
            TextView tv = (TextView)findViewById(R.id.textViewOldPassword);
            tv.setVisibility (View.GONE);
        }

        //Display Back Button in Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * An update still running when the screen is recreated, for example on rotation, would leave
     * its dialog on this destroyed activity. Its late handler then dismisses a closed dialog.
     */
    @Override
    protected void onDestroy() {
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen without setting a result, so the
            // caller gets no data and keeps its stored password.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Checks run in a fixed order and stop at the first failure, each with its own alert: old
     * password, then presence and match of the two new entries, then length, then character
     * classes. A request is sent only if all of them pass.
     */
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);

        // Validate the atomic strings
        {
            EditText edt = (EditText)findViewById(R.id.editTextOldPassword);
            imm.hideSoftInputFromWindow (edt.getWindowToken(), 0);
            String oldPassword = edt.getText().toString();

            // Must match what we already have
            if( this.password != null && (this.password.equals(oldPassword) == false)) {
                Utility.showAlert(this, "Your old password is invalid." );
                return;
            }
        }

        EditText edt = (EditText)findViewById(R.id.editTextNewPassword1);
        imm.hideSoftInputFromWindow (edt.getWindowToken(), 0);
        String newpassword1 = edt.getText().toString();

        edt = (EditText)findViewById(R.id.editTextNewPassword2);
        imm.hideSoftInputFromWindow (edt.getWindowToken(), 0);
        String newpassword2 = edt.getText().toString();

        // Two new passwords must be entered and match
        if(newpassword1.length() == 0 || (newpassword1.equals(newpassword2) == false)) {
            Utility.showAlert(this, "You must enter a new password and the passwords must match." );
            return;
        }

        // Validation of the rules
        {
            boolean errors = false;

            // Length counts chars, so a password of exactly 8 characters passes this test.
            if( newpassword1.length() < 8 ) {
                Utility.showAlert(this, "New password must be at least 8 characters in length." );
                errors = true;
            }

            // Must have at least one uppercase, one lowercase and one number
            if( errors == false) {
                // Example: Abcdefg1 sets all three flags and passes, while abcdefg1 never sets
                // containsUpper and is rejected. The Character tests are Unicode-aware, so
                // accented letters count as upper or lower case.
                boolean containsUpper = false, containsNumber = false, containsLower = false;
                for( int i = 0; i < newpassword1.length(); ++i) {
                    if( Character.isUpperCase( newpassword1.charAt(i) )) {
                        containsUpper = true;
                    }
                    if( Character.isLowerCase( newpassword1.charAt(i) )) {
                        containsLower = true;
                    }
                    if( Character.isDigit( newpassword1.charAt(i) )) {
                        containsNumber = true;
                    }
                }

                if( containsNumber && containsUpper && containsLower ) {
                    // all good...
                } else {
                    Utility.showAlert(this, "New password must contain at least one uppercase letter, one lowercase letter, and one number." );
                    errors = true;
                }
            }

            if( errors ) {
                return;
            }
        }

        HashMap<String, String> params = new HashMap<String, String>();

        // In initial-set mode the new password is sent under the key Password, with no old
        // password.
        if( this.password == null ) {
            /*
                Initial password is being issued
             */
            params.put("CustomerNumber", this.customer);
            params.put("Password", newpassword1);
            progress = ProgressDialog.show(this, null, "Updating.", true);
            SoapTask soap = new SoapTask("Security", new handlePasswordForCustomer(), params);
            soap.execute("SetPasswordForCustomer");
        }
        else
        {
            params.put("CustomerNumber", this.customer);
            // The stored password is sent as OldPassword, not the retyped field; the two are equal
            // here because of the earlier check.
            params.put("OldPassword", this.password);
            params.put("NewPassword", newpassword1);
            progress = ProgressDialog.show(this, null, "Updating.", true);
            SoapTask soap = new SoapTask("Security", new handlePasswordForCustomer(), params);
            soap.execute("ChangePasswordForCustomer");
        }
    }

    /**
     * Reads the new password from the field again instead of receiving it, and returns it under
     * NewPassword. The result code is RESULT_CANCELED, but ProductActivity reads the extra without
     * checking the code, so it still adopts the new password.
     */
    private void passwordUpdated() {
        EditText edt = (EditText)findViewById(R.id.editTextNewPassword1);
        String newpassword1 = edt.getText().toString();

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("NewPassword", newpassword1);
        intent.putExtras(b);
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    private class handlePasswordForCustomer implements SoapTaskCompleteListener {

        public void onTaskComplete(WebServiceResponse response) {
            // The dialog closes on every outcome. On failure the screen stays open with its fields
            // filled in, so the user can try again.
            progress.dismiss();

            WebServiceResponse.ResponseType status = response.getResponseType();

            if( status == WebServiceResponse.ResponseType.Success) {
                Toast.makeText(PasswordActivity.this, "Password Updated", Toast.LENGTH_LONG).show();

                PasswordActivity.this.passwordUpdated();

        }
            else if(status == WebServiceResponse.ResponseType.AuthenticationFailure) {
                Utility.showAlert(PasswordActivity.this, "You have entered an invalid customer number and/or password" );
            } else {
                Utility.showAlert(PasswordActivity.this, "Error: " + response.getResponseMessage() );
            }



        }
    }
}
