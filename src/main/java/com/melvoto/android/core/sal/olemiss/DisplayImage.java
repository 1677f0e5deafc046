/*
 * Describes one image asset record: identifiers, creator and modifier details, dates, file name
 * and path, size, aspect ratio and load progress. Every field, including ones such as
 * originalHeight and percentLoaded, is a String, and every setter stores its argument unchanged,
 * so no parsing, range check or null check happens here. Callers needing numbers or booleans
 * convert the text themselves and handle malformed or missing values. toString is the one method
 * that reads all fields together.
 */
package com.melvoto.android.core.sal.olemiss;

public class DisplayImage {
    private String  createdByID;

    /**
     * Kept as text; reading it as a number means parsing in the caller, which throws on null or
     * non-numeric content.
     */
    private String  originalHeight;

    private String  modifiedByName;

    private String  channelID;

    /**
     * Stored independently of originalWidth and originalHeight; nothing here recomputes or checks
     * it when either dimension changes.
     */
    private String  aspectRatio;

    private String  assetTypeID;

    private String  modifiedDate;

    private String  id;

    /**
     * A String, not a boolean, so a caller testing it must compare text, and differences in case
     * or spacing are not normalised.
     */
    private String  selected;

    private String  sourceFilename;

    /**
     * Like selected, a String flag with no normalisation; an absent value stays null rather than
     * defaulting to false.
     */
    private String  isFullyLoaded;

    private String  modifiedByID;

    private String  createdByName;

    private String  name;

    /**
     * Stored separately from sourceFilename; the class does not join them or check that they
     * agree.
     */
    private String  path;

    private String  createdDate;

    /**
     * Progress kept as text with no range check, so any value is kept as given.
     */
    private String  percentLoaded;

    private String  originalWidth;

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

    public String getIsFullyLoaded ()
    {
        return isFullyLoaded;
    }

    public void setIsFullyLoaded (String isFullyLoaded)
    {
        this.isFullyLoaded = isFullyLoaded;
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

    public String getCreatedDate ()
    {
        return createdDate;
    }

    public void setCreatedDate (String createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getPercentLoaded ()
    {
        return percentLoaded;
    }

    public void setPercentLoaded (String percentLoaded)
    {
        this.percentLoaded = percentLoaded;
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
        // Lists every field in declaration order; concatenation renders unset fields as the word
        // null rather than failing.
        return "ClassPojo [createdByID = "+createdByID+", originalHeight = "+originalHeight+", modifiedByName = "+modifiedByName+", channelID = "+channelID+", aspectRatio = "+aspectRatio+", assetTypeID = "+assetTypeID+", modifiedDate = "+modifiedDate+", id = "+id+", selected = "+selected+", sourceFilename = "+sourceFilename+", isFullyLoaded = "+isFullyLoaded+", modifiedByID = "+modifiedByID+", createdByName = "+createdByName+", name = "+name+", path = "+path+", createdDate = "+createdDate+", percentLoaded = "+percentLoaded+", originalWidth = "+originalWidth+"]";
    }
}
