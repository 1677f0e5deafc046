/*
 * Shows one image of the gallery full screen. When the view is created, it reuses a bitmap already
 * kept on the fragment, or else asks ImageManager for the image at the EXTRA_IMAGE_URL argument.
 * The callback stores the bitmap and shows it only if the fragment is still added. showImage hides
 * the progress view in every path, success or failure, and sets the image only when there is one.
 */
package com.melvoto.android.core.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.interfaces.AppError;
import com.melvoto.android.core.interfaces.OperationDataListener;

/**
 * One full-screen page of GalleryActivity: loads the image at the GalleryActivity.EXTRA_IMAGE_URL argument.
 */
public class GalleryImageViewFragment extends BaseFragment {

    /** The loaded image; null until the download completes. */
    protected Bitmap mBitmap;

    /**
     * Belongs to the latest view; replaced each time onCreateView runs.
     */
    private ImageView mImageView;
    /**
     * Null when the layout has no view with the id progress; showImage checks for that.
     */
    private View mProgress;

    /**
     * The page layout; it must hold an ImageView with the id image and may hold a progress view.
     */
    protected int getLayoutResourceId() {
        // Subclasses can return another layout; it needs an ImageView with the id image, but the
        // progress view is optional.
        return R.layout.fragment_gallery_image_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mProgress = view.findViewById(R.id.progress);

        // mBitmap outlives the view, so a page whose view is recreated shows the image again
        // without downloading it.
        if (mBitmap != null) {
            showImage();
        } else {
            // With no arguments, or an empty or missing URL, the page only hides its progress view
            // and stays blank.
            String url = getArguments() == null ? null : getArguments().getString(GalleryActivity.EXTRA_IMAGE_URL);
            if (TextUtils.isEmpty(url)) {
                Logger.e("Gallery error - no image url for this page.");
                showImage();
            } else {
                ImageManager.Instance.getImage(url, new OperationDataListener<Bitmap>() {
                    @Override
                    public void onOperationComplete(int status, String operation, Bitmap result) {
                        // On failure mBitmap stays null, so the progress is hidden over an empty
                        // image, and the next onCreateView tries the download again.
                        if (status == AppError.Success) {
                            mBitmap = result;
                        } else {
                            Logger.e("Gallery error - image could not be loaded: " + operation);
                        }
                        // The result can arrive after the fragment was removed; the bitmap is
                        // still kept, but the views are touched only while it is added.
                        if (isAdded()) {
                            showImage();
                        }
                    }
                });
            }
        }
        return view;
    }

    private void showImage() {
        // Hidden on both success and failure, so the spinner never stays up after a result.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
    }
}
