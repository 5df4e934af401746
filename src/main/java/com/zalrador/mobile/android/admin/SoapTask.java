/*
 * Runs one SOAP 1.1 call off the UI thread and delivers the outcome to a listener on the UI
 * thread. The caller passes the service name and parameters to the constructor and the method name
 * to execute. The background step builds the request and envelope and posts it to the service URL
 * from Utility. The completion step either parses the reply into a WebServiceResponse or reports a
 * ParseError that carries the caught exception's message.
 */
package com.zalrador.mobile.android.admin;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapTask extends AsyncTask<String, Void, SoapObject> {

    private static final String NAMESPACE_PREFIX = "http://zalrador.com/Services";
    private static final String tag = "SoapTask";

    private String service;
    private SoapTaskCompleteListener callback;
    private HashMap<String, String> params;
    private HashMap<String, Object> objectParams;
    /**
     * Selects which of the two parameter maps soap() reads; only the object constructor sets it.
     */
    private boolean paramsAreObjects;
    /**
     * Set on the background thread when the call throws and read in onPostExecute; it stays null
     * when no exception occurred.
     */
    private String errorMessage;

    public SoapTask(String service, SoapTaskCompleteListener callback, HashMap<String, String> params) {

        this.service = service;
        this.callback = callback;
        this.params = params;
    }

    /**
     * The value of isObject is never read; calling this overload is what switches the task to
     * object parameters.
     */
    public SoapTask(String service, SoapTaskCompleteListener callback, HashMap<String, Object> params, boolean isObject) {

        this.service = service;
        this.callback = callback;
        this.objectParams = params;
        this.paramsAreObjects = true;
    }

    /**
     * Only the first method name is used. Example: GetProductsForCustomer gives the SOAP action
     * NAMESPACE_PREFIX/GetProductsForCustomer. Any exception, including a reply that is not a
     * SoapObject, is caught and yields a null result.
     */
    protected SoapObject doInBackground(String... methods) {

        SoapObject result = null;

        try {
            String url = Utility.serviceUrl(service);
            result = soap(methods[0], NAMESPACE_PREFIX + "/" + methods[0], NAMESPACE_PREFIX, url);
        } catch (Exception ex) {
            Log.d(tag, String.valueOf(ex.getMessage()));
            errorMessage = ex.getMessage();
        }

        return result;
    }

    protected void onPostExecute(SoapObject result) {

        // A null result covers both a caught exception and a null reply, and both are reported as
        // ParseError, so the response type alone does not tell network failures from parse
        // failures.
        if (result == null) {
            WebServiceResponse response = new WebServiceResponse();

            response.setResponseType(WebServiceResponse.ResponseType.ParseError);
            response.setResponseMessage(errorMessage);
            callback.onTaskComplete(response);
        } else {
            WebServiceResponse response = WebServiceResponse.ParseWebServiceResponse(result);
            callback.onTaskComplete(response);
        }
    }

    public SoapObject soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE, String URL) throws IOException, XmlPullParserException {
        SoapObject result = null;

        // Properties are added in HashMap iteration order, which need not match the order the
        // caller inserted them.
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        if (paramsAreObjects) {
            for (String s : this.objectParams.keySet()) {
                request.addProperty(s, this.objectParams.get(s));
            }
        } else {
            for (String s : this.params.keySet()) {
                request.addProperty(s, this.params.get(s));
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // dotNet mode makes ksoap2 serialize the properties in the form that .NET ASMX services
        // expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // This system property applies to the whole JVM, so it turns off HTTP keep-alive for the
        // entire process, not only for this call.
        System.setProperty("http.keepAlive", "false");
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;

        Log.d(tag, METHOD_NAME + " started...");
        httpTransport.call(SOAP_ACTION, envelope);
        // The cast throws if the reply is a primitive rather than a structure, and doInBackground
        // turns that into a ParseError.
        result = (SoapObject) envelope.getResponse();
        Log.d(tag, METHOD_NAME + " complete");
        return result;
    }

}
