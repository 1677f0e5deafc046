/*
 * Holds one venue feed block's category, subcategory list, detailed image and deep link on top of
 * the FeedBlockData fields.
 */
package com.symenix.android.venueinfo.sal;

import com.symenix.android.base.sal.ImageInfo;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.ArrayList;
import java.util.Collections;

public class VenueBlockData extends FeedBlockData
{
	public String getCategory()
	{
		return category;
	}

	public ArrayList<VenueCategoryItem> getSubcategories()
	{
		if (subcategories != null)
		{
			// The list is sorted in place by VenueCategoryItem's natural ordering on every call,
			// so callers see it sorted and the stored list itself is reordered.
			Collections.sort(subcategories);
		}
		return subcategories;
	}

	public ImageInfo getDetailedImage()
	{
		return detailedImage;
	}
        public String getDeepLinkURL(){
                return deepLinkURL;
        }

	private String category;
	private ArrayList<VenueCategoryItem> subcategories;
	private ImageInfo detailedImage;
        private String deepLinkURL;
}
