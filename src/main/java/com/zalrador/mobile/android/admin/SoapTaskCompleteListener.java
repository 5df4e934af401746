/*
 * Callback through which SoapTask returns each finished call's response on the UI thread.
 */
package com.zalrador.mobile.android.admin;

interface SoapTaskCompleteListener 
{
	public void onTaskComplete(WebServiceResponse response);
}
