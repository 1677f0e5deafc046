package com.symenix.android.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.symenix.android.base.R;

import java.util.HashMap;

/**
 * TextView whose font is a file under assets/fonts, named by the customFont attribute or setFont.
 */
public class CustomTextView extends TextView {

    /**
     * Holds one Typeface per font file name for the life of the process, shared by every view that
     * names that file.
     */
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(this, attrs);
    }

    /**
     * @param fontName file name under assets/fonts, e.g. "Roboto-Medium.ttf"
     */
    public void setFont(String fontName) {
        setTypeface(getFont(getContext(), fontName));
    }

    /**
     * Loads a font from assets/fonts once and keeps it for later views.
     */
    static Typeface getFont(Context context, String fontName) {
        Typeface font = sFonts.get(fontName);
        if (font == null) {
            // Only the first request for a name reads the asset; every later view gets the same
            // Typeface.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            sFonts.put(fontName, font);
        }
        return font;
    }

    /**
     * Sets the font named by the view's customFont attribute, if it has one.
     */
    static void applyFont(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String fontName = a.getString(R.styleable.CustomFont_customFont);
        // The string is read before recycling, so the TypedArray can be returned straight away.
        a.recycle();
        // A view without the attribute keeps its default typeface, and the layout editor preview
        // never loads assets.
        if (fontName != null && !view.isInEditMode()) {
            view.setTypeface(getFont(view.getContext(), fontName));
        }
    }
}
