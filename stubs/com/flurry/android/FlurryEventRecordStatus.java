// Stand-in for Flurry Analytics SDK: outcome of logging an event; not the vendor's code.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventRecorded
}
