/*
 * Reward catalogue entry that can pass between Android components as a Parcelable and that builds
 * image URLs from a configured base. writeToParcel and the Parcel constructor must write and read
 * fields in the same order. The three dates travel as formatted strings, and any format or parse
 * failure turns a date into null. Image and thumbnail URLs go through one private helper that
 * joins the ImageBaseUrl server setting with a file name and returns null for an empty name or on
 * error.
 */
package com.melvoto.android.core.sal.rewards;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.FileHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Reward implements Parcelable{
    
    private int id;
    
    private int modelDefinitionID;
    
    private String title;
    
    private String subtitle;
    
    /**
     * There is no setter, so promocode is set only by the copy constructor, the Parcel constructor
     * or reflection.
     */
    private String promocode;
    
    /**
     * Points are held as text: setPoints(5) stores "5", and getPoints returns that string.
     */
    private String points;
    
    private String sponsor;
    
    /**
     * May be null; the image getters check for this, and setImageFilename creates it on demand.
     */
    private ImageInfo displayImage;
    
    private Date startDate;
    
    private Date endDate;
    
    private Date modifiedDate;
    
    public Reward()
    {
    }
    
    /**
     * Shallow copy: displayImage and the three Date objects are shared with thatReward, not
     * duplicated.
     */
    public Reward(Reward thatReward)
    {
        id = thatReward.id;
        title = thatReward.title;
        subtitle = thatReward.subtitle;
        promocode = thatReward.promocode;
        points = thatReward.points;
        sponsor = thatReward.sponsor;           
        displayImage = thatReward.displayImage;
        startDate = thatReward.startDate;
        endDate = thatReward.endDate;
        modifiedDate = thatReward.modifiedDate;
        modelDefinitionID = thatReward.modelDefinitionID;
    }
    
    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * only one side misaligns every later read.
     */
    public Reward(Parcel in) {
       id = in.readInt();
       modelDefinitionID = in.readInt();
       title = in.readString();
       subtitle = in.readString();
       promocode = in.readString();
       points = in.readString();
       sponsor = in.readString();
       displayImage = in.readParcelable(ImageInfo.class.getClassLoader());
       
       String timeStamp = in.readString();
       // A null or malformed string makes parse throw, which is caught and becomes a null date;
       // the pattern has no milliseconds, so 10:15:30.750 comes back as 10:15:30.
       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
       
       try {
           startDate = formatter.parse(timeStamp);
       }
       catch (Exception exParse) {
           startDate = null;
       }
       
       timeStamp = in.readString();
       try {
           endDate = formatter.parse(timeStamp);
       }
       catch (Exception exParse) {
           endDate = null;           
       }
       
       timeStamp = in.readString();
       try {
           modifiedDate = formatter.parse(timeStamp);
       }
       catch (Exception exParse) {
           modifiedDate = null;           
       }       
    }
    
    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    /**
     * The flags argument i is not used; displayImage is always written with flags 0.
     */
    public void writeToParcel(Parcel parcel, int i) {
        
        parcel.writeInt(id);
        parcel.writeInt(modelDefinitionID);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(promocode);
        parcel.writeString(points);
        parcel.writeString(sponsor);
        parcel.writeParcelable(displayImage, 0);
        
        String timestamp = null;
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        try {
            // format throws on a null date, so a missing start date is written as a null string,
            // which the reader turns back into null.
            timestamp = formatter.format(startDate);
        }
        catch (Exception exFormatter) {
                timestamp = null;
        }
        parcel.writeString(timestamp);
        
        try {
            timestamp = formatter.format(endDate);
        }
        catch (Exception exFormatter) {
                timestamp = null;
        }
        parcel.writeString(timestamp);
        
        try {
            timestamp = formatter.format(modifiedDate);
        }
        catch (Exception exFormatter) {
                timestamp = null;
        }        
        parcel.writeString(timestamp);
    }
    
    /**
     * Android uses CREATOR to rebuild a Reward, or an array of them, from a Parcel; it must stay
     * public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }
        
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
    
    public void setRewardId(int id)
    {
        this.id = id;
    }
    
    public void setModelDefinitionID(int id)
    {
        modelDefinitionID = id;
    }
    
    public int getRewardId()
    {
        return id;
    }
    
    public int getModelDefinitionID()
    {
        return modelDefinitionID;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
    
    public String getSubtitle()
    {
        return subtitle;
    }
    
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }
    
    public Date getStartDate()
    {
        return startDate;
    }
    
    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }
    
    public Date getEndDate()
    {
        return endDate;
    }
    
    public Date getModifiedDate()
    {
        return modifiedDate;
    }
    
    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }
    
    /**
     * Creates the ImageInfo lazily, so a file name can be set on a Reward that was built with no
     * image.
     */
    public void setImageFilename(String file)
    {
        if (displayImage == null)
             displayImage = new ImageInfo();
        
        displayImage.path = file;
    }
    
    public String getImageFile()
    {
        return displayImage == null ? null : displayImage.path;
    }
    
    public String getImageUrl()
    {
        return displayImage == null ? null : getImageUrl(displayImage.path);
    }
    
    public void setThumbFilename(String file)
    {
    }
    
    public String getThumbFile()
    {
        return null;
    }
    
    /**
     * Derives the thumbnail name from the main image file by adding the suffix _110 through
     * FileHelper, then builds its URL the same way as for the full image.
     */
    public String getThumbUrl()
    {
        String thumbFile = FileHelper.addFileNameSuffix(getImageFile(), "_110");
        return getImageUrl(thumbFile);
    }
    
    public void setPoints(int points)
    {        
        this.points = String.valueOf(points);
    }
    
    public String getPoints()
    {
        return points;
    }
    
    public String getPromocode()
    {
        return promocode;
    }
    
    public void setSponsor(String sponsor)
    {
        this.sponsor = sponsor;
    }
    
    public String getSponsor()
    {
        return sponsor;
    }
    
    /**
     * Joins the ImageBaseUrl config value, a slash and the file name, so base B and file a.png
     * give B/a.png; an empty or null name gives null, and any exception is logged and also gives
     * null.
     */
    private String getImageUrl(String filename)
    {
        String imageUrl = null;
        
        try
        {
            if (!TextUtils.isEmpty(filename))
            {
                imageUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + filename;
            }
        }
        catch (Exception ex)
        {
            Logger.e("Exception while loading image");
        }

        return imageUrl;
    }


}
