/*
 * Service reply that adds the authenticated user's AuthInfo, in data, to the base response fields.
 */
package com.melvoto.android.core.sal.auth;

import com.symenix.android.base.sal.auth.AuthInfo;
import com.melvoto.android.core.sal.ServiceResponse;

public class AuthServiceResponse extends ServiceResponse {
    /**
     * Info about the authenticated user.
     */
    public AuthInfo data;
}
