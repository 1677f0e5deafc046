/*
 * Shows one talent's detail screen from a TalentPojo that arrives as a JSON string in the host
 * activity's intent under KEY_EXTRA_DATA. onCreate decodes the extra with Gson. onActivityCreated
 * then looks up the views, and bindViews fills the name, the description, a thumbnail sized from
 * the screen width and a blurred 16:9 header background loaded asynchronously through
 * ImageManager. The decoded profileData is shared by view binding and the options menu, whose
 * first item toggles the talent's id in FavoriteManager. If the extra is empty or nothing was
 * decoded, the host activity is finished instead.
 */
package com.melvoto.android.core.fragment.tlg;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.customviews.TopAlignedImageView;
import com.symenix.android.base.fragment.BaseFragment;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import java.io.IOException;

public class TalentDetailFragment extends BaseFragment {

    private NetworkImageView profileImage;
    private TextView txtPlayerName;
    private TextView txtDescription;
    private TopAlignedImageView backgroundImage;
    /**
     * Key under which the list screen stores the Gson JSON of the tapped TalentPojo; onCreate
     * reads the same constant, so both sides must keep using it.
     */
    public static final String KEY_EXTRA_DATA = "key_extra_data";
    private TalentPojo profileData;

    /**
     * Decodes the talent before any view exists and enables the options menu so
     * onCreateOptionsMenu is called. An empty string finishes the activity; malformed JSON makes
     * fromJson throw, since nothing here catches it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                String data = extras.getString(KEY_EXTRA_DATA);
                if (TextUtils.isEmpty(data)) {
                    getActivity().finish();
                } else {
                    profileData = new Gson().fromJson(data, TalentPojo.class);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roster_detail, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        profileImage = (NetworkImageView) getView().findViewById(R.id.imgPlayerImage);
        txtPlayerName = (TextView) getView().findViewById(R.id.txtPlayerName);
        txtDescription = (TextView) getView().findViewById(R.id.txtDescription);
        backgroundImage=(TopAlignedImageView)getView().findViewById(R.id.backgroundImage);
        bindViews();
    }

    private void bindViews() {
        // Reached when the intent had no extras, so onCreate decoded nothing.
        if (profileData == null) {
            getActivity().finish();
        } else {
            if (txtPlayerName != null) {
                txtPlayerName.setText(TextUtils.isEmpty(profileData.getTitle()) ? "" : profileData.getTitle());
            }
            if (txtDescription != null) {
                txtDescription.setText(TextUtils.isEmpty(profileData.getDescription()) ? "" : profileData.getDescription());
            }
            if (profileImage != null) {

                 setProfilePicDimensions();

                // Kept and passed on when there is no display image or the thumb URL conversion
                // throws; setNetworkViewImage gets profile_default_thumb for both drawable
                // arguments.
                String profileImagePath = "abcdefgh";
                if (profileImage != null) {
                    if (profileData.displayImage != null) {
                        try {
                            profileImagePath = ImageManager.Instance.getDensitySpecThumbUrl(profileData.displayImage.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ImageManager.Instance.setNetworkViewImage(profileImagePath, profileImage, R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
            }
            if(backgroundImage!=null){
                // The header is given a 16:9 height from the screen width, e.g. 1080 px wide gives
                // 1080 * 9 / 16 = 607, because integer division drops the .5.
                int screenHeight = CoreApplication.getInstance().getScreenWidth() * 9 / 16;
                getView().findViewById(R.id.headerLayout).getLayoutParams().height=screenHeight;
                try {
                    String detailImagePath=null;
                    // Prefers the detailed image path and falls back to the display image path;
                    // with neither path non-empty, no request is made and the background keeps its
                    // layout state.
                    if (profileData.getDetailedImage()!= null && !TextUtils.isEmpty(profileData.getDetailedImage().getPath())){
                        detailImagePath=profileData.getDetailedImage().getPath();
                    }else if (profileData.displayImage != null && !TextUtils.isEmpty(profileData.displayImage.getPath())){
                        detailImagePath=profileData.displayImage.getPath();
                    }
                    if(!TextUtils.isEmpty(detailImagePath)){
                        String imagePath=ImageManager.Instance.getDensitySpecUrl(detailImagePath);
                        if(!TextUtils.isEmpty(imagePath)){
                            // The callback can arrive after the fragment has detached. The API 17+
                            // branch needs the activity as a Context, so it leaves bitmap null
                            // when getActivity() returns null, and a null bitmap skips
                            // setImageBitmap.
                            ImageManager.Instance.getImage(imagePath, new OperationDataListener<Bitmap>() {
                                @Override
                                public void onOperationComplete(int result, String message, Bitmap data) {
                                    if(data!=null) {
                                        if(data!=null){
                                            Bitmap bitmap=null;
                                            if (Build.VERSION.SDK_INT >= 17) {
                                                if(getActivity()!=null){
                                                    bitmap=ImageManager.Instance.blurBitmap(data,10,getActivity());
                                                }

                                            } else {
                                                bitmap=ImageManager.blurBitmap(data,10);
                                            }
                                            if(bitmap!=null) backgroundImage.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The base value is 9/16 of the screen width, the same as the header height. For 1080 px, the
     * base is 607, the square side is 607 / 2.5 = 242 px and the top margin is 607 / 5 = 121 px,
     * centred horizontally. This replaces the params with RelativeLayout ones, so the parent is
     * assumed to be a RelativeLayout.
     */
    private void setProfilePicDimensions() {

        int screenWidth =   CoreApplication.getInstance().getScreenWidth() * 9 / 16;


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth / 2.5), (int) (screenWidth / 2.5));
        params.setMargins(0, screenWidth / 5, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        profileImage.setLayoutParams(params);
    }

    /**
     * Item 0 is treated as the favourite toggle. Its checked flag holds the state that
     * onOptionsItemSelected reads, and it starts unchecked when profileData is null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_athelete_detail, menu);
        if(profileData!=null && FavoriteManager.Instance.isFavorite(profileData.getId())){
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_favourite));
            menu.getItem(0).setChecked(true);
        }else{
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_unfavourite));
            menu.getItem(0).setChecked(false);
        }
    }

    /**
     * The favourite item calls FavoriteManager remove or add according to its current checked
     * flag, then swaps the icon and the flag. The boolean returned by add or remove is not read
     * here. Other items are passed to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_favourite) {
            if(item.isChecked()){
                FavoriteManager.Instance.removeFromFavorite(profileData.getId());
                item.setIcon(getResources().getDrawable(R.drawable.ic_unfavourite));
                item.setChecked(false);
            }else{
                FavoriteManager.Instance.addToFavorite(profileData.getId());
                item.setIcon(getResources().getDrawable(R.drawable.ic_favourite));
                item.setChecked(true);
            }
        } else
            success = super.onOptionsItemSelected(item);
        return success;
    }
}
