/*
 * Request carrying an array of integer IDs. data stays null with the no-argument constructor.
 */
package com.melvoto.android.core.sal;

public class IDRequest {
    public int[] data;

    public IDRequest() {
    }

    public IDRequest(int[] idArray) {
        this.data = idArray;
    }
}
