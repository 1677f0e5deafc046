/*
 * Shows the user's favorite talent entries grouped under category headers, optionally limited to
 * the category ids passed in the arguments. Each resume starts a background thread that filters
 * and groups the favorites. It orders the groups by the sport-selection category list and sorts
 * each group by name. It then hands a flat list of header strings and TalentPojo rows to the UI
 * thread, where a two-view-type adapter renders it. Removing a row goes through a confirmation
 * dialog that edits that same list in place, and each pause starts a separate thread that syncs
 * favorites to the server.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.olemiss.Categories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoritesListFragment extends Fragment
{
    private static final String TAG = FavoritesListFragment.class.getName();

	/**
	 * Argument key whose value is either a single category id or a comma-separated list of ids,
	 * such as "3,7".
	 */
	public static final String INTENT_CATEGORIES = "intent_categories";

	private ListView mListView;
	private MyFavoritesAdapter mAdapter;
	/**
	 * Null means no category filter: no argument was given, or the single id resolves to
	 * ALL_SPORTS.
	 */
	private String categoryId = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		try
		{
			if (getArguments() != null && getArguments().containsKey(INTENT_CATEGORIES))
				categoryId = getArguments().getString(INTENT_CATEGORIES);
			// The inner catch also absorbs a null categoryId or an id that does not parse, and
			// only prints the trace, so categoryId keeps whatever value was read.
			try
			{
                // A lone id such as "5" is cleared to null when its string id is ALL_SPORTS, so
                // every favorite is shown. A list like "3,7" skips this check because it contains
                // a comma.
                if(!categoryId.contains(",") && SportSelectionManager.Instance.getStringIdFromCategoryId(Integer.parseInt(categoryId)).equalsIgnoreCase("ALL_SPORTS"))
                    categoryId = null;
			}
			catch ( Exception e )
			{
                e.printStackTrace();
			}
		}
		catch (Exception e)
		{}
		// The favorites app-view analytics event is sent only when config flag 1010 is on.
		if (Config.Instance.getConfigBoolVal(1010))
		{
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_FAVORITES.toString());
			AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mListView = (ListView) getView().findViewById(R.id.listView);
		// Pull-to-refresh is turned off for this list, which is rebuilt on every resume instead.
		getView().findViewById(R.id.swiperefresh).setEnabled(false);
	}


    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilding on each resume picks up favorites that were added or removed while the
        // fragment was hidden.
        setFavoriteData();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pushes the current favorites to the server on every pause, after any removals made in
        // the dialog.
        syncFavorites();
    }

    /**
     * Fire-and-forget: the response is only logged, exceptions are printed, and nothing is
     * reported back to the UI.
     */
    private static void syncFavorites()
    {
        Thread th = new Thread("SyncFavorites")
        {
            @Override
            public void run()
            {
                try
                {
                    ServiceResponse serviceResponse = FavoriteManager.Instance.syncFavouritesToServer();

                    Log.d(TAG, "run(): response = "+ serviceResponse);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        th.start();
    }

	/**
	 * Builds the display list off the main thread and then installs a new adapter on the UI
	 * thread. The order of steps is filter by categoryId, group by category id, order the groups
	 * by the sport-selection categories, sort each group by name, and flatten into
	 * header-then-rows order.
	 */
	private void setFavoriteData()
	{
		 Thread thread = new Thread()
		  {
		    @Override
		    public void run() {
		      // LinkedHashMap keeps the groups in the order their first favorite was seen, keyed
		      // by category id.
		      Map<Integer, ArrayList<TalentPojo>> listData = new LinkedHashMap<Integer, ArrayList<TalentPojo>>();
		      // Holds String headers mixed with TalentPojo rows. It is final so the UI runnable
		      // can capture it, and it becomes the adapter's list.
		      final ArrayList<Object> playerData = new ArrayList<Object>();
		      // When this returns null, playerData stays empty and the empty view is shown.
		      ArrayList<TalentPojo> rebelSpiritList = FavoriteManager.Instance.getFavoriteData();
				if(rebelSpiritList != null)
				{
					ArrayList<Integer> idsList = null;
					if(categoryId != null)
					{
						// Each comma-separated piece must parse as an integer, for example "3,7"
						// gives [3, 7].
						String[] csv = categoryId.split(",");
						idsList = new ArrayList<Integer>();;
						for(int i = 0; i < csv.length; i++)
						{
							idsList.add(Integer.parseInt(csv[i]));
						}
					}
                    // An explicit iterator is used so entries can be removed while walking the
                    // list without a ConcurrentModificationException.
                    Iterator<TalentPojo> iterator = rebelSpiritList.iterator();
                    while (iterator.hasNext()){
                        TalentPojo value = iterator.next();
                        // When idsList is null (no filter), nothing is removed.
                        if((idsList != null) && !idsList.contains(value.getCategoryId()))
                        {
                            iterator.remove();
                        }
                    }
					for(TalentPojo talent : rebelSpiritList)
					{
						ArrayList<TalentPojo> data = null;
						// Favorites with category id 0 get an empty sport value.
						if(talent.getCategoryId() == 0)
						{
							talent.setSport("");
						}
						if(listData.containsKey(talent.getCategoryId()))
						{
							data = listData.get(talent.getCategoryId());
						}
						else
						{
							data = new ArrayList<>();
							listData.put(talent.getCategoryId(), data);
						}
						data.add(talent);
					}


					// The order of this list fixes the order of the sections. Only categories that
					// have at least one favorite get a header, titled with the category's display
					// title. When the list is null, nothing is added and the empty view appears.
					ArrayList<Categories> sortedCategories = SportSelectionManager.Instance.getSportsWithCategories();
					if (sortedCategories != null) {
						HashMap<Integer, String> idTitleMap = new HashMap<Integer, String>();
						Map<Integer, ArrayList<TalentPojo>> finalAtheleteList = new LinkedHashMap<Integer, ArrayList<TalentPojo>>();
						for (int i = 0; i < sortedCategories.size(); i++)
						{
							if (listData.containsKey(sortedCategories.get(i).getCategoryId()))
							{
								idTitleMap.put(sortedCategories.get(i).getCategoryId(), sortedCategories.get(i).getDisplayTitle());
								finalAtheleteList.put(sortedCategories.get(i).getCategoryId(), listData.get(sortedCategories.get(i).getCategoryId()));
							}

						}
						// In the unfiltered view, favorites whose category is not in the sorted
						// list are still shown, under blank headers placed after the known
						// sections.
						if(categoryId == null)
						{
							// Add favorites whose categories are not in the sorted list, under untitled headers
							for (int i = 0; i < sortedCategories.size(); i++)
							{
								// After this loop, listData holds only the groups that no known
								// category claimed. finalAtheleteList still references the lists
								// that were already placed.
								listData.remove(sortedCategories.get(i).getCategoryId());
							}

							if(listData.size() > 0)
							{
								// Each leftover group gets a synthetic key of i - 4, with i
								// counting down from -4. Two leftover groups, for example, get
								// keys -8 and -9, each with an empty title.
								int i = -4;
								for (Integer key : listData.keySet()) {
									idTitleMap.put(i - 4, "");
									finalAtheleteList.put(i - 4, listData.get(key));
									i--;
								}
							}
						}
						// Flattens the sections into header, then rows. For example, section A
						// with two favorites and section B with one give [titleA, a1, a2, titleB,
						// b1].
						for (Integer key : finalAtheleteList.keySet()) {
							playerData.add(idTitleMap.get(key));
							ArrayList<TalentPojo> athelets = finalAtheleteList.get(key);
							if (athelets != null)
							{
								// Orders rows by "Title1 Title2" using String.compareTo, which is
								// case-sensitive, so "adam" sorts after "Zed".
								Collections.sort(athelets, new Comparator<TalentPojo>()
								{
								@Override
								public int compare(TalentPojo o1,TalentPojo o2)
								{
									String playerNameStr1 = "";
									String playerNameStr2 = "";
									if (!TextUtils.isEmpty(o1.getTitle1()))
									{
										playerNameStr1 += o1.getTitle1();
									}
									if (!TextUtils.isEmpty(o1.getTitle2()))
									{
										playerNameStr1 += " " + o1.getTitle2();
									}
									if (!TextUtils.isEmpty(o2.getTitle1()))
									{
										playerNameStr2 += o2.getTitle1();
									}
									if (!TextUtils.isEmpty(o2.getTitle2()))
									{
										playerNameStr2 += " " + o2.getTitle2();
									}

									return playerNameStr1.compareTo(playerNameStr2);

								}
								});
							}
							for(int i = 0; i < athelets.size(); i++)
							{
								playerData.add(athelets.get(i));
							}
						}

					}

				}

			    // If the fragment has been detached, the result is dropped.
			    if(getActivity() == null)
				    return;

		      getActivity().runOnUiThread(new Runnable() {

		        @Override
		        public void run()
		        {
		          // Checked again because the fragment can detach between posting this runnable
		          // and running it.
		          if (getActivity() != null)
		          {
		            // A fresh adapter is created on each load. The mAdapter field is what the
		            // removal dialog notifies.
		            mAdapter = new MyFavoritesAdapter(getActivity(),
		                playerData);
		            mListView.setAdapter(mAdapter);
		            if(playerData == null || playerData.size() == 0)
		            {
		            	mListView.setEmptyView(getView().findViewById(R.id.tvError));
		            }
		          }

		        }

		      });

		    }

		  };
		  thread.start();

	}

	/**
	 * personArray is the adapter's own list and position is the tapped row's index in it. On a
	 * positive answer, and only if removeFromFavorite succeeds, the row is removed. If that leaves
	 * no other row of the same category, the category's header is removed too.
	 */
	private void dialogFavoriteRemove(final ArrayList<Object> personArray, final TalentPojo playerData, final int position)
	{
		ErrorDialog.ErrorDialogListener erListener = new ErrorDialog.ErrorDialogListener()
		{
			@Override
			public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked)
			{
				if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive)
				{
					if (personArray != null && playerData != null && FavoriteManager.Instance.removeFromFavorite(playerData.getId()))
					{
						personArray.remove(position);
						// Because of the break, count is only ever 0 or 1, which answers whether
						// any row of that category remains.
						int count = 0;
						for(int i = 0; i < personArray.size(); i++)
						{
							if(personArray.get(i) instanceof TalentPojo)
							{
								TalentPojo talent = (TalentPojo)personArray.get(i);
								if(talent.getCategoryId() == playerData.getCategoryId())
								{
									count++;
									break;
								}
							}
						}
						if(count == 0)
						{
							// Because the argument is a String, this calls remove(Object), which
							// drops the first element equal to the display title. If no element
							// matches, the list is left unchanged.
							personArray.remove(SportSelectionManager.Instance.getDisplayTitleFromCategoryId(playerData.getCategoryId()));
						}

						if (mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
						if(personArray != null && personArray.size() == 0)
						{
							// Once the last row and header are gone, the list falls back to the
							// error text view.
							mListView.setEmptyView(getView().findViewById(R.id.tvError));
						}
					}
				}
			}
		};

		ErrorDialog errorDlg = new ErrorDialog(getActivity(), erListener);
		errorDlg.setValues(null, getString(R.string.remove_from_favirout_description_text), getString(R.string.remove_from_favirout_ok), getString(R.string.remove_from_favirout_cancel));
		errorDlg.show();
	}

	/**
	 * Adapts the mixed list: TalentPojo elements become favorite rows, and every other element
	 * becomes a section header.
	 */
	public class MyFavoritesAdapter extends BaseAdapter {

		private static final int TYPE_ITEM = 0;
		/**
		 * Two view types let ListView recycle row views and header views separately, so a
		 * convertView always matches its position's type.
		 */
		private static final int TYPE_DIVIDER = 1;
		private Context context;
		private ArrayList<Object> personArray;
		private LayoutInflater inflater;

		public MyFavoritesAdapter(Context context, ArrayList<Object> personArray) {
			this.personArray = personArray;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return personArray.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// A null element is reported as "", so it renders as an empty header.
			return ((personArray != null) && (personArray.get(position) != null)) ? personArray.get(position) : "";
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof TalentPojo ? TYPE_ITEM : TYPE_DIVIDER;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be clicked or selected.
			return getItemViewType(position) == TYPE_ITEM;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			int type = getItemViewType(position);
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();
				switch (type) {
					case TYPE_ITEM:
						convertView = inflater.inflate(R.layout.feed_swipable_block, parent, false);
					break;
					case TYPE_DIVIDER:
						convertView = inflater.inflate(R.layout.row_swipeable_header, parent, false);
					break;
				}
				// The holder is attached once per inflated view, but its fields are looked up
				// again on every bind.
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type)
			{
				case TYPE_ITEM:
				{
					final TalentPojo playerData = (TalentPojo) getItem(position);
					holder.playerThumb = (NetworkImageView) convertView.findViewById(R.id.mainCircularImage);
					holder.favoriteImage = (ImageView) convertView.findViewById(R.id.icon);

					holder.playerName = (TextView) convertView.findViewById(R.id.title1);
					holder.description = (TextView) convertView.findViewById(R.id.title2);

					// The name is built as "Title1 Title2", skipping empty parts, which is the
					// same string the sort comparator uses.
					String playerNameStr = "";
					if(! TextUtils.isEmpty(playerData.getTitle1()))
					{
						playerNameStr += playerData.getTitle1();
					}
					if(! TextUtils.isEmpty(playerData.getTitle2()))
					{
						playerNameStr += " " +playerData.getTitle2();
					}


					holder.playerName.setText(playerNameStr);


					// Builds a line such as "#23 QB | Football". Jersey number and position are
					// added only when the row has a description view, and " | " is inserted only
					// when something comes before the category.
					String playerDescriptionStr = "";
					if (holder.description != null && !TextUtils.isEmpty(playerData.getJerseyNumber()))
					{
						playerDescriptionStr += "#" + playerData.getJerseyNumber();
					}

					if (holder.description != null && !TextUtils.isEmpty(playerData.getPosition()))
					{
						playerDescriptionStr += " " + playerData.getPosition();
					}

					if (!TextUtils.isEmpty(playerData.getCategory()))
					{
						if (!TextUtils.isEmpty(playerDescriptionStr)) {
							playerDescriptionStr += " | ";
						}
						playerDescriptionStr += playerData.getCategory();
					}



					// The description view is collapsed when there is nothing to show.
					if (TextUtils.isEmpty(playerDescriptionStr)) {
						holder.description.setVisibility(View.GONE);
					} else {
						holder.description.setVisibility(View.VISIBLE);
					}

					holder.description.setText(playerDescriptionStr);


					if (holder.playerThumb != null)
					{
						try
						{
							holder.playerThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
							// The image URL comes from the display image path adjusted for screen
							// density, or null when there is no display image.
							// profile_default_thumb is passed for both drawable arguments. Any
							// exception is printed and the row is still shown.
							ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecUrl(playerData.getDisplayImage() == null ? null :playerData.getDisplayImage().getPath()), holder.playerThumb, R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}

					// The favorite icon opens the removal dialog for this row's position in the
					// shared list.
					holder.favoriteImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogFavoriteRemove(personArray, playerData, position);
						}
					});

					// Tapping a row serializes the talent to JSON with Gson and opens its profile
					// with that string.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Gson gson = new Gson();
							String data = gson.toJson(getItem(position));
							if(data != null)
							{
								TeamInfoRosterFragment.startProfileDetailActivity(data, context);
							}
						}
					});

					break;
				}
				case TYPE_DIVIDER:
				{
					// Header rows have no click handler.
					convertView.setOnClickListener(null);
					holder.headerTitle = (TextView) convertView.findViewById(R.id.tvTopRow);
					// The header's text is its String title, which is blank for the synthetic
					// untitled groups.
					holder.headerTitle.setText(getItem(position).toString());
				}
			}
			return convertView;
		}
	}


	/**
	 * Caches the views of a recycled row. Header rows use only headerTitle, and talent rows use
	 * the other four fields.
	 */
	public static class ViewHolder {
		public TextView headerTitle;
		public NetworkImageView playerThumb;
		public TextView playerName;
		public TextView description;
		public ImageView favoriteImage;
	}

}
