/*
 * Content provider for the team_stats table whose URIs encode filters as path segments:
 * parseRequest turns the first segment into the table name and the next one or two into data_type
 * and data_id conditions, unless an explicit selection is given. Insert first removes any row with
 * the same data_type and data_id, then adds the new one and notifies an item-specific URI. Query
 * and delete use the same parsed filter, and a static helper empties the whole table.
 */
package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.List;

public class StatsProvider extends ContentProvider {
	
 	public static final String AUTHORITY = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".statsprovider";
 	
    static final int ITEMNAME = 1;
    static final int ITEMID = 2;
	static final UriMatcher uriMatcher;
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "team_stats", ITEMNAME);
        uriMatcher.addURI(AUTHORITY, "team_stats/#", ITEMID);
    }
	
	/**
	 * Table name plus WHERE clause and arguments, as produced by parseRequest.
	 */
	private class QueryParams {
		String tableName;
		String where;
		String whereArgs[];
	}
	
	public static Uri getContentUri() {
		return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), "team_stats");
	}
	/**
	 * Builds team_stats[/type][/id]: a type other than None adds its string form, and a non-empty
	 * id adds itself, so type X with id 42 gives team_stats/X/42.
	 */
	public static Uri getContentUri(StatsRequestType itemName, String id) {
		String path = "team_stats";
		if (itemName != StatsRequestType.None)
			path += "/" + itemName;
		if (!TextUtils.isEmpty(id))
			path +=  "/" + id;
		
		Uri ret = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), path);
		Logger.d("getContentUri " + ret.toString());
		
		return ret;
	}
	 
	private QueryParams parseRequest(Uri uri, String selection, String[] selectionArgs) {
		uri.getLastPathSegment();
		List<String> segments = uri.getPathSegments();
		QueryParams params = new QueryParams();
		if (segments != null) {
			if (segments.size() > 0) {
				params.tableName = segments.get(0);
			}
			// Segments fill the filter only when no selection is passed: team_stats/X/42 yields
			// data_type=? AND data_id=? with X and 42, team_stats/X yields data_type=? with X, and
			// bare team_stats yields no filter.
			if (TextUtils.isEmpty(selection)) {
				if (segments.size() > 2) {
					params.where = "data_type" + "=? AND " + "data_id" + "=?";
					params.whereArgs = new String[2];
					params.whereArgs[0] = segments.get(1);
					params.whereArgs[1] = segments.get(2);
				}
				
				else if (segments.size() > 1) {
					params.where = "data_type" + "=?";
					params.whereArgs = new String[1];
					params.whereArgs[0] = segments.get(1);
				}
			} else {
				// An explicit selection takes precedence, and any segments after the table name
				// are ignored.
				params.where = selection;
				params.whereArgs = selectionArgs;
			}
		} else {
			params.tableName = "team_stats";
		}
		return params;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
		QueryParams params = parseRequest(uri, selection, selectionArgs);
		// The table comes from the URI's first segment; this delete uses no transaction and sends
		// no notification.
		return db.delete(params.tableName, params.where, params.whereArgs);
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
		db.beginTransaction();
		Uri newUri = uri;
        try {
        	
        	QueryParams params = parseRequest(uri, null, null);
        	String dataType = null;
        	String dataId = null;
        	// With values present, the row with the same data_type and data_id is deleted first,
        	// so inserting a pair again replaces the earlier row instead of adding a second one.
        	if (values != null) {
        		if (values.containsKey("data_id"))
        			dataId = values.getAsString("data_id");
        		if (values.containsKey("data_type"))
        			dataType = values.getAsString("data_type");
        		String where = "data_type" + "=? AND " +
        				"data_id" + "=?";
        		String whereArgs[] = {dataType, dataId};
        		delete(uri, where, whereArgs);
        		// The notified and returned URI is built from the stored data_type and data_id, so
        		// observers of that exact item hear the change.
        		newUri = getContentUri(StatsRequestType.valueOf(dataType), dataId);
        	}
        	
        	db.insertOrThrow(params.tableName, null, values);
	        db.setTransactionSuccessful();
	        getContext().getContentResolver().notifyChange(newUri, null);
        } catch (SQLiteException e) {
			e.printStackTrace();
	        // On a SQLite failure the incoming URI is returned, so the return value alone does not
	        // show whether the insert succeeded.
	        newUri = uri;
		} finally {
        	db.endTransaction();
        }
        
        return newUri;
	}


	public int IfExists( String statType, String dataId )
	{
		int retVal = 0;
		
		return retVal;
	}

	
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteDatabase db = DatabaseManager.getReadableDatabase(getContext());
		QueryParams params = parseRequest(uri, selection, selectionArgs);
		
		Cursor cursor = db.query(params.tableName, projection, params.where, params.whereArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Deletes every team_stats row in a transaction, then notifies the base team_stats URI.
	 */
	public static void clearStatsTable(Context ctx) {
		SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
		db.beginTransaction();
		try {
			db.delete("team_stats", null, null);
	        db.setTransactionSuccessful();
	        CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(getContentUri(), null);
        } catch (SQLiteException e) {
        	e.printStackTrace();
        } finally {
        	db.endTransaction();
        }
	}
}
