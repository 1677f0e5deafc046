package com.symenix.android.venueinfo.sal;

/**
 * One link of a venue's subcategory list; the list sorts by the server's sortOrder.
 */
public class VenueCategoryItem implements Comparable<VenueCategoryItem>
{
	private String title;
	private String url;
	private int sortOrder;

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	@Override
	public int compareTo(VenueCategoryItem another)
	{
		// Ascending sortOrder. Comparing instead of subtracting cannot overflow for far-apart
		// values.
		return sortOrder < another.sortOrder ? -1 : (sortOrder == another.sortOrder ? 0 : 1);
	}
}
