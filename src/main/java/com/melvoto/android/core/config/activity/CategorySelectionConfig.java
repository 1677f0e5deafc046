/*
 * Holds category-selection screen settings as boolean flags, plus a list of category ids to hide
 * that isCategorySuppressed checks.
 */
package com.melvoto.android.core.config.activity;

import android.text.TextUtils;

import com.symenix.android.base.config.BaseConfig;

public class CategorySelectionConfig extends BaseConfig {
    /**
     * Field initializers run before this body, so multi-selection starts true either way unless it
     * is later overwritten.
     */
    public CategorySelectionConfig() {
        multiSelectionSupported = true;
    }

    private boolean multiSelectionSupported = true;
    private boolean setTitle = true;
    private boolean showCheckbox = false;
    private boolean catSelectionPushOn = false;
    private boolean useStaticImageBaseUrl = true;
    private boolean useActionBar = false;

    String[] suppressedCategories = null;

    public boolean isMultiSelectionSupported() { return multiSelectionSupported; }

    public boolean shouldSetTitle() { return setTitle; }

    public boolean isShowCheckbox() { return showCheckbox; }

    public boolean isCatSelectionPushOn() { return catSelectionPushOn; }

    public boolean isUseStaticImageBaseUrl() { return useStaticImageBaseUrl; }

    public boolean isUseActionBar() { return useActionBar; }

    /**
     * The match ignores case and skips empty entries; with {"NBA", ""} the id "nba" is suppressed,
     * and a null list or empty id always gives false.
     */
    public boolean isCategorySuppressed(String catId) {
        if (suppressedCategories == null || TextUtils.isEmpty(catId))
            return false;
        for (String cat : suppressedCategories)
            if (!TextUtils.isEmpty(cat) && cat.equalsIgnoreCase(catId))
                return true;
        return false;
    }
}
