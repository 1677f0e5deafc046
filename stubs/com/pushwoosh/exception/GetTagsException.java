// Stand-in for Pushwoosh SDK: error of a tag read; not the vendor's code.
package com.pushwoosh.exception;

public class GetTagsException extends PushwooshException {

    public GetTagsException(String message) {
        super(message);
    }
}
