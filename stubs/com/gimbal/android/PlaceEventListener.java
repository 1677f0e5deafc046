// Stand-in for Gimbal SDK: callbacks for place visits; not the vendor's code.
package com.gimbal.android;

/**
 * Both callbacks do nothing by default, so a listener overrides only what it needs.
 */
public class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
