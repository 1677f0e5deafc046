/*
 * Carries one paginated schedule response: a refresh value, a messages flag and the schedule
 * payload stored under the Data key.
 */
package com.melvoto.android.core.sal.olemiss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvoto.android.core.sal.PaginatedServiceResponse;

public class ScheduleBlockData extends PaginatedServiceResponse {

    public long Refresh;
    @Expose @SerializedName("HasMessages")
    public boolean HasMessages;
    @Expose @SerializedName("Data")
    public ScheduleData data;

}
