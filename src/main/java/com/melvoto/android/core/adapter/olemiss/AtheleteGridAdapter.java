/*
 * Feeds a grid with one square image cell per entry of an ImageInfo array, recycling cells through
 * a ViewHolder kept in each row's tag. The array given to the constructor is used directly: its
 * length is the count, the position doubles as the item id, and getView looks up the entry, turns
 * its path into a density-specific URL through ImageManager, and has ImageManager load it into the
 * cell with a default drawable.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symenix.android.base.customviews.SquareImageView;
import com.symenix.android.base.sal.ImageInfo;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;

import java.io.IOException;

public class AtheleteGridAdapter extends BaseAdapter {

    /**
     * Caches the cell's image view so a recycled row skips findViewById; stored as the row's tag.
     */
    static class ViewHolder{

        SquareImageView netImageView;
    }


    private Context context;

    private ImageInfo[] data;

    private LayoutInflater infalter;

    /**
     * d must not be null, because getCount reads its length on every layout pass.
     */
    public AtheleteGridAdapter(Context c, ImageInfo d[]){

        context = c;
        data = d;
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public ImageInfo getItem(int position) {
        return data[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag set below.
        if( row == null) {
            infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = infalter.inflate(R.layout.athelete_photo, null);

            holder = new ViewHolder();
            holder.netImageView = (SquareImageView) row.findViewById(R.id.ivGalleryPhoto);
            row.setTag(holder);
        } else{
            holder = (ViewHolder) row.getTag();
        }

       ImageInfo item = data[position];

        if(holder.netImageView != null)
        {
            String imageFilter = item.getPath();
            String imagePath = imageFilter;
            // If the density-specific URL cannot be built, the item's raw path is loaded instead.
            try {
                imagePath = ImageManager.Instance.getDensitySpecUrl(imagePath);
            } catch (IOException ex) { /* ignore */ }

            ImageManager.Instance.setNetworkViewImage(imagePath, holder.netImageView, R.drawable.drawable_stats_bg_grid_default, R.drawable.drawable_stats_bg_grid_default);
        }

        return row;
    }
}
