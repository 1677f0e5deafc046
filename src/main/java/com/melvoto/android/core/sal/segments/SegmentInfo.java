/*
 * Holds one segment for display: its id, texts, an optional image and flags for selection,
 * visibility, read-only and deletion. The image path is exposed as the thumbnail URL. Only the
 * selection flag has a setter, so every other field keeps what a constructor gave it.
 */
package com.melvoto.android.core.sal.segments;

import com.symenix.android.base.sal.ImageInfo;

import java.util.Date;

/**
 * This class provides information about the segments.
 * 
 */
public class SegmentInfo {

	private int id;
	private int channelID;
	private String name;
	private String info;
	private String tag;
	private ImageInfo displayImage;
	private boolean isSelected;
	private boolean isVisibleToUser;
	private boolean isReadOnly;
	private boolean isDeleted;
	private Date modifiedDate;
		
	/**
	 * Sets every field to zero, null or false, which are the values Java would assign anyway.
	 */
	public SegmentInfo() {
		id = 0;
		channelID = 0;
		name = null;
		info = null;
		tag = null;
		displayImage = null;
		isSelected = false;
		isVisibleToUser = false;
		isReadOnly = false;
		isDeleted = false;
		modifiedDate = null;
	}
		
	public SegmentInfo(int id, String name, String info, String tag, String imageUrl) {
		this.id = id;
		this.name = name;
		this.info = info;
		this.tag = tag;
		
		// A null URL leaves displayImage null, and getThumbUrl then returns null. The fields this
		// constructor skips keep Java's defaults.
		if(imageUrl!=null)
		{
		  this.displayImage = new ImageInfo();
		  displayImage.path = imageUrl; 
		}
	}
	
	public int getId() { return id; }
	public String getName() { return name; }
	public String getInfo() { return info; }
	public String getTag() { return tag; }
	public String getThumbUrl() { return (displayImage==null) ? null : displayImage.getPath(); }
	public boolean isSelected() { return isSelected; }
	public void setSelected(boolean val) { isSelected = val; }
	public boolean isReadOnly() { return isReadOnly; }
	public boolean isVisibleToUser() { return isVisibleToUser; }
	public Date getModifiedDate() { return modifiedDate; }
}
