package com.melvoto.android.core.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.symenix.android.base.util.Logger;

/**
 * Base fragment that slides a view between its layout top and top + height as the host reports
 * scroll deltas; setQuickReturnView must run before any scroll, show or hide call.
 */
public abstract class AbsQuickReturnFragment extends Fragment implements QuickReturnFragment {
	
	private View mView;
	private int mHeight;
	private ANCHOR mAnchor;
	
	private ObjectAnimator mTabbarHideObjectAnimator;
	private ObjectAnimator mTabbarShowObjectAnimator;
	
	private QuickReturnHost mQuickReturnHost;

	@Override
	public void onAttach(Activity activity) {
		//Register with the QuickReturnHost activity
		try {
			// A host that does not implement QuickReturnHost is tolerated: the fragment still
			// attaches but never receives scroll callbacks.
			mQuickReturnHost = (QuickReturnHost) activity;
			mQuickReturnHost.registerFragment(this);
		} catch (final ClassCastException e) {
			mQuickReturnHost = null;
			Logger.w("Host Activity must implement QuickReturnHost to use the TabbarFragment with quick return pattern");
		}
		
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Unregister with the QuickReturnHost activity
		if (mQuickReturnHost != null)
			mQuickReturnHost.unregisterFragment(this);
		
		mQuickReturnHost = null;
		
		super.onDetach();
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Fire this every time the scroll events change (on scroll up)
	 */
	private void onScrollUp(final float y) {
		final float top = mView.getTop();
		final float currentY = mView.getY();
		
		// Clamps a view pushed past the fully hidden position back to top + height before moving
		// it up.
		if (currentY > top + mHeight)
			mView.setY(top + mHeight);
		else if (currentY >= top) {
			// y is negative here, so the view moves up but never above its layout top.
			mView.setY(Math.max(top, currentY + y));
		}
	}
	
	
	/**
	 * Fire this every time the scroll events change (on scroll down)
	 */
	private void onScrollDown(final float y) {
		final float top = mView.getTop();
		final float currentY = mView.getY();

		// Moves down by y but never past top + height, e.g. top 0, height 50, y at 40, dy 20 gives
		// 50.
		if (currentY <= top + mHeight) {
			mView.setY(Math.min(top + mHeight, currentY + y));
		}
	}
	
	
	

	@Override
	public void onQuickReturnScrollChanged(final float dy) {
		// Positive dy means content scrolled down, which hides the view; negative dy reveals it.
		if (dy > 0)
			onScrollDown(dy);
		else if (dy < 0)
			onScrollUp(dy);
		
		// Other case is 0, which doesn't mean anything to us
	}
	
	
	

	/**
	 * Sets the view to hide/show when events are fired
	 */
	protected void setQuickReturnView(final View view, final int height, final ANCHOR anchor) {
		mHeight = height;
		mView = view;
		mAnchor = anchor;
		
		// Setup the animators
		mTabbarHideObjectAnimator = ObjectAnimator.ofFloat(mView, "translationY", mHeight);
		// The hide animator keeps the default duration while the show animator runs 500 ms.
		mTabbarShowObjectAnimator = ObjectAnimator.ofFloat(mView, "translationY", 0);
		mTabbarShowObjectAnimator.setDuration(500);
	}
	
	
	

	public void show() {
		// Show the view if it was hidden (not already visible)
		final float top = mView.getTop();
		final float currentY = mView.getY();

		if (currentY <= top)
			return;
		
		// Cancels the opposite animator so the two never fight over translationY.
		mTabbarHideObjectAnimator.cancel();
		mTabbarShowObjectAnimator.start();
	}
	
	
	

	public void hide() {
		// Hide the view if it was visible
		final float top = mView.getTop();
		final float currentY = mView.getY();

		if (currentY >= (top + mHeight))
			return;
		
		mTabbarShowObjectAnimator.cancel();
		mTabbarHideObjectAnimator.start();
	}
}
