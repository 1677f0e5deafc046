/*
 * Keeps a list of SwitchItem objects that SwitchListAdapter draws as switch rows, and acts as the
 * checked-change listener for each switch. The items come from the "data" argument in onCreate or
 * from setItems. On a toggle it reads the item and its position from the switch's tags and writes
 * the new state into the item. It then asks the registered listener and puts the state back if the
 * listener refuses.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.symenix.android.base.adapter.SwitchListAdapter;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.SwitchItem;
import com.melvoto.android.core.R;

import java.util.ArrayList;

/**
 * List of on/off switches (with group header rows) whose toggles go to the listener. The items
 * come from setItems or from the "data" argument, a list of SwitchItem.
 */
public class GenericSwitchListFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Gets each toggle, the item already holding its new state; returning false puts the switch
     * back.
     */
    public interface GenericSwitchListListener {
        /**
         * positionInGroup is the value the switch carries under the tag id R.id.SWITCH_ITEM_POS.
         */
        boolean onSwitchItemClicked(SwitchItem item, int positionInGroup);
    }

    /**
     * Final and handed to the adapter, so setItems and refreshItem change this same list in place
     * instead of replacing it.
     */
    private final ArrayList<SwitchItem> mItems = new ArrayList<SwitchItem>();
    private SwitchListAdapter mAdapter;
    /**
     * Optional; with no listener every toggle is accepted.
     */
    private GenericSwitchListListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The "data" argument must be a parcelable list of SwitchItem; a missing list leaves
            // the fragment empty until setItems is called.
            ArrayList<SwitchItem> items = getArguments().getParcelableArrayList("data");
            if (items != null)
                mItems.addAll(items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generic_switch_list, container, false);
        // Passing this makes onCheckedChanged receive every switch toggle in the list.
        mAdapter = new SwitchListAdapter(getActivity(), mItems, this);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(mAdapter);
        return view;
    }

    public void setListener(GenericSwitchListListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list; null empties it.
     */
    public void setItems(ArrayList<SwitchItem> items) {
        mItems.clear();
        if (items != null)
            mItems.addAll(items);
        // Before onCreateView there is no adapter yet; the items are only stored and appear once
        // the view is created.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void refreshItem(int position, SwitchItem item) {
        // Needs the view to exist, since mAdapter is used without a null check; position must be
        // an index already in the list, or set throws IndexOutOfBoundsException.
        mItems.set(position, item);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch carries its item and its position as tags under these two ids.
        SwitchItem item = (SwitchItem) buttonView.getTag(R.id.SWITCH_ITEM_DATA);
        int position = (Integer) buttonView.getTag(R.id.SWITCH_ITEM_POS);

        // The state is 1 for on and 0 for off, and it is written before the listener is called so
        // the listener sees the new value.
        item.state = isChecked ? 1 : 0;
        if (mListener != null && !mListener.onSwitchItemClicked(item, position)) {
            // On a refusal the old state is written back and the list redrawn, which flips the
            // switch back; toggling on and being refused leaves state 0.
            item.state = isChecked ? 0 : 1;
            mAdapter.notifyDataSetChanged();
        }
    }
}
