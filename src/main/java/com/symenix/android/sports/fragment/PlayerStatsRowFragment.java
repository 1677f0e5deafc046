/*
 * Builds a four-column list of one player's stat rows inside a RecyclerView. onActivityCreated
 * first picks the field shown in each column from the shared stats metadata, then parses the
 * PlayerStats JSON passed in the "data" argument and hands it to the inner adapter. The adapter
 * and its view holders read the fragment's column field names and the adapter's fonts. Each row
 * maps the chosen field names onto a StatEntry's desc, val, val2 or val3 values and hides any
 * column whose name matches none of them.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.google.gson.Gson;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.MetaEntry;
import com.melvoto.android.core.sal.stats.PlayerStats;
import com.melvoto.android.core.sal.stats.StatEntry;
import com.melvoto.android.core.sal.stats.StatsMetaData;

import java.util.ArrayList;
import java.util.List;

public class PlayerStatsRowFragment extends BaseFragment
{
	private RecyclerView mListView;
	private PlayerStatsAdapter mAdapter;
	private PlayerStats playerStats;
	/**
	 * Field names for the four row columns, filled by setupColumnNames; a name other than desc,
	 * val, val2 or val3 (any case), or null, hides that column.
	 */
	private String mCol1FieldName;
	private String mCol2FieldName;
	private String mCol3FieldName;
	private String mCol4FieldName;

	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with no parent and not attached; the fragment framework adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_player_stats_row, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{	
		super.onActivityCreated(savedInstanceState);

		// Must run before the adapter is created, because binding reads the mCol*FieldName fields
		// this fills in.
		setupColumnNames();
		
		mListView = (RecyclerView) getView().findViewById(R.id.playerStats);
		
		//create gson parser
		Gson gson = new Gson();
		//parse the data for the player stat row
		String s = getArguments().getString("data");
		// The "data" argument holds a PlayerStats as JSON; each StatEntry in its stats list
		// becomes one row.
		playerStats = gson.fromJson(s, PlayerStats.class);
		mAdapter = new PlayerStatsAdapter(getActivity(), playerStats);

		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListView.setAdapter(mAdapter);
	}

    /**
     * Inner (non-static) adapter, so holders and binding can use the fragment's resources and
     * column names; each row is one StatEntry from datalist.stats.
     */
    private class PlayerStatsAdapter extends RecyclerView.Adapter<PlayerStatsAdapter.ViewHolder>
    {
    	private PlayerStats datalist;
    	private Context ctx;
    	private Typeface statColumn1Font;
    	private Typeface statColumn2Font;
    	private Typeface statColumn3Font;
    	private Typeface statColumn4Font;
    	
	    class ViewHolder extends RecyclerView.ViewHolder
	    {
	    	TextView statColumn1;
	    	TextView statColumn2;
	    	TextView statColumn3;
	    	TextView statColumn4;
	    	
	    	int index;
	    	View parentLayout;
	    	
	        public ViewHolder(View v)
	        {
	            super(v);
	            parentLayout = v.findViewById(R.id.parentLayout);
	            statColumn1 = (TextView)v.findViewById(R.id.tvColumn1Val);
	            statColumn2 = (TextView)v.findViewById(R.id.tvColumn2Val);
	            statColumn3 = (TextView)v.findViewById(R.id.tvColumn3Val);
	            statColumn4 = (TextView)v.findViewById(R.id.tvColumn4Val);

		    	// Fonts are read from the adapter when the holder is built; a font left null by a
		    	// failed load keeps the layout's default typeface.
		    	if (statColumn1Font != null)
		    		statColumn1.setTypeface(statColumn1Font);
		    	if (statColumn2Font != null)
		    		statColumn2.setTypeface(statColumn2Font);
		    	if (statColumn3Font != null)
		    		statColumn3.setTypeface(statColumn3Font);
		    	if (statColumn4Font != null)
		    		statColumn4.setTypeface(statColumn4Font);
	        }
	    }  
	    
	    public PlayerStatsAdapter(Context context, PlayerStats data)
	    {
	    	datalist = data;		    	
	    	ctx = context;
	    	// The four loads run in order, and createFromAsset throws when an asset is missing, so
	    	// fonts loaded before a failure are kept and the later ones stay null.
	    	try
	    	{
	    	    statColumn1Font = Typeface.createFromAsset(context.getAssets(), "fonts/" + getResources().getString(R.string.player_stats_list_item_column1_font));
	    	    statColumn2Font = Typeface.createFromAsset(context.getAssets(), "fonts/" + getResources().getString(R.string.player_stats_list_item_column2_font));
	    	    statColumn3Font = Typeface.createFromAsset(context.getAssets(), "fonts/" + getResources().getString(R.string.player_stats_list_item_column3_font));
	    	    statColumn4Font = Typeface.createFromAsset(context.getAssets(), "fonts/" + getResources().getString(R.string.player_stats_list_item_column4_font));
	    	} 
	    	catch(Exception e)
	    	{
	    		Logger.e("Typeface missing for player detail stats screen");
	    	}
	    }

	    //required to refresh the list with new data
	    public void dataChanged(PlayerStats data)
	    {
	    	// Swaps in the new stats and asks for a full rebind of every row.
	    	datalist = data;
	    	notifyDataSetChanged();
	    }
    	
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_player_stats, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder vh, int position)
		{
			StatEntry entry = datalist.stats.get(position);
			vh.index = position;
			
			//the bg color will alternate
			int col = position % 2 == 1 ? R.color.colorWhite : R.color.colorDivider;
			// Even positions get colorDivider and odd ones colorWhite, e.g. rows 0, 1, 2 are
			// divider, white, divider.
			vh.parentLayout.setBackgroundColor(getResources().getColor(col));
			
			setStatFieldVal(vh.statColumn1, entry, mCol1FieldName);
			setStatFieldVal(vh.statColumn2, entry, mCol2FieldName);
			setStatFieldVal(vh.statColumn3, entry, mCol3FieldName);
			setStatFieldVal(vh.statColumn4, entry, mCol4FieldName);
		}
		
		@Override
		public int getItemCount()
		{
			// With no PlayerStats the list shows no rows.
			return datalist != null ? datalist.stats.size() : 0;
		}
		
		/**
		 * Matches fieldName case-insensitively against the four StatEntry fields, e.g. "VAL2"
		 * shows stat.val2; a null stat, a null name or an unknown name hides the TextView instead.
		 */
		private void setStatFieldVal(TextView tv, StatEntry stat, String fieldName)
		{
			boolean bHide = false;
			
			if(stat == null || fieldName == null)
				bHide = true;
			else if("desc".compareToIgnoreCase(fieldName) == 0)
				WidgetHelper.setSafeText(tv, stat.desc);
			else if("val".compareToIgnoreCase(fieldName) == 0)
				WidgetHelper.setSafeText(tv, stat.val);
			else if("val2".compareToIgnoreCase(fieldName) == 0)
				WidgetHelper.setSafeText(tv, stat.val2);
			else if("val3".compareToIgnoreCase(fieldName) == 0)
				WidgetHelper.setSafeText(tv, stat.val3);
			else
				bHide = true;
			
			// Visibility is set in both directions because holders are recycled, and a view hidden
			// for an earlier row must be shown again.
			if(tv != null)
				tv.setVisibility(bHide ? View.GONE : View.VISIBLE);
		}
    }
    
    /**
     * Assigns metadata columns from both ends of a copy of playerstatscolumns: first entry to
     * column 1, last to column 4, then second-to-last to column 3 and third-to-last to column 2.
     * For entries [A, B, C, D, E] that gives 1=A, 2=C, 3=D, 4=E, and B is not shown; with [A, B]
     * only columns 1 and 4 are set.
     */
    void setupColumnNames()
    {
		String name1 = null;
    	String name4 = null;

    	//copy the list so we can manipulate it
		StatsMetaData m = StatsManager.Instance.GetStatMetaData();

    	if(m != null && m.playerstatscolumns != null && !m.playerstatscolumns.isEmpty())
    	{
    		List<MetaEntry> list = new ArrayList<>();
    		// Removing entries from the copy leaves the metadata list held by StatsManager
    		// unchanged.
    		list.addAll(m.playerstatscolumns);
    		
			MetaEntry stat = list.remove(0); // TOP
			if(stat != null)
			{
				mCol1FieldName = stat.fld;
				name1 = stat.name;
			}
			
			if(!list.isEmpty())
			{
				stat = list.remove(list.size()-1);  // the last column is SEASON, unless its called something else.  Try to remove from end first.
				if(stat != null)
				{
					mCol4FieldName = stat.fld;
					name4 = stat.name;
				}
			}

			if(!list.isEmpty())
			{
				stat = list.remove(list.size()-1);
				if(stat != null)
				{
					mCol3FieldName = stat.fld;
					String name3 = stat.name;
				}
			}

			if(!list.isEmpty())  
			{
				stat = list.remove(list.size()-1);
				if(stat != null)
				{
					mCol2FieldName = stat.fld;
					String name2 = stat.name;
				}
			}
    	}

		if(TextUtils.isEmpty(name1))
			name1 = getString(R.string.STATS);

    	if(TextUtils.isEmpty(name4))
    		name4 = getString(R.string.SEASON);

    	// Without metadata, column 1 falls back to desc and column 4 to val, while columns 2 and 3
    	// stay null and are hidden.
    	if(TextUtils.isEmpty(mCol1FieldName))
    		mCol1FieldName = "desc";

    	if(TextUtils.isEmpty(mCol4FieldName))
    		mCol4FieldName = "val";
    }
}
