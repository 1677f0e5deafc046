/*
 * Service reply listing assets in data, with total and returned counts kept as strings.
 */
package com.melvoto.android.core.sal.assets;

import com.melvoto.android.core.sal.ServiceResponse;

import java.util.ArrayList;

public class AssetsResponse extends ServiceResponse {

    public String totalCount;
    public String returnCount;

    public ArrayList<AssetsData> data;
}
