/*
 * Adds main-screen settings: option-menu intent names, two int arrays and a tab-view flag.
 */
package com.melvoto.android.core.config.activity;

public class MainActivityConfig extends ActivityBaseConfig {
    private String[] optionsMenuIntents = null;
    private int[] spinnerFragmentShow = null;
    private int[] scoreBoardShow = null;

    private boolean noForkTabView = false;

    public boolean hasOptionsMenu() { return optionsMenuIntents != null && optionsMenuIntents.length > 0; }
    public String getOptionsMenuIntent(int position) {
        // Returns null when no intents exist or position is at or past the end; with two intents,
        // position 2 gives null.
        return optionsMenuIntents != null && optionsMenuIntents.length > position ?  optionsMenuIntents[position] : null;
    }

    public int[] getSpinnerFragmentShow() {
        return spinnerFragmentShow;
    }
    public int[] getScoreBoardShow() {
        return scoreBoardShow;
    }

    public boolean isNoForkTabView() {
        return noForkTabView;
    }
}
