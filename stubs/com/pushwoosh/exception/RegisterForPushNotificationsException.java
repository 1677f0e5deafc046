// Stand-in for Pushwoosh SDK: error of a push registration; not the vendor's code.
package com.pushwoosh.exception;

public class RegisterForPushNotificationsException extends PushwooshException {

    public RegisterForPushNotificationsException(String message) {
        super(message);
    }
}
