// Stand-in for Pushwoosh SDK: outcome of an asynchronous call, data or error; not the vendor's code.
package com.pushwoosh.function;

import com.pushwoosh.exception.PushwooshException;

public class Result<T, E extends PushwooshException> {

    private final T mData;
    private final E mException;

    public Result(T data, E exception) {
        mData = data;
        mException = exception;
    }

    public boolean isSuccess() {
        return mException == null;
    }

    public T getData() {
        return mData;
    }

    public E getException() {
        return mException;
    }
}
