/*
 * Enum of app sections used as ad destinations, each carrying the string that toString returns in
 * place of the constant name; several strings differ from the constant names, such as NewsFeed
 * giving "MainFeed", so code needing the section string must use toString rather than name().
 */
package com.symenix.android.base.interfaces;

/**
 * Destinations for ads: application sections.
 *
 */
public enum AdDestination {
    MyRewards("MyRewards"),
    NewsFeed("MainFeed"),
    RedeemPromo("RedeemPromo"),
    RewardHistory("RewardHistory"),
    Schedule("Schedule"),
    Team("team"),
    Calendar("Calendar"),
    SocialFeed("SocialFeed"),
    /**
     * Shares "team" with Team, so the two cannot be told apart by their string value.
     */
    TeamSummary("team"),
    EventScheduleFeed("EventScheduleFeed"),
    ExhibitorFeed("ExhibitorFeed"),
    Exhibitor("Exhibitor"),
    Feature("Feature"),
    CuisineFeed("CuisineFeed"),
    RestaurantFeed("RestaurantFeed"),
    ChefFeed("ChefFeed"),
    RecipeFeed("RecipeFeed"),
    Event("Event"),
    Restaurant("Restaurant"),
    Chef("Chef"),
    Recipe("Recipe"),
    TeamRoster("Roster"),
    TeamLeaders("TeamLeaders"),
    TeamStats("TeamStats"),
    TeamStandings("Standings"),
    VenueInfo("VenueInfo"),
    DesignFeed("DesignFeed"),
    ListenLive("ListenLive"),
    MultimediaFeed("MultimediaFeed"),
    Coaches("Coaches");


    private String strVal;

    /**
     * Ctor references the string value.
     *
     * @param value string value of enum
     */
    private AdDestination(String value) {
        strVal = value;
    }

    public String toString() {
        return strVal;
    }
}
