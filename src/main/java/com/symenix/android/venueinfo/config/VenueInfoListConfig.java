/*
 * Config holding an image prefix, a list of venue categories, and an environment-dependent intent
 * URI. Both nested types are Parcelable. A category writes its fields in a fixed order with its
 * detail list nested inside, and each detail writes its title and resolved URL. A detail's URL
 * prefers the environment value over the plain url.
 */
package com.symenix.android.venueinfo.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

import java.util.ArrayList;

public final class VenueInfoListConfig extends BaseConfig {
	
	private String imagePrefix;
    private ArrayList<VenueInfoCategoriesConfig> venueChooserList;
    private SmartEnvVal venueInfoWebIntentUri;
	public VenueInfoListConfig() {
        
    }
	public String getImagePrefix() {
		return imagePrefix;
	}

    public ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> getVenueChooserList() {
        return venueChooserList;
    }
    /**
     * Returns null when no environment value is configured.
     */
    public String getIntentUri() {
        return venueInfoWebIntentUri == null ? null : venueInfoWebIntentUri.getVal();
    }

    public static class VenueInfoCategoriesConfig implements Parcelable {

        /**
         * Reads must follow the order of writeToParcel: image URL, name, sport, detail list, then
         * id. Reordering either side shifts every field after the change.
         */
        protected VenueInfoCategoriesConfig(Parcel in) {
            venueImgUrl = in.readString();
            venueName = in.readString();
            sportName = in.readString();
            // The detail class's loader is passed so the nested VenueDetailConfig entries written
            // by writeList can be recreated.
            venueDetail = in.readArrayList(VenueDetailConfig.class.getClassLoader());
            venueId    = in.readString();
        }

        public ArrayList<VenueInfoListConfig.VenueDetailConfig> getVenueDetail() {
            return venueDetail;
        }

        public void setVenueDetail(ArrayList<VenueInfoListConfig.VenueDetailConfig> venueDetail) {
            this.venueDetail = venueDetail;
        }

        public String getVenueImgUrl() {
            return venueImgUrl;
        }

        public void setVenueImgUrl(String venueImgUrl) {
            this.venueImgUrl = venueImgUrl;
        }

        public String getVenueName() {
            return venueName;
        }

        public void setVenueName(String venueName) {
            this.venueName = venueName;
        }

        public String getSportName() {
            return sportName;
        }

        public void setSportName(String sportName) {
            this.sportName = sportName;
        }

        public String getVenueId() {
            return venueId;
        }

        /**
         * venueId has only a getter, so it is set only from the parcel.
         */
        private String venueImgUrl, venueName, sportName, venueId;

        private ArrayList<VenueInfoListConfig.VenueDetailConfig> venueDetail;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(venueImgUrl);
            parcel.writeString(venueName);
            parcel.writeString(sportName);
            parcel.writeList(venueDetail);
            parcel.writeString(venueId);
        }

        /**
         * Parcelable requires this static CREATOR for Parcel reads to construct categories.
         */
        public static final Parcelable.Creator<VenueInfoListConfig.VenueInfoCategoriesConfig> CREATOR = new Creator<VenueInfoListConfig.VenueInfoCategoriesConfig>() {
            @Override
            public VenueInfoCategoriesConfig createFromParcel(Parcel in) {
                return new VenueInfoCategoriesConfig(in);
            }

            @Override
            public VenueInfoCategoriesConfig[] newArray(int size) {
                return new VenueInfoCategoriesConfig[size];
            }
        };
}

    public static class VenueDetailConfig implements Parcelable {
    	private String title, url;
        /**
         * Only title and url are read, so after a round trip env_url is null and getUrl returns
         * the URL that was resolved at write time.
         */
        protected VenueDetailConfig(Parcel in) {
            title = in.readString();
            url = in.readString();
        }

        private SmartEnvVal env_url;

        public String getUrl() {
            // The environment value wins when it is non-empty, otherwise the plain url is used. An
            // env_url whose value is empty therefore falls through to url.
            return env_url != null && !TextUtils.isEmpty(env_url.getVal()) ? env_url.getVal() : url;
        }

        /**
         * Sets only the plain url. While env_url holds a non-empty value, getUrl keeps returning
         * that value.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            // Writes the resolved URL, the same value getUrl returns, so the parcelled copy gives
            // the same getUrl result without needing env_url.
            parcel.writeString(env_url != null && !TextUtils.isEmpty(env_url.getVal()) ? env_url.getVal() : url);
        }

        /**
         * Parcelable requires this static CREATOR, and the category list reader relies on it to
         * rebuild detail entries.
         */
        public static final Parcelable.Creator<VenueDetailConfig> CREATOR = new Parcelable.Creator<VenueDetailConfig>() {
            @Override
            public VenueDetailConfig createFromParcel(Parcel in) {
                return new VenueDetailConfig(in);
            }

            @Override
            public VenueDetailConfig[] newArray(int size) {
                return new VenueDetailConfig[size];
            }
        };

    }
}
