/*
 * Feed block variant that matches the source provider by case-insensitive name; a null
 * sourceProvider matches none of the three.
 */
package com.melvoto.android.core.sal.feed;

public class OlemissFeedBlockData extends FeedBlockData{

	@Override
	public boolean isSourceFacebook() {
		return "facebook".equalsIgnoreCase(sourceProvider);
	}

	@Override
	public boolean isSourceTwitter() {
		return "twitter".equalsIgnoreCase(sourceProvider);
	}

	@Override
	public boolean isSourceInstagram() {
		return "instagram".equalsIgnoreCase(sourceProvider);
	}
	
	

}
