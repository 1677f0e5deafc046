package com.symenix.android.base.interfaces;

/**
 * Made for generic generation of Deep Link API calls.  Minimal API call standard allows for
 * four members which are represented by the class type.  To expand, just add members to this
 * base class.
 *
 */
public class DeepLinkBase {
    /**
     * Starts at 0, so a fresh instance reports DeepLinkType.Unknown with id 0 and null data.
     */
    private int dataType = 0;
    private int dataId = 0;
    private String data = null;

    public com.symenix.android.base.interfaces.DeepLinkType getDataType() {
        // The raw int is converted on read; unrecognised values come back as Unknown.
        return DeepLinkType.fromInt(dataType);
    }

    public int getDataId() {
        return dataId;
    }

    public String getData() {
        return data;
    }
}
