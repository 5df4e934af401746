/*
 * Checks how a SOAP result holding ResponseType, ResponseMessage and Data becomes a
 * WebServiceResponse, with unknown or missing types mapped to ParseError. A second test posts a
 * real request through SoapTask to the harness's server on 127.0.0.1. It checks that a method the
 * service cannot answer also ends as ParseError, with a message naming that method.
 */
package com.zalrador.mobile.android.admin;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebServiceResponseTest extends AppHarness {

    /**
     * Builds a result with no Data element and with ResponseType left out when type is null, so
     * both the fallback and the empty-data path are exercised.
     */
    static WebServiceResponse parse(String type) {
        SoapObject result = new SoapObject("", "Result");
        if (type != null) {
            result.addProperty("ResponseType", type);
        }
        result.addProperty("ResponseMessage", "text");
        return WebServiceResponse.ParseWebServiceResponse(result);
    }

    @Test
    public void mapsEachTypeAndUnknownOnesToParseError() {
        for (WebServiceResponse.ResponseType type : WebServiceResponse.ResponseType.values()) {
            assertEquals(type, parse(type.name()).getResponseType());
        }
        assertEquals(WebServiceResponse.ResponseType.ParseError, parse("Bogus").getResponseType());
        assertEquals(WebServiceResponse.ResponseType.ParseError, parse(null).getResponseType());
        assertEquals("text", parse("Success").getResponseMessage());
        // A result without Data must still give a data object with no children, not null.
        assertEquals(0, parse("Success").getData().getChildren().size());
    }

    @Test
    public void failedCallGivesParseError() {
        // One-slot array, so the anonymous listener can hand back the response it receives.
        final WebServiceResponse[] answer = new WebServiceResponse[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CustomerNumber", "1001");
        params.put("AdminPassword", "Admin2015");
        Utility.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/services-1.0");
        new SoapTask("Security", new SoapTaskCompleteListener() {
            public void onTaskComplete(WebServiceResponse response) {
                answer[0] = response;
            }
        }, params).execute("NoSuchMethod");
        idle();
        assertEquals(WebServiceResponse.ResponseType.ParseError, answer[0].getResponseType());
        assertTrue(answer[0].getResponseMessage().contains("NoSuchMethod"));
    }
}
