package com.symenix.android.sports.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.VenueFragmentConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a list of venue items whose titles, images and launch URIs come from parallel string
 * arrays matched by position. A tap either opens that URI with ACTION_VIEW or, for positions
 * flagged in the venue config, prompts the user to sign in.
 */
public class VenueInfoFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View mParentView;

    private int mResIDTitle = 0;    // this is the resource id for the title of the fragment
    private int mResIDMainImage;    // this is the resource id for the main image to be displayed

    private int mResIDTitleArray;   // this is the resource id for the list of titles to be used for the buttons

    private int mResIDImageArray;   // this is a list of images to be used at each level of the rows

    private int mResIDUriArray;     // this is the resource id for the list of uris to launch activities with

    private VenueFragmentConfig mConfig;

    private String mIntentUriStr;

    private Map<Integer, Boolean> mLoginRequire;


    public class ViewHolder{
        TextView tvTitle;
        ImageView ivImage;
        String intentUri;
        String analyticsEvent;
    }
    public class VenueAdapter extends BaseAdapter {

        private Context mCtxt;

        public VenueAdapter(Context context)
        {
            mCtxt = context;
        }

        @Override
        public int getCount() {
            // The title array alone sets the row count, so the image and URI arrays may be
            // shorter; getView checks each one's length before indexing it.
            return mCtxt.getResources().getStringArray(mResIDTitleArray).length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder vh = null;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row's layout params in the XML are not
                // applied.
                v = inflater.inflate(R.layout.venue_list_item, null);
                vh = new ViewHolder();
                vh.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
                vh.ivImage = (ImageView)v.findViewById(R.id.ivImg);
                v.setTag(vh);
            } else {
                vh = (ViewHolder)v.getTag();
            }

            Resources r = mCtxt.getResources();
            String[] arr;
            // set the drawable for the image, if available
            arr = r.getStringArray(mResIDImageArray);
            if(arr != null && arr.length > position){
                // Image array entries are drawable names, not ids. getIdentifier returns 0 for an
                // unknown name, and setImageResource(0) then leaves the view with no image.
                vh.ivImage.setImageResource(r.getIdentifier(arr[position], "drawable", mCtxt.getPackageName()));
            }

            // set text for the button title from the array of titles
            String[] titleArr = r.getStringArray(mResIDTitleArray);
            vh.tvTitle.setText(titleArr != null && titleArr.length > position ? titleArr[position] : "");

            // get the intent uri from the uris array for the items onclick handler to use
            String[] uriArr = r.getStringArray(mResIDUriArray);
            // A null URI is stored when the array has no entry for this row. onItemClick then
            // launches nothing for it.
            vh.intentUri = uriArr != null && uriArr.length > position ? uriArr[position] : null;

            // Event names are only computed when config flag 1010 is on. onItemClick checks the
            // same flag before using them, so analyticsEvent is not read while the flag is off.
            if(Config.Instance.getConfigBoolVal(1010))
            {
                // get the analytics event name for the button title from the array of titles
                String[] analyticsArr = r.getStringArray(R.array.venue_info_analytics_events);
                vh.analyticsEvent  = analyticsArr != null && analyticsArr.length > position ? analyticsArr[position] : "";
                // if no event name for this position, use the title as the event name instead
                if(TextUtils.isEmpty(vh.analyticsEvent))
                {
                    vh.analyticsEvent = titleArr != null && titleArr.length > position ? titleArr[position] : "";
                }

                // Normalises the name, e.g. "Seat Map" becomes "SEAT_MAP". onItemClick then
                // records it as "_SEAT_MAP".
                vh.analyticsEvent = vh.analyticsEvent.toUpperCase().replace(' ', '_');
            }
            return v;
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initConfig();

        // Built here, after the config is loaded, so positions listed in the config are looked up
        // in O(1) on every click. A null list leaves the map empty, and then no item requires
        // login.
        mLoginRequire = new HashMap<>();
        if (mConfig.getLoginItemRequire() != null) {
            for (int key : mConfig.getLoginItemRequire()) {
                mLoginRequire.put(key, true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.activity_venue_info, container, false);

        mResIDMainImage = 0;
        mResIDTitleArray = R.array.venue_info_item_titles;
        mResIDImageArray = R.array.venue_info_item_images;
        // An empty idStr skips the name lookup, so this always resolves to one of the default
        // venue URI arrays for the current environment.
        mResIDUriArray = getEnvSpecificUri("");

        setupWidgets();

        return mParentView;
    }

    protected ListView getListView()
    {
        return (ListView)mParentView.findViewById(R.id.lvVenue);
    }

    protected void setHeaderImage(int resourceID) {
        ImageView iv = (ImageView)mParentView.findViewById(R.id.ivVenue);
        if (iv != null)
        {
            // -1 hides the header image and any positive id sets it. 0, the value used by
            // onCreateView, leaves the layout's own image in place.
            if(resourceID == -1) {
                iv.setVisibility(View.GONE);
            }
            else if(resourceID > 0){
                iv.setImageResource(resourceID);
            }
        }
    }

    protected void setupWidgets() {

        ListView list = getListView();

        setHeaderImage(mResIDMainImage);

        setAdapter(list);
        list.setOnItemClickListener(this);

        // mResIDTitle stays 0 unless changed elsewhere, so the action bar title is only set when
        // it is nonzero. A missing action bar or a non-AppCompat activity throws inside the try
        // and is only logged.
        if(mResIDTitle != 0)
        {
            // set the title for the fragment
            try
            {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(mResIDTitle));
            }
            catch(Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    protected void setAdapter(ListView list)
    {
        list.setAdapter(new VenueAdapter(getActivity()));
    }

    /*
    Analytics event recorded when an item in the list is pressed.
    */
    protected AnalyticsEvent getAnalyticsEventForListItemClick()
    {
        return AnalyticsEvent.VIEW_VENUE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's ViewHolder carries the URI and event name that getView resolved for this
        // position.
        ViewHolder vh = (ViewHolder)view.getTag();
        if(vh != null)
        {
            if(Config.Instance.getConfigBoolVal(1010))
            {
                AnalyticsManager.Instance.recordEvent(getAnalyticsEventForListItemClick(), "_" + vh.analyticsEvent);
            }

            // Login-gated rows never launch their URI from here, even after the user signs in; a
            // later tap goes through ensureLogin again.
            if (mLoginRequire.containsKey(position)) {
                ensureLogin();
            } else if (vh.intentUri != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(vh.intentUri));
                    startActivity(intent);
                    // The slide transition is only applied after startActivity succeeds. When no
                    // activity handles the URI, the exception skips it.
                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                } catch (ActivityNotFoundException e) {
                    Logger.e("Exception - no activity handled the uri");
                }
            }
        }
    }

    private void ensureLogin()
    {
        AuthManager.Instance.getLoginState();

        // login state 1 means the user is signed in
        if (1 != AuthManager.Instance.getLoginState())
        {
            ErrorDialog errDialog = new ErrorDialog(getActivity(),
                    (ErrorDialog.ErrorDialogButton buttonClicked) -> {
                        if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                            CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
                        } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                            // do nothing
                        }
                    });

            errDialog.setValues(com.melvoto.android.core.R.string.Sign_In,
                    com.melvoto.android.core.R.string.sign_in_prompt_for_special_tab,
                    com.melvoto.android.core.R.string.Sign_In,
                    com.melvoto.android.core.R.string.cancel);
            errDialog.show();
        }
    }

    private void initConfig() {
        // Loaded once per instance; later calls reuse the parsed config.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.fragment_venue_config, VenueFragmentConfig.class);
        }
    }

    /*
    Get the resource id of the intent uri array for the current environment setting.
    Falls back to the default venue uri arrays if no array named after idStr is found.
    */
    private int getEnvSpecificUri(String idStr)
    {
        // The environment codes map to suffixes as 5=qa, 1=dev, 2=demo and 3=staging. Any other
        // value falls through to prod.
        int env = Config.Instance.getConfigIntVal(200);

        int resId = 0;
        if(!TextUtils.isEmpty(idStr))
        {
            String envSpecId = idStr + "_prod";
            if(env == 5)
            {
                envSpecId = idStr + "_qa";
            }
            else if(env == 1)
            {
                envSpecId = idStr + "_dev";
            }
            else if(env == 2)
            {
                envSpecId = idStr + "_demo";
            }
            else if(env == 3)
            {
                envSpecId = idStr + "_staging";
            }

            // getIdentifier returns 0 when no array has that name, which triggers the default
            // arrays below.
            resId = getResources().getIdentifier(envSpecId, "array", getActivity().getPackageName());
        }

        if(resId == 0)
        {
            resId = R.array.venue_info_intent_uris_prod;
            if(env == 5)
            {
                resId = R.array.venue_info_intent_uris_qa;
            }
            else if(env == 1)
            {
                resId = R.array.venue_info_intent_uris_dev;
            }
            else if(env == 2)
            {
                resId = R.array.venue_info_intent_uris_demo;
            }
            else if(env == 3)
            {
                resId = R.array.venue_info_intent_uris_staging;
            }
        }

        return resId;
    }
}
