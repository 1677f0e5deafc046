/*
 * Builds the ordered target IDs from GeoManager's geo stack, creating a stack if there is none. A
 * positive NetworkManager venue ID is pushed last after any earlier copy is removed; otherwise an
 * empty stack gets the configured default ID.
 */
package com.melvoto.android.core.utils;

import com.symenix.android.base.config.Config;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.NetworkManager;

public class TargetHelper
{
    public static String getTargetsCSV()
    {
        // Relies on GeoStack's toString for the text form.
        final String args = getTargets().toString();
        
        return args;
    }
    
    public static GeoManager.GeoStack getTargets()
    {
        long wifiSSIDTarget = NetworkManager.Instance.getVenueTargetID();
        GeoManager.GeoStack geoTargetsStack = GeoManager.Instance.getGeoTargets();
        
        if (geoTargetsStack == null)
        {
            geoTargetsStack = GeoManager.Instance.createGeoStack();
        }
        
        if (wifiSSIDTarget > 0)
        {
            // Example: with 5 and 9 already present and venue ID 9, the 9 is removed and pushed
            // again, so it appears once, as the latest push.
            if (geoTargetsStack.contains(wifiSSIDTarget))
            {
                geoTargetsStack.remove(Long.valueOf(wifiSSIDTarget));
            }
            
            geoTargetsStack.push(wifiSSIDTarget);
        }
        else
        {
            if(geoTargetsStack.isEmpty())
            {
                geoTargetsStack.push(getDefaultTargetID());
            }
        }
        
        return geoTargetsStack;
    }
    
    public static long getDefaultTargetID()
    {
        return Config.Instance.getConfigLongVal(20);
    }
    
}
