/*
 * A single result of type T added to ServiceResponse and read through getData.
 */
package com.melvoto.android.core.sal;

public class GenericServiceResponse<T> extends ServiceResponse {
    private T data;

    public T getData() {
        return data;
    }
}
