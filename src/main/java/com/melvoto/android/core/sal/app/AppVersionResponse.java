package com.melvoto.android.core.sal.app;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Response holding the app version information.
 */
public class AppVersionResponse extends GenericPaginatedServiceResponse<AppUpdateInfo>{
}
