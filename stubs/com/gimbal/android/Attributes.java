// Stand-in for Gimbal SDK: the key/value attributes of a place; not the vendor's code.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Attributes {

    private final Map<String, String> mValues;

    public Attributes(Map<String, String> values) {
        mValues = new HashMap<>(values);
    }

    public List<String> getAllKeys() {
        return new ArrayList<>(mValues.keySet());
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
