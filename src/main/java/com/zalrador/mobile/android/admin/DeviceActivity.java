/*
 * Shows the devices registered for one product and lets an administrator approve, unapprove or
 * delete them through SOAP calls to the "Security" service. Customer, password and product code
 * arrive as intent extras in onCreate and go into the requests. Each request is a SoapTask paired
 * with a handler object whose onTaskComplete runs when the response arrives. A successful load
 * rebuilds the list and sets a new DeviceAdapter on the ListView, while approve and delete change
 * rows in place. The progress field holds the dialog of the latest request; most handlers dismiss
 * it, but the refresh handler stops the swipe spinner instead.
 */
package com.zalrador.mobile.android.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Every request from this screen sends the customer number and admin password; device loads
	 * also send the product code.
	 */
	String CustomerNumber;
	String AdminPassword;
	String ProductCode;
	/**
	 * One map per device row. It stays null until the first successful load and is replaced by a
	 * new list on each later one.
	 */
	ArrayList<HashMap<String,String>> list; //devices
	private ListView lv1;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Holds the dialog of the most recently started request, since each show overwrites it;
	 * handlers dismiss whatever it refers to when they complete.
	 */
	private ProgressDialog progress;
    Toolbar toolbar;
    Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		Bundle extras = this.getIntent().getExtras();
		CustomerNumber = extras.getString("CustomerNumber");
		AdminPassword = extras.getString("AdminPassword");
		ProductCode = extras.getString("ProductCode");
        String productName = extras.getString("ProductName");
		
		setContentView(R.layout.device);			
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is the ProductName extra, which is not kept in a field.
        toolbar.setTitle(productName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.epicor_blue_color));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lv1 = (ListView) findViewById(R.id.listViewDevices);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.device_list_swipe_container);
		
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
		        android.R.color.holo_green_light, 
		        android.R.color.holo_orange_light, 
		        android.R.color.holo_red_light); 
		
		// Swiping a list item away deletes that device
		SwipeDismissListViewTouchListener touchListener =
		        new SwipeDismissListViewTouchListener(
		                lv1,
		                new SwipeDismissListViewTouchListener.DismissCallbacks() {
		                    @Override
		                    public boolean canDismiss(int position) {
		                        // Every row may be swiped away.
		                        return true;
		                    }

		                    @Override
		                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                        // Positions arrive highest first, so removing a row does not shift
		                        // the positions still to be handled; dismissing rows 1 and 3
		                        // deletes 3, then 1.
		                        for (int position : reverseSortedPositions) {
		                        	DeleteSelectedDevice(position);
		                        }
		                    }
		                });
		lv1.setOnTouchListener(touchListener);
		// Scroll listener so that swipes are not detected while the list scrolls
		lv1.setOnScrollListener(touchListener.makeScrollListener());
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("CustomerNumber", CustomerNumber);
		params.put("AdminPassword", AdminPassword);
		params.put("ProductCode", ProductCode);
		
		// handleGetDevices dismisses this dialog.
		progress = ProgressDialog.show(this, null, "Loading data.", true);

		new SoapTask("Security", new handleGetDevices(), params).execute("GetDevicesForProduct");
	
	}

	/**
	 * A call still running when the screen is recreated, for example on rotation, would leave its
	 * dialog on this destroyed activity. Its late handler then dismisses a closed dialog.
	 */
	@Override
	protected void onDestroy() {
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.device_menu, menu);
        this.menu = menu;
        // The delete item from device_menu starts hidden, and the menu reference is kept in the
        // menu field.
        menu.findItem(R.id.device_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                this.finish();
                rtn = true;
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }

        return rtn;
    }


    public void approveClick(View v) {

		Object o = v.getTag();

		if (o != null) {
			
			// The button's tag holds the row position as text, so "2" selects the third row; a
			// button without a tag does nothing.
			int position = Integer.parseInt(o.toString());
			HashMap<String,String> hash = (HashMap<String, String>) lv1.getItemAtPosition(position);
			
			// Initialize parameters
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("CustomerNumber", CustomerNumber);
			params.put("AdminPassword", AdminPassword);
			params.put("ProductId", hash.get("ProductId"));
			params.put("DeviceId", hash.get("Id"));

			progress = ProgressDialog.show(this, null, "Updating.", true);
			
			// Always pass in method to be called
			String s = "";
			// The match ignores case, so "False" or "false" sends ApproveDevice, while "true" or
			// any other value sends UnApproveDevice.
			if (hash.get("Approved").toLowerCase().equals("false")) {
				s = "ApproveDevice";
			} else {
				s = "UnApproveDevice";
			}
			// The handler gets the position so that, on success, it can flip that row's flag.
			new SoapTask("Security", new handleApproveDevice(position), params).execute(s);
		}
	}	
	
	private void DeleteSelectedDevice(int position) {
		
		// Ignores positions past the last loaded row and calls made before any load.
		if (list != null && list.size() > position) {
			// Row data is read before removeItem, because removing first would shift the next row
			// into this position and send its ids.
			HashMap<String,String> hash = (HashMap<String, String>) lv1.getItemAtPosition(position);
	
			// Initialize parameters
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("CustomerNumber", CustomerNumber);
			params.put("AdminPassword", AdminPassword);
			params.put("ProductId", hash.get("ProductId"));
			params.put("DeviceId", hash.get("Id"));
			((DeviceAdapter) lv1.getAdapter()).removeItem(position);
			lv1.invalidateViews();
			
			progress = ProgressDialog.show(this, null, "Updating.", true);		
			new SoapTask("Security", new handleDeleteDevice(position), params).execute("RemoveDevice");
		}
	}

	private class handleApproveDevice implements SoapTaskCompleteListener { 
		/**
		 * The value -1 means there is no row to update; the constructor replaces it with the given
		 * position.
		 */
		private int the_position = -1; 
		
		public handleApproveDevice(int position) {
			the_position = position;
			
		}
		
		public void onTaskComplete(WebServiceResponse response){		
			progress.dismiss();
			WebServiceResponse.ResponseType rsp = response.getResponseType(); 
			if (rsp == WebServiceResponse.ResponseType.Success) {
				
				if (the_position >= 0) {
					HashMap<String,String> hash = (HashMap<String, String>) lv1.getItemAtPosition(the_position);
					// Flips the flag as approveClick chose the request: "false" in any case becomes
					// "true", and any other value becomes "false".
					if (!hash.get("Approved").toLowerCase().equals("false")) {
						hash.put("Approved", "false" );
			    	} else {
			    		hash.put("Approved", "true" );
			    	}
					// Redraws the rows so the changed flag shows.
					lv1.invalidateViews();
				}
			} else if (rsp == WebServiceResponse.ResponseType.AuthenticationFailure){
				Utility.showAlert(DeviceActivity.this, "You have entered an invalid customer number and/or password");				
			} else {
				Utility.showAlert(DeviceActivity.this, "Error: " + response.getResponseMessage());
			}  		
		}		
	}

	private class handleDeleteDevice implements SoapTaskCompleteListener { 
		private int the_position = -1; 
		
		public handleDeleteDevice(int position) {
			the_position = position;		
		}
		
		/**
		 * Success needs no change, since DeleteSelectedDevice already removed the row. Any failure
		 * shows an alert and then reloads the whole list under a new dialog.
		 */
		public void onTaskComplete(WebServiceResponse response){		
			progress.dismiss();
			
			WebServiceResponse.ResponseType rsp = response.getResponseType(); 
			if (rsp == WebServiceResponse.ResponseType.Success) {
				// Do nothing
			} else {
				
				if (rsp == WebServiceResponse.ResponseType.AuthenticationFailure){
					Utility.showAlert(DeviceActivity.this, "You have entered an invalid customer number and/or password");
				} else {
					Utility.showAlert(DeviceActivity.this, "Error: " + response.getResponseMessage());
				}
				// Reload the list so the removed item reappears
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("CustomerNumber", CustomerNumber);
				params.put("AdminPassword", AdminPassword);
				params.put("ProductCode", ProductCode);

				progress = ProgressDialog.show(DeviceActivity.this, null, "Loading data.", true);			
				new SoapTask("Security", new handleGetDevices(), params).execute("GetDevicesForProduct");				
				
				return;
			}  		
		}		
	}

	private class handleGetDevices implements SoapTaskCompleteListener { 
		/**
		 * Turns each child of the response into a row map of the raw fields plus two display
		 * strings, so Phone x gives Description "Phone: x". The adapter shows UserName,
		 * Description and Device_Type in the three row text views.
		 */
		public void onTaskComplete(WebServiceResponse response){
			progress.dismiss();
			
			WebServiceResponse.ResponseType rsp = response.getResponseType(); 
			if (rsp == WebServiceResponse.ResponseType.Success) {
				 
				WebServiceResponseData responseData = response.getData();
				
				// The list is replaced before the child count is checked. With no devices, list is
				// left empty and the ListView keeps its previous adapter.
				list = new ArrayList<HashMap<String,String>>();
				
				if (responseData.getChildren().size() > 0) {					
					for(WebServiceResponseData echild: responseData.getChildren()) {
						HashMap<String,String> temp = new HashMap<String,String>();
				
						temp.put("UserName", echild.getField("UserName"));
						temp.put("DeviceId", echild.getField("DeviceId"));
						temp.put("LoginUser", echild.getField("LoginUser"));
						temp.put("Approved", echild.getField("Approved"));
						temp.put("Phone", echild.getField("Phone"));
						temp.put("DeviceType", echild.getField("DeviceType"));
						temp.put("Id", echild.getField("Id"));
						temp.put("ProductId", echild.getField("ProductId"));
						temp.put("Description", "Phone: " + echild.getField("Phone"));
						temp.put("Device_Type", "Device: " + echild.getField("DeviceType"));
						
						list.add(temp);
					}
					
					DeviceAdapter ada = new DeviceAdapter( DeviceActivity.this, list, R.layout.device_row, 
								new String[] {"UserName", "Description", "Device_Type"}, 
								new int[] { R.id.TextViewSelection, R.id.TextViewSelectionDetail, R.id.TextViewDeviceType });
							lv1.setAdapter(ada);
					
				} else {
					Utility.showAlert(DeviceActivity.this, "There are no devices");
				}
				
			} else {
				// The alert names the response type as well as the message, so an authentication
				// failure is reported here too.
				Utility.showAlert(DeviceActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}  
    	}		
	}

	/**
	 * Clears the adapter first so old rows vanish while loading; the swipe spinner takes the place
	 * of a progress dialog.
	 */
	public void onRefresh() {
		lv1.setAdapter(null);
        getDevicesForRefresh();
    }
	
	private void getDevicesForRefresh() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("CustomerNumber", CustomerNumber);
		params.put("AdminPassword", AdminPassword);
		params.put("ProductCode", ProductCode);
			
		new SoapTask("Security", new handleGetDevicesForRefresh(), params).execute("GetDevicesForProduct");
	}
		
	private class handleGetDevicesForRefresh implements SoapTaskCompleteListener { 
		/**
		 * Parses like handleGetDevices, but no dialog was shown for a refresh. It stops the
		 * spinner before checking the result, so the spinner also stops on errors.
		 */
		public void onTaskComplete(WebServiceResponse response){
			// Stop refresh animation
			swipeLayout.setRefreshing(false);
			
			WebServiceResponse.ResponseType rsp = response.getResponseType(); 
			if (rsp == WebServiceResponse.ResponseType.Success) {
				 
				WebServiceResponseData responseData = response.getData();
				
				list = new ArrayList<HashMap<String,String>>();
				
				if (responseData.getChildren().size() > 0) {				
					
					for(WebServiceResponseData echild: responseData.getChildren()) {
					
						HashMap<String,String> temp = new HashMap<String,String>();
				
						temp.put("UserName", echild.getField("UserName"));
						temp.put("DeviceId", echild.getField("DeviceId"));
						temp.put("LoginUser", echild.getField("LoginUser"));
						temp.put("Approved", echild.getField("Approved"));
						temp.put("Phone", echild.getField("Phone"));
						temp.put("DeviceType", echild.getField("DeviceType"));
						temp.put("Id", echild.getField("Id"));
						temp.put("ProductId", echild.getField("ProductId"));
						temp.put("Description", "Phone: " + echild.getField("Phone"));
						temp.put("Device_Type", "Device: " + echild.getField("DeviceType"));
						
						list.add(temp);
					}
					
					DeviceAdapter ada = new DeviceAdapter( DeviceActivity.this, list, R.layout.device_row, 
								new String[] {"UserName", "Description", "Device_Type"}, 
								new int[] { R.id.TextViewSelection, R.id.TextViewSelectionDetail, R.id.TextViewDeviceType });
							lv1.setAdapter(ada);

				} else {
					// onRefresh already cleared the adapter, so the list stays empty.
					Utility.showAlert(DeviceActivity.this, "There are no devices");
				}
			} else {
				Utility.showAlert(DeviceActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}		
    	}		
	}
}
