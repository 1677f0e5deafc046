/*
 * Shows a swipeable image gallery built from a JSON string passed in the launch intent under
 * "parceldata". Two boolean extras decide how that string is parsed: as a feed block whose assets
 * are kept only if a URL can be built for them, or as talent data that supplies either its gallery
 * array or its single detailed image. The chosen images end up in imageData, which initializePager
 * hands to the nested adapter, starting at the "Position" extra. The adapter supplies the
 * inherited photo pager with its item layout, page count text, default image and photo tap
 * handling.
 */
package com.melvoto.android.core.activity.doverspeedway;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.fashion.GalleryDesignerActivity;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity to display the gallery of images as Pager. User can swipe left or
 * right to view images from gallery. The images are passed in the intent as a
 * JSON string under "parceldata", either as a feed block or as talent
 * profile data.
 */
public class FeedGalleryDoverActivity extends GalleryDesignerActivity
{
	private ViewPager pager;

	private AtheletePagerAdapter pageAdapter;

	private ImageInfo[] imageData;
	private TalentPojo profileData;

	private boolean isProfileView = false;
	private boolean isFeedGalleryView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The write-storage permission request is made on every create, before any extras are
		// read.
		PermissionHelper.Instance.onRequestWritePermission(FeedGalleryDoverActivity.this);

		Bundle b = getIntent().getExtras();
		try {
			if (b != null) {
				int position = b.getInt("Position", 0);
				String atheleteName = b.getString("parceldata");

				// An empty or missing JSON string closes the activity and returns before any
				// layout is set.
				if (TextUtils.isEmpty(atheleteName)) {
					finish();
					return;
				}

				// Both flags stay false when their keys are absent, which selects the talent
				// gallery path.
				if (b.containsKey("data")) {
					isProfileView = b.getBoolean("data");
				}
				if (b.containsKey("isFeedGalleryContent")) {
					isFeedGalleryView = b.getBoolean("isFeedGalleryContent");
				}

				if (isFeedGalleryView) {
					// gallery is for the feed.
					String json = getIntent().getStringExtra("parceldata");
					String imgBaseUrl = null;
					// If the base URL can't be read, the IOException is ignored and imgBaseUrl
					// stays null for the checks below.
					try {
						imgBaseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
					} catch (IOException e) {
					}

					// parse the json string into a feed block object.
					FeedBlockData feedBlock = new Gson().fromJson(json, FeedBlockData.class);

					if (feedBlock == null) {
						Logger.e("Gallery error - invalid json was passed via the launch intent.");
					} else if (feedBlock.assets != null && feedBlock.assets.length != 0) {
						// build an array only of the valid image assets passed via the json input.
						// we check this by composing the url from input.
						// if the url is not valid, there cannot possibly be a valid image to display.
						ArrayList<ImageInfo> imgSet = new ArrayList<ImageInfo>();

						for (ImageInfo asset : feedBlock.assets) {
							if (asset != null) {
								// The composed URL is used only as a test; the asset is kept with
								// its original path.
								String urlPiece = HttpHelper.getValidUrl(asset.path, imgBaseUrl);
								if (urlPiece != null) {
									imgSet.add(asset);
								}
							}
						}

						// If no asset passes, imageData stays null and the activity finishes
						// below.
						if (imgSet.size() > 0) {
							imageData = imgSet.toArray(new ImageInfo[imgSet.size()]);
						}
					}
				} else {
					//This view is for my profile or for Talent Gallery
					profileData = new Gson().fromJson(atheleteName, TalentPojo.class);

					if (profileData != null) {
						// The gallery array is used only for non-profile views; a profile view
						// shows just the detailed image in a one-element array.
						if (!isProfileView && profileData.getGallery() != null) {
							imageData = profileData.getGallery();
						} else if (isProfileView) {

							imageData = new ImageInfo[1];
							if (profileData.getDetailedImage() != null) {
								imageData[0] = profileData.getDetailedImage();
							} else {
								finish();
							}
						}
					}
				}

				// finish() does not end this method, so the layout setup and initializePager below
				// still run; initializePager does nothing when imageData is null.
				if (imageData == null) {
					finish();
				}


				if (getSupportActionBar() == null) {
					setContentView(R.layout.full_photo_viewpager);
				} else {
					setContentViewWithUp(R.layout.full_photo_viewpager);
				}

				if (getSupportActionBar() != null) {
					if (isFeedGalleryView) {
						getSupportActionBar().setTitle(getString(R.string.Gallery_title));
					} else {
						setHeading(profileData);
					}
				}
				// The start page is the "Position" extra, or 0 if it is missing.
				initializePager(position);
			}
		}

		catch (Exception e)
		{
			// Any exception in the parsing above, including malformed JSON, ends up here; it is
			// logged and the activity stays open.
			Logger.e("Error obtaining event object from the parcel.");
		}
	}

	/**
	 * Initializes the view pager to display the images.
	 *
	 * @param position photo position to start from
	 */
	private void initializePager(int position){

		if (imageData != null && imageData.length > 0)
		{
			for(int i=0;i<imageData.length;i++)
			{
				// Credits are cleared on every image, and a null caption and credit are passed to
				// the adapter below.
				imageData[i].credit=null;
			}

			pager = (ViewPager) findViewById(R.id.pager);
			pageAdapter = new AtheletePagerAdapter(imageData, null, null, getResources().getString(R.string.gallery1));
			pager.setAdapter(pageAdapter);
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Joins the two titles with one space only when both are non-empty: "A" and "B" give "A B",
	 * and an empty first title gives just "B".
	 */
	private void setHeading(TalentPojo data){
		StringBuilder heading = new StringBuilder("");
		if (!TextUtils.isEmpty(data.getTitle1())) {
			heading.append(data.getTitle1());
		}
		if (heading.length() > 0 && !TextUtils.isEmpty(data.getTitle2())) {
			heading.append(" ");
		}
		if (!TextUtils.isEmpty(data.getTitle2())) {
			heading.append(data.getTitle2());
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(heading.toString());
		}
	}

	/**
	 * The <code>PagerAdapter</code> that serves the gallery images.
	 */
	protected class AtheletePagerAdapter extends PhotoPagerAdapter
	{
		public AtheletePagerAdapter(ImageInfo[] photos, String caption, String credit, String title)
		{
			super(photos, caption, credit, title);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return super.instantiateItem(container, position);
		}

		@Override
		protected void setImageViewClickListenrer(NetworkImageView llPhotoFrame, final View llTagPlace)
		{
			llPhotoFrame.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a photo passes its tag area view to setInformatiovisiblityListenrer.
					setInformatiovisiblityListenrer(llTagPlace);
				}
			});
		}

		@Override
		protected View getLayoutForView(ViewGroup container)
		{
			return getLayoutInflater().inflate(R.layout.gallery_pager_item, container, false);
		}

		@Override
		protected void setCountText(int Viewcount, TextView tvCount, int position)
		{
			// The counter is only filled in when there are two or more photos; for the third of
			// five it reads "3 <of> 5 photos", with the middle word taken from R.string.of.
			if (Viewcount > 1)
			{
				String ofDesc = getResources().getString(R.string.of);
				String txtPhotos = String.valueOf(position + 1) + " " + ofDesc + " " + String.valueOf(Viewcount)
						+" photos";
				tvCount.setText(txtPhotos);
			}
		}

		@Override
		protected int getDefaultImage()
		{
			return R.drawable.ic_default_event_detail;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Permissions and results are paired by index, and the loop stops at the first granted
		// write-storage entry.
		for(int i = 0; i < permissions.length; i++){
			String permission = permissions[i];
			int grandResult = grantResults[i];

			if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grandResult == PackageManager.PERMISSION_GRANTED){
				break;
			}
		}
	}
}
