/*
 * Service reply for one property bag read, exposing the stored value and the owner id from its
 * nested data object.
 */
package com.melvoto.android.core.sal.user;

import com.melvoto.android.core.sal.ServiceResponse;

import java.util.Date;

public class PropertyBagResponse extends ServiceResponse {
    private ResponseData data;

    /**
     * Both getters fall back, to null and 0 respectively, when no data object is present.
     */
    public String getValue() {
        return (data == null) ? null : data.propValue;
    }

    public int getUserId() {
        return (data == null) ? 0 : data.userId;
    }

    private class ResponseData {
        private Date createdDate;
        private int id;
        private Date modifiedDate;
        private String propName;
        private String propValue;
        private int userId;
    }
}
