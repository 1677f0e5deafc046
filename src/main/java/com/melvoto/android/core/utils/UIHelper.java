/*
 * Applies layout attributes to views at run time from a JSON style sheet read from the raw
 * startup_styles resource when the helper is built. setStyle finds the view's style by its tag and
 * collects sizes, margins, padding, gravity and RelativeLayout rules from the style's keys. It
 * then replaces the view's layout params with new ones of the kind it already had. Numeric sizes
 * are dp, converted with the stored context's display metrics.
 */
package com.melvoto.android.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvoto.android.core.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UIHelper {
    private final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    private final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Parsed style sheet keyed by view tag, or null if reading or parsing failed.
     */
    private JSONObject obj;
    private Context context;
    /**
     * The CACHED_RESPONSE preferences, read and written only by the two cache helpers.
     */
    SharedPreferences prefs;

    public UIHelper(Context context) {
        // readJSON gets the parameter because the context field is only assigned on the next line.
        obj = this.readJSON(context);
        this.context = context;
        prefs = context.getSharedPreferences("CACHED_RESPONSE",
                Activity.MODE_PRIVATE);

    }

    /**
     * Truncates to int: 16 dp at density 1.5 gives 24 px, while 3 dp gives 4.5, cut to 4.
     */
    private int getPixelsFromDP(int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());

        return px;
    }

    /**
     * Same as getPixelsFromDP for sp units, which also scale with the user's font size.
     */
    private int getPixelsFromSP(int sp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, r.getDisplayMetrics());

        return px;
    }

    @SuppressLint("NewApi")
    public void setStyle(View view) {
        try {
            // The tag must be a String naming a key in the sheet; a missing key throws
            // JSONException, caught below, and leaves the view untouched.
            JSONObject style = obj.getJSONObject((String) view.getTag());
            @SuppressWarnings("unchecked")
            Iterator<String> attrs = style.keys();
            String val = null;
            // The class name of the view's existing params picks, by substring match, which params
            // type is built at the end; if it matches none of the three, only orientation and
            // background are applied.
            String type = view.getLayoutParams().getClass().getName();
            int width = MATCH_PARENT, height = MATCH_PARENT;
        
            int gravity = 0;
            int marginL = 0;
            int marginT = 0;
            int marginR = 0;
            int marginB = 0;
            int marginS = 0;
            int marginE = 0;
            // Padding for left, top, right, bottom, start and end, in pixels, is kept in l, t, r,
            // b, s and e.
            int l = 0;
            int t = 0;
            int r = 0;
            int b = 0;
            int s = 0;
            int e = 0;
            // Used for RelativeLayout
            ArrayList<Integer> rules = new ArrayList<>();

            while (attrs.hasNext()) {
                String key = (String) attrs.next();
                // Values are read as strings, so sizes like "16" go through Integer.valueOf; text
                // that is neither a keyword nor an integer throws NumberFormatException, which the
                // JSONException handler does not catch.
                val = style.getString(key);

                switch (key) {
                case "layout_width":
                    if (val.equals("match_parent")
                            || val.equals("fill_parent")) {
                        width = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (val.equals("wrap_content")) {
                        width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        // A bare number is dp: "100" at density 2.0 gives 200 px.
                        width = getPixelsFromDP(Integer.valueOf(val));
                    }

                    break;
                case "layout_height":
                    if (val.equals("match_parent")
                            || val.equals("fill_parent")) {
                        height = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (val.equals("wrap_content")) {
                        height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        height = getPixelsFromDP(Integer.valueOf(val));
                    }

                    break;
                case "orientation":
                    // "horizontal" sets horizontal orientation; any other value sets vertical.
                    if (view instanceof LinearLayout) {
                        ((LinearLayout) view).setOrientation(val.equals("horizontal")
                                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    }
                    break;
                // The value is a drawable name looked up with getIdentifier in this package; an
                // unknown name yields identifier 0, and getDrawable then throws
                // Resources.NotFoundException.
                case "background":
                    Drawable image = context
                            .getResources()
                            .getDrawable(
                                    context.getResources().getIdentifier(
                                            "drawable/" + val, null,
                                            context.getPackageName()));

                    view.setBackgroundDrawable(image);
                    break;
                case "layout_gravity":
                    // Applied only to LinearLayout and FrameLayout params; RelativeLayout
                    // positions through the centering rules instead.
                    gravity = getGravity(val);
                    break;
                case "layout_centerHorizontal":
                    // The value is not read, so even "false" adds the rule.
                    rules.add(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case "layout_centerVertical":
                    rules.add(RelativeLayout.CENTER_VERTICAL);
                    break;
                case "layout_centerInParent":
                    rules.add(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case "layout_marginTop":
                    marginT = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_marginBottom":
                    marginB = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_marginLeft":
                    marginL = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_marginRight":
                    marginR = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_margin":
                    // Shorthand and single-side keys overwrite each other, so with layout_margin
                    // and layout_marginTop both present, the one the iterator reaches later wins;
                    // padding works the same way.
                    marginL = marginT = marginR = marginB = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_marginStart":
                    marginS = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "layout_marginEnd":
                    marginE = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "paddingTop":
                    int paddingT = getPixelsFromDP(Integer.valueOf(val));
                    t = paddingT;
                    break;
                case "paddingBottom":
                    int paddingB = getPixelsFromDP(Integer.valueOf(val));
                    b = paddingB;
                    break;
                case "paddingLeft":
                    int paddingL = getPixelsFromDP(Integer.valueOf(val));
                    l = paddingL;
                    break;
                case "paddingRight":
                    int paddingR = getPixelsFromDP(Integer.valueOf(val));
                    r = paddingR;
                    break;

                case "padding":
                    l = t = r = b = getPixelsFromDP(Integer.valueOf(val));
                    break;
                case "paddingStart":
                    s = getPixelsFromDP(Integer.valueOf(val));
                    break;
                 case "paddingEnd":
                     e = getPixelsFromDP(Integer.valueOf(val));
                     break;

                }

            }
            // New params replace the old ones, so a margin, gravity or rule the style does not
            // name is not carried over from the old params.
            if (type.contains("LinearLayout")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, height);
                params.gravity = gravity;
                // Start and end margins and relative padding need API 17; older devices get only
                // the left, top, right and bottom values.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                	params.setMarginStart(marginS);
                	params.setMarginEnd(marginE);
                	view.setPaddingRelative(s, t, e, b);
                }
                params.setMargins(marginL, marginT, marginR, marginB);
                view.setLayoutParams(params);
                view.setPadding(l, t, r, b);
            } else if (type.contains("RelativeLayout")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width, height);

                for (int i : rules) {
                    // Parent-relative rules take RelativeLayout.TRUE as their anchor argument.
                    params.addRule(i, RelativeLayout.TRUE);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                	params.setMarginStart(marginS);
                	params.setMarginEnd(marginE);
                	view.setPaddingRelative(s, t, e, b);
                }
                params.setMargins(marginL, marginT, marginR, marginB);
                view.setLayoutParams(params);
                view.setPadding(l, t, r, b);
            } else if (type.contains("FrameLayout")) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        width, height);
                params.gravity = gravity;
                params.setMargins(marginL, marginT, marginR, marginB);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                	params.setMarginStart(marginS);
                	params.setMarginEnd(marginE);
                	view.setPaddingRelative(s, t, e, b);
                }
                view.setLayoutParams(params);
                view.setPadding(l, t, r, b);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the four listed literals are recognised; any other text, such as "left", falls back to
     * NO_GRAVITY.
     */
    private int getGravity(String gravityLiteral) {
        int gravityInt = 0;

        switch (gravityLiteral) {
        case "no_gravity":
            gravityInt = Gravity.NO_GRAVITY;
            break;
        case "center_vertical":
            gravityInt = Gravity.CENTER_VERTICAL;
            break;
        case "center_horizontal":
            gravityInt = Gravity.CENTER_HORIZONTAL;
            break;
        case "center":
            gravityInt = Gravity.CENTER;
            break;
        default:
            gravityInt = Gravity.NO_GRAVITY;
        }

        return gravityInt;
    }

    /**
     * Copies the raw resource byte by byte into memory and decodes it with the platform default
     * charset. An IOException stops the copy, and the bytes read so far are still parsed. Text
     * that cannot be parsed gives null.
     */
    private JSONObject readJSON(Context context) {
        InputStream is = context.getResources().openRawResource(
                R.raw.startup_styles);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        try {
            i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(baos.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Reads an int static field of class c by name through reflection. For a static field the
     * object passed to getInt is ignored. It returns -1 if the field is missing or cannot be read
     * as an int.
     */
    @SuppressWarnings("unused")
    private int getResId(String variableName, Class<?> c) {
        int resId = -1;
        try {
            Field idField = c.getDeclaredField(variableName);
            resId = idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * commit writes synchronously and blocks the caller, replacing any earlier value under
     * RESPONSE.
     */
    @SuppressWarnings("unused")
    private void cacheResponseToPrefs(String response) {
        Editor editor = prefs.edit();
        editor.putString("RESPONSE", response);
        editor.commit();
    }

    /**
     * Returns null when nothing has been stored under RESPONSE.
     */
    @SuppressWarnings("unused")
    private String getCachedResponse() {
        return prefs.getString("RESPONSE", null);
    }
    
    /**
     * Fills a Point with the default display's width in x and height in y, in pixels.
     */
    @SuppressLint("NewApi")
	public static Point getSreenDisplaySizes(Activity activity)
    {
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	 return size;
    }
    
    /**
     * Float form of the dp conversion with no truncation, so 3 dp at density 1.5 returns 4.5;
     * being static, it needs no helper instance.
     */
    public static float dipToPixels(Context context, float dipValue) 
    {
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
