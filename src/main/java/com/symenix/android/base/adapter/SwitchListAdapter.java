/*
 * Feeds a ListView with rows built from SwitchItem objects: type 1 items inflate a row with a text
 * and a compound button, and any other type inflates a plain group header. Each switch carries its
 * position and item as view tags, so the single listener passed to the constructor can work out
 * which row fired. Only one of a click listener or a checked-change listener is kept, and the
 * other stays null. Reporting an ignored view type keeps the list from handing recycled rows back
 * to getView.
 */
package com.symenix.android.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symenix.android.base.R;
import com.symenix.android.base.interfaces.SwitchItem;

import java.util.List;

/**
 * List adapter showing switch rows and group header rows.
 */
public class SwitchListAdapter extends BaseAdapter {

    // ========================================
    // constructors
    // ========================================

    /**
     * This calls uses onClickListener for all events
     */
    public SwitchListAdapter(Activity context, List<SwitchItem> list, View.OnClickListener clickListener) {
        // Click mode: checkedListener stays null, so setting it on a switch in getView just clears
        // any checked-change listener there.
        this.context = context;
        this.list = list;
        this.checkedListener = null;
        this.clickListener = clickListener;
    }

    /**
     * This calls uses onCheckedListener for checkbox listeners
     */
    public SwitchListAdapter(Activity context, List<SwitchItem> list, CompoundButton.OnCheckedChangeListener checkedListener) {
        // Checked mode: the click listener is left null, and switch events reach the caller only
        // through checkedListener.
        this.context = context;
        this.list = list;
        this.checkedListener = checkedListener;
        this.clickListener = null;
    }

    // ========================================
    // variables
    // ========================================

    private final Activity context;
    /**
     * Stored as the caller's reference; getView and getCount read it on each call, so the caller's
     * changes show once the list redraws.
     */
    private final List<SwitchItem> list;
    private final View.OnClickListener clickListener;
    private final CompoundButton.OnCheckedChangeListener checkedListener;

    // ========================================
    // private classes
    // ========================================

    /**
     * This is the ViewHolder. The switch stays null for header rows.
     */
    private class ViewHolder {

        protected TextView text = null;
        /**
         * Only looked up for type 1 rows, so the null check in getView is what tells a header from
         * a switch row.
         */
        protected CompoundButton sw = null;

    }

    // ========================================
    // overide methods
    // ========================================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ========================================
        // holder
        // ========================================

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // ========================================
        // gts value objects
        // ========================================

        SwitchItem s = list.get(position);

        // ========================================
        // gets the view
        // ========================================

        if (convertView == null) {

            LayoutInflater inflator = context.getLayoutInflater();
            // type 1 is a switch row, anything else a group header
            convertView = inflator.inflate(s.type==1 ? R.layout.switch_text_list_item : R.layout.group_header, null);

            viewHolder.text = (TextView) convertView.findViewById(R.id.txtTitle);

            if(s.type==1) {
                viewHolder.sw = (CompoundButton) convertView.findViewById(R.id.swSetting);
            }

            convertView.setTag(viewHolder);

        }

        // ========================================
        // populate contents
        // ========================================

        viewHolder.text.setText(s.text);

        if (viewHolder.sw!=null) {

            // this is a workaround solution for view recycling so it wont mess up on setting checked :)
            viewHolder.sw.setOnClickListener(null);
            // Both listeners are cleared first because setChecked fires OnCheckedChangeListener;
            // otherwise the call below would reach the listener as if the user had toggled it.
            viewHolder.sw.setOnCheckedChangeListener(null);
            // state 1 is checked, -1 is disabled
            viewHolder.sw.setChecked(s.state==1);
            // The listener reads these tags from the view it receives to find the row's position
            // and its SwitchItem.
            viewHolder.sw.setTag(R.id.SWITCH_ITEM_POS, position);
            viewHolder.sw.setTag(R.id.SWITCH_ITEM_DATA, s);
            // Example: state 1 gives checked and enabled, state 0 gives unchecked and enabled,
            // state -1 gives unchecked and disabled.
            viewHolder.sw.setEnabled(s.state==-1?false:true);
            viewHolder.sw.setOnClickListener(this.clickListener);
            viewHolder.sw.setOnCheckedChangeListener(this.checkedListener);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return this.list==null ? 0 : this.list.size();
    }

    /**
     * Returns no item; a row's SwitchItem is reachable through its switch's SWITCH_ITEM_DATA tag.
     */
    @Override
    public Object getItem(int position) {
        // Override method
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Override method
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals the adapter constant for an ignored view type, so the list does not pass these
        // rows back as convertView, and each call inflates a fresh row matching its item's type.
        return -1;
    }
}
