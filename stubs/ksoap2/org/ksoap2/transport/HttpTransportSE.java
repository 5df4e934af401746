/*
 * Replacement for ksoap2-android's HttpTransportSE (see org.ksoap2.SoapEnvelope): posts a SOAP
 * 1.1 request envelope over HTTP and parses the answer into the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;

    /** Set by callers that want the exchange kept for debugging; this replacement keeps nothing. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            request.writeTo(out);
        }

        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        try {
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            // A SOAP fault, which comes with an error status, throws its own message here
            envelope.parse(parser);
        } catch (XmlPullParserException | RuntimeException ex) {
            if (status < 400) {
                throw ex;
            }
        } finally {
            connection.disconnect();
        }
        if (status >= 400) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
    }
}
