/*
 * Overrides deep link handling and passes every call through unchanged to the base
 * DeepLinkManager, so sports deep links are handled exactly as the base class handles them. Any
 * AppException it throws reaches the caller.
 */
package com.symenix.android.sports.bll;

import android.app.Activity;

import com.symenix.android.base.exceptions.AppException;
import com.melvoto.android.core.bll.DeepLinkManager;

public class SportsDeepLinkManager extends DeepLinkManager {

    @Override
    public void handleDeepLink(Activity fromActivity, String deepLinkContentType,
                               String deepLinkContentPath, int deepLinkModelDefinitionID,
                               int deepLinkObjectID) throws AppException {

        // Call into the base class to handle common deep linked content.
        super.handleDeepLink(fromActivity, deepLinkContentType, deepLinkContentPath,
                deepLinkModelDefinitionID, deepLinkObjectID);

    }

}
