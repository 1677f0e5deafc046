/*
 * Supplies the screen and category titles used for analytics. Each falls back to "Sports" or
 * "Sport" when the configured value is null or empty.
 */
package com.melvoto.android.core.config.fragment;

import android.text.TextUtils;

public class SpinnerFragmentConfig
{
    private String screenTitleForAnalytics = null;
    private String categoryTitleForAnalytics = null;

    public String getScreenTitleForAnalytics()
    {
        return TextUtils.isEmpty(screenTitleForAnalytics) ? "Sports" : screenTitleForAnalytics;
    }

    public String getCategoryTitleForAnalytics()
    {
        return TextUtils.isEmpty(categoryTitleForAnalytics) ? "Sport" : categoryTitleForAnalytics;
    }
}
