/*
 * String constant for the home argument of a command.
 */
package com.melvoto.android.core.notification;

public interface CommandArg {

    public static final String Home = "home";

}
