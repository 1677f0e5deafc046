/*
 * Builds the web view's address from the server's content-pages base URL, the "gameId" argument
 * and the page name. Subclasses change only the last path segment by overriding getPageName.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.WebViewFragment;

/**
 * Game preview page: the server's content page {ContentPagesBaseUrl}/game/{gameId}/preview for the
 * game in the "gameId" argument.
 */
public class GamePreviewFragment extends WebViewFragment {

    public GamePreviewFragment() {
        setShouldHideProgress(true);
        setShouldShowProgressBar(true);
    }

    /**
     * Last segment of the page URL.
     */
    protected String getPageName() {
        return "preview";
    }

    @Override
    protected String getRequestUrl() {
        Bundle args = getArguments();
        String url = null;
        if (args != null) {
            try {
                // For example, base "B" and game "7" give "B/game/7/preview".
                url = String.format("%s/game/%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl), args.getString("gameId"), getPageName());
            } catch (Exception ex) {
                // Any exception from the config lookup or the formatting is logged, and null is
                // returned, the same as when there are no arguments.
                Logger.e("Exception while generating content page url");
            }
        }
        return url;
    }
}
