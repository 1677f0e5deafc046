// Stand-in for daimajia AndroidSwipeLayout: a CursorAdapter whose rows hold a SwipeLayout; not the vendor's code.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Binds rows like any CursorAdapter. The row's view with id getSwipeLayoutResourceId, when it is a
 * SwipeLayout, is closed whenever the row is reused, and closeAllItems closes every shown row.
 */
public abstract class CursorSwipeAdapter extends CursorAdapter {

    private final Set<SwipeLayout> mSwipeLayouts =
            Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    protected CursorSwipeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View swipe = row.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            SwipeLayout swipeLayout = (SwipeLayout) swipe;
            if (convertView != null) {
                swipeLayout.close();
            }
            mSwipeLayouts.add(swipeLayout);
        }
        return row;
    }

    public void closeAllItems() {
        for (SwipeLayout swipeLayout : mSwipeLayouts) {
            swipeLayout.close();
        }
    }
}
