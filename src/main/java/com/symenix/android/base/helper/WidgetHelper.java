package com.symenix.android.base.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Null-safe widget setters and resource lookups by name.
 */
public class WidgetHelper
{
    /**
     * Sets the text; a null view is skipped and a null text clears the view.
     */
    public static void setSafeText(TextView view, String text)
    {
        if (view != null)
            view.setText(text == null ? "" : text);
    }

    /**
     * Id of the drawable with the given name (e.g. "nav_icon_home"), or 0 when the name is empty
     * or no such drawable exists.
     */
    public static int getResourceIdentifierFromStr(Context context, String name)
    {
        if (TextUtils.isEmpty(name))
            return 0;
        // getIdentifier returns 0 when there is no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Shows the string resource with clickable links: a styled string keeps its &lt;a href&gt;
     * spans, an escaped HTML string (isHtml) is parsed first.
     */
    public static void makeTextViewLink(FragmentActivity activity, TextView view, int stringResId, boolean isHtml)
    {
        if (view != null)
        {
            // getText keeps the resource's spans, whereas getString would drop the links.
            view.setText(isHtml ? Html.fromHtml(activity.getString(stringResId)) : activity.getText(stringResId));
            // Without LinkMovementMethod the links are drawn but cannot be clicked.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void makeTextViewLink(FragmentActivity activity, TextView view, int stringResId)
    {
        // The default treats the resource as a styled string, not escaped HTML.
        makeTextViewLink(activity, view, stringResId, false);
    }

    /**
     * Shows the HTML text with clickable links; a null text clears the view.
     */
    public static void makeTextViewLink(TextView view, String html)
    {
        if (view != null)
        {
            // The movement method is set even for a null text, so links set later stay clickable.
            view.setText(html == null ? "" : Html.fromHtml(html));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
