/*
 * Feed block layouts, with a static lookup that picks the Android layout resource used to render
 * each one. Several kinds share the standard block layout, and the two gallery kinds share one
 * pager layout.
 */
package com.melvoto.android.core.ui;

import com.melvoto.android.core.R;

public enum FeedBlockLayout {
    Standard,
    Html,
    Hero,
    Tweet,
    Segment,
    ArticleLeft,
    ArticleRight,
    VideoLeft,
    VideoRight,
    GalleryLeft,
    GalleryRight,
    Exhibitor,
    Event,
    Restaurant,
    Chef,
    Recipe,
    Ad,
    NativeAd,
    Designer,
    DesignerEvent;


    public static int getLayoutFromType(FeedBlockLayout type) {
        // Standard is the fallback: any constant without its own case, such as Exhibitor, Chef or
        // Ad, keeps this value.
        int layoutResId = R.layout.feed_json_block_standard;
        // A null type makes the enum switch throw NullPointerException before any case runs.
        switch (type) {
            case Html:
                layoutResId = R.layout.feed_jsonhtml_list_row;
                break;
            case Segment:
                layoutResId = R.layout.feed_json_block_segment;
                break;
            // Hero, Tweet and both video kinds are listed explicitly, yet they resolve to the same
            // standard layout as the default.
            case Hero:
                layoutResId = R.layout.feed_json_block_standard;
                break;
            case Tweet:
                layoutResId = R.layout.feed_json_block_standard;
                break;
            case ArticleLeft:
                layoutResId = R.layout.feed_json_block_article_left;
                break;
            case ArticleRight:
                layoutResId = R.layout.feed_json_block_article_right;
                break;
            case VideoLeft:
                layoutResId = R.layout.feed_json_block_standard;
                break;
            case VideoRight:
                layoutResId = R.layout.feed_json_block_standard;
                break;
            case GalleryLeft:
                layoutResId = R.layout.feed_json_block_gallery_pager;
                break;
            case GalleryRight:
                layoutResId = R.layout.feed_json_block_gallery_pager;
                break;
            case NativeAd:
                layoutResId = R.layout.feed_json_block_native_ad;
                break;
            default:
                break;
        }
        return layoutResId;
    }
}
