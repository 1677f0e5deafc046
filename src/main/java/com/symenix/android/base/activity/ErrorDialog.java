package com.symenix.android.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.symenix.android.base.R;
import com.symenix.android.base.customviews.CustomButton;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.helper.WidgetHelper;

/**
 * Error dialog built from values set before show; bindWidgets runs once in onCreate, so setters
 * called after the first show have no effect on the widgets.
 */
public class ErrorDialog extends Dialog {

    /**
     * Constant not read anywhere in this class.
     */
    public static final String DISMISS = "DISMISS";

    public enum ErrorDialogButton {
        Positive,
        Negative
    }

    public interface ErrorDialogListener {
        public void onDismissed(ErrorDialogButton button);
    }
    private String mTitle, mMessage, mPositive, mNegative;
    private String mTag;
    private String mTitleFont;
    /**
     * Colors are boxed so null can mean keep the layout color, since any int is a valid color.
     */
    private Integer mTitleFontColor;
    private String mMessageFont;
    private Integer mMessageFontColor;
    private String mButtonFont;
    private Integer mButtonFontColor;
    /**
     * Zero or any negative size keeps the layout's own text size; bindWidgets applies only values
     * above zero.
     */
    private float mTitleFontSize = 0;
    private float mMessageFontSize = 0;
    private float mButtonFontSize = 0;
    private boolean mIsHtml = false;

    /**
     * Null is allowed; every button and cancel path checks it before calling back.
     */
    ErrorDialogListener mListener = null;

    public ErrorDialog(Context context) {
        super(context, R.style.AppDialog_Error);
    }

    public ErrorDialog(Context context, ErrorDialogListener listener) {
        super(context, R.style.AppDialog_Error);

        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and setContentView, or the
        // window rejects it once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_error);

        // Back press or outside touch reports Negative, so the listener sees a cancel the same as
        // the negative button.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ErrorDialog.this.mListener != null) {
                    ErrorDialog.this.mListener.onDismissed(ErrorDialogButton.Negative);
                }

                ErrorDialog.this.dismiss();
            }
        });

        bindWidgets();
    }

    /**
     * To customize the font use this method after init but before show.
     * @param titleFont pass null or empty for default
     * @param msgFont pass null or empty for default
     * @param buttonFont pass null or empty for default
     */
    public void setFont(String titleFont, String msgFont, String buttonFont) {
        this.mTitleFont = titleFont;
        this.mMessageFont = msgFont;
        this.mButtonFont = buttonFont;
    }

    /**
     * To customize the font size use this method after init but before show.
     * @param titleFontDimenId pass 0 for default
     * @param msgFontDimenId pass 0 for default
     * @param buttonFontDimenId pass 0 for default
     */
    public void setFontDimenId(float titleFontDimenId, float msgFontDimenId, float buttonFontDimenId) {
        this.mTitleFontSize = titleFontDimenId;
        this.mMessageFontSize = msgFontDimenId;
        this.mButtonFontSize = buttonFontDimenId;
    }

    /**
     * To customize the font color use this method after init but before show.
     * @param titleFontColor pass null for default
     * @param msgFontColor pass null for default
     * @param buttonFontColor pass null for default
     */
    public void setFontColor(Integer titleFontColor, Integer msgFontColor, Integer buttonFontColor) {
        this.mTitleFontColor = titleFontColor;
        this.mMessageFontColor = msgFontColor;
        this.mButtonFontColor = buttonFontColor;
    }

    /**
     * To supply the value for this dialog call after init but before show.
     */
    public void setValues(int titleResId, int msgResId) {
      // The int is boxed to Integer, so this resolves to the four-argument Integer overload with
      // no buttons.
      setValues(titleResId, msgResId, null, null);
    }

    public void setValues(Integer titleResId, String msg) {
        // A null title id leaves the title null, which bindWidgets hides.
        String title = titleResId==null ? null : getContext().getResources().getString(titleResId.intValue());
        setValues(title, msg, null, null);
    }

    /**
     * To supply the value for this dialog call after init but before show.
     */
    public void setValues(int titleResId, int msgResId, int positiveBtnResId) {
      setValues(titleResId, msgResId, positiveBtnResId, null);
    }

    /**
     * To supply the value for this dialog call after init but before show.
     * @param titleResId pass null for none
     * @param msgResId pass null for none
     * @param positiveBtnResId pass null for none
     * @param negativeBtnResId pass null for none
     */
    public void setValues(Integer titleResId, Integer msgResId, Integer positiveBtnResId, Integer negativeBtnResId) {
      // Each null id becomes a null string; ids are resolved now against the dialog's context, not
      // at show time.
      String title = titleResId==null? null : getContext().getResources().getString(titleResId.intValue());
      String msg = msgResId==null? null : getContext().getResources().getString(msgResId.intValue());
      String positive = positiveBtnResId==null? null : getContext().getResources().getString(positiveBtnResId.intValue());
      String negative = negativeBtnResId==null? null : getContext().getResources().getString(negativeBtnResId.intValue());

      setValues(title, msg, positive, negative);
    }

    /**
     * To supply the value for this dialog call after init but before show.
     */
    public void setValues(String title, String msg) {
      setValues(title, msg, null, null);
    }

    /**
     * To supply the value for this dialog call after init but before show.
     */
    public void setValues(String title, String msg, String positiveBtn) {
      setValues(title, msg, positiveBtn, null);
    }

    /**
     * To supply the value for this dialog call after init but before show.
     * @param negativeBtn pass null or empty to hide the negative button
     */
    public void setValues(String title, String msg, String positiveBtn, String negativeBtn) {
        // Only stores the strings; widgets are filled in bindWidgets, so this must come before the
        // first show.
        mTitle = title;
        mMessage = msg;
        mPositive = positiveBtn;
        mNegative = negativeBtn;
    }

    /**
     * set if want to set message as html
     */
    public void isHtml(boolean html) {
      // When true the message goes through WidgetHelper.makeTextViewLink instead of plain text.
      mIsHtml = html;
    }


    /**
     * this will bind all the objects including the events.
     */
    private void bindWidgets() {

        // ========================================
        // get view's instance
        // ========================================

        CustomTextView title = (CustomTextView)findViewById(R.id.tvTitle);
        CustomTextView message = (CustomTextView)findViewById(R.id.tvMessage);
        CustomButton positive = (CustomButton)findViewById(R.id.btnPositive);
        CustomButton negative = (CustomButton)findViewById(R.id.btnNegative);

        // ========================================
        // apply the values
        // ========================================

        // fonts
        if (!TextUtils.isEmpty(mTitleFont))
          title.setFont(mTitleFont);
        if (!TextUtils.isEmpty(mMessageFont))
          message.setFont(mMessageFont);
        // One button font is applied to both buttons, including a negative button that will be
        // hidden.
        if (!TextUtils.isEmpty(mButtonFont)) {
          positive.setFont(mButtonFont);
          negative.setFont(mButtonFont);
        }

        // font dimensions
        if (mTitleFontSize > 0)
          title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleFontSize);
        if (mMessageFontSize > 0)
          message.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMessageFontSize);
        if (mButtonFontSize > 0) {
          positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonFontSize);
          negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonFontSize);
        }

        // font color
        if (mTitleFontColor!=null)
          title.setTextColor(mTitleFontColor);
        if (mMessageFontColor!=null)
          message.setTextColor(mMessageFontColor);
        if (mButtonFontColor!=null) {
          positive.setTextColor(mButtonFontColor);
          negative.setTextColor(mButtonFontColor);
        }

        WidgetHelper.setSafeText(title, mTitle);

        // Checked after setting the text and trimmed, so a title of only spaces is hidden as well.
        if (TextUtils.isEmpty(title.getText().toString().trim())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }

        if (this.mIsHtml) {
          WidgetHelper.makeTextViewLink(message, mMessage);
        } else {
          WidgetHelper.setSafeText(message, mMessage);
        }

        // The positive button is always shown and always wired, even with a null label.
        WidgetHelper.setSafeText(positive, mPositive);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ErrorDialog.this.mListener != null) {
                    ErrorDialog.this.mListener.onDismissed(ErrorDialogButton.Positive);
                }

                ErrorDialog.this.dismiss();
            }
        });

        // Null or empty negative text hides the button, and the anchor between buttons is made
        // invisible so it keeps its space.
        if (TextUtils.isEmpty(mNegative)) {
            negative.setVisibility(View.GONE);

            View anchor = findViewById(R.id.verticalAnchor);
            // Layouts without the anchor view are tolerated.
            if(anchor != null)
                anchor.setVisibility(View.INVISIBLE);
        } else  {
            WidgetHelper.setSafeText(negative, mNegative);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ErrorDialog.this.mListener != null) {
                        ErrorDialog.this.mListener.onDismissed(ErrorDialogButton.Negative);
                    }

                    ErrorDialog.this.dismiss();
                }
            });
        }

    }

    /**
     * Tag for the caller to tell dialogs apart; separate from any view tag.
     */
    public void setTag(String _tag) {
        this.mTag = _tag;
    }

    public String getTag() {
        return this.mTag;
    }

}
