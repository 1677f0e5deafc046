/*
 * Paginated response whose payload is an array of integer IDs.
 */
package com.melvoto.android.core.sal;

public class IDResponse extends PaginatedServiceResponse {
    public int[] data;
}
