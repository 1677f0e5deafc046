/*
 * Holds one page of ads returned by a paginated listing request.
 */
package com.melvoto.android.core.sal.ads;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

public class AdListingResponse extends PaginatedServiceResponse{
    private Ad[] data;
    
    public Ad[] getAds(){
        return data;
    }
}
