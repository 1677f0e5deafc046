/*
 * Shows one of a designer's three photo galleries in a swipeable full-screen pager and lets the
 * user share the photo on a page as an image file. onCreate reads the Designer parcel, the "type"
 * string and a start position from the intent extras, picks one gallery array and hands it to
 * PhotoPagerAdapter, which inflates one page per photo with caption, credit, a counter and share
 * and info buttons. A share tap stores that page's data in shareImageData. When storage permission
 * is missing on Android M and above, onRequestPermissionsResult shares the stored data later and
 * then clears it. shareImage writes the displayed bitmap to a PNG in the public Downloads folder
 * and opens a share chooser with that file and some text.
 */
package com.melvoto.android.core.activity.fashion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.fashion.Designer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GalleryDesignerActivity extends BaseActivity {

    /**
     * Carries a share request from the tap to the permission callback; onRequestPermissionsResult
     * sets it back to null, so only one pending share is kept and a newer tap replaces an older
     * one.
     */
    private ShareImageData shareImageData;

    /**
     * Everything shareImage needs from one page: the relative image path, the view whose loaded
     * bitmap gets saved, and the texts used for the message body and subject.
     */
    class ShareImageData{
        public String imgUrl, galleryTitle, photoCaption, photoCredit, cameFrom;
        public NetworkImageView ivFullPic;
    }
    /**
     * Same key that onCreate reads with the literal "Position" to choose the starting page.
     */
    public static final String EXTRA_POSITION = "Position";
    private Designer designer;
    //identifying the current position while user swipe multiple pictures and press home key
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * galleryImages holds gallery1, galleryImages2 holds gallery2 and galleryImages3 holds
     * gallery3.
     */
    private ImageInfo[] galleryImages,galleryImages2,galleryImages3;
    String Type;
    private ImageInfo imageInfo;
    int mObjectID;
    PhotoPagerAdapter pageAdapter;
    ViewPager pager;
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_photo_viewpager);

        //reading the intent extras and setting the adapter to the viewpager.
        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing key both start on page 0.
        int pagerPosition = bundle != null ? bundle.getInt("Position", 0) : 0;
        Type = bundle != null ? bundle.getString("type") : null;
        if (bundle != null) {
            try {
                // If reading the parcel fails, designer stays null, no gallery array is filled and
                // no adapter is set, so the pager shows nothing.
                designer = bundle.getParcelable("parceldata");
            } catch (Exception e) {
                Logger.e("Error obtaining event object from the parcel.");
            }
        }

        // Set up the image details, such as Caption and Credit
        imageInfo = new ImageInfo ();
        String imagCaption = "";
        String imagCredit = "";
        // Null caption or credit become empty strings; these go to the adapter constructor, while
        // each page shows its own photo's caption and credit instead.
        imagCaption = imageInfo.getCaption() != null ? imageInfo.getCaption() : "";
        imagCredit = imageInfo.getCredit() != null ? imageInfo.getCredit() : "";
        String gallery1Name = getResources().getString(R.string.gallery1);
        String gallery2Name = getResources().getString(R.string.gallery2);
        String gallery3Name = getResources().getString(R.string.gallery3);

        //check the Designer object from the extra data and get the images from the gallery
        if (designer != null) {
            // Without a type only the first non-empty gallery, in the order 3, 2, 1, is copied.
            // Example: gallery3 empty and gallery2 with 4 images leaves only galleryImages2 set,
            // and the fallback branch below shows it.
            if(Type==null)
            {
                try {
                    if (designer.getGallery3() != null && designer.getGallery3().length > 0) {
                        galleryImages3 = designer.getGallery3();
                    }
                    else if (designer.getGallery2() != null && designer.getGallery2().length > 0) {
                        galleryImages2 = designer.getGallery2();
                    }
                    else if (designer.getGallery1() != null && designer.getGallery1().length > 0) {
                        galleryImages = designer.getGallery1();
                    }
                } catch (Exception e) {
                    Logger.e("Error setting up the gallery");
                }
            }
            else
            {
                // With a type all three arrays are copied as they are, possibly null or empty; the
                // branches below check null and length before using any of them.
                try {
                    Log.i("gallerytag","going inside not null ");
                    galleryImages3 = designer.getGallery3();
                    galleryImages2 = designer.getGallery2();
                    galleryImages = designer.getGallery1();
                }
                catch(Exception e){
                    Logger.e("Error setting up the gallery");
                }
            }
        }


        // A type picks its gallery only when that gallery has images. An unknown type, or a named
        // gallery that is empty, drops to the else branch. Example: type "gallery2" with gallery2
        // empty and gallery1 holding 5 images shows gallery1 under the gallery1 title.
        if (galleryImages3 != null && galleryImages3.length > 0 && Type != null && Type.equals("gallery3"))
        {
            pager = (ViewPager) findViewById(R.id.pager);
            pageAdapter = new PhotoPagerAdapter(galleryImages3,  imagCaption, imagCredit,gallery3Name);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(pagerPosition);
            getSupportActionBar().setTitle(gallery3Name);

        }

        else if (galleryImages2 != null && galleryImages2.length > 0 && Type != null && Type.equals("gallery2"))
        {
            pager = (ViewPager) findViewById(R.id.pager);
            pageAdapter = new PhotoPagerAdapter(galleryImages2,  imagCaption, imagCredit,gallery2Name);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(pagerPosition);
            getSupportActionBar().setTitle(gallery2Name);

        }

        else if (galleryImages != null && galleryImages.length > 0 && Type != null && Type.equals("gallery1"))
        {
            pager = (ViewPager) findViewById(R.id.pager);
            pageAdapter = new PhotoPagerAdapter(galleryImages,  imagCaption, imagCredit,gallery1Name);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(pagerPosition);
            getSupportActionBar().setTitle(gallery1Name);

        }
        else {

            // Fallback in the same order as the untyped case: gallery3, then gallery2, then
            // gallery1, taking the first one that has images.
            if (galleryImages3 != null && galleryImages3.length > 0) {

                pager = (ViewPager) findViewById(R.id.pager);
                pageAdapter = new PhotoPagerAdapter(galleryImages3, imagCaption, imagCredit,gallery3Name);
                pager.setAdapter(pageAdapter);
                pager.setCurrentItem(pagerPosition);
                getSupportActionBar().setTitle(gallery3Name);

            }

            else if (galleryImages2 != null && galleryImages2.length > 0) {

                pager = (ViewPager) findViewById(R.id.pager);
                pageAdapter = new PhotoPagerAdapter(galleryImages2, imagCaption, imagCredit,gallery2Name);
                pager.setAdapter(pageAdapter);
                pager.setCurrentItem(pagerPosition);
                getSupportActionBar().setTitle(gallery2Name);
            } else if (galleryImages != null && galleryImages.length > 0) {

                pager = (ViewPager) findViewById(R.id.pager);
                pageAdapter = new PhotoPagerAdapter(galleryImages, imagCaption, imagCredit,gallery1Name);
                pager.setAdapter(pageAdapter);
                pager.setCurrentItem(pagerPosition);
                getSupportActionBar().setTitle(gallery1Name);
            }
        }
        if (savedInstanceState != null) {
            int savePosition = savedInstanceState.getInt(STATE_POSITION);
        }
    }
    //action from back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item is reported as handled whatever it is; only the home (up) button closes the
        // activity.
        if(id == android.R.id.home){
            finish();
        }

        return true;
    }

    /**
     * Builds one page per entry of photos. Pages are inflated fresh in instantiateItem and removed
     * in destroyItem, and no adapter state is saved or restored.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        private ImageInfo[] photos;
        private LayoutInflater inflater;
        private String photoCaption, photoCredit, galleryTitle;
        private boolean showPhotoInfo;
        Designer designer;
        NetworkImageView ivFullPic;
        TextView tvTag;
        /**
         * Caption and credit are stored but the pages use each photo's own values; title is passed
         * on to the share text and subject.
         */
        public PhotoPagerAdapter(ImageInfo[] images, String caption, String credit,String title) {

            this.photos = images;
            this.inflater = getLayoutInflater();
            this.photoCaption = caption;
            this.photoCredit = credit;
            this.galleryTitle = title;
            showPhotoInfo = true;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // onCreate only creates this adapter with a non-null, non-empty array.
            return photos.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager throw away and re-create every page whenever the data
            // set is reported as changed, instead of keeping existing views.
            return  POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the inflated view itself, because instantiateItem returns that
            // view as the key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false, so the page is added to the pager by hand at the
            // end of this method.
            View imageLayout = getLayoutForView(view);

            final NetworkImageView ivFullPic = (NetworkImageView) imageLayout.findViewById(R.id.ivFullPic);
            final TextView tvCaption= (TextView)imageLayout.findViewById(R.id.tvCaption);
            final TextView tvNumberOfPictures= (TextView)imageLayout.findViewById(R.id.tvNumberOfPictures);
            final TextView tvCredit= (TextView)imageLayout.findViewById(R.id.tvCredit);
            final LinearLayout llTagPlace = (LinearLayout)imageLayout.findViewById(R.id.llTagPlace);
            final ImageView ivShare = (ImageView) imageLayout.findViewById(R.id.ivShare);
            ImageView ivInforamtion = (ImageView)imageLayout.findViewById(R.id.ivInforamtion);

            final ImageInfo photoTemp = photos[position];
            String imagePath  = photoTemp.getPath();
            final String imgUrl = imagePath;
            // The info panel starts hidden on every new page; the info button toggles it.
            llTagPlace.setVisibility(View.GONE);
            final String photoCaption = photoTemp.getCaption();
            final String photoCredit = photoTemp.getCredit();
            final String cameFrom = getResources().getString(R.string.camefrom);
            // The listener captures this page's values, so sharing always uses the photo the
            // button belongs to, even after the user swipes elsewhere.
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImageData = new ShareImageData();
                    shareImageData.imgUrl = imgUrl;
                    shareImageData.ivFullPic = ivFullPic;
                    shareImageData.photoCaption = photoCaption;
                    shareImageData.photoCredit = photoCredit;
                    shareImageData.galleryTitle = galleryTitle;
                    shareImageData.cameFrom = cameFrom;

                    // Below M, storage permission comes with installation, so sharing runs at
                    // once. On M and later without it, the request is made and the share waits in
                    // shareImageData for onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkStoragePermission()) {
                            shareImage(shareImageData);
                        } else {
                            PermissionHelper.Instance.onRequestWritePermission(GalleryDesignerActivity.this);
                        }
                    }else {
                        shareImage(shareImageData);
                    }

                }
            });
            // setImageViewClickListenrer has an empty body here; like the other protected methods
            // of this adapter it can be overridden by a subclass.
            setImageViewClickListenrer(ivFullPic,llTagPlace);
            ivInforamtion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setInformatiovisiblityListenrer(llTagPlace);

                    // Analytics are sent only when config flag 1010 is true. Visibility is read
                    // after the toggle, so "ON" means the panel was just shown.
                    if (Config.Instance.getConfigBoolVal(1010)) {
                        Map<AnalyticsEventProperty, String> map = new HashMap<>();
                        map.put(AnalyticsEventProperty.result,  llTagPlace.getVisibility() == View.VISIBLE ? "ON" : "OFF");
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_IMAGE_INFO, map);
                    }
                }
            });

            tvCaption.setText(photoCaption);
            tvCredit.setText(photoCredit);
            //set the count of the image
            setCountText(getCount(), tvNumberOfPictures, position);
            // The info button appears only when caption or credit has text. Example: caption null
            // and credit "" hide it; credit "Studio" alone shows it.
            if((photoTemp.getCaption() != null && !photoTemp.getCaption().isEmpty())
                    || (photoTemp.getCredit() != null && !photoTemp.getCredit().isEmpty()))
            {
                ivInforamtion.setVisibility(View.VISIBLE);
            }
            else{
                ivInforamtion.setVisibility(View.GONE);
            }

            String displayImgUrl = imagePath;
            if (ivFullPic != null) {
                try {
                    // If getDensitySpecUrl throws IOException, displayImgUrl keeps the raw path.
                    // The default drawable is then passed as both the placeholder and the error
                    // image.
                    displayImgUrl = ImageManager.Instance.getDensitySpecUrl(imagePath);
                }catch (IOException e)
                {}
                // Use the correct placeholder
                ImageManager.Instance.setNetworkViewImage(displayImgUrl, ivFullPic, getDefaultImage(), getDefaultImage());

                if (Config.Instance.getConfigBoolVal(1010)) {
                    Map<AnalyticsEventProperty, String> map = new HashMap<>();
                    map.put(AnalyticsEventProperty.itemName, imgUrl);
                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_IMAGE, map);
                }
            }
            ((ViewPager) view).addView(imageLayout, 0);
            // Returned view is the key later handed to isViewFromObject and destroyItem.
            return imageLayout;
        }

        protected View getLayoutForView(ViewGroup view) {

            return inflater.inflate(R.layout.photo_full_pic, view, false);
        }

        protected void setCountText(int getCount,  TextView tvNumberOfPictures,int position){

            String of = getResources().getString(R.string.of);
            // Example: position 0 in a gallery of 12 photos reads "1 of 12", with "of" taken from
            // a string resource.
            tvNumberOfPictures.setText((position + 1) + " "+of+" " + getCount());
        }

        protected int getDefaultImage(){

            return R.drawable.team_leader_default;
        }
        protected void setInformatiovisiblityListenrer(View llTagPlace)
        {
            // Any state other than GONE, including INVISIBLE, switches the panel to GONE.
            if(llTagPlace.getVisibility() == View.GONE) {
                llTagPlace.setVisibility(View.VISIBLE);
            }
            else
            {
                llTagPlace.setVisibility(View.GONE);
            }
        }

        protected void setImageViewClickListenrer(NetworkImageView ivFullPic, View llTagPlace){
        }

    }


    /**
     * Walks permissions and grantResults as parallel arrays, whatever the request code. Sharing
     * runs only for a granted write storage permission; shareImageData is then cleared whatever
     * the outcome, so a denied request drops the pending share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grandResult = grantResults[i];

            if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grandResult == PackageManager.PERMISSION_GRANTED){
                shareImage(shareImageData);
            }
        }

        shareImageData = null;
    }
    /**
     * Answers only for write access to external storage; shareImage writes there through
     * getLocalBitmapUri.
     */
    private boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //gets the bitmap for the image and converts to an uri
    public Uri getLocalBitmapUri(NetworkImageView imageView){
        // Only a BitmapDrawable can be saved; any other drawable gives null and shareImage then
        // opens no chooser.
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        Uri bmpUri = null;
        try {
            // The millisecond timestamp gives each share its own file name, and mkdirs creates the
            // Downloads folder when it does not exist yet.
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, QUALITY, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            // On a write error the stack trace is printed and null is returned, so no share
            // happens.
            e.printStackTrace();
        }
        return bmpUri;
    }
    private static final int QUALITY = 90;

    /**
     * Returns at once for null data or an empty path. The full URL made from ImageBaseUrl feeds
     * only the analytics event; what gets shared is the bitmap file from the page's view.
     */
    public void shareImage(ShareImageData shareImageData){

        if(shareImageData == null
                || TextUtils.isEmpty(shareImageData.imgUrl)){
            return;
        }
        try {

            String imgUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + shareImageData.imgUrl;


            if (Config.Instance.getConfigBoolVal(1010)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.source, imgUrl);
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.SHARE_GALLERY_PHOTO, map);
            }
            Uri bmpUri = getLocalBitmapUri(shareImageData.ivFullPic);
            if (bmpUri != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                AnalyticsManager.Instance.trackGoogleEvent("Person", "Photo Shared", null, null, null,
                        null, null, null, AuthManager.Instance.getLoginState(),
                        pushHelper.getUserPushPreference(), null, null);
                    // Body text is the gallery title followed by caption and credit, each on its
                    // own line, whichever are non-null. Example: caption "Look" and credit null
                    // give "Title\nLook"; when both are null no body text is set.
                    if(shareImageData.photoCaption != null && shareImageData.photoCredit != null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCaption + "\n" + shareImageData.photoCredit);
                    }
                    else {
                        if(shareImageData.photoCaption != null )
                        {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCaption);
                        }
                        else if(shareImageData.photoCredit != null )
                        {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCredit);
                        }
                    }
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // Subject joins the camefrom string resource and the gallery title with a space.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareImageData.cameFrom+" "+shareImageData.galleryTitle);
                sendIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(sendIntent, getResources().getString (R.string.share)));
                // The slide transition is applied right after the chooser opens.
                TransitionHelper.Instance.activitySlideRightToLeft(this);
            }

        } catch (Exception e) {
            // Any failure while building or starting the share is logged and the user stays on the
            // current page.
            Logger.logException(e);
        }
    }
}
