/*
 * Holds one parsed service result. ParseWebServiceResponse reads the ResponseType, the
 * ResponseMessage and the optional Data element from a SOAP object into a new instance, and the
 * getters expose them. data starts as an empty wrapper, so getData never returns null and callers
 * can read fields without a presence check.
 */
package com.zalrador.mobile.android.admin;

import org.ksoap2.serialization.SoapObject;

/**
 * What SoapTask hands every listener: the result type, its message and the Data tree of one
 * service result.
 */
public class WebServiceResponse {

    public enum ResponseType {
        Success, AuthenticationFailure, PasswordChangeRequired, Failure, ParseError
    }

    private ResponseType responseType;
    private String responseMessage;
    /**
     * A wrapper of null answers no children and "" for every field.
     */
    private WebServiceResponseData data = new WebServiceResponseData(null);

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public WebServiceResponseData getData() {
        return data;
    }

    /**
     * Reads one {Method}Result: a missing or unknown ResponseType gives ParseError.
     */
    public static WebServiceResponse ParseWebServiceResponse(SoapObject result) {
        WebServiceResponse response = new WebServiceResponse();

        try {
            // valueOf needs an exact constant name, case included, so "success" or any other
            // unknown text lands in the catch as ParseError.
            response.setResponseType(ResponseType.valueOf(result.getPropertySafelyAsString("ResponseType")));
        } catch (IllegalArgumentException ex) {
            response.setResponseType(ResponseType.ParseError);
        }
        // Read whatever the type, so a ParseError still carries the message text.
        response.setResponseMessage(result.getPropertySafelyAsString("ResponseMessage"));
        if (result.hasProperty("Data")) {
            response.data = new WebServiceResponseData(result.getProperty("Data"));
        }

        return response;
    }
}
