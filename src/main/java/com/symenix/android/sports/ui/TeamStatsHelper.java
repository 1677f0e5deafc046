/*
 * Fills a four-column team statistics table from a TeamInfo. The caller constructs it with a
 * StatsBaseFragment, then calls create to build the adapter, then bindView to find the header
 * views and attach the adapter, then updateUI for each new TeamInfo. create must come before
 * bindView, otherwise the list is given a null adapter. updateUI sets the heading and image, maps
 * the stats metadata to column labels and field names, and passes the rows to the nested adapter.
 * The adapter reads the column field names when drawing each row.
 */
package com.symenix.android.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.MetaEntry;
import com.melvoto.android.core.sal.stats.StatEntry;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamStatsHelper {
	Context mContext = null;
	
	private TextView mHeading;
	private TextView mColumnHeader1;
	private TextView mColumnHeader2;
	private TextView mColumnHeader3;
	private TextView mColumnHeader4;
	
	private String mCol1FieldName;
	private String mCol2FieldName;
	private String mCol3FieldName;
	private String mCol4FieldName;
	
	private ListView mListView;
	private StatsAdapter mAdapter;
	
	/**
	 * Marker key for the synthetic group header rows. Any entry whose key matches it, ignoring
	 * case, is drawn as a header.
	 */
	final private String GROUP_HEADER = "KEY_GROUP_HEADER";
	private NetworkImageView mTeamImage;
	private StatsBaseFragment mStatsBaseFragment = null;
	public TeamStatsHelper(StatsBaseFragment fragment){
		mStatsBaseFragment = fragment;
	}

	public void create(Context context, Bundle savedInstanceState) {
		mContext = context;
		
		mAdapter = new StatsAdapter(context, null);
	
	}
	
	public void bindView(View view) {
		mHeading = (TextView)view.findViewById(R.id.tvTitle);
		mColumnHeader1 = (TextView)view.findViewById(R.id.tvColumnHeader1);
		mColumnHeader2 = (TextView)view.findViewById(R.id.tvColumnHeader2);
		mColumnHeader3 = (TextView)view.findViewById(R.id.tvColumnHeader3);
		mColumnHeader4 = (TextView)view.findViewById(R.id.tvColumnHeader4);
		
		mListView = (ListView)view.findViewById(R.id.lvStats);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * A null TeamInfo only clears the list; the heading and column headers keep their previous
	 * text.
	 */
	public void updateUI(TeamInfo ti){
		
		if (ti == null)
			mAdapter.dataChanged(null);
		else {
			if (mHeading != null){
        		//check seasonId is not null. if it is then leave text field blank. rather than displaying 'null' text
	        	if(!TextUtils.isEmpty(ti.seasonId)){
	                mHeading.setText(String.format("%s %s", ti.seasonId, mContext.getString(R.string.SEASON_STATS)));
	        	}
        	}
        	
        	if(mTeamImage != null && !TextUtils.isEmpty(ti.teamImage)) {
        		ImageManager.Instance.setNetworkViewImage(ti.teamImage, mTeamImage);
        	}
        	
        	setupColumnNames();
        	mAdapter.dataChanged(ti.teamStats);
		}
	}

	/**
	 * Labels come from the metadata, and field names are kept in the fields for the adapter to use
	 * on every row. The field-name fields are not cleared first, so a name set by an earlier call
	 * stays when newer metadata has fewer columns.
	 */
	private void setupColumnNames() {
		String  col1 = null,
				col2 = null,
				col3 = null,
				col4 = null;

		StatsMetaData meta = StatsManager.Instance.GetStatMetaData();
		
		if(meta != null && meta.teamstatscolumns != null && !meta.teamstatscolumns.isEmpty()) {

			List<MetaEntry> metaList = new ArrayList<MetaEntry>();
			metaList.addAll(meta.teamstatscolumns);

            // The first metadata entry always goes to column 1, and the rest are taken from the
            // end: last to column 4, then column 3, then column 2. With [A,B,C,D,E], column 1 is
            // A, column 2 is C, column 3 is D and column 4 is E, so B is unused. With [A,B], only
            // columns 1 and 4 get entries.
            MetaEntry statCol = metaList.remove(0);
            if (statCol != null) {
                mCol1FieldName = statCol.fld;
                col1 = statCol.name;
            }

			if(!metaList.isEmpty()) {
                statCol = metaList.remove(metaList.size() - 1);
                if (statCol != null) {
                    mCol4FieldName = statCol.fld;
                    col4 = statCol.name;
                }
            }

			if(!metaList.isEmpty()) {
				statCol = metaList.remove(metaList.size() - 1);
				if (statCol != null) {
					mCol3FieldName = statCol.fld;
					col3 = statCol.name;
				}
			}

			if(!metaList.isEmpty()) {
				statCol = metaList.remove(metaList.size() - 1);
				if (statCol != null) {
					mCol2FieldName = statCol.fld;
					col2 = statCol.name;
				}
			}
		}

		// Baseball clears the outer labels so those headers are hidden below. Other apps fall back
		// to the STATS and SEASON strings when the metadata gives no label.
		if(mStatsBaseFragment.isBaseballApp()){
			col1 = null;
			col4 = null;
		}else {
			if (TextUtils.isEmpty(col1))
				col1 = mContext.getString(R.string.STATS);

			if (TextUtils.isEmpty(col4))
				col4 = mContext.getString(R.string.SEASON);
		}

		// if no col field names were provided then use defaults
		if(TextUtils.isEmpty(mCol1FieldName))
			mCol1FieldName = "desc";
		
		if(TextUtils.isEmpty(mCol4FieldName))
			mCol4FieldName = "val";
		
		// An empty or null label hides its header instead of showing a blank cell.
		if (mColumnHeader1 != null){
			WidgetHelper.setSafeText(mColumnHeader1, col1);
			mColumnHeader1.setVisibility(TextUtils.isEmpty(col1)?View.GONE:View.VISIBLE);
		}

		if (mColumnHeader2 != null){
			WidgetHelper.setSafeText(mColumnHeader2, col2);
			mColumnHeader2.setVisibility(TextUtils.isEmpty(col2)?View.GONE:View.VISIBLE);
		}

		if (mColumnHeader3 != null){
			WidgetHelper.setSafeText(mColumnHeader3, col3);
			mColumnHeader3.setVisibility(TextUtils.isEmpty(col3)?View.GONE:View.VISIBLE);
		}

		if (mColumnHeader4 != null){
            WidgetHelper.setSafeText(mColumnHeader4, col4);
            mColumnHeader4.setVisibility(TextUtils.isEmpty(col4)?View.GONE:View.VISIBLE);
        }
	}
	private class ViewHolder {
		TextView tvColumn1;
		TextView tvColumn2;
		TextView tvColumn3;
		TextView tvColumn4;
	}

	public class StatsAdapter extends BaseAdapter {
		private List<StatEntry> datalist;

		private Context ctx;

		public StatsAdapter(Context context, List<StatEntry> data) {
			datalist = data;
			ctx = context;
		}
		
		/**
		 * For baseball, the list is rebuilt with header rows before display; otherwise the given
		 * list is shown as is.
		 */
		public void dataChanged(List<StatEntry> data) {
			if(TeamStatsHelper.this.mStatsBaseFragment.isBaseballApp()){
				datalist = includeGroupHeaders(data);
			}else {
				datalist = data;
			}
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return datalist != null ? datalist.size() : 0;
		}

		public Object getItem(int position) {
			if(datalist != null && position >= 0 && position < datalist.size()) {
				return datalist.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			if(datalist != null && position >= 0 && position < datalist.size()) {
				return (long)position;
			}
			return 0;
		}

		@Override
	    public int getViewTypeCount() {
	        return 2;
	    }
		
		@Override
		public int getItemViewType(int position) {
	        if(datalist != null && !GROUP_HEADER.equalsIgnoreCase(datalist.get(position).key)){
	            return 1;
	        }
	        return 0;
	    }
		
		/**
		 * The layout is chosen by row kind only when inflating. The holder's views are looked up
		 * again on every call, so a reused holder always points at this view's children.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			StatEntry stat = datalist.get(position);
			boolean groupHeader = GROUP_HEADER.equalsIgnoreCase(stat.key);
			
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(groupHeader?R.layout.row_standings_title:R.layout.row_team_stats, null);
			}
	
			if (stat != null) {
	
				ViewHolder vh = (ViewHolder)v.getTag();
				if (vh == null)
					vh = new ViewHolder();
				
				if (groupHeader) {
					vh.tvColumn1 = (TextView)v.findViewById(R.id.divisionName);
				} else {
					vh.tvColumn1 = (TextView)v.findViewById(R.id.colum1Val);
					vh.tvColumn2 = (TextView)v.findViewById(R.id.column2Val);
					vh.tvColumn3 = (TextView)v.findViewById(R.id.column3Val);
					vh.tvColumn4 = (TextView)v.findViewById(R.id.column4Val);
				}
		
				if (groupHeader) {
					WidgetHelper.setSafeText(vh.tvColumn1, stat.grpName);
				} else {
					setStatFieldVal(vh.tvColumn1, stat, mCol1FieldName);
					setStatFieldVal(vh.tvColumn2, stat, mCol2FieldName);
					setStatFieldVal(vh.tvColumn3, stat, mCol3FieldName);
					setStatFieldVal(vh.tvColumn4, stat, mCol4FieldName);
				}
		
				v.setTag(vh);
			}
			return v;
		}

		/**
		 * Matches the field name, ignoring case, against the four StatEntry fields. A null or
		 * unknown name hides the view; for example, column 2 stays hidden when the metadata had
		 * fewer than four entries.
		 */
		private void setStatFieldVal(TextView tv, StatEntry stat, String fieldName) {
			boolean hide = false;
			if (stat == null || fieldName == null)
				hide = true;
			else {
				if (fieldName.compareToIgnoreCase("desc") == 0)
					WidgetHelper.setSafeText(tv, stat.desc);
				else if (fieldName.compareToIgnoreCase("val") == 0)
					WidgetHelper.setSafeText(tv, stat.val);
				else if (fieldName.compareToIgnoreCase("val2") == 0)
					WidgetHelper.setSafeText(tv, stat.val2);
				else if (fieldName.compareToIgnoreCase("val3") == 0)
					WidgetHelper.setSafeText(tv, stat.val3);
				else
					hide = true;
			}
			
			if (tv != null) tv.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
		
		/**
		 * Inserts a header before each entry whose group name differs from the last named group.
		 * Groups [Hitting, Hitting, Pitching] become [Hitting header, e1, e2, Pitching header,
		 * e3]. Entries with an empty group name get no header and don't reset the last group, so
		 * [A, blank, A] yields only one header. A null or empty list is returned as it is.
		 */
		private List<StatEntry> includeGroupHeaders(List<StatEntry> data){
			if(data == null || data.size() == 0){
				return data; 
			}
			
			List<StatEntry> newData = new ArrayList<>();
			String lastGroup = "";			
			for(StatEntry entry : data){
				if(entry != null && !TextUtils.isEmpty(entry.grpName) && !entry.grpName.equalsIgnoreCase(lastGroup)){
					lastGroup = entry.grpName;
					StatEntry headerEntry = new StatEntry();
					headerEntry.key = GROUP_HEADER;
					headerEntry.grpName = entry.grpName;
					newData.add(headerEntry);
				}
				newData.add(entry);
			}
			
			return newData;
		}
	}
}
