/*
 * Recipe is a feed block that links one chef and one restaurant, and holds free-text fields for
 * other chefs and restaurants, ingredients, instructions, serving size, cook time and difficulty,
 * plus a detailed image. It can be written to and rebuilt from an Android Parcel. Its getters
 * return the stored values and never load anything. The exception is the detailed image URL, which
 * is built by joining the server's configured image base URL with the image path.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;

public class Recipe extends FeedBlockData implements Parcelable {

    private Chef chef;
    private String otherChefs;
    private Restaurant restaurant;
    private String otherRestaurants;
    /**
     * The detailed image is created on demand by setDetailedImageFilename when a file name is set
     * on a recipe that has none.
     */
    private ImageInfo detailedImage;
    private String ingredients;
    private String instruction;
    private String serves;
    private String cooktime;
    private String difficulty;

    /**
	 * For serialization purposes...
	 */
	public Recipe(){
		
	}
	
	/**
	 * For Parcelize purposes
	 */
	public Recipe(Parcel in) {
		// Reads follow the exact write order: the superclass, the chef, restaurant and image
		// parcelables, then the seven strings. This is not the order the fields are declared in,
		// so any change must be made on both sides.
		super(in);
        chef = in.readParcelable(Chef.class.getClassLoader());
        restaurant = in.readParcelable(Restaurant.class.getClassLoader());
        detailedImage = in.readParcelable(ImageInfo.class.getClassLoader());
        otherChefs = in.readString();
        otherRestaurants = in.readString();
        ingredients = in.readString();
        instruction = in.readString();
        serves = in.readString();
        cooktime = in.readString();
        difficulty = in.readString();
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Each nested object is written as a parcelable, so the reader needs the matching class
        // loader for each one.
        parcel.writeParcelable(chef, 0);
        parcel.writeParcelable(restaurant, 0);
        parcel.writeParcelable(detailedImage, 0);
        parcel.writeString(otherChefs);
        parcel.writeString(otherRestaurants);
        parcel.writeString(ingredients);
        parcel.writeString(instruction);
        parcel.writeString(serves);
        parcel.writeString(cooktime);
        parcel.writeString(difficulty);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    public Chef getChef() {
        return chef;
    }

    public String getOtherChefs() { return otherChefs; }

    public String getChefTitle() {
        // A recipe without a linked chef gives a null title instead of throwing.
        return ( chef == null) ? null : chef.getTitle();
    }

    public Restaurant getRestaurant() { return restaurant; }

    public String getOtherRestaurants() { return otherRestaurants; }

    public String getRestaurantTitle() {
        return ( restaurant == null) ? null : restaurant.getTitle();
    }

    public void setDetailedImageFilename(String file) {
        // The image holder is created lazily, so setting a file name on a recipe without an image
        // still works.
        if (null == detailedImage) {
            detailedImage = new ImageInfo();
        }
        detailedImage.path = file;
    }

    public String getDetailedImageFile() {
        return ( null == detailedImage ) ? null : detailedImage.path;
    }

    public String getDetailedImageUrl() {
        // With no image this returns null. Otherwise the result comes from getImageUrl, which can
        // also return null.
        return ( null == detailedImage ) ? null : getImageUrl(detailedImage.path);
    }

    public String getIngredients() {
        return this.ingredients;
    }

    public String getInstructions() {
        return this.instruction;
    }

    public String getServes() {
        return this.serves;
    }

    public String getCooktime() {
        return this.cooktime;
    }

    public String getDifficulty() {
        return this.difficulty;
    }

    /**
     * Returns base + "/" + filename. For example, a base of B and a file x.jpg give B/x.jpg. An
     * empty or null filename returns null without reading the config.
     */
    private String getImageUrl(String filename) {
        String url = null;
        try {
            if(!TextUtils.isEmpty(filename)) {
                url = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + filename;
            }
        } catch (Exception ex) {
            Logger.e("Exception while determining image URL");
        }
        return url;
    }

}
