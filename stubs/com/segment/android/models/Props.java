// Stand-in for Segment analytics-android (0.x client): properties of a tracked event; not the vendor's code.
package com.segment.android.models;

import java.util.LinkedHashMap;

public class Props extends LinkedHashMap<String, Object> {
}
