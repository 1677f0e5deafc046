package com.symenix.android.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose font is a file under assets/fonts, named by the customFont attribute or setFont.
 */
public class CustomButton extends Button {

    /**
     * This constructor has no attributes, so no font is applied until setFont is called.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextView.applyFont(this, attrs);
    }

    /**
     * fontName is a file under assets/fonts, and the Typeface comes from CustomTextView's shared
     * cache.
     */
    public void setFont(String fontName) {
        setTypeface(CustomTextView.getFont(getContext(), fontName));
    }
}
