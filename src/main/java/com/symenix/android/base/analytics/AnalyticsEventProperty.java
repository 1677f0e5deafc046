package com.symenix.android.base.analytics;

/**
 * Property keys attached to analytics events. Each key reports its constant name, except app.
 */
public enum AnalyticsEventProperty {
    feedid,
    source,
    result,
    msg,
    type,
    itemName,
    adid,
    action,
    value,
    //mobile apps analtics property
    app {
        @Override
        public String toString() {
            return "Mobile Apps";
        }
    },
    //mobile apps analtics property end
}
