/*
 * Carries the outcome of one background group subscribe attempt: the status code (0 for success),
 * the group id, and the calling activity.
 */
package com.melvoto.android.core.activity;

class SubscribeResult {

    final GenericListActivity activity;
    public int result;
    public int groupId;

    SubscribeResult(GenericListActivity activity, int res, int id) {
        this.activity = activity;
        this.result = res;
        this.groupId = id;
    }
}
