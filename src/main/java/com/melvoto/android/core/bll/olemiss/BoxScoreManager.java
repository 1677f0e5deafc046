/*
 * Reads one stored game from the content provider's scoreboard table and rebuilds it from its
 * saved JSON with Gson.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Games;

/**
 * Manages getting the box score
 */
public enum  BoxScoreManager {
    Instance;
    private static final String TAG = BoxScoreManager.class.getName();

    /**
     * Returns null when no row matches, when the cursor is null, or when reading or parsing
     * throws; only the first matching row is used.
     */
    public Games getBoxScore(String gameId) {
        Games game = null;
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        String selection = String.format("%s=?", "id");
        // String.valueOf turns a null id into the text "null", so a null gameId queries for that
        // literal.
        String[] selectionArgs = {String.valueOf(gameId)};
        String sortOrder = null;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                game = new Gson().fromJson(json, Games.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when Gson throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return game;
    }
}
