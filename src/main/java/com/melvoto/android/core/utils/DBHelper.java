/*
 * Static wrappers that run content-provider calls on a caller-supplied Uri through the
 * ContentResolver of the CoreApplication context. The three readers query, read column 0 of the
 * first row, log exceptions under DB_HELPER and close the cursor in finally. They return 0, null
 * or false when nothing is read. Insert and update pass straight through to the resolver.
 */
package com.melvoto.android.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;

public class DBHelper
{
    private static final String mLogTag = "DB_HELPER";
        
    /**
     * With no projection, the result is whatever the provider returns in column 0 of the first
     * row, read as an int, so the Uri must name a route that answers with a count.
     */
    public static int getTableCount(Uri route)
    {
        Context appContext = CoreApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        Cursor cursor = resolver.query(route, null, null, null, null);

        try
        {
            if((cursor != null) && (cursor.moveToFirst()))
            {
                return cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            Logger.logException(mLogTag, e);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        
        // Reached on a null or empty cursor or a read error; the query call sits outside the try,
        // so an exception from the resolver itself reaches the caller without being logged.
        return 0;
    }
    
    public static String getLastModifiedTimestamp(Uri route)
    {
        Context appContext = CoreApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        Cursor cursor = resolver.query(route, null, null, null, null);
        String lastModified = null;

        try
        {
            if((cursor != null) && (cursor.moveToFirst()))
            {
                lastModified = cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            Logger.logException(mLogTag, e);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return lastModified;
    }
        
    /**
     * Asks for COUNT(*) so only one number is read: a count of 3 gives true and a count of 0 gives
     * false.
     */
    public static boolean rowExists(Uri route, String where, String[] args)
    {
        Context appContext = CoreApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        String[] projection = {"COUNT(*)"};
        Cursor c = resolver.query(route, projection, where, args, null);
        boolean exists = false;
        try
        {        
             if((c != null) && (c.moveToFirst()))
            {
                exists = c.getInt(0) > 0;
            }
        }
        catch(Exception e)
        {
            Logger.logException(mLogTag, e);
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
        return exists;
    }
    
    /**
     * Returns the resolver's Uri for the new row unchanged; nothing here catches provider errors,
     * and the same holds for updateRow.
     */
    public static Uri insertRow(Uri route, ContentValues values)
    {
        Context appContext = CoreApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        Uri rowLocation = resolver.insert(route, values);
        
        return rowLocation;
    }
    
    public static int updateRow(Uri route, ContentValues values, String where, String[] args)
    {
        Context appContext = CoreApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        int rowsAffected = resolver.update(route, values, where, args);
        
        return rowsAffected;
    }
}
