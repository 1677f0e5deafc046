// Stand-in for Pushwoosh SDK: base error of the push client's calls; not the vendor's code.
package com.pushwoosh.exception;

public class PushwooshException extends Exception {

    public PushwooshException(String message) {
        super(message);
    }
}
