package com.symenix.android.sports.fragment;

/**
 * Game recap page: the server's content page {ContentPagesBaseUrl}/game/{gameId}/recap.
 */
public class GameRecapFragment extends GamePreviewFragment {

    @Override
    protected String getPageName() {
        // Only the last segment differs; the URL and the progress settings come from
        // GamePreviewFragment.
        return "recap";
    }
}
