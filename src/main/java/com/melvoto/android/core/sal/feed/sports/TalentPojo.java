/*
 * Data holder for a sports talent feed entry, built from server JSON. The Gson annotations map the
 * JSON key "class", which is a Java keyword, onto mClass. Except for setSport, the members only
 * read the stored fields back. getCategory accepts a category that may arrive as a string, a
 * number, a map or a Category object, and turns it into an id string through idToString.
 */
package com.melvoto.android.core.sal.feed.sports;

import com.symenix.android.base.sal.ImageInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Map;
import com.melvoto.android.core.sal.feed.OlemissFeedBlockData;

/**
 * Sports Talent FeedBlockData POJO
 */

public class TalentPojo extends OlemissFeedBlockData {
	private ImageInfo detailedImage;
	private ImageInfo[] gallery1;
	private ImageInfo displayImage3;
	private String templateHTML;
	private String useTemplate;
	private String year;
	private String description;
	private String experience;
	private String seasonNews;
	private String major;
	private String jerseyNumber;
	private String hometown;
	private String playerId;
	private String title1;
	private String title2;
	private String weight;
	private String height;
	private String instagramUrl;
	private String facebookUrl;
	private String twitterUrl;
	private int categoryId;
	private boolean isFeature;
	private boolean selected;
	private String pastInfo;
	/**
	 * Defaults to an empty string, so getPosition gives "" instead of null when the JSON leaves
	 * the value out.
	 */
	private String position = "";
	private String highSchool;
	/**
	 * Typed as Object so that the JSON value is kept whatever its shape; getCategory resolves it
	 * by runtime type.
	 */
	private Object category;
	private String rank;
	@Expose
	@SerializedName("class")
	private String mClass;
	private String sport;
	private String carName;
	private String teamName;
	private String carNumber;
	private int modelDefinitionId;
	private String createdByName;

	public ImageInfo getDisplayImage3() {
		return displayImage3;
	}

	public boolean isFeature() {
		return isFeature;
	}

	public String getAtheleteClass() {
		return mClass;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getPosition() {
		return position;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public String getWeight() {
		return weight;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	/**
	 * Returns the inherited title field unchanged.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	public String getHeight() {
		return height;
	}

	public ImageInfo[] getGallery() {
		return gallery1;
	}

	public String getDescription() {
		return description;
	}

	public String getYear() {
		return year;
	}

	public String getExperience() {
		return experience;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public String getSeasonNews() {
		return seasonNews;
	}

	public String getMajor() {
		return major;
	}

	public String getJerseyNumber() {
		return jerseyNumber;
	}

	public String getHometown() {
		return hometown;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public String getSport() {
		return sport;
	}

	public ImageInfo getDetailedImage() {
		return detailedImage;
	}

	public String getPastInfo() {
		return pastInfo;
	}

	public String getHighSchool() {
		return highSchool;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	// The category may arrive either as a plain id string or as an object
	public String getCategory() {
		// Returns null when the category or its id is missing, or the category is of any other
		// type.
		String s = null;
		// For example, the number 42.0 gives "42", a map whose "id" is 7.0 gives "7", and the
		// string "abc" gives "abc". A map with no "id" key gives null.
		if (category != null) {
			if (category instanceof String)
				s = (String)category;
			else if (category instanceof Category)
				s = ((Category)category).id;
			else if (category instanceof Number)
				s = idToString(category);
			else if (category instanceof Map)
				s = idToString(((Map<?, ?>)category).get("id"));
		}
		return s;	
	}

	/**
	 * Prints whole finite numbers without a fraction: 7.0 becomes "7", but 7.5 stays "7.5". NaN
	 * fails the rint test and falls through to toString, and non-numbers use toString.
	 */
	private static String idToString(Object id) {
		if (id instanceof Number) {
			double d = ((Number)id).doubleValue();
			// Integral values are printed through a long cast so that no ".0" suffix appears. The
			// infinity check keeps Infinity out of that cast.
			if (d == Math.rint(d) && !Double.isInfinite(d))
				return String.valueOf((long)d);
		}
		return id == null ? null : id.toString();
	}

	public String getRank() {
		return rank;
	}
	
	public String getCarName() {
		return carName;
	}
		
	public String getTeamName() {
		return teamName;
	}
		
	public String getCarNumber() {
		return carNumber;
	}
	
	public void setSport(String sport) {
		this.sport = sport;
	}
	
	public int getModelDefinitionId() {
		return modelDefinitionId;
	}
	
	/**
	 * Inner holder for a category given as an object; getCategory reads only its id.
	 */
	class Category {
		public String id;
		public String name;
	}
}
