/*
 * Paginated service response typed to TalentPojo items; it sits in the tlg package but reuses the
 * sports model.
 */
package com.melvoto.android.core.sal.feed.tlg;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

public class TalentBlockResponse extends GenericPaginatedServiceResponse<TalentPojo> {
}
