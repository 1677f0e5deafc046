package com.melvoto.android.core.sal.ads;

import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.sal.ImageInfo;
import com.melvoto.android.core.sal.feed.FeedBlockInfoBase;

/**
 * An ad that is displayed to the user.
 */
@SuppressWarnings("unused")
public class Ad extends FeedBlockInfoBase {
    /**
     * Priority for this ad.
     */
    private String priority;
    /*
     * Frequency.
     */
    private String frequency;
    /*
     * Ad display URL.
     */
    private String adURL;
    /*
     * URL type.
     */
    public String adURLType;
    /**
     * Targets for this ad.
     */
    private int[] targetIDs;
    /**
     * Segments for this ad.
     */
    private String[] segmentIDs;
    /**
     * Pages for this ad.
     */
    private String[] pages;
    /**
     * Events for this ad.
     */
    private String[] events;
    /**
     * Flag to denote if this ad should be displayed in the feed.
     */
    private boolean isFeedAd;
    /**
     * This flag determines if this ad is a full screen ad.
     */
    private boolean isFullScreenAd;
    /**
     * This flag determines if this ad is a banner ad.
     */
    private boolean isBannerAd;
    /**
     * This contains the image for this ad.
     */
    private ImageInfo displayImage;
	/**
	 * This contains the feed image for this ad.
	 */
	private ImageInfo displayFeedImage;
    /**
     * This contains the banner image for this ad
     */
    private ImageInfo displayBannerImage;
    /**
     * This is the timestamp this ad was last displayed to the user.
     */
    private long lastShowDateMS;
    /**
     * This is the timestamp this ad should be displayed next. 
     */
    private long nextShowDateMS;

    /**
     * Get the url for this ad, if this ad has a URL associated with it.
     * @return URL associated with this ad.
     */
    public String getAdUrl(){
        // Null when the ad carries no URL.
        return adURL;
    }
    
    /**
     * Get the URL type.
     * @return the type of url found in the ad link.
     */
    public String getAdUrlType(){
        return adURLType;
    }
    
    /**
    * Get the frequency for this ad
    * @return frequency of this ad
     */
    public String getFrequency(){
        return frequency;
    }

    /**
     * Get the priority for this ad
     * @return priority of this ad
     */
    public String getPriority() {
        return priority;
    }
    
    /**
     * Get the targets this ad should be shown for.
     * @return ad targets
     */
    public int[] getTargets(){
        // The same array the field holds is returned, so changes made by the caller show up in
        // this ad.
        return targetIDs;
    }

    /**
     * Get the targets as a comma separated list of strings.
     * @return comma separated list of targets
     */
    public String getTargetsCSV(){
        // Stays null when there are no targets, so callers get null rather than an empty string
        // for both a missing and an empty array.
        String strTargets = null;
        if(targetIDs != null && targetIDs.length != 0){
            // The ints are boxed one by one into an Integer array before being handed to
            // StringHelper.getCSV.
            Integer[] objTargets = new Integer[targetIDs.length];
            for(int count = 0; count < targetIDs.length; count++) objTargets[count] = targetIDs[count];
            strTargets = StringHelper.getCSV(objTargets);
        }
        return strTargets;
    }
    
    /**
     * Get pages ad should be displayed on.
     * @return ad pages
     */
    public String[] getPages(){
        return pages;
    }

    /**
     * Get the pages as a comma separated list of strings
     * @return comma separated list of pages.
     */
    public String getPagesCSV(){
        // Unlike getTargetsCSV, the pages array goes to StringHelper.getCSV as is, with no null or
        // empty check here.
        return StringHelper.getCSV(pages);
    }

    /**
     * Get events ad should be displayed on.
     * @return ad events
     */
    public String[] getEvents(){
        return events;
    }

    /**
    * Get the events as a comma separated list of strings
     * @return comma separated list of events.
     */
    public String getEventsCSV(){
        return StringHelper.getCSV(events);
    }

    /**
     * Get segments ad has defined for targeting.
     * @return ad segments
     */
    public String[] getSegments(){
        return segmentIDs;
    }

    /**
    * Get the segments as a comma separated list of strings
     * @return comma separated list of segments.
     */
    public String getSegmentsCSV(){
        return StringHelper.getCSV(segmentIDs);
    }
    
    /**
     * Set the timestamp for the last time this ad was displayed.
     * @param timestampMS timestamp to set.
     */
    public void setLastShowTimestamp(long timestampMS){
        // Stored unchecked; any long, including zero or negative, is kept as given.
        lastShowDateMS = timestampMS;
    }

    /**
     * Set the timestamp for next time the ad will be shown.
     * @param timestampMS timestamp for when the ad should be shown again
     */
    public void setNextShowTimestamp(long timestampMS){
        nextShowDateMS = timestampMS;
    }
    
    /**
     * Determines what type of ad this is.
     * @param testType type of ad.
     * @return true if the ad matches the specified type
     */
    public boolean isAdType(AdType testType) {
    	// The switch always overwrites this; passing a null testType throws a NullPointerException
    	// at the switch, not false.
    	boolean isType = false;

        // Every type other than FullScreen and Banner falls to the feed flag, so any further
        // AdType value counts as a feed ad.
        switch (testType) {
            case FullScreen:
                isType = isFullScreenAd();
                break;
            case Banner:
                isType = isBannerAd();
                break;
            default:
                isType = isFeedAd();
                break;
        }
    	
    	return isType;
    }
    
    /**
     * This method determines if this ad is a full screen ad. 
     * @return true if this is a full screen ad.
     */
    public boolean isFullScreenAd() {
        return isFullScreenAd;
    }
    
    /**
     * This method determines if this ad is a banner ad.
     * @return true if this is a banner ad.
     */
    public boolean isBannerAd() {
        return isBannerAd;
    }
    
    /**
     * This method determines if this ad is a feed ad. 
     * @return true if this is a feed ad.
     */
    public boolean isFeedAd() {
		return isFeedAd;
    }
    
    /**
     * This method returns the {@link ImageInfo} representing the image to show for full screen ads.
     * @return ImageInfo instance
     */
    public ImageInfo getFullScreenImage() {
        // The full screen image is held in the field named displayImage, not in a field with full
        // screen in its name.
        return displayImage;
    }

    /**
     * This method returns the {@link ImageInfo} representing the image to show for banner ads.
     * @return ImageInfo instance
     */
    public ImageInfo getBannerImage() {
        return displayBannerImage;
    }

    /**
     * This method returns the {@link ImageInfo} representing the image to show for feed ads.
     * @return ImageInfo instance
     */
    public ImageInfo getFeedImage() {
		return displayFeedImage;
    }
    
    /**
     * This method returns the timestamp the ad was last shown
     * @return timestamp of the last time the ad was shown
     */
    public long getLastShowTimestamp(){
    	return lastShowDateMS;
    }

    /**
     * This method returns the timestamp the ad should be shown next
     * @return timestamp of the next time the ad should be shown
     */
    public long getNextShowTimestamp(){
    	return nextShowDateMS;
    }
}
