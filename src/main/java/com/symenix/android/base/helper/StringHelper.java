package com.symenix.android.base.helper;

import android.content.Intent;
import android.os.Bundle;

/**
 * String building helpers.
 */
public class StringHelper
{
    /**
     * Joins the values with "," and no spaces, e.g. {3, 5} gives "3,5" (usable in SQL IN lists and
     * JSON arrays). Returns null for a null array and "" for an empty one.
     */
    public static String getCSV(Object[] values)
    {
        if (values == null)
            return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            // The comma goes before every value but the first, so there is none at the end.
            if (i > 0)
                sb.append(',');
            // A null element is written as "null".
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Describes an intent for logging: the intent itself followed by each extra as [key=value].
     */
    public static String intentToString(Intent intent)
    {
        if (intent == null)
            return null;

        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
                sb.append(String.format(" [%s=%s]", key, extras.get(key)));
        }
        return sb.toString();
    }
}
