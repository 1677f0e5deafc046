package com.melvoto.android.core.notification;

/**
 * Keys under which a notification carries its command and, for the view command, a URI.
 */
public interface CommandParam {

    // Command parameter.
    public static final String Cmd = "COMMAND";

    // URI to view (if applicable)
    public static final String Uri = "URI";

}
