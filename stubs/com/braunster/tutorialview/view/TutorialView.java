// Stand-in for braunster TutorialView: overlay that dims the screen around a view and shows its explanation until tapped; not the vendor's code.
package com.braunster.tutorialview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;

/**
 * Hidden until showTutorial. Draws the background color everywhere except over the surrounded
 * view, places the info layout next to it (below or above where that side has no room), and closes on a tap.
 */
public class TutorialView extends FrameLayout {

    public interface OnTutorialClosedListener {
        void onTutorialClosed();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int[] mLocation = new int[2];
    private Tutorial mTutorial;
    private View mInfoView;
    private OnTutorialClosedListener mClosedListener;

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTutorial();
            }
        });
    }

    public void setOnTutorialClosedListener(OnTutorialClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isShowing() {
        return mTutorial != null && getVisibility() == VISIBLE;
    }

    public void showTutorial(Tutorial tutorial) {
        mTutorial = tutorial;
        mPaint.setColor(tutorial.backgroundColor);
        removeAllViews();
        mInfoView = null;
        if (tutorial.infoLayoutId != 0) {
            mInfoView = LayoutInflater.from(getContext()).inflate(tutorial.infoLayoutId, this, false);
            setTextColor(mInfoView, tutorial.tutorialTextColor);
            addView(mInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void closeTutorial() {
        if (mTutorial == null) {
            return;
        }
        mTutorial = null;
        removeAllViews();
        mInfoView = null;
        setVisibility(GONE);
        if (mClosedListener != null) {
            mClosedListener.onTutorialClosed();
        }
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTutorial == null || mInfoView == null) {
            return;
        }
        getLocationOnScreen(mLocation);
        int x = mTutorial.viewX - mLocation[0];
        int y = mTutorial.viewY - mLocation[1];
        int w = mInfoView.getMeasuredWidth();
        int h = mInfoView.getMeasuredHeight();
        int infoLeft;
        int infoTop;
        switch (mTutorial.infoPosition) {
            case 0:
                infoLeft = x + (mTutorial.viewWidth - w) / 2;
                infoTop = y - h;
                break;
            case 2:
                infoLeft = x - w;
                infoTop = y + (mTutorial.viewHeight - h) / 2;
                break;
            case 3:
                infoLeft = x + mTutorial.viewWidth;
                infoTop = y + (mTutorial.viewHeight - h) / 2;
                break;
            default:
                infoLeft = x + (mTutorial.viewWidth - w) / 2;
                infoTop = y + mTutorial.viewHeight;
                break;
        }
        // Where the asked side has no room, the text goes below the view, else above it, on the dimmed background.
        if (infoLeft < 0 || infoLeft + w > getWidth() || infoTop < 0 || infoTop + h > getHeight()) {
            infoLeft = x + (mTutorial.viewWidth - w) / 2;
            infoTop = y + mTutorial.viewHeight + h <= getHeight() ? y + mTutorial.viewHeight : y - h;
        }
        infoLeft = Math.max(0, Math.min(infoLeft, getWidth() - w));
        infoTop = Math.max(0, Math.min(infoTop, getHeight() - h));
        mInfoView.layout(infoLeft, infoTop, infoLeft + w, infoTop + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTutorial == null) {
            return;
        }
        getLocationOnScreen(mLocation);
        int x = mTutorial.viewX - mLocation[0];
        int y = mTutorial.viewY - mLocation[1];
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addRect(x, y, x + mTutorial.viewWidth, y + mTutorial.viewHeight, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }
}
