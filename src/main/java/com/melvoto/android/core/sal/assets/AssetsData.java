/*
 * Carries one asset's display fields plus an image description held as JSON text.
 */
package com.melvoto.android.core.sal.assets;

import com.symenix.android.base.sal.ImageInfo;
import com.google.gson.Gson;

public class AssetsData {
    public String displayImage;
    public String displayName;
    public String id;
    public String imageJson;
    public String typeName;

    public ImageInfo detailedImage;

    /**
     * Returns detailedImage if already set, else parses imageJson once with Gson and caches it; a
     * null imageJson gives null.
     */
    public ImageInfo getDetailedImage()
    {
        // Lazily parse the image info from its JSON form.
        if (detailedImage==null && imageJson!=null)
            detailedImage = new Gson().fromJson(imageJson, ImageInfo.class);

        return detailedImage;
    }
}
