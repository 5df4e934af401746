/*
 * Wraps one node of a SOAP Data tree, which may be a structured object or something else such as
 * null or plain text. Callers can walk its object children and read named text fields without
 * casting.
 */
package com.zalrador.mobile.android.admin;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * One element of a result's Data tree: the Data element itself, or one of its rows.
 */
public class WebServiceResponseData {

    private final Object element;

    public WebServiceResponseData(Object element) {
        this.element = element;
    }

    /**
     * The row elements in order; an empty Data has none.
     */
    public ArrayList<WebServiceResponseData> getChildren() {
        ArrayList<WebServiceResponseData> children = new ArrayList<WebServiceResponseData>();

        if (element instanceof SoapObject) {
            SoapObject node = (SoapObject) element;
            for (int i = 0; i < node.getPropertyCount(); i++) {
                // Plain values among the properties are skipped, so a node holding only text
                // fields has no children.
                if (node.getProperty(i) instanceof SoapObject) {
                    children.add(new WebServiceResponseData(node.getProperty(i)));
                }
            }
        }

        return children;
    }

    /**
     * The text of the named child, or "" where there is none.
     */
    public String getField(String name) {
        if (element instanceof SoapObject) {
            return ((SoapObject) element).getPropertySafelyAsString(name);
        }
        // Any element that is not a SoapObject, null included, has no fields.
        return "";
    }
}
