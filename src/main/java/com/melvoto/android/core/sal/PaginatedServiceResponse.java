/*
 * Adds page count, page number, returned count and total count to ServiceResponse. Each count
 * defaults to 0.
 */
package com.melvoto.android.core.sal;

public class PaginatedServiceResponse extends ServiceResponse {
    public int pageCount, pageNumber, returnCount, totalCount;
}
