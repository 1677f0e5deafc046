/*
 * Carries a page of results of element type T along with the paging counts inherited from
 * PaginatedServiceResponse. data has no setter, so only code that writes the field directly can
 * fill it. The second constructor stores a Class token, which getMyClassName returns.
 */
package com.melvoto.android.core.sal;

public class GenericPaginatedServiceResponse<T> extends PaginatedServiceResponse {
    private T[] data;

    /**
     * This field stays null when the no-argument constructor is used.
     */
    private Class<GenericPaginatedServiceResponse<T>> mClassName;

    public T[] getData() {
        return data;
    }

    public GenericPaginatedServiceResponse() {
    }

    public GenericPaginatedServiceResponse(Class<GenericPaginatedServiceResponse<T>> tempClass) {
        mClassName = tempClass;
    }

    public Class<GenericPaginatedServiceResponse<T>> getMyClassName() {
        return mClassName;
    }

}
