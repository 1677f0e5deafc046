/*
 * Exposes the app's SQLite tables through a ContentProvider in which the first path segment of a
 * URI names the table. getContentUri maps a loader ID to a table name and builds the URI that
 * callers pass back in. Each insert, query, update and delete call pulls that segment out with
 * getUriTable, quotes it, and runs against the database that DatabaseManager returns. A query URI
 * ending in /count or /lastmodified is turned into raw SQL instead of a plain table query. Insert
 * and bulkInsert notify observers of the URI, and query registers its cursor for that URI, so
 * loaders refresh after those writes.
 */
package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

public class TeamAppProvider extends ContentProvider {

    /**
     * Computed when the class is initialized, so CoreApplication.getInstance() must already return
     * an instance at that point. The host matches the one built by getAuthority.
     */
    public static final String AUTHORITY = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".teamappprovider";

    private final String mLogTag = "TEAMAPP_PROVIDER";

    public static Uri getContentUri(StatsBaseFragment.LoaderID loaderId) {
        String tableName = getLoaderTable(loaderId);

        Uri contentUri = Uri.withAppendedPath(Uri.parse(getAuthority()), tableName);

        return contentUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starting at -1 lets callers tell a failed delete apart from one that matched zero rows.
        int numberOfRecordsAffected = -1;

        try {
            SQLiteDatabase sqlDb = DatabaseManager.getWritableDatabase(getContext());

            // Quoting makes the segment a single identifier even if it holds spaces or quote
            // characters.
            String table = quoteIdentifier(getUriTable(uri));

            numberOfRecordsAffected = sqlDb.delete(table, selection, selectionArgs);
        } catch (SQLiteException e) {
            Logger.e(mLogTag, "Exception deleting record.");
            Logger.logException(mLogTag, e);
        }

        return numberOfRecordsAffected;
    }

    @Override
    public String getType(Uri uri) {
        // Any call to this method throws, so callers cannot get a MIME type from this provider.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The table lookup sits outside the try, so an exception from a malformed path reaches the
        // caller instead of becoming a null result.
        String table = quoteIdentifier(getUriTable(uri));

        // On success the caller gets back the URI it passed in, not a URI for the new row.
        Uri returnUri = uri;

        SQLiteDatabase sqlDb = DatabaseManager.getWritableDatabase(getContext());

        try {
            // insertOrThrow raises an exception instead of returning -1, so a SQLiteException here
            // reaches the catch, which sets the null result.
            sqlDb.insertOrThrow(table, null, values);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            Logger.e(mLogTag, "Exception inserting record.");
            Logger.logException(mLogTag, e);
            returnUri = null;
        }

        return returnUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = quoteIdentifier(getUriTable(uri));

        int returnVal = 0;

        SQLiteDatabase sqlDb = DatabaseManager
                .getWritableDatabase(getContext());
        // One transaction covers all rows, so they commit together instead of one write per row.
        sqlDb.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails is logged and skipped, and the loop goes on, so the other rows
                // still commit.
                try {
                    sqlDb.insertOrThrow(table, null, value);
                } catch (SQLiteException e) {
                    Logger.e(mLogTag, "Exception inserting bulk record.");
                    Logger.logException(mLogTag, e);
                }
            }
            sqlDb.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // Counts every supplied row, including skipped ones. For example, 5 values with 1
            // failing insert return 5.
            returnVal = values.length;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Always ends the transaction. Changes commit only if setTransactionSuccessful was
            // reached, otherwise they roll back.
            sqlDb.endTransaction();
        }
        return returnVal;
    }

    @Override
    public boolean onCreate() {
        // No setup is done here. Each operation fetches its database from DatabaseManager when it
        // runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            cursor = getCursor(uri, projection, selection, selectionArgs,
                    sortOrder);

            // Ties the cursor to this URI, so a notifyChange from insert or bulkInsert tells
            // loaders to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            Logger.e(mLogTag, "Exception while executing query.");
            Logger.logException(mLogTag, e);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table = quoteIdentifier(getUriTable(uri));

        int returnVal = 0;

        SQLiteDatabase sqlDb = DatabaseManager.getWritableDatabase(getContext());

        try {
            returnVal = sqlDb.update(table, values, selection,
                    selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /*******************************************************************************
     * Helper methods
     ******************************************************************************/

    private Cursor getCursor(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // A non-empty raw query from getRawQuery takes priority. Otherwise a normal table query
        // runs with the caller's arguments.
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(getContext());

        String rawQuery = getRawQuery(uri, projection, selection, selectionArgs,
                sortOrder);

        if (TextUtils.isEmpty(rawQuery)) {
            String table = quoteIdentifier(getUriTable(uri));

            cursor = db.query(table, projection, selection, selectionArgs, null,
                    null, sortOrder);
        } else {
            // On this path, projection, selection and sortOrder are not applied. Only
            // selectionArgs is passed through.
            cursor = db.rawQuery(rawQuery, selectionArgs);
        }

        return cursor;
    }

    private String getUriTable(Uri uri) {
        String path = uri.getPath();

        // For example, the path /ads/count splits into "", "ads" and "count". Index 1 is taken
        // because the leading slash produces an empty first element.
        return path == null ? null : path.split("/")[1];
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it. For example, my"t
        // becomes "my""t".
        return name == null ? null : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private String getRawQuery(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {

        String query = null;

        // Lowercasing makes the suffix checks case-insensitive, so /COUNT matches too.
        String uriString = uri.toString().toLowerCase();

        if (uriString.endsWith("/count")) {
            // For example, .../ads/count gives SELECT COUNT(*) FROM "ads".
            query = String.format("SELECT COUNT(*) FROM %s", quoteIdentifier(getUriTable(uri)));
        } else if (uriString.endsWith("/lastmodified")) {
            String fieldName, tableName = getUriTable(uri);

            if (tableName.equalsIgnoreCase("ads")) {
                fieldName = "modified_date";
            } else {
                fieldName = "modified_date";
            }

            // Sorting descending with LIMIT 1 returns a single row holding the newest
            // modified_date.
            query = String.format(
                    "SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", fieldName,
                    quoteIdentifier(tableName), fieldName);
        }

        return query;
    }

    private static String getAuthority() {
        return String.format("content://%s.teamappprovider", CoreApplication
                .getInstance().getApplicationContext().getPackageName());
    }

    private static String getLoaderTable(StatsBaseFragment.LoaderID loaderId) {
        String tableName;

        // Any loader not listed here falls to the default, "ads". Several feed loaders share the
        // dynamic_feed table. A null loaderId makes the enum switch throw.
        switch (loaderId) {
            case UserFeed:
                tableName = "user_feed";
                break;

            case Assets:
                tableName = "assets";
                break;

            default:
                tableName = "ads";
                break;

            case ScoreBoard:
                tableName = "score_board";
                break;

            case MyRewardsList:
                tableName = "rewards";
                break;

            case AdReports:
                tableName = "ad_reports";
                break;

            case MyGroupsList:
                tableName = "segments";
                break;

            case MyRewardsHistory:
                tableName = "reward_history";
                break;

            case EventScheduleFeed:
            case RestaurantFeed:
            case ChefFeed:
            case RecipeFeed:
            case DesignerFeed:
            case DesignerEvent:
            case Designer:
            case TalentFeed:
            case Exhibitor:
            case Feature:
                tableName = "dynamic_feed";
                break;

            case Images:
                tableName = "images";
                break;

            case SelectedSports:
                tableName = "sports_categories";
                break;
        }

        return tableName;
    }
}
