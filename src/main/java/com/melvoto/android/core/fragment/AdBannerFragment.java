/*
 * Shows one network-loaded banner image. setBanner stores the image, and displayBanner draws it
 * once the view exists, so setting a banner before or after view creation both reach the image
 * view.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;

import java.io.IOException;

public class AdBannerFragment extends Fragment {
	private FeedImageView mNetImageView;
	/**
	 * Holds a banner set before the view exists; null means nothing to display.
	 */
	private ImageInfo mBannerImage;

	/**
	 * Constructor
	 */
	public AdBannerFragment() {
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ad_banner, container, false);
		mNetImageView = (FeedImageView) view.findViewById(R.id.imgBanner);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already set mNetImageView, so any banner stored earlier is drawn now.
		displayBanner();
	}	
	
	/**
	 * Stores the banner image and displays it right away if the view is ready
	 * @param image The banner image to show
	 */
	public void setBanner(final ImageInfo image) {
		mBannerImage = image;
		
		// Before onCreateView the image view is null, so display waits for onActivityCreated.
		if (mNetImageView == null)
			Logger.d("ADS", "View is not ready yet");
		else
			displayBanner();
	}
	
	/**
	 * Load up your image!
	 */
	private void displayBanner() {
		try {
			if (mBannerImage == null)
				return;

			// An IOException from either ImageManager call is caught and printed, so setBanner
			// never throws it.
			final String url = ImageManager.Instance.getDensitySpecUrl(mBannerImage.path);
			ImageManager.Instance.setNetworkViewImage(url, mNetImageView, mBannerImage.aspectRatio);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
