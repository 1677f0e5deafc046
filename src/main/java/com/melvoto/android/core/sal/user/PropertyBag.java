/*
 * Name and value pair that UserService sends as a POST body, where the value is itself a JSON
 * string.
 */
package com.melvoto.android.core.sal.user;

public class PropertyBag {
    private String propertyName;
    private String propertyValue;

    public PropertyBag(String name, String value) {
        propertyName = name;
        propertyValue = value;
    }

    public String getValue() {
        return propertyValue;
    }
}
