/*
 * Callback receiving a status code and the operation name when an operation finishes, with no
 * result payload.
 */
package com.melvoto.android.core.interfaces;

public interface OperationListener {
    void onOperationComplete(int status, String operation);
}
