/*
 * Empty FeedBlockDataEx subtype; the annotation silences lint's missing-CREATOR check for
 * Parcelable.
 */
package com.melvoto.android.core.sal.feed.entertainment;

import android.annotation.SuppressLint;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

@SuppressLint("ParcelCreator")
public class Attraction extends FeedBlockDataEx {
}
