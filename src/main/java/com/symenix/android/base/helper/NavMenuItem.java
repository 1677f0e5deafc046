package com.symenix.android.base.helper;

/**
 * One entry of the side navigation menu, read by Gson from the left_nav_config JSON.
 */
public class NavMenuItem {

    /**
     * Row styles; the JSON key "style" holds the constant's name. The order must stay fixed, since
     * the menu adapter uses the ordinal as its view type.
     */
    public enum NavMenuItemStyle {
        /**
         * New styles go at the end so that the ordinals of the existing ones stay the same.
         */
        SimpleItem,
        SimpleFooter,
        ImageButton,
        HighlightedHeader,
        SimpleHeaderDivider,
        SimpleHeader,
        LargeHeader,
        SponserDfpHeader,
        BrandingHeader,
        TiledItem,
        SimpleItemDivider,
        CollapsableList,
        SimpleSponsorItem
    }

    public int id;
    public String title;
    /**
     * A URI, "close_nav" or "appetize_screen"; a package name when type is "LaunchApp".
     */
    public String target;
    public String type;
    public String weblink;
    public boolean noFork;
    public boolean loginGate;
    public String[] visible_states;
    /**
     * Drawable names.
     */
    public String imageResId;
    public String sponsorLogoId;
    public String iconURL;
    public String android_dfp_adunit;
    public String dfp_sect;
    public String dfp_page;

    /**
     * Private, but Gson still fills it from the "style" key; read it through getStyle.
     */
    private NavMenuItemStyle style;
    /**
     * Gson fills this from the "tiles" key; entries have the same shape as this item, so they
     * nest.
     */
    private NavMenuItem[] tiles;

    /**
     * A missing or unknown style is a SimpleItem.
     */
    public NavMenuItemStyle getStyle() {
        // Gson leaves an unknown style name as null, so it also ends up as SimpleItem.
        return style == null ? NavMenuItemStyle.SimpleItem : style;
    }

    /**
     * Sub items of a tiled or collapsable entry; null when there are none.
     */
    public NavMenuItem[] getTiles() {
        return tiles;
    }

    public boolean isDivider() {
        // Both divider styles count as dividers.
        return getStyle() == NavMenuItemStyle.SimpleItemDivider || getStyle() == NavMenuItemStyle.SimpleHeaderDivider;
    }

    public boolean isFooter() {
        return getStyle() == NavMenuItemStyle.SimpleFooter;
    }
}
