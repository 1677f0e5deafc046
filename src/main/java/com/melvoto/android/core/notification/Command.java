/*
 * String constant for the view command name.
 */
package com.melvoto.android.core.notification;

public interface Command {
    // View command
    public static final String View = "view";
}
