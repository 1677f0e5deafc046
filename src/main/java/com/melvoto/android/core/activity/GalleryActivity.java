/*
 * Shows a swipeable pager of images whose URLs come from the launch intent. The intent carries
 * either one raw URL or a JSON feed block; the block is resolved against the server's image base
 * URL. onCreate fills mUrlArray according to the gallery mode and sizes mFragmentArray to match.
 * It then attaches the adapter, which reads both arrays, so they must be filled before setAdapter.
 * An optional start position is applied last.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.GalleryImageViewFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    
    /**
     * Intent extra keys; the gallery mode defaults to GALLERY_MODE_GALLERY when absent, and only
     * GALLERY_MODE_URLS skips JSON parsing.
     */
    public static final String EXTRA_BLOCK_JSON = "BLOCK_JSON";
    public static final String EXTRA_IMAGE_URL = "IMAGE_URL";
    public static final String EXTRA_GALLERY_SELECTED_POSITION = "GALLERY_SELECTED_POSITION";
    public static final String EXTRA_GALLERY_MODE = "GALLERY_MODE";

    public static final int GALLERY_MODE_GALLERY = 1;
    public static final int GALLERY_MODE_FEED_BLOCK_IMAGE = 2;
    public static final int GALLERY_MODE_URLS = 3;
    public static final int GALLERY_MODE_OFFER = 4;

    /**
     * Resolved image URLs, one per page; stays null when nothing could be resolved, which makes
     * the pager empty.
     */
    private String[] mUrlArray;
    /**
     * Per-page fragment cache, same length as mUrlArray, filled lazily by the adapter.
     */
    private GalleryImageViewFragment[] mFragmentArray;

    protected ViewPager mViewPager;

    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment is built once per position and reused on later calls, each receiving its
            // image URL as an argument.
            if (mFragmentArray[position] == null) {
                Bundle args = new Bundle();
                args.putString(EXTRA_IMAGE_URL, getImageUrl(position));
                // Goes through the overridable factory so a subclass can supply its own fragment
                // type.
                GalleryImageViewFragment f = GalleryActivity.this.getNewFragment();
                f.setArguments(args);

                mFragmentArray[position] = f;
            }

            return mFragmentArray[position];
        }

        @Override
        public int getCount() {
            // Returns 0 when mUrlArray is null, so getItem is never asked for a page in that case.
            return getGallerySize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                

        int mode = getIntent().getIntExtra(EXTRA_GALLERY_MODE, GALLERY_MODE_GALLERY);

        // The layout must be set before the pager lookup; subclasses can swap it through
        // getLayoutResource but must keep an R.id.pager view.
        setContentView(getLayoutResource());
        mViewPager = (ViewPager) findViewById(R.id.pager);

        if (mode == GALLERY_MODE_URLS) {
            String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_URL);
            // URL mode shows exactly one page, taken as-is from the intent.
            mUrlArray = new String[] {imagePath };
            mFragmentArray = new GalleryImageViewFragment[mUrlArray.length];

        } else {

            String blockJson = getIntent().getStringExtra(EXTRA_BLOCK_JSON);
            String baseUrl = null;

            try {
                // If reading the base URL fails, baseUrl stays null and paths are resolved with a
                // null base.
                baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);

            } catch (IOException e) {
                Logger.logException(e);
            }

            FeedBlockData block = new Gson().fromJson(blockJson, FeedBlockData.class);

            if (block == null) {
                Logger.e("Gallery error - invalid json was passed via the launch intent.");

            } else if (mode == GALLERY_MODE_GALLERY) {
                if (block != null && block.assets != null && block.assets.length != 0) {
                    List<String> paths = new ArrayList<String>();

                    // Null assets are skipped; each path is made absolute, then swapped for its
                    // density-specific variant. If that swap throws, the absolute path is kept.
                    for (ImageInfo info : block.assets) {
                        if (info != null) {
                            String path = HttpHelper.getValidUrl(info.path, baseUrl);

                            try {
                                path = ImageManager.Instance.getDensitySpecificUrl(path);

                            } catch (IOException e) {
                                Logger.logException(e);
                            }

                            if (path != null) {

                                paths.add(path);
                            }
                        }
                    }

                    // When every asset was dropped, mUrlArray stays null rather than becoming an
                    // empty array.
                    if (!paths.isEmpty()) {
                        mUrlArray = paths.toArray(new String[paths.size()]);
                    }
                }

            } else {
                // Any mode other than URLS or GALLERY takes this branch and shows a single image.
                // An "image" details URL (case-insensitive) wins over the display image.
                String path = null;

                if (!TextUtils.isEmpty(block.detailsURL) && "image".equalsIgnoreCase(block.detailsURLType)) {
                    // If we have an image details URL, show that first.
                    path = HttpHelper.getValidUrl(block.detailsURL, baseUrl);

                } else if (block.displayImage != null){
                    // If we didn't have a valid details URL, try to show the display image
                    path = HttpHelper.getValidUrl(block.displayImage.path, baseUrl);

                }

                if (path != null){
                    mUrlArray = new String[] { path };
                }

            }

            // The fragment cache is only created when there is at least one URL; the loop just
            // restates the array's default nulls.
            if (mUrlArray != null && mUrlArray.length != 0){
                mFragmentArray = new GalleryImageViewFragment[mUrlArray.length];

                for (int x = 0; x < mUrlArray.length; x++) {
                    mFragmentArray[x] = null;
                }
            }
        }

        mViewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));

        // A saved position of -1 is ignored; for example, 2 opens on the third image.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_GALLERY_SELECTED_POSITION)) {
            int selectionPosition = getIntent().getExtras().getInt(EXTRA_GALLERY_SELECTED_POSITION);

            if (selectionPosition != -1) {
                mViewPager.setCurrentItem(selectionPosition);
            }
        }
    }

    /**
     * Overridable hook for the layout used by onCreate.
     */
    protected int getLayoutResource() {
        return R.layout.activity_gallery;
    }

    private int getGallerySize() {
        return mUrlArray == null ? 0 : mUrlArray.length;
    }

    private String getImageUrl(int position) {
        return mUrlArray[position];
    }

    /**
     * Overridable factory used by the pager adapter for every new page.
     */
    protected GalleryImageViewFragment getNewFragment() {
        return new GalleryImageViewFragment();
    }
}
