/*
 * Callback receiving a status code, the operation name and a typed result when an operation
 * finishes.
 */
package com.melvoto.android.core.interfaces;

public interface OperationDataListener<T> {
    void onOperationComplete(int status, String operation, T result);
}
