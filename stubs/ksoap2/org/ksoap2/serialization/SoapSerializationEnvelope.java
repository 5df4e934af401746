/*
 * Replacement for ksoap2-android's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes the properties in the request's own namespace, as .NET services expect. */
    public boolean dotNet;

    /**
     * The version is ignored: this stub always writes SOAP 1.1, unlike ksoap2, which sets its
     * namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    /**
     * The first property of the response body, e.g. the {Method}Result of a {Method}Response.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        // Several properties give only the first here, where ksoap2 returns all of them in a
        // Vector.
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String propertyNamespace = dotNet ? request.getNamespace() : "";

        writer.startDocument("UTF-8", null);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        if (dotNet) {
            writer.setPrefix("", request.getNamespace());
        }
        writer.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writer.startTag(propertyNamespace, request.propertyNames.get(i));
            if (request.getProperty(i) != null) {
                writer.text(request.getProperty(i).toString());
            }
            writer.endTag(propertyNamespace, request.propertyNames.get(i));
        }
        writer.endTag(request.getNamespace(), request.getName());
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
            parser.require(XmlPullParser.START_TAG, ENV, "Header");
            read(parser);
        }
        parser.nextTag();
        Object body = read(parser);

        if (body instanceof SoapObject && ENV.equals(((SoapObject) body).getNamespace())
                && "Fault".equals(((SoapObject) body).getName())) {
            throw new IOException(((SoapObject) body).getPropertySafelyAsString("faultstring"));
        }
        bodyIn = body;
    }

    /**
     * Reads the element at the parser: a SoapObject where it has child elements, else its text.
     */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Text-only elements become Strings here, where ksoap2 gives SoapPrimitive objects.
        return element.getPropertyCount() > 0 ? element : text.toString();
    }
}
