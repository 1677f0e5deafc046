/*
 * Shows the live audio screen. Feed JSON strings are parsed off the main thread into
 * ListenLiveData. getFinalList turns them into a mixed list of month-header strings and data rows.
 * The first data item is pulled out to fill a header panel with a title, logo, start text and
 * listen button, and the rest go to ListenLiveAdapter. The button state comes from comparing the
 * application-wide ListenLiveBroadcastData with listenLiveURL. A click starts, toggles or switches
 * the stream through the shared audio service and ListenLiveManager. A local receiver, active from
 * onResume until onStop, tears the service down after stream changes and resyncs the button.
 */
package com.melvoto.android.core.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.ModelType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ListenLiveFragment extends ListGridFragmentFragment {
    /**
     * Request code checked in onActivityResult, where the result tells initializeAudioStream
     * whether overlay drawing is now allowed.
     */
    final int DRAW_PERMISSION_INTENT_CODE = 4280;
    /**
     * Found only in bindHeaderInfo, so it stays null until the first data is bound; onResume and
     * the receiver check it before calling updateListenBtn.
     */
    private TextView txtListenBtn;
    /**
     * Stream URL of the item shown in the header; updateListenBtn compares it with the
     * application's running stream URL to decide the button state.
     */
    private String listenLiveURL = "";
    private ListenLiveAdapter mListenLiveAdapter;
    /**
     * Title and detail sent to ListenLiveManager; clickListenLiveBtn only overwrites them with
     * non-empty values, so an item lacking a title or time keeps the previous ones.
     */
    private String mStreamTitle = "";
    private String mStreamDetail = "";
    /**
     * Set by handleDeepLinks and cleared in bindHeaderInfo right after it triggers one automatic
     * button click.
     */
    private boolean isDataFromDeepLink = false;

    /**
     * Patterns use the default locale and are shared with the inner adapter; for example "h:mm a"
     * renders 14:05 as "2:05 PM", and "d" gives the day number with no leading zero.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    private SimpleDateFormat monthFormatNotification = new SimpleDateFormat("MMM");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listen_live, container, false);

        // Starts the loader identified by getLoaderId, with this fragment as its callbacks.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);

        // Screen views go to both analytics services only when this boolean config value is true.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Listen Live", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Listen Live", getActivity());
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared manager keeps this intent, and the receiver and clickListenLiveBtn pass it to
        // stopService, so it must exist before either runs.
        ListenLiveManager.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);
        mListView = (ListView) getView().findViewById(R.id.listView);
        mListenLiveAdapter = new ListenLiveAdapter();
        mListView.setAdapter(mListenLiveAdapter);
        // Forces a fresh feed load and shows the progress animation, which onDataParsed or a
        // feed-completion callback hides later.
        mFeedManager.invalidateRefresh();
        showProgressAnimation(true);
        bindAd();
        // Handles a deep link present in the launch intent; later intents arrive through
        // onActivityNewIntent.
        handleDeepLinks(getActivity().getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is visible, listens for the audio service's processed-request
        // broadcast.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
        if (txtListenBtn != null) {
            // Playback may have changed while the fragment was in the background, so the button is
            // resynced with the running stream.
            updateListenBtn();
        }
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        super.onActivityNewIntent(intent);
        handleDeepLinks(intent);
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
    }

    @Override
    public ListenLiveManager getFeedManager() {
        return ListenLiveManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.ListenLive.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ListenLive;
    }

    /**
     * Any broadcast that is not a plain play/pause toggle means the stream ended or changed. The
     * service is stopped and unbound, and the application's reference to it is cleared.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String runningStreamUrl = intent.getStringExtra("com.symenix.audioservice.action.RUNNING_STREAM_URL");
            boolean isPlayAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);
            if (!isPlayAndPauseCase) {
                if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                    // Errors from stopService or unbindService, such as a connection already
                    // unbound, are swallowed so the receiver still reaches the button update.
                    try {
                        CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                    } catch (Exception e) {

                    }
                }
                if (CoreApplication.getInstance().getAudioService() != null) {
                    CoreApplication.getInstance().setAudioService(null);
                }
            }
            if (txtListenBtn != null) {
                updateListenBtn();
            }
        }
    };

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    @Override
    protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
        // Each JSON string is parsed on the AsyncTask background thread. A malformed element is
        // logged and left as null at its index, so the other elements keep their positions.
        new AsyncTask<Integer, Integer, ListenLiveData[]>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ListenLiveData[] doInBackground(Integer... params) {
                ListenLiveData[] newData;
                if (jsonArr != null && jsonArr.length != 0) {
                    newData = new ListenLiveData[jsonArr.length];
                    for (int i = 0; i < jsonArr.length; i++) {
                        try {
                            newData[i] = createModelFromJson(modelType, groupType, jsonArr[i]);
                        } catch (JsonSyntaxException jse) {
                            Logger.logException(mLogTag, jse);
                        }
                    }
                } else {
                    // Null or empty input gives null mData, which onDataParsed ignores, leaving
                    // the previous list and the progress animation as they were.
                    newData = null;
                }
                return newData;
            }

            @Override
            protected void onPostExecute(ListenLiveData[] result) {
                // Runs on the UI thread: it publishes the parsed array, clears the updating flag,
                // then builds the list.
                mData = result;
                mUpdating = false;
                onDataParsed();
            }
        }.execute(0);
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        // Builds a borderless, untitled indeterminate dialog with no dimming and a transparent
        // window. It shows the loading text only on versions before Lollipop, and the user can
        // cancel it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(true);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return mProgressDialog;
    }

    @Override
    protected ListenLiveData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        // A new Gson per element maps the JSON onto ListenLiveData fields; a JsonSyntaxException
        // goes to the catch in updateListWithNewData.
        Gson gson = new Gson();
        ListenLiveData listenLiveData = gson.fromJson(json, ListenLiveData.class);
        return listenLiveData;
    }

    /**
     * Does nothing once the fragment is detached or when there is no data. The first
     * ListenLiveData in the grouped list feeds the header panel and is removed before the rest
     * reach the adapter. For example, ["MARCH", A, B, "APRIL", C] puts A in the header and leaves
     * ["MARCH", B, "APRIL", C].
     */
    protected void onDataParsed() {
        if (getActivity() != null) {
            if (mData != null && mData.length > 0) {
                ListenLiveData[] listenLiveData = (ListenLiveData[]) mData;
                showProgressAnimation(false);
                ArrayList<ListenLiveData> listData = new ArrayList<ListenLiveData>(Arrays.asList(listenLiveData));
                ArrayList<Object> finalList = getFinalList(listData);
                // If the first parsed element was null, getFinalList returns null, this loop is
                // skipped, and the adapter gets null, which its getCount treats as empty.
                if (finalList != null && finalList.size() > 0) {
                    for (int i = 0; i < finalList.size(); i++) {
                        if (finalList.get(i) instanceof ListenLiveData) {
                            bindHeaderInfo((ListenLiveData) finalList.get(i));
                            finalList.remove(finalList.get(i));
                            // Stops at the first data item so that only one item is moved into the
                            // header.
                            break;
                        }
                    }
                }
                mListenLiveAdapter.setListData(finalList);
            }
        }
    }


    /**
     * Views are looked up again on each call. When data is null, only txtListenBtn is assigned and
     * the panel keeps its previous content.
     */
    private void bindHeaderInfo(final ListenLiveData data) {
        NetworkImageView imgTeamLogo = (NetworkImageView) getView().findViewById(R.id.img_team_logo);
        TextView txtTeamsName = (TextView) getView().findViewById(R.id.tv_teams_name);
        TextView txtFutureGame = (TextView) getView().findViewById(R.id.tv_future_game_title);
        txtListenBtn = (TextView) getView().findViewById(R.id.txt_Listen_Btn);
        if (data != null) {

            if (!TextUtils.isEmpty(data.getTitle())) {
                txtTeamsName.setVisibility(View.VISIBLE);
                txtTeamsName.setText(data.getTitle());
            } else {
                txtTeamsName.setVisibility(View.GONE);
            }
            // The logo falls back to the default drawable, used for both placeholder and error,
            // when the item has no image or setting it throws.
            if (!TextUtils.isEmpty(data.getDispalyImageFile())) {
                try {
                    ImageManager.Instance.setNetworkViewImage(data.getDispalyImageFile(), imgTeamLogo,
                            R.drawable.listen_live_logo_default, R.drawable.listen_live_logo_default);
                } catch (Exception e) {
                    e.printStackTrace();
                    ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", imgTeamLogo,
                            R.drawable.listen_live_logo_default, R.drawable.listen_live_logo_default);
                }
            } else {
                ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", imgTeamLogo,
                        R.drawable.listen_live_logo_default, R.drawable.listen_live_logo_default);
            }
            // A future start shows the "Next stream starts" text and leaves the button's
            // visibility unchanged. Otherwise the button shows only when the item has a stream
            // URL.
            if (!TextUtils.isEmpty(getFutureText(data.getEventStartTime()))) {
                txtFutureGame.setVisibility(View.VISIBLE);
                txtFutureGame.setText(getFutureText(data.getEventStartTime()));
            } else {
                txtListenBtn.setVisibility(TextUtils.isEmpty(data.getStreamUrl()) ? View.GONE : View.VISIBLE);
            }

            if (!TextUtils.isEmpty(data.getStreamUrl())) {
                // Only a non-empty URL replaces listenLiveURL, so an item without one keeps the
                // URL from the previous binding.
                listenLiveURL = data.getStreamUrl();
            }
            updateListenBtn();
            // The deep-link click runs once, before the click listener is attached, and starts the
            // stream for this header item.
            if (isDataFromDeepLink) {
                isDataFromDeepLink = false;
                clickListenLiveBtn(data);
            }
            txtListenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListenLiveBtn(data);
                }
            });
        }
    }

    /**
     * A selected button means this stream is already marked as playing, so the click does nothing.
     * Offline devices get the network error dialog instead of starting playback.
     */
    private void clickListenLiveBtn(final ListenLiveData data) {
        if (!txtListenBtn.isSelected()) {
            if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                networkErrorDialog();
            } else {
                txtListenBtn.setSelected(true);
                txtListenBtn.setText(getResources().getString(R.string.native_listen_live_playing_text));
                if (!TextUtils.isEmpty(data.getTitle())) {
                    mStreamTitle = data.getTitle();
                }
                if (!TextUtils.isEmpty(getStreamDetail(data.getEventStartTime()))) {
                    mStreamDetail = getStreamDetail(data.getEventStartTime());
                }
                ListenLiveManager.getInstance().setStreamTitle(mStreamTitle, mStreamDetail);
                // True only when both URLs are non-null and equal. It separates toggling the
                // current stream from switching to a new one.
                boolean isSameUrl = data.getStreamUrl() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(data.getStreamUrl()) ? true : false;
                // With a running service, the same URL toggles play/pause. A different URL stops
                // the audio, stops and unbinds the service, and broadcasts removal of the floating
                // icon before the new stream is set up.
                if (CoreApplication.getInstance().getAudioService() != null) {
                    if (isSameUrl) {
                        CoreApplication.getInstance().getAudioService().playOrPauseAudio();
                    } else {
                        CoreApplication.getInstance().getAudioService().stopAudioStream();
                        if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                            CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                            CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                        }
                        CoreApplication.getInstance().sendBroadcast(new Intent("com.symenix.audioservice.action.removefloatingicon"));
                    }
                }

                // Replaces the application-wide playback record. updateListenBtn and later clicks
                // compare against it, so it must be stored before they run.
                ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
                listenLiveData.setCurrentGameStatus(true);
                listenLiveData.setRuuningGameId(TextUtils.isEmpty(String.valueOf(data.getId())) ? "" : String.valueOf(data.getId()));
                listenLiveData.setRunningStreamingURL(data.getStreamUrl());
                CoreApplication.getInstance().setListenLiveData(listenLiveData);
                // Only a new URL is handed to the manager and registered for live audio; the same
                // URL relies on the play/pause toggle above.
                if (!isSameUrl) {
                    ListenLiveManager.getInstance().setListenLiveUrl(data.getStreamUrl());
                    ListenLiveManager.getInstance().registerToLiveAudio(ListenLiveFragment.this);
                }
            }
        }
    }

    @Override
    public void networkErrorDialog() {
        // Builds the standard network error dialog from string resources and shows it at once; the
        // ErrorDialog gets no listener.
        int titleResId = R.string.startup_network_error_title;

        String message = getString(R.string.startup_network_error);
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);

        errorDlg.setValues(titleResId, message);
        errorDlg.show();
    }

    /**
     * Converts the UTC start time to device time and formats it as "<day> <short month> / <h:mm
     * a>", for example with a "2:05 PM" ending. It returns "" for a null or unconvertible time or
     * any formatting error.
     */
    private String getStreamDetail(String startTime) {
        if (startTime != null) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(startTime);
            if (date != null) {
                try {
                    String dayFormate = dateFormat.format(date);
                    String monthFormate = monthFormatNotification.format(date);
                    String time = timeFormat.format(date);
                    return dayFormate + " " + monthFormate + " / " + time;
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    /**
     * Returns "Next stream starts M/d/yyyy at <TIME> <timezone>" only when the converted start is
     * later than now. Past, null or unconvertible times give "", which bindHeaderInfo uses to pick
     * the button-visibility branch.
     */
    private String getFutureText(String startTime) {
        if (startTime != null) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(startTime);
            // This local formatter hides the dateFormat field, so the field's "d" pattern is not
            // used here.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
            if (date != null) {
                try {
                    String time = timeFormat.format(date);
                    String dateFormate = dateFormat.format(date);
                    if (date.getTime() > System.currentTimeMillis()) {
                        // Upper-casing the time makes the am/pm marker uniform, for example "2:05
                        // PM".
                        return "Next stream starts " + dateFormate + " at " + time.toUpperCase() + " " + DateTimeHelper.getDeviceTimezoneString();
                    }
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    /**
     * Returns null when the input is null or empty, or when its first element is null; otherwise
     * it returns header strings followed by their data items. Items with no start time go to the
     * end after a single "" header.
     */
    public ArrayList<Object> getFinalList(ArrayList<ListenLiveData> listenLiveDataList) {
        ArrayList<Object> mDataList = null;
        if (listenLiveDataList != null && listenLiveDataList.size() > 0 && listenLiveDataList.get(0) != null) {
            mDataList = new ArrayList<>();
            ArrayList<Object> blankHeader = new ArrayList<>();
            String previousDate = null;
            // Null elements are skipped. Dated items keep input order, which getFeedSortColumns
            // sets by date, because each header depends on the previous dated item.
            for (int i = 0; i < listenLiveDataList.size(); i++) {
                if (listenLiveDataList.get(i) == null) {
                    continue;
                }
                String currentFormattedDate = listenLiveDataList.get(i).getEventStartTime();
                if (TextUtils.isEmpty(currentFormattedDate)) {
                    if (blankHeader.isEmpty()) {
                        blankHeader.add("");
                    }
                    blankHeader.add(listenLiveDataList.get(i));
                } else {
                    // The helper compares the previous and current start times; a non-empty result
                    // inserts a section header before this item.
                    String headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate);
                    previousDate = currentFormattedDate;
                    if (!TextUtils.isEmpty(headerText)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
                        SimpleDateFormat desFormat = new SimpleDateFormat("MMMM");
                        try {
                            // The header text is parsed as "<Month> <year>" and reduced to the
                            // upper-case month name, such as "MARCH". On a ParseException the
                            // header is dropped but the item is still added.
                            mDataList.add(desFormat.format(formatter.parse(headerText)).toUpperCase());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mDataList.add(listenLiveDataList.get(i));
                }
            }
            // The blank group always starts with "", so a size above one means at least one
            // undated item exists; an empty group is never appended.
            if (blankHeader.size() > 1) {
                mDataList.addAll(blankHeader);
            }
        }
        return mDataList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whether overlay drawing is now allowed decides which mode ListenLiveManager uses to
        // start the stream; other request codes are ignored.
        if (requestCode == DRAW_PERMISSION_INTENT_CODE) {
            if (Settings.canDrawOverlays(getActivity())) {
                ListenLiveManager.getInstance().initializeAudioStream(true);

            } else {
                ListenLiveManager.getInstance().initializeAudioStream(false);
            }
        }
    }

    /**
     * Selects the button and shows the playing text only when the application says a game is
     * playing and its running URL equals listenLiveURL. Callers must ensure txtListenBtn is
     * non-null.
     */
    private void updateListenBtn() {
        if (getActivity() != null) {
            if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus()
                    && listenLiveURL != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null
                    && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL)) {
                txtListenBtn.setSelected(true);
                txtListenBtn.setText(getResources().getString(R.string.native_listen_live_playing_text));
            } else {
                txtListenBtn.setSelected(false);
                txtListenBtn.setText(getResources().getString(R.string.native_listen_live_text));
            }
        }
    }

    @Override
    protected String getFeedSortColumns() {
        // Rows are sorted by the date column, then by text in ascending order, giving getFinalList
        // the date order its headers rely on.
        return "feed_sort_date_1_ms, feed_sort_text_1 ASC";
    }

    /**
     * One holder type serves both row kinds: header rows set only txvHeader, and data rows set the
     * other three fields.
     */
    private class ListenLiveHolder extends ViewHolder {

        TextView txvHeader, txvTeamsTitle, txvGameTime, txvGameDate;

        private ListenLiveHolder() {

        }
    }

    /**
     * The adapter treats String entries as month headers and everything else as data rows.
     * getHeaderLevel returns the view type, so headers report level 0 to the sticky-header list.
     */
    public class ListenLiveAdapter extends BaseAdapter implements DoubleStickHeadersListAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DATA_ROW = 1;

        /**
         * Weekday abbreviation, upper-cased in setGameDate for the date cell.
         */
        private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

        private ArrayList<Object> mDataList;
        private LayoutInflater inflater;

        public ListenLiveAdapter() {
            mDataList = new ArrayList<>();
            inflater = getActivity().getLayoutInflater();
        }


        /**
         * Takes the caller's list as is, possibly null, and refreshes the list view.
         */
        public void setListData(ArrayList<Object> pDataList) {
            mDataList = pDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ListenLiveHolder h;

            // view holder pattern
            if (convertView == null) {
                h = new ListenLiveHolder();

                switch (viewType) {
                    case TYPE_HEADER:
                        convertView = inflater.inflate(R.layout.row_listen_live_header, null, false);
                        h.txvHeader = (TextView) convertView.findViewById(R.id.txv_month_header);
                        break;

                    case TYPE_DATA_ROW:
                        convertView = inflater.inflate(R.layout.row_listen_live_item, null, false);
                        h.txvGameDate = (TextView) convertView.findViewById(R.id.txv_date);
                        h.txvTeamsTitle = (TextView) convertView.findViewById(R.id.tv_teams_name);
                        h.txvGameTime = (TextView) convertView.findViewById(R.id.tv_time);
                        break;
                }
                convertView.setTag(h);
            } else {
                h = (ListenLiveHolder) convertView.getTag();
            }

            // fill View's data
            switch (viewType) {
                case TYPE_HEADER:
                    // The instanceof checks make a mismatched item skip filling instead of
                    // throwing a ClassCastException.
                    if (getItem(position) instanceof String) {
                        String headerText = (String) getItem(position);
                        h.txvHeader.setText(TextUtils.isEmpty(headerText) ? "" : headerText);
                    }
                    break;

                case TYPE_DATA_ROW:
                    if (getItem(position) instanceof ListenLiveData) {
                        ListenLiveData data = (ListenLiveData) getItem(position);
                        h.txvGameDate.setText(TextUtils.isEmpty(setGameDate(data.getEventStartTime())) ? "" : setGameDate(data.getEventStartTime()));
                        if (!TextUtils.isEmpty(data.getTitle())) {
                            h.txvTeamsTitle.setVisibility(View.VISIBLE);
                            h.txvTeamsTitle.setText(data.getTitle());
                        } else {
                            h.txvTeamsTitle.setVisibility(View.GONE);
                        }
                        // Shows "<start> - <end> <timezone>" when both times exist, the start time
                        // alone when only it exists, and hides the time view otherwise.
                        if (!TextUtils.isEmpty(data.getEventStartTime()) && !TextUtils.isEmpty(data.getEventEndTime())) {
                            h.txvGameTime.setText(getGameTime(data.getEventStartTime()) + " - " + getGameTime(data.getEventEndTime()) + " " + DateTimeHelper.getDeviceTimezoneString());
                        } else if (!TextUtils.isEmpty(data.getEventStartTime())) {
                            h.txvGameTime.setVisibility(View.VISIBLE);
                            h.txvGameTime.setText(getGameTime(data.getEventStartTime()) + " " + DateTimeHelper.getDeviceTimezoneString());
                        } else {
                            h.txvGameTime.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Returns the upper-case weekday, a line break and the day number, such as "SAT" over "7";
         * an unconvertible time or formatting error gives "".
         */
        private String setGameDate(String eventStartTime) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(eventStartTime);
            if (date != null) {
                try {
                    String day = dayFormat.format(date);
                    String d = dateFormat.format(date);
                    return day.toUpperCase() + System.getProperty("line.separator") + d;
                } catch (Exception e) {
                }
            }
            return "";
        }

        /**
         * Returns the device-time clock time upper-cased, for example "2:05 PM", or "" when the
         * conversion yields null.
         */
        private String getGameTime(String time) {
            String date = "";
            Date d = DateTimeHelper.convertUtcToDeviceTimeZone(time);
            if (d != null) {
                String t = timeFormat.format(d);
                date = t.toUpperCase();
            }
            return date;
        }

        @Override
        public int getHeaderLevel(int position) {
            return getItemViewType(position);
        }

        /**
         * The item's class alone decides the row type, so a null entry would count as a data row.
         */
        @Override
        public int getItemViewType(int position) {
            Object data = getItem(position);
            return data instanceof String ? TYPE_HEADER : TYPE_DATA_ROW;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Errors and background, manual and invalidate completions hide the progress animation.
     * Page-update completion leaves it as it is.
     */
    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        showProgressAnimation(false);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        showProgressAnimation(false);
    }


    /**
     * Binds an ad into adParentLayout with slot number 1 and no further options; it runs after the
     * view exists, from onActivityCreated.
     */
    private void bindAd() {
        GlobalAdManager.INSTANCE.bindAd(1,
                getActivity(), (LinearLayout) getView().findViewById(R.id.adParentLayout), null, null, null);
    }
    
    /**
     * Sets the flag only for an intent launched by a URI that contains a "stream" segment. Other
     * intents leave the flag as it was, and parsing errors are logged, not thrown.
     */
    private void handleDeepLinks(Intent intent) {
        try {
            IntentUri intentUri = new IntentUri(intent);
            if (intentUri != null && intentUri.toString() != null) {
                if (intentUri.launchedByUri() && intentUri.containsSegment("stream")) {
                    isDataFromDeepLink = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
