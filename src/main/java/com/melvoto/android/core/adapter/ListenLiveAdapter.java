/*
 * Feeds views to a StickyListHeaders list. The constructor keeps the activity's layout inflater,
 * and getHeaderView inflates a header row once and then reuses it through a holder kept in the
 * view's tag. Two private holder classes name the text views for a header row and for a game row.
 */
package com.melvoto.android.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.sal.olemiss.Games;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Custom Adapter to show data
 */
public class ListenLiveAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Taken from the activity once and reused for every inflation.
     */
    private LayoutInflater inflater;


    /**
     * Constructor
     * @param _oActivity Activity context
     * @param _aGameList List of games
     */
    public ListenLiveAdapter(final Activity _oActivity, final ArrayList<Games> _aGameList) {


        inflater = _oActivity.getLayoutInflater();

    }

    @Override
    public View getHeaderView(final int _iPosition, View _oConvertView, final ViewGroup _oParent) {
        final HeaderViewHolder iHolder;
        // A null convert view means no recycled row is available, so a new one is inflated and its
        // holder is cached with setTag. Otherwise the cached holder is read back, which skips
        // findViewById.
        if (_oConvertView == null) {
            iHolder = new HeaderViewHolder();
            // Inflated with no parent and not attached, because the list adds the view itself.
            _oConvertView = inflater.inflate(R.layout.row_listen_live_header, null, false);
            iHolder.txvMonthHeader = (TextView) _oConvertView.findViewById(R.id.txv_month_header);

            _oConvertView.setTag(iHolder);
        } else {
            iHolder = (HeaderViewHolder) _oConvertView.getTag();
        }

        return _oConvertView;
    }

    @Override
    public long getHeaderId(final int _iPos) {

        return 0;
    }

    @Override
    public int getCount() {

        return 0;
    }

    @Override
    public Object getItem(final int _iPosition) {

        return null;
    }

    @Override
    public long getItemId(final int _iPos) {

        return 0;
    }

    @Override
    public View getView(final int _iPosition, final View _oConvertView, final ViewGroup _oParent) {

        return null;
    }

    /**
     * Class to show headers
     */
    private class HeaderViewHolder {

        TextView txvMonthHeader;

    }

    /**
     * Class to show normal values of list
     */
    private class ListenLiveHolder {

        TextView txvGameTime;
        TextView txvGameDate;
        TextView txvTeamsName;

    }

}
