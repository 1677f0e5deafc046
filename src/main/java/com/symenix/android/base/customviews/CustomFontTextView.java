/*
 * TextView whose font comes either from the customFont attribute, through CustomTextView's shared
 * loader and cache, or from a Typeface passed to setFont.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that takes its font from the customFont attribute or from a loaded Typeface.
 */
public class CustomFontTextView extends TextView {

    /**
     * This constructor has no attributes, so the font stays the default until setFont is called.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextView.applyFont(this, attrs);
    }

    public void setFont(Typeface font) {
        setTypeface(font);
    }
}
