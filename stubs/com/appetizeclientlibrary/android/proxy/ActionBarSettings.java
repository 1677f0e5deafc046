// Stand-in for Appetize client library: title settings for the ordering screens' action bar; not the vendor's code.
package com.appetizeclientlibrary.android.proxy;

public class ActionBarSettings {

    private String mActionBarTitle;
    private float mActionBarTitleFontSize;

    public void setActionBarTitle(String title) {
        mActionBarTitle = title;
    }

    public void setActionBarTitleFontSize(float size) {
        mActionBarTitleFontSize = size;
    }
}
