/*
 * Feeds a ListView from either a list of strings or a list of Item objects, whichever the
 * constructor received; the other list stays null. getView inflates the given layout for each new
 * row, keeps its title, subtitle and image views in a ViewHolder tag, and fills them on every
 * call. Null or empty texts become empty strings, so a recycled row does not keep the previous
 * row's text. In string mode only the title is filled and the image stays visible.
 */
package com.symenix.android.base.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symenix.android.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the TextList's list adapter. Please profide the layout in XML format. This is
 * only for a simple list with Text view. If you need to have an image button at
 * the right side, you may use this layout and set the visibility accordingly.
 */
public class TextListAdapter extends BaseAdapter {

    // ========================================
    // constructors
    // ========================================

    public TextListAdapter(Activity context, int layout, List<String> list) {
        // String mode: each string is one row's title, the subtitle stays empty and the image
        // stays visible.
        this.mContext = context;
        this.mLayoutId = layout;
        this.mItemList = list;
        this.mAdvancedItemList = null;
    }

    /**
     * Item mode: each row takes its title, subtitle and image visibility from its Item.
     */
    public TextListAdapter(Activity context, int layout, ArrayList<Item> list) {
        this.mContext = context;
        this.mLayoutId = layout;
        this.mItemList = null;
        this.mAdvancedItemList = list;
    }

    // ========================================
    // variables
    // ========================================

    private final Activity mContext;
    private final List<String> mItemList;
    private final List<Item> mAdvancedItemList;
    /**
     * The layout must hold views with the ids txtTitle, txtSubTitle and ivDisclosure, since
     * getView calls methods on all three without null checks.
     */
    private final int mLayoutId;

    // ========================================
    // inner classes
    // ========================================

    /**
     * This is the ViewHolder
     */
    public class ViewHolder {

      private TextView tvTitle, tvSubTitle;
      private ImageView ivImage;

      /**
       * Kept as the row view's tag, so a recycled row skips the findViewById lookups.
       */
      public ViewHolder(TextView title, TextView subTitle, ImageView imageView) {
        this.tvTitle = title;
        this.tvSubTitle = subTitle;
        this.ivImage = imageView;
      }

      public TextView getTitleTextView() {
        return tvTitle;
      }

      public TextView getSubTitleTextView() {
        return tvSubTitle;
      }

      public ImageView getImageView() {
        return ivImage;
      }

    }

    /**
     * One row in item mode; showImage false hides the disclosure image but keeps its space. Being
     * a non-static inner class, each instance needs an enclosing adapter instance.
     */
    public class Item {

      String title;
      String subTitle;
      boolean showImage;

      public Item(String title, String subTitle, boolean showImage) {
        this.title = title;
        this.subTitle = subTitle;
        this.showImage = showImage;
      }
    }

    // ========================================
    // overide methods
    // ========================================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ========================================
        // gets the view
        // ========================================

        if (convertView == null) {

            LayoutInflater inflator = mContext.getLayoutInflater();
            convertView = inflator.inflate(this.mLayoutId, null);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
            ImageView iv = (ImageView) convertView.findViewById(R.id.ivDisclosure);

            convertView.setTag(new ViewHolder(tvTitle, tvSubTitle, iv));

        }

        // ========================================
        // populate contents
        // ========================================

        String title = "";
        String subTitle = "";
        boolean showImage = true;

        // If both lists are null the defaults stay, though getCount then reports no rows.
        if (mItemList == null) { // advanced view
          if (mAdvancedItemList != null) {
            if (!TextUtils.isEmpty(mAdvancedItemList.get(position).title))
              title = mAdvancedItemList.get(position).title;
            if (!TextUtils.isEmpty(mAdvancedItemList.get(position).subTitle))
              subTitle = mAdvancedItemList.get(position).subTitle;

            showImage = mAdvancedItemList.get(position).showImage;
          }
        } else if (!TextUtils.isEmpty(mItemList.get(position))) {
          title = mItemList.get(position);
        }

        ViewHolder vh = (ViewHolder)convertView.getTag();
        vh.getTitleTextView().setText(title);
        vh.getSubTitleTextView().setText(subTitle);
        // INVISIBLE rather than GONE keeps the image's space, so titles line up across rows with
        // and without it.
        vh.getImageView().setVisibility(showImage ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts whichever list is set, or zero when neither is.
        return mItemList==null ? (mAdvancedItemList==null ? 0 : mAdvancedItemList.size()) : mItemList.size();
    }

    /**
     * Returns no item; getView reads row content straight from the lists.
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

}
