/*
 * Holds one gallery item as a plain bean: nineteen string properties, each with a getter and a
 * setter that store or return the value unchanged, plus a toString that prints all of them. No
 * value is checked or converted, so numbers, dates and flags arrive here as text and stay text.
 */
package com.melvoto.android.core.sal.olemiss;

/**
 * JSON model of a gallery item.
 */
public class RebelSpiritGallery {
    /**
     * Fields start as null, and any that the source data leaves out stay null; the getters hand
     * that null back to the caller.
     */
    private String tags;
    private String createdByID;
    /**
     * Height, width and aspect ratio are kept as text, so a caller that needs numbers must parse
     * them and handle null or non-numeric values itself.
     */
    private String originalHeight;
    private String modifiedByName;
    private String channelID;
    private String aspectRatio;
    private String caption;
    private String assetTypeID;
    /**
     * Both the modified and created dates are plain strings, and no date format is enforced
     * anywhere in this class.
     */
    private String modifiedDate;
    private String id;
    /**
     * This selection marker is a string rather than a boolean, so any check on it has to compare
     * text.
     */
    private String selected;
    private String sourceFilename;
    private String modifiedByID;
    private String createdByName;
    private String name;
    /**
     * The path is stored as given; nothing here joins it to a base address or checks it.
     */
    private String path;
    private String credit;
    private String createdDate;
    private String originalWidth;

    public String getTags ()
    {
        return tags;
    }

    public void setTags (String tags)
    {
        this.tags = tags;
    }

    public String getCreatedByID ()
    {
        return createdByID;
    }

    public void setCreatedByID (String createdByID)
    {
        this.createdByID = createdByID;
    }

    public String getOriginalHeight ()
    {
        return originalHeight;
    }

    public void setOriginalHeight (String originalHeight)
    {
        this.originalHeight = originalHeight;
    }

    public String getModifiedByName ()
    {
        return modifiedByName;
    }

    public void setModifiedByName (String modifiedByName)
    {
        this.modifiedByName = modifiedByName;
    }

    public String getChannelID ()
    {
        return channelID;
    }

    public void setChannelID (String channelID)
    {
        this.channelID = channelID;
    }

    public String getAspectRatio ()
    {
        return aspectRatio;
    }

    public void setAspectRatio (String aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }

    public String getCaption ()
    {
        return caption;
    }

    public void setCaption (String caption)
    {
        this.caption = caption;
    }

    public String getAssetTypeID ()
    {
        return assetTypeID;
    }

    public void setAssetTypeID (String assetTypeID)
    {
        this.assetTypeID = assetTypeID;
    }

    public String getModifiedDate ()
    {
        return modifiedDate;
    }

    public void setModifiedDate (String modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getSelected ()
    {
        return selected;
    }

    public void setSelected (String selected)
    {
        this.selected = selected;
    }

    public String getSourceFilename ()
    {
        return sourceFilename;
    }

    public void setSourceFilename (String sourceFilename)
    {
        this.sourceFilename = sourceFilename;
    }

    public String getModifiedByID ()
    {
        return modifiedByID;
    }

    public void setModifiedByID (String modifiedByID)
    {
        this.modifiedByID = modifiedByID;
    }

    public String getCreatedByName ()
    {
        return createdByName;
    }

    public void setCreatedByName (String createdByName)
    {
        this.createdByName = createdByName;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getPath ()
    {
        return path;
    }

    public void setPath (String path)
    {
        this.path = path;
    }

    public String getCredit ()
    {
        return credit;
    }

    public void setCredit (String credit)
    {
        this.credit = credit;
    }

    public String getCreatedDate ()
    {
        return createdDate;
    }

    public void setCreatedDate (String createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getOriginalWidth ()
    {
        return originalWidth;
    }

    public void setOriginalWidth (String originalWidth)
    {
        this.originalWidth = originalWidth;
    }

    @Override
    public String toString()
    {
        // Builds a one-line dump of all nineteen fields in declaration order, labelled ClassPojo
        // rather than with the class name. Null fields print as the word null through string
        // concatenation.
        return "ClassPojo [tags = "+tags+", createdByID = "+createdByID+", originalHeight = "+originalHeight+", modifiedByName = "+modifiedByName+", channelID = "+channelID+", aspectRatio = "+aspectRatio+", caption = "+caption+", assetTypeID = "+assetTypeID+", modifiedDate = "+modifiedDate+", id = "+id+", selected = "+selected+", sourceFilename = "+sourceFilename+", modifiedByID = "+modifiedByID+", createdByName = "+createdByName+", name = "+name+", path = "+path+", credit = "+credit+", createdDate = "+createdDate+", originalWidth = "+originalWidth+"]";
    }
}
