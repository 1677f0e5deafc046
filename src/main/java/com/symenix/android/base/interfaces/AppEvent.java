package com.symenix.android.base.interfaces;

/**
 * Open to host app to implement a class with this interface.  This will supply custom event
 * implementations to app, such as returning custom intent extra keys.  Add your event classes
 * here and have a class implement this in the client's implementation project.
 *
 */

public interface AppEvent {
    /** Key to use in intent for event id. */
    final String EXTRA_EVENT_ID = "EventID";

    /** Key to use in intent for event name. */
    final String EXTRA_EVENT_NAME = "EventName";


}
