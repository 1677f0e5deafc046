/*
 * Reuses the background image and logo settings and adds one boolean flag, false by default.
 */
package com.melvoto.android.core.config.activity;

public class StartupActivityConfig extends ImageBgActivityConfig {
    private boolean categoriesSportConfig = false;

    public boolean isCategoriesSportConfig() {
        return categoriesSportConfig;
    }
}
