// Stand-in for Segment analytics-android (0.x client): traits of an identified user; not the vendor's code.
package com.segment.android.models;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {
}
