/*
 * Keeps a local copy of branded image assets. getAssetsFromApi requests one page of up to 500
 * entries from the "assets" feed. On success, saveAssets empties the assets table through the
 * content provider and bulk-inserts the new rows. The two lookups query the same provider URI for
 * the image column and return the first matching row's path, or null. Until a fetch succeeds,
 * lookups see the previously stored rows.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.assets.AssetsData;
import com.melvoto.android.core.sal.assets.AssetsResponse;
import com.melvoto.android.core.sal.feed.FeedService;

/**
 * Branded image assets: downloads the "assets" feed into the assets table and looks up asset image
 * paths by type (and display name).
 */
public class AssetsManager {

    private static final String mLogTag = "ASSETS_MGR";
    private static final String FEED_NAME = "assets";
    /**
     * Only page 1 is requested, so at most this many assets are stored.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AssetsManager instance;

    public static AssetsManager getInstance() {
        if (instance == null) {
            instance = new AssetsManager();
        }
        return instance;
    }

    /**
     * Replaces the stored assets with the server's list; the listener gets the result code.
     */
    public void getAssetsFromApi(final OperationListener opListener) {
        // Asks the feed service for the "all" selection, page 1, PAGE_SIZE items, parsed as
        // AssetsResponse.
        FeedService.Instance.getFeedByName(FEED_NAME, "all", 1, PAGE_SIZE, AssetsResponse.class, new OperationDataListener<AssetsResponse>() {
            @Override
            public void onOperationComplete(int status, String message, AssetsResponse response) {
                // A non-zero status, a null response or null data leaves the stored assets
                // untouched and only logs the failure.
                if (status == 0 && response != null && response.data != null) {
                    saveAssets(response.data.toArray(new AssetsData[response.data.size()]));
                } else {
                    Logger.e(mLogTag, String.format("Assets request failed [%d] %s", status, message));
                }
                // Called on success and failure alike, with the feed's status and message.
                opListener.onOperationComplete(status, message);
            }
        });
    }

    /**
     * Image path of the first asset of the given type, or null.
     */
    public String getAnAssetImageByType(String typeName) {
        // No sort order is given, so the first row is whichever one the provider returns first.
        return queryAssetImage(DatabaseManager.TABLE_ASSETS.ASSET_TYPE_NAME + " = ?", new String[]{typeName});
    }

    /**
     * Image path of the asset with the given type and display name, or null.
     */
    public String getAssetImagePathByType(String typeName, String displayName) {
        return queryAssetImage(DatabaseManager.TABLE_ASSETS.ASSET_TYPE_NAME + " = ? AND "
                + DatabaseManager.TABLE_ASSETS.ASSET_DISPLAY_NAME + " = ?", new String[]{typeName, displayName});
    }

    private void saveAssets(AssetsData[] assets) {
        ContentValues[] values = new ContentValues[assets.length];
        Gson gson = new Gson();
        // Builds one ContentValues per asset in server order, with the detailed image stored as a
        // JSON string.
        for (int i = 0; i < assets.length; i++) {
            AssetsData asset = assets[i];
            ContentValues cv = new ContentValues();
            cv.put(DatabaseManager.TABLE_ASSETS.ASSET_ID, asset.id);
            cv.put(DatabaseManager.TABLE_ASSETS.ASSET_TYPE_NAME, asset.typeName);
            cv.put(DatabaseManager.TABLE_ASSETS.ASSET_DISPLAY_NAME, asset.displayName);
            cv.put(DatabaseManager.TABLE_ASSETS.ASSET_IMAGE, asset.displayImage);
            cv.put(DatabaseManager.TABLE_ASSETS.ASSET_DETAILED_IMAGE_JSON, gson.toJson(asset.getDetailedImage()));
            values[i] = cv;
        }

        ContentResolver resolver = CoreApplication.getInstance().getContentResolver();
        Uri uri = getContentUri();
        // The selection "1" matches every row, so the table is emptied first; an empty server list
        // therefore leaves it empty.
        resolver.delete(uri, "1", null);
        // bulkInsert returns how many rows were inserted, and that number is logged.
        int count = resolver.bulkInsert(uri, values);
        Logger.d(mLogTag, String.format("Stored %d assets", count));
    }

    private String queryAssetImage(String selection, String[] selectionArgs) {
        String image = null;
        Cursor cursor = CoreApplication.getInstance().getContentResolver().query(getContentUri(),
                new String[]{DatabaseManager.TABLE_ASSETS.ASSET_IMAGE}, selection, selectionArgs, null);
        // query can return null; otherwise the cursor is closed whether or not a row was found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                image = cursor.getString(0);
            }
            cursor.close();
        }
        return image;
    }

    private Uri getContentUri() {
        // Provider URI keyed by the Assets loader id, shared by the writes and the lookups.
        return TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Assets);
    }
}
