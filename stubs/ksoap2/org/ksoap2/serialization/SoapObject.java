/*
 * Replacement for ksoap2-android's SoapObject (see org.ksoap2.SoapEnvelope): a named element
 * whose properties are child SoapObjects or the text of childless elements.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    private final String namespace;
    private final String name;
    final ArrayList<String> propertyNames = new ArrayList<String>();
    private final ArrayList<Object> properties = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        properties.add(value);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    public Object getProperty(String name) {
        if (!hasProperty(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        return properties.get(propertyNames.indexOf(name));
    }

    /**
     * The named property as text, and "" where there is none.
     */
    public String getPropertySafelyAsString(String name) {
        Object value = hasProperty(name) ? getProperty(name) : null;
        return value == null ? "" : value.toString();
    }
}
