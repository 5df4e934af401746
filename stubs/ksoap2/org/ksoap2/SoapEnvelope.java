/*
 * Replacement for the part of ksoap2-android that this app calls, which no registry reachable
 * here serves: SOAP 1.1 envelopes carried over HTTP.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A SOAP envelope: bodyOut is written as the request's body, bodyIn holds the parsed response body.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public abstract void write(XmlSerializer writer) throws IOException;

    /**
     * Reads the response envelope into bodyIn; a SOAP fault throws.
     */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
