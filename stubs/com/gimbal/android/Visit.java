// Stand-in for Gimbal SDK: one stay at a place, with arrival and departure times; not the vendor's code.
package com.gimbal.android;

public class Visit {

    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private final long mDepartureTimeInMillis;

    /**
     * The departure time is 0 while the visit is still going on.
     */
    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
        mDepartureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return mDepartureTimeInMillis;
    }
}
