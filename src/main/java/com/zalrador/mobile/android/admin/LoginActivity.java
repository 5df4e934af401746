/*
 * Login screen that checks a customer number and admin password with the "Security" service's
 * GetCustomer call, then opens the product list or a password-change screen. Each time the window
 * gains focus, it first requires the licence agreement to be accepted. It then copies the server
 * host from preferences into Utility's URLs, checks the connection and prefills the stored
 * customer number. The skipAlert flag lets an alert shown there close without being shown again on
 * the focus regain it causes. The password is cleared on every resume, and settings and about come
 * from a two-item options menu.
 */
package com.zalrador.mobile.android.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class LoginActivity extends ActionBarActivity  implements View.OnClickListener {
	
	/**
	 * Set when onWindowFocusChanged shows an alert. Closing the alert returns focus and calls that
	 * method again, and the flag makes that call skip the alert once before it is cleared.
	 */
	private boolean skipAlert = false;
	
	/**
	 * Read from the fields; handleGetCustomer passes them on to the next screen.
	 */
	private String customer; 
	private String password;
	private ProgressDialog progress;
    Toolbar toolbar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Admin");
        toolbar.setTitleTextColor(getResources().getColor(R.color.epicor_blue_color));
        toolbar.setLogo(R.drawable.app_icon);

        setSupportActionBar(toolbar);

		// Set the Device Id
		Utility.setDeviceId(this.getBaseContext(),getContentResolver());		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, not only at start, so it also runs after the agreement dialog,
		// an alert or the settings screen closes.
		if (hasFocus)
		{
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			// Get the eula preference

			String eula = prefs.getString("eula", "");
			
			// No stored agreement, so it is shown. Agree stores "yes", so the focus regain after
			// the dialog closes takes the else branch; Cancel closes the login screen.
			if (eula == null || eula.length() == 0) {

				String eu = "IMPORTANT-READ CAREFULLY\n\nYOUR USE OF THE SOFTWARE IS SUBJECT "
						+ "TO THE MASTER CUSTOMER AGREEMENT (\"MCA\") BETWEEN YOU AND EXAMPLE SOFTWARE COMPANY. "
						+ "BY INSTALLING OR USING THIS SOFTWARE, YOU ACKNOWLEDGE AND AGREE THAT YOUR USE OF THE SOFTWARE IS GOVERNED BY THE TERMS OF THE MCA.\n\n"
						+ "USE BY ANY PARTY OTHER THAN A PROPERLY LICENSED USER IS STRICTLY PROHIBITED";

				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage(eu);
				dialog.setButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("eula", "yes");
						edit.commit();					
					}
				});
				dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.show();
			} else {
				// Get the host preference
				String host = prefs.getString("host_preference",
						"https://services.example");

				// Only an explicitly stored empty host reaches here, since a missing one falls
				// back to the default; the user is sent to the preferences screen.
				if (host == null || host.length() == 0) {
					// Tell the user to set the host Preferences
					Context context = getApplicationContext();
					CharSequence text = "Server Preferences Not Set";
					int duration = Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();

					// Create SettingsActivity
					Intent intent = new Intent(this, PreferencesActivity.class);
					startActivity(intent);
				} else {

					try {
						String versionName =  "1.0";
						// A host H gives H/services-1.0 as the full service URL, stored as base
						// URL H and base path /services-1.0.
						Utility.setUrl(host + "/services-" + versionName);
						Utility.setBaseUrl(host);
						Utility.setBasePath("/services-" + versionName);
					} catch (Exception e) {
					}

					// Checks the host in use, the default included, so a first run with no stored
					// host is not told to enter settings.
					if (host.equals("") && skipAlert == false) {
						Utility.showAlert(LoginActivity.this,
								"All settings must be entered. Press the Menu button and edit the settings.");
						skipAlert = true;
						return;
					}

					// When offline, this alerts once and returns. The focus regain after the alert
					// skips this check, and the next gain checks again.
					if (!Utility.checkInternetConnection(LoginActivity.this)
							&& skipAlert == false) {
						Utility.showAlert(
								LoginActivity.this,
								"This device is not connected to the internet.  Exit the application, connect to the internet and run this application again.");
						skipAlert = true;
						return;
					}

					// Prefills the customer field only when a customer number is stored.
					if (!prefs.getString("customer_preference", "").equals("")) {
						EditText customerText = (EditText) findViewById(R.id.editText1);
						customerText.setText(prefs.getString("customer_preference", ""));
						customer = customerText.getText().toString();
					}
					
					// All checks passed, so the next focus gain may alert again.
					skipAlert = false;
				}	
			}
		}
	}

	public void onResume() {
		super.onResume();

		// Reset the password
		EditText passwordText = (EditText) findViewById(R.id.EditText01);
		// The password is never kept after leaving the screen; the customer number is refilled
		// from preferences when one is stored.
		passwordText.setText("");
		password = "";
		
		EditText customerText = (EditText) findViewById(R.id.editText1);
		
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (!prefs.getString("customer_preference", "").equals("")) {
			customerText.setText(prefs.getString("customer_preference", ""));
			customer = customerText.getText().toString();
		}

	}

	/**
	 * A validation still running when the screen is recreated, for example on rotation, would
	 * leave its dialog on this destroyed activity. Its late handler then dismisses a closed dialog.
	 */
	@Override
	protected void onDestroy() {
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	private void CreateMenu(Menu menu) {
		// Adds Settings and About with ids 1 and 2. onOptionsItemSelected matches items by title,
		// not id, so a title changed here must also change there.
		menu.setQwertyMode(true);

		MenuItem settings = menu.add(Menu.NONE, 1, 1, "Settings");
		settings.setAlphabeticShortcut('s');
		settings.setIcon(R.drawable.settings);

		MenuItem about = menu.add(Menu.NONE, 2, 2, "About");
		about.setAlphabeticShortcut('a');
		about.setIcon(R.drawable.info);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);

		CreateMenu(menu);

		return true; // must return true for the menu to be displayed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;

		if (item.getTitle().equals("Exit")) {
			LoginActivity.this.finish();
			rtn = true;
		} else if (item.getTitle().equals("Settings")) {
			Intent i = new Intent(this, PreferencesActivity.class);
			this.startActivity(i);
			rtn = true;
		} else if (item.getTitle().equals("About")) {
			
			String ver = "";
			int build = 0;

			PackageInfo pInfo;
			try {
				// If this lookup fails, the dialog shows an empty version and build 0.
				pInfo = getPackageManager().getPackageInfo(getPackageName(),
						0);
				ver = pInfo.versionName;
				build = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String msg = String
					.format("Version: %s Build: %d\n\nCopyright \u00A9 2015 \nExample Software Company.\n\n%s",
							ver, build, Utility.getDeviceId());
			String title = "Example Mobile Administrator";
			new AlertDialog.Builder(this).setMessage(msg).setTitle(title)
					.setIcon(R.drawable.info).setCancelable(true).show();
			rtn = true;
		}

		return rtn;
	}
	
	@Override
	public void onClick(View v) {
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Get the customer number
		EditText customerText = (EditText) findViewById(R.id.editText1);
		imm.hideSoftInputFromWindow(customerText.getWindowToken(), 0);
		customer = customerText.getText().toString();
		
		// Get the password
		EditText passwordText = (EditText) findViewById(R.id.EditText01);
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
		password = passwordText.getText().toString();

		// Only the customer number is required; an empty password is still sent to the service.
		if (customer.equals("")) {
			Utility.showAlert(LoginActivity.this, "You must enter a customer number");
		} else {			
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("CustomerNumber", customer);
			params.put("AdminPassword", password);

			progress = ProgressDialog.show(this, null, "Validating.", true);
			
			// Always pass in method to be called
			new SoapTask("Security", new handleGetCustomer(), params).execute("GetCustomer");					
		}
	}
	
	// Handler to deal with service "GetCustomer" response
	private class handleGetCustomer implements SoapTaskCompleteListener { 
		 
		public void onTaskComplete(WebServiceResponse response){
	
			progress.dismiss();

			WebServiceResponse.ResponseType rsp = response.getResponseType(); 
			if (rsp == WebServiceResponse.ResponseType.Success) {
				// Both credentials go to ProductActivity as the extras "customer" and "password",
				// with a fade transition.
				Intent t = new Intent(LoginActivity.this, ProductActivity.class);

				Bundle b = new Bundle();
				b.putString("customer", customer);
				b.putString("password", password);
				t.putExtras(b);
				LoginActivity.this.startActivity(t);
				LoginActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				
			} else if (rsp == WebServiceResponse.ResponseType.PasswordChangeRequired ) {
								
				// Only the customer number is passed to the password screen.
				Intent i = new Intent(LoginActivity.this, PasswordActivity.class);
				
				Bundle b = new Bundle();
				b.putString("customer", customer);
				i.putExtras(b);
				LoginActivity.this.startActivity(i);
				
			} else if (rsp == WebServiceResponse.ResponseType.AuthenticationFailure){
				Utility.showAlert(LoginActivity.this, "You have entered an invalid customer number and/or password");
			} else {
				Utility.showAlert(LoginActivity.this, "Error: " + response.getResponseMessage());
			}  		
		}		
	}

}
