/*
 * Drives the side navigation drawer as a RecyclerView adapter. Each item's style ordinal is its
 * view type, which picks a layout in getLayoutForStyle and tells the ViewHolder which extra views
 * to look up. Binding fills in the title, an optional per-item banner ad, the icon, style-specific
 * content and the selection highlight. setSelectedTarget records the current target and refreshes
 * all rows. A row tap either closes the drawer, when the tapped target is already selected, or
 * logs an analytics event and hands the item to the NavigationMenuHelper.
 */
package com.melvoto.android.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.config.NavMenuConfigLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavMenuListAdapter extends RecyclerView.Adapter<NavMenuListAdapter.ViewHolder> {

    /**
     * Read from the application in the constructor; its push preference is sent with each tap's
     * analytics event.
     */
    private final PushNotificationHelper pushHelper;
    /**
     * Handles taps on rows; when it is null, tapping a row does nothing.
     */
    private final NavigationMenuHelper menuHelper;
    private ArrayList<NavMenuItem> navMenuItems;
    private NavMenuItem[] mCollapsibleItems;
    private Activity context;
    /**
     * Set only through setSelectedTarget. It is compared ignoring case when highlighting rows, but
     * exactly when a tap decides whether to just close the drawer.
     */
    private String selectedTarget;
    /**
     * Read once from config flag 2011 in the constructor; when it is false, binding leaves the
     * highlight views untouched.
     */
    private boolean sideNavSelectionSupported;
    /*The bg color needs to be set if the flag show_selector_bg is true*/
    private boolean showSelectorBg;
    /**
     * Optional; without it, tapping the already selected item has no effect.
     */
    private DrawerLayout drawerLayout;
    private HashMap<Integer, byte[]> icons = null;
    /**
     * Non-null only when config flag 2014 was true at construction, and that null check decides
     * whether icons are looked up in the assets first.
     */
    private AssetsManager assetsManager;

    /**
     * Both config flags and the selector-background resource are read here once, so later config
     * changes do not reach an existing adapter.
     */
    public NavMenuListAdapter(Activity context, NavigationMenuHelper menuHelper) {
        navMenuItems = new ArrayList<>();
        pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
        // config flag: side nav item selection supported
        sideNavSelectionSupported = Config.Instance.getConfigBoolVal(2011);
        this.menuHelper = menuHelper;
        // config flag: asset lookup supported
        if (Config.Instance.getConfigBoolVal(2014))
            assetsManager = AssetsManager.getInstance();
        showSelectorBg = context.getResources().getBoolean(R.bool.show_selector_bg);
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen, and
     * null leaves the list empty. No observer is notified here, so rows change on screen only
     * after a notify call such as the one in setSelectedTarget.
     */
    public void setItems(List<NavMenuItem> items) {
        navMenuItems.clear();
        if (items != null)
            navMenuItems.addAll(items);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the style ordinal from getItemViewType, so values()[viewType] recovers the
        // style. The row is inflated against the parent to get its layout params but is not
        // attached, since RecyclerView attaches it.
        return new ViewHolder(context.getLayoutInflater().inflate(getLayoutForStyle(NavMenuItem.NavMenuItemStyle.values()[viewType]), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NavMenuItem item = getItem(position);
        holder.item = item;
        WidgetHelper.setSafeText(holder.tvTitle, item.title);
        // Only layouts with an adParentLayout view get ads. Clearing it first keeps a recycled row
        // from showing the ad of the item it held before.
        if (holder.adParent != null) {
            holder.adParent.removeAllViews();
            if (!TextUtils.isEmpty(item.android_dfp_adunit))// We want to show banner ads for menu items
            {
                // An item with a DFP ad unit gets a menu banner. The listener empties both
                // containers, then puts the ad into adParent1 when its pixel width is greater than
                // adParent's current width and into adParent otherwise; for example, a 728 px ad
                // beside a 480 px wide adParent goes into adParent1.
                GlobalAdManager.INSTANCE.bindMenuItemAd(null, item.dfp_sect, item.dfp_page, item.android_dfp_adunit, new AdLoadedListenrer() {
                    @Override
                    public void onAdLoad(PublisherAdView mAdView) {
                        if (mAdView != null) {
                            holder.adParent.removeAllViews();
                            holder.adParent1.removeAllViews();
                            if (mAdView.getAdSize().getWidthInPixels(context) > holder.adParent.getWidth())
                                holder.adParent1.addView(mAdView);
                            else
                                holder.adParent.addView(mAdView);
                        }
                    }
                });
            }
        }
        // When a row has an image view, its icon comes from an asset image found for the title, or
        // else from the local resource named by imageResId.
        if (holder.ivIcon != null) {
            if (assetsManager != null) {
                // get menu icon from assets/shared db if do we have support.
                String imgPath = assetsManager.getAssetImagePathByType("Menu_Icon", item.title);
                if (imgPath != null) {
                    // we need to get res dependent image.
                    String imageURL = null;
                    // If building the density-specific URL throws, the stack trace is printed and
                    // imageURL is still null when it is passed to the loader.
                    try {
                        imageURL = ImageManager.Instance.getDensitySpecUrl(imgPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The local resource shows while the remote image loads and stays if loading
                    // fails; the loaded image is cached both in memory and on disk.
                    int localResId = WidgetHelper.getResourceIdentifierFromStr(context, item.imageResId);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(localResId) // resource or drawable
                            .showImageOnFail(localResId) // resource or drawable
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();

                    ImageLoader.getInstance().displayImage(imageURL, holder.ivIcon, options);
                } else
                    holder.ivIcon.setImageResource(WidgetHelper.getResourceIdentifierFromStr(context, item.imageResId));
            } else {
                // load default
                holder.ivIcon.setImageResource(WidgetHelper.getResourceIdentifierFromStr(context, item.imageResId));
            }

            // decode icon bytes cached from the db
            try {
                if (icons != null && icons.containsKey(item.id)) {
                    byte[] icon = icons.get(item.id);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    holder.ivIcon.setBackgroundDrawable(bitmapDrawable);
                }
            } catch (Exception ex) {
                Logger.e("Unable to load image from db. error = " + ex.getMessage());
            }
            // check if we received imageUrl
            if (icons != null && !TextUtils.isEmpty(item.iconURL) && !icons.containsKey(item.id)) {
                int localResId = WidgetHelper.getResourceIdentifierFromStr(context, item.imageResId);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(localResId) // resource or drawable
                        .showImageOnFail(localResId) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(item.iconURL, holder.ivIcon, options);

            }
        }
        // Adds style-specific extras. A BrandingHeader needs nothing beyond the title and icon set
        // above. A SponserDfpHeader gets a type 8 ad in adParentMenuAd, which the holder looks up
        // by the same id as adParent.
        if (holder.itemStyle == NavMenuItem.NavMenuItemStyle.BrandingHeader) {
            // branding header needs no extra binding
        } else if (holder.itemStyle == NavMenuItem.NavMenuItemStyle.SponserDfpHeader) {
            // ad type 8: sponsor ad in the menu header
            GlobalAdManager.INSTANCE.bindAd(8, context, holder.adParentMenuAd, null, null, null);

        } else if (holder.itemStyle == NavMenuItem.NavMenuItemStyle.SimpleSponsorItem) {
            // The sponsor logo resource is resolved from the item's sponsorLogoId name.
            if (holder.ivSponsor != null)
                holder.ivSponsor.setImageResource(WidgetHelper.getResourceIdentifierFromStr(context, item.sponsorLogoId));
        }

        if (holder.itemSelectorLine != null && holder.navListItemParent != null) {
            // highlight the currently selected item
            if (sideNavSelectionSupported) {
                if (showSelectorBg) {
                    holder.navListItemParent.setBackgroundResource(getSelectedTarget() != null && getSelectedTarget().equalsIgnoreCase(item.target) ? R.color.selected_side_nav_item_color : android.R.color.transparent);
                } else {
                    holder.itemSelectorLine.setVisibility(getSelectedTarget() != null && getSelectedTarget().equalsIgnoreCase(item.target) ? View.VISIBLE : View.GONE);
                }
            }
        }
        holder.item = item;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal doubles as the view type, so rows of different styles never share a recycled
        // holder.
        return getItem(position).getStyle().ordinal();
    }

    @Override
    public int getItemCount() {
        return navMenuItems == null ? 0 : navMenuItems.size();
    }

    public NavMenuItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return navMenuItems.get(position);
    }

    /**
     * reset and load sub items if it supports like teams or categories beneath the parent item.
     */
    private void loadCollapsibleSubItems(NavMenuItem _parentItem) {
        // reset previous collection
        mCollapsibleItems = null;
        if (_parentItem.getTiles() != null && _parentItem.getTiles().length > 0) {
            mCollapsibleItems = _parentItem.getTiles();
        } else if (BaseApplication.theInstance().isFavouriteSportSupported()) {
            mCollapsibleItems = getMenuItemsFromCategories();
        }
    }

    private NavMenuItem[] getMenuItemsFromCategories() {
        NavMenuItem[] menuItems = null;
        List<String> menuTitles = menuHelper == null ? null : menuHelper.getDynamicDisplayTitles();
        if (menuTitles != null && menuTitles.size() > 0) {
            menuItems = new NavMenuItem[menuTitles.size()];
            for (int i = 0; i < menuTitles.size(); i++) {
                menuItems[i] = new NavMenuItem();
                menuItems[i].title = menuTitles.get(i);
                menuItems[i].target = Config.Instance.getConfigStrVal(5) + context.getString(R.string.nav_menu_collapsable_target_base) + (TextUtils.isEmpty(menuTitles.get(i)) ? "" : menuTitles.get(i));
                // now update target
                menuItems[i].target = String.format("%s://%s/%s/%s", Config.Instance.getConfigStrVal(5), context.getString(R.string.nav_menu_collapsable_target_base), TextUtils.isEmpty(menuTitles.get(i)) ? "" : menuTitles.get(i), menuHelper.getTitleFromTarget(Config.Instance.getConfigStrVal(5) + "://" + context.getString(R.string.nav_menu_collapsable_target_base).split("/")[0]));
            }
        }
        return menuItems;
    }

    /**
     * Maps each style to its row layout; any style not listed falls back to the simple header
     * layout.
     */
    private int getLayoutForStyle(NavMenuItem.NavMenuItemStyle style) {
        switch (style) {
            case SimpleItem:
                return R.layout.nav_menu_simple_item;
            case SimpleFooter:
                return R.layout.nav_menu_simple_footer;
            case ImageButton:
                return R.layout.nav_menu_button_item;
            case HighlightedHeader:
                return R.layout.nav_menu_uber_header_item;
            case SimpleHeaderDivider:
                return R.layout.nav_menu_simple_header_divider;
            case SimpleHeader:
                return R.layout.nav_menu_simple_header_item;
            case LargeHeader:
                return R.layout.nav_menu_large_header_item;
            case SponserDfpHeader:
                return R.layout.nav_menu_dfp_sponser_header;
            case BrandingHeader:
                return R.layout.nav_menu_branding_header;
            case TiledItem:
                return R.layout.nav_menu_tiled_item;
            case SimpleItemDivider:
                return R.layout.nav_menu_simple_item_divider;
            case CollapsableList:
                return R.layout.nav_menu_collapsable_list;
            case SimpleSponsorItem:
                return R.layout.nav_menu_simple_header_sponsor_item;


            default:
                return R.layout.nav_menu_simple_header_item;
        }
    }

    /**
     * Targets not found in the side menu config are ignored, and the previous selection stays. An
     * accepted target rebinds every row so the highlight moves.
     */
    public void setSelectedTarget(String target) {
        if (NavMenuConfigLoader.isTargetFoundInSideMenu(target, context)) {
            selectedTarget = target;
            notifyDataSetChanged();
        }
    }

    public String getSelectedTarget() {
        return selectedTarget;
    }

    /**
     * Holds the views of one row. findViewById returns null for ids its layout lacks, which is why
     * binding checks each optional view before using it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind and read by the click listener, so a tap acts on the item the row
         * currently shows.
         */
        public NavMenuItem item;
        NavMenuItem.NavMenuItemStyle itemStyle;
        TextView tvTitle;
        TextView tvSubTitle;
        ImageView ivIcon;
        ImageView ivIcon2;
        ImageView ivSponsor;
        LinearLayout adParent;
        LinearLayout adParentMenuAd;
        LinearLayout adParent1;
        View navListItemParent;
        View itemSelectorLine;

        public ViewHolder(View itemView, final int viewType) {
            super(itemView);
            itemStyle = NavMenuItem.NavMenuItemStyle.values()[viewType];
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            ivIcon = (ImageView) itemView.findViewById(R.id.image);
            itemSelectorLine = itemView.findViewById(R.id.item_selector_line);
            navListItemParent = itemView.findViewById(R.id.nav_list_item_parent);
            adParent = (LinearLayout) itemView.findViewById(R.id.adParentLayout);
            adParent1 = (LinearLayout) itemView.findViewById(R.id.adParentLayout1);
            // Only the views that each style's layout carries are looked up.
            if (itemStyle == NavMenuItem.NavMenuItemStyle.BrandingHeader) {
                tvSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
                ivIcon2 = (ImageView) itemView.findViewById(R.id.image2);
            } else if (itemStyle == NavMenuItem.NavMenuItemStyle.SponserDfpHeader) {
                // Uses the same id as adParent, so in a sponsor header both fields refer to one
                // container.
                adParentMenuAd = (LinearLayout) itemView.findViewById(R.id.adParentLayout);

            } else if (itemStyle == NavMenuItem.NavMenuItemStyle.SimpleSponsorItem) {
                ivSponsor = (ImageView) itemView.findViewById(R.id.imageSponsor);
            }
            // Here the selected-target check uses exact equals, unlike the case-insensitive match
            // used for the highlight.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (menuHelper != null) {
                        if (NavMenuListAdapter.this.getSelectedTarget() != null && NavMenuListAdapter.this.getSelectedTarget().equals(item.target)) {
                            // close nav drawer, if currently selected target is clicked again
                            if (drawerLayout != null)
                                drawerLayout.closeDrawers();
                        } else {
                            // add google analytics that a side menu item has been tapped.
                            AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Side Menu Tapped", item.title, null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                            // let the menu helper handle the tap
                            menuHelper.handleItemClick(context, item);
                        }
                    }
                }
            });
        }
    }

}
