// Stand-in for Pushwoosh SDK: receives the result of an asynchronous call; not the vendor's code.
package com.pushwoosh.function;

import com.pushwoosh.exception.PushwooshException;

public interface Callback<T, E extends PushwooshException> {

    void process(Result<T, E> result);
}
