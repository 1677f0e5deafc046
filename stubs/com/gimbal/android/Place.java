// Stand-in for Gimbal SDK: a monitored place (geofence or beacon area); not the vendor's code.
package com.gimbal.android;

public class Place {

    private final String mIdentifier;
    private final String mName;
    private final Attributes mAttributes;

    public Place(String identifier, String name, Attributes attributes) {
        mIdentifier = identifier;
        mName = name;
        mAttributes = attributes;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }
}
