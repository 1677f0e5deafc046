/*
 * Lets the user pick favourite sport categories: the list is read from the local store, or fetched
 * from the server when the store is empty, then shown in a list where each tap toggles a category.
 * Each category whose selection changes is queued in tempSportList. Continue writes that queue to
 * the database on a worker thread and syncs favourites to the server, while Skip only syncs. Both
 * then either finish (when opened from settings) or move to the next screen. The sportList field
 * is read and replaced on worker threads as well as the UI thread, and getSports relies on the
 * views bound earlier in onCreate.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.activity.CategorySelectionConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives clicks for the back button, the skip text and the continue button, which onClick tells
 * apart by view id.
 */
public class SportsSelectionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SportsSelectionActivity.class.getName();
	
	/**
	 * Intent extra key; when true, leaving this screen only finishes it instead of moving on to
	 * the next screen or signing the user out.
	 */
	public static final String	INTENT_FROM_SETTINGS		= "intent_from_setting";

	private ListView				sportsList;
	private SportListAdapter		sportListAdapter;
	/**
	 * Categories currently shown; replaced by the worker threads in getSports and updateSportsToDb
	 * and again on the UI thread in showSportsList.
	 */
	private ArrayList<Categories>				sportList;
	/**
	 * Categories whose selection changed since the last save. Every add is preceded by a remove,
	 * so each category appears at most once, and the list is emptied once saved.
	 */
	private ArrayList<Categories>				tempSportList;
	private ImageButton				btnBack;
	private TextView skipText;
	private Button	continueButton;
	private View					mProgress;
	private boolean				isFromSettings	= false;
	private CategorySelectionConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The config decides action bar use, single versus multi selection, push tagging on
		// selection and how rows draw their selected state.
		mConfig = SportSelectionManager.Instance.getConfig();

		if (getIntent().getExtras() != null) {
			isFromSettings = getIntent().getExtras().getBoolean(INTENT_FROM_SETTINGS, false);
		}
		
		// Up navigation is set only when the config enables the action bar and the login state is
		// not 1; the same state 1 hides the back button below.
		if (mConfig.isUseActionBar() && AuthManager.Instance.getLoginState()!= 1) {
			setContentViewWithUp(R.layout.sports_selection_activity);
		} else {
			setContentView(R.layout.sports_selection_activity);
		}

		sportsList = (ListView) findViewById(R.id.sportsList);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		skipText = (TextView) findViewById(R.id.skipText);
		skipText.setOnClickListener(this);
		continueButton = (Button) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(this);
		mProgress = findViewById(R.id.pbProgressStatus);

		if (AuthManager.Instance.getLoginState() == 1){
			btnBack.setVisibility(View.GONE);
		}
		// Created before getSports so the item click handler, onPause and Continue always find a
		// list to add to or read.
		tempSportList = new ArrayList<Categories>();
		// No categories are loaded yet, so this starts with Continue disabled and dimmed.
		updateUiOnSportsSelection();
		getSports();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unsaved selection changes trigger a clear of the feed table for the None group; the
		// manager's categories are cleared on every pause either way.
		if (tempSportList != null && tempSportList.size() > 0) {
			ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), FeedManager.FeedGroupType.None, -1);
		}
		SportSelectionManager.Instance.clearCategories();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean bRetVal;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				// The action bar home item takes the same path as the on-screen back button.
				backPressed();
				bRetVal = true;
				break;
				
			default:
				bRetVal = super.onOptionsItemSelected(item);
				break;
		}
		
		return(bRetVal);
	}

	private void synchronizeSportsToServer() {

		// The server sync runs on its own thread so the caller never blocks; the response is only
		// logged and any exception is printed, not shown to the user.
		new Thread("SynchronizeSportsToServer") {

			@Override
			public void run() {
				try {
					ServiceResponse response = SportSelectionManager.Instance.syncFavouriteSportsToServer();
					Log.d(TAG, "run(): response = " + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}
	
	private void onBackPressedHandle() {
		AuthManager.Instance.logoutUserInternal();
	}

	private ArrayList<Categories> getSelectedSports() {
		// Returns null, not an empty list, when the list is missing or nothing is selected.
		ArrayList<Categories> result = null;
		if (sportList != null && sportList.size() > 0) {
			for (Categories sportsBean : sportList) {
				if (sportsBean.isSelected()) {

					if (result == null) {
						result = new ArrayList<Categories>();
					}

					result.add(sportsBean);
				}
			}

		}
		return result;
	}

	/**
	 * Stops at the first selected category.
	 */
	private boolean isAnySportSelected() {
		boolean result = false;
		if (sportList != null && sportList.size() > 0) {
			for (Categories sportsBean : sportList) {
				if (sportsBean.isSelected()) {
					result = true;
					break;
				}
			}

		}
		return result;
	}

	private void updateUiOnSportsSelection() {
		// Continue needs at least one selection; alpha 0.3 marks it as disabled.
		if (isAnySportSelected()) {
			continueButton.setAlpha(1.0f);
			continueButton.setEnabled(true);
		} else {
			continueButton.setAlpha(0.3f);
			continueButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {

		PushNotificationHelper pushNotificationHelper= CoreApplication.getInstance().getPushNotificationHelper();

		if (v.getId() == R.id.btnBack) {
			backPressed();
		} else if (v.getId() == R.id.skipText) {
			// Skip syncs with the server without writing the queued changes in tempSportList to
			// the database.
			synchronizeSportsToServer();
			AnalyticsManager.Instance.trackGoogleEvent(
					"Onboarding",
					"Choose Favorite Sports",
					"Skip",
					null,
					null,
					null,
					null,
					null,
					AuthManager.Instance.getLoginState(),
					pushNotificationHelper.getUserPushPreference(), null, null);
			if (isFromSettings) {
				finish();
			} else {
				openNewsActivity();
			}
		} else if (v.getId() == R.id.continueButton) {
			// In single-selection mode the title of the first selected category is stored under
			// "pref_last_category_selected" in "Settings", or null is stored when nothing is
			// selected.
			if(!mConfig.isMultiSelectionSupported()){
				Categories cat = getASelectedCategory();
				if(cat != null){
					PreferencesManager.Instance.storeKeyValue(String.class, "Settings", "pref_last_category_selected", cat.getDisplayTitle());
				}else {
					PreferencesManager.Instance.storeKeyValue(String.class, "Settings", "pref_last_category_selected", null);
				}
			}
			
			// Push tags are set from the in-memory selection before the queued changes are saved.
			updatePushOnContinue();
			AnalyticsManager.Instance.trackGoogleEvent(
					"Onboarding",
					"Choose Favorite Sports",
					"Continue",
					null,
					null,
					null,
					null,
					null,
					AuthManager.Instance.getLoginState(),
					pushNotificationHelper.getUserPushPreference(), null,
					null);
			// Saving runs in the background, so the screen finishes or moves on right away without
			// waiting for it.
			if (tempSportList != null && !tempSportList.isEmpty()) {
				saveTempSportOnContinueClicked();
			}
			if (isFromSettings) {
				finish();
			} else {
				openNewsActivity();
			}
		}
	}

	private void backPressed() {
		if (isFromSettings) {
			finish();
		} else {
			// Outside settings, going back signs the user out and returns to the sign-in landing
			// screen.
			onBackPressedHandle();
			Intent intent = new Intent(SportsSelectionActivity.this, SignInLandingActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void updatePushOnContinue(){
		// Nothing to tag when push-on-selection is off or no categories are loaded.
		if(!mConfig.isCatSelectionPushOn() || sportList == null || sportList.size()<=0){
			return;
		}
					
		// In multi-selection mode the manager sets the tags itself; otherwise each selected
		// category with a non-empty string id is tagged.
		if(mConfig.isMultiSelectionSupported()){
				SportSelectionManager.Instance.setPushNotificationTags();
			} else {
				Categories cat;
				for (Categories category : sportList){
					cat = category;
					if(cat != null && cat.getStringId() != null && !TextUtils.isEmpty(cat.getStringId())&& cat.isSelected()){
						SportSelectionManager.Instance.setPushNotificationTags(cat.getStringId());
					}		
				}			
			}
	}
	
	/**
	 * Returns the first selected category in list order, or null when the list is null or nothing
	 * is selected.
	 */
	private Categories getASelectedCategory(){
		Categories cat = null;
		if(sportList == null){
			return cat;
		}
		for (int ii=0;ii<sportList.size();ii++) {
			Categories aCat = sportList.get(ii);
			if(aCat != null  && aCat.isSelected()){
				cat = aCat;
				break;
			}
		}
		return cat;
	}
	
	/**
	 * A non-null allSports (a fresh server list) is stored first; null means the store already
	 * holds the list and only favourites are refreshed.
	 */
	private void updateSportsToDb(final ArrayList<Categories> allSports) {

		new AsyncTask<Void, Void, Void>() {
			int numberOfFavSports = 0;

			@Override
			protected void onPreExecute() {
				// show progress
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... data) {

				if (allSports != null) {
					SportSelectionManager.Instance.saveSportsToDb(allSports);
				}

				try {
					// In multi-selection mode this fetches the user's favourite ids from the
					// server, applies them to the stored categories and reloads sportList. A
					// failure is printed and the list is still shown.
					if (SportSelectionManager.Instance.getConfig().isMultiSelectionSupported()) {
						PropertyBagResponse favSports = SportSelectionManager.Instance.getUserFavoriteSports();
						if (favSports != null) {
							String favIds = favSports.getValue();
							numberOfFavSports = SportSelectionManager.Instance.updateUserFavouriteSports(favIds);
							sportList = SportSelectionManager.Instance.getSportsWithCategories();
						}
						Log.d(TAG, "doInBackground(): favSports" + favSports);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void data) {
				showSportsList();
			}
		}.execute();

	}

	/**
	 * Rebuilds the adapter over a fresh copy of the categories each time it is called, wires the
	 * item clicks, then hides the progress view.
	 */
	private void showSportsList() {

		PushNotificationHelper pushNotificationHelper= CoreApplication.getInstance().getPushNotificationHelper();

		sportList = SportSelectionManager.Instance.getSportsWithCategories();
		sportListAdapter = new SportListAdapter(this, sportList);
		sportsList.setAdapter(sportListAdapter);
		updateUiOnSportsSelection();

		sportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentItem, View childView, int position, long id) {
				Categories bean = (Categories) parentItem.getItemAtPosition(position);
				if(bean != null){
					
					// Single selection: every other category is deselected and queued so that its
					// change is saved too. Tapping the third of five categories unselects and
					// queues the other four.
					if(!mConfig.isMultiSelectionSupported() && sportList !=null){
						for(int i=0;i<sportList.size(); i++){
							Categories aCategory = sportList.get(i);
							if(aCategory != bean){
								aCategory.setIsSelected(false);
								tempSportList.remove(aCategory);
								tempSportList.add(aCategory);
							}
						}
					}
					
					ImageView sportImageSelectbox = (ImageView) childView.findViewById(R.id.selectedSportImage);

					// A tap flips the category's selected state.
					if (bean.isSelected()) {
						bean.setIsSelected(false);
						
						AnalyticsManager.Instance.trackGoogleEvent(
								"My Sports",
								"Remove Favorite Sport",
								sportList.get(position).getDisplayTitle(),
								sportList.get(position).getDisplayTitle(),
								null,
								null,
								"Pick your favorite sports",
								"Settings",
								AuthManager.Instance.getLoginState(),
								pushNotificationHelper.getUserPushPreference(), null,
								null);
					} else {

						// The Flurry record and the add-favourite event are sent only when config
						// flag 1010 is on, while the remove event above is always sent.
						if(Config.Instance.getConfigBoolVal(1010)){
							Map<AnalyticsEventProperty, String> flurryParams = new HashMap<>();
							flurryParams.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_CHOOSE_FAVORITE_SPORT.toString());
							AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(),flurryParams);


							AnalyticsManager.Instance.trackGoogleEvent(
									"My Sports",
									"Add Favorite Sport",
									sportList.get(position).getDisplayTitle(),
									sportList.get(position).getDisplayTitle(),
									null,
									null,
									"Pick your favorite sports",
									"Settings",
									AuthManager.Instance.getLoginState(),
									pushNotificationHelper.getUserPushPreference(), null,
									null);
						}

						bean.setIsSelected(true);
					}
					sportListAdapter.notifyDataSetChanged();
					
					// Removing before adding keeps a single queue entry per category and moves it
					// to the end.
					tempSportList.remove(bean);
					tempSportList.add(bean);
					
					// From settings, any tap enables Continue even if nothing stays selected, so
					// clearing every favourite can still be saved; during onboarding at least one
					// selection is required.
					if (isFromSettings) {
						if (!continueButton.isEnabled()) {
							continueButton.setEnabled(true);
							continueButton.setAlpha(1.0f);
						}
					}
					else {
						updateUiOnSportsSelection();
					}
				}
			}

		});

		mProgress.setVisibility(View.GONE);
		
		// Skip stays disabled until there is at least one category to show.
		if (sportList != null && sportList.size() > 0) {
			skipText.setEnabled(true);
		}

	}

	/**
	 * On its own thread, writes each queued category's selection state to the database, then
	 * starts the server sync on a further thread and empties the queue.
	 */
	private void saveTempSportOnContinueClicked() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (tempSportList != null) {
					for (Categories bean : tempSportList) {
						SportSelectionManager.Instance.updateSportSelectionStatusInDb(bean);
					}
					synchronizeSportsToServer();
					tempSportList.clear();
				}
			}
		}, "SaveTempSport").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screen views are tracked only when config flag 1010 is on.
		if(Config.Instance.getConfigBoolVal(1010))
		{
			AnalyticsManager.Instance.trackAnalyticsScreenView("Your Favorite Sports", this);	
			AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Your Favorite Sports", this);
		}
	}

	/**
	 * Get Sports List either from DB or Server
	 */
	private void getSports() {

		// Progress shows and Skip is disabled until the categories are loaded.
		mProgress.setVisibility(View.VISIBLE);
		skipText.setEnabled(false);
		

		new Thread("GetSports") {
			public void run() {

				sportList = SportSelectionManager.Instance.getSportsWithCategories();

				// With nothing stored, the server request is started from the UI thread:
				// opListener receives the outcome and error code, respListener receives the
				// category data.
				if (sportList == null || sportList.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							OperationListener opListener = new OperationListener() {

								@Override
								public void onOperationComplete(int errorCode, String message) {
									mProgress.setVisibility(View.GONE);
									// Error code 0 hides the progress view and enables Skip; any
									// other code opens the critical-exit dialog unless the
									// activity is already finishing.
									if (0 == errorCode) {
										mProgress.setVisibility(View.GONE);
										skipText.setEnabled(true);
									} else {
										//Unexpected error messaged received (like connection timeout) error and message returned
										if (!isFinishing()) {
											criticalExit(R.string.pick_favourite_sport, message);
											mProgress.setVisibility(View.GONE);
										}
									}
								}
							};

							Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {

								@Override
								public void onResponse(CategoryData response) {
									if (null != response && response.getCategories() != null) {
										// A valid server list is stored through updateSportsToDb,
										// which then shows the list.
										updateSportsToDb(response.getCategories());
										skipText.setEnabled(true);
									} else {
										//Server didn't return a valid sport list even though there were no errors.
										if (!isFinishing()) {
											criticalExit(R.string.pick_favourite_sport, "No sports returned from server");
											mProgress.setVisibility(View.GONE);
										}
									}
								}
							};

							SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);
							mProgress.setVisibility(View.VISIBLE);
							skipText.setEnabled(false);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							// Categories are already stored, so null skips saving and only
							// refreshes favourites before showing the list.
							updateSportsToDb(null);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Display error message and exit UI.
	 * @param title - error dialog title
	 * @param errorMsg - error message from app or server.
	 */
	private void criticalExit(int title, String errorMsg) {
		// Any dismissal of the dialog signs the user out and finishes the screen, and an empty
		// message falls back to the generic error text.
		if (!isFinishing()) {

			ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
				@Override
				public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
					AuthManager.Instance.logoutUserInternal();
					finish();
				}
			});

			String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.unexpected_error_msg) : errorMsg;

			errorDlg.setValues(title, msg);
			if (!isFinishing()) {
				errorDlg.show();
			}
		}
	}

	private void openNewsActivity() {
		// The "nextintent" extra names the next screen; when it is missing or points back to this
		// activity, the app's main activity is opened instead, so this screen never reopens
		// itself.
		Intent i = getIntent().getParcelableExtra("nextintent");
		String classNameInIntent = null;
		if (i != null && i.getComponent() != null && !TextUtils.isEmpty(i.getComponent().getClassName())) {
			classNameInIntent = i.getComponent().getClassName();
		}

		Intent nextIntent = (i == null || (classNameInIntent != null && classNameInIntent.equals(SportsSelectionActivity.class.getName())))
			? new Intent(this, CoreApplication.getInstance().getMainActivity()) : i;
		startActivity(nextIntent);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);	
		finish();
	}


	/**
	 * Sports List Adapter
	 */
	private class SportListAdapter extends BaseAdapter {

		Context				context;
		ArrayList<Categories>		sportData;
		private LayoutInflater	inflater;

		/**
		 * Keeps a reference to the caller's list, so toggling a Categories object plus
		 * notifyDataSetChanged redraws the row.
		 */
		public SportListAdapter(Context contex, ArrayList<Categories> sportsList) {
			this.context = contex;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.sportData = sportsList;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return sportData != null ? sportData.size() : 0;
		}

		@Override
		public Categories getItem(int position) {
			return sportData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			View view = convertView;
			// Inflates a row only when no recycled view exists and caches its child views in the
			// tag, so reused rows skip the lookups.
			if (convertView == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.sports_selection_adapter, null);
				holder.sportName = (TextView) view.findViewById(R.id.sportName);
				holder.sportImage = (NetworkImageView) view.findViewById(R.id.sportImage);
				holder.selectSportImage = (ImageView) view.findViewById(R.id.selectedSportImage);
				holder.overlay = (ImageView) view.findViewById(R.id.overlay);
				view.setTag(holder);
				
			} else {
				holder = (Holder) view.getTag();
			}

			Categories bean = sportData.get(position);
			
			if (mConfig.shouldSetTitle()) {
				holder.sportName.setText(bean.getDisplayTitle());
			}
			
			// Checkbox mode swaps the check image. Otherwise a selected row shows the overlay in
			// the selected colour with a fully opaque title, and an unselected row shows the
			// select image with its title at half opacity.
			if(mConfig.isShowCheckbox()) {
				holder.selectSportImage.setImageResource(bean.isSelected() ? R.drawable.cat_sel_chked : R.drawable.cat_sel_unchk);
			} else {
				holder.selectSportImage.setVisibility(bean.isSelected() ? View.GONE : View.VISIBLE);
				holder.overlay.setVisibility(bean.isSelected() ? View.VISIBLE : View.GONE);
				holder.overlay.setBackgroundColor(bean.isSelected() ? context.getResources().getColor(R.color.categories_list_overlay_selected_state_color): context.getResources().getColor(R.color.categories_list_overlay_unselected_state_color));
				holder.sportName.setAlpha(bean.isSelected()? 1.0f:0.5f);
			}
			
			try{
				// The URL is the category's image base plus a density-specific name built as
				// "image.type", or an empty name when there is no Android image. On any exception
				// the error is printed and the row keeps its previous image.
				String url = bean.getCategoryImageBase() + ImageManager.Instance.getOlemissDensitySpecUrl(TextUtils.isEmpty(bean.getCategoryImageAndroid()) ? "":bean.getCategoryImageAndroid() +"."+bean.getContentImageType(), SportsSelectionActivity.this);
				ImageManager.Instance.setNetworkViewImage(TextUtils.isEmpty(url) ? "":url , holder.sportImage, R.drawable.fav_sport_default, R.drawable.fav_sport_default);	
			}catch (Exception e){
				e.printStackTrace();						
			}

			return view;
		}

		/**
		 * Cached child views of one row, stored in the row's tag.
		 */
		public class Holder {
			TextView			sportName;
			NetworkImageView	sportImage;
			ImageView			selectSportImage;
			ImageView overlay;
		}
	}
	
}
