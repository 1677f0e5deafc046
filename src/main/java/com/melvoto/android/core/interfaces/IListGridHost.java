/*
 * Callbacks for a list or grid host: scroll deltas, tab bar display and empty-content taps.
 */
package com.melvoto.android.core.interfaces;

public interface IListGridHost {
	
	public void onListScrollChanged(float delta);
	
	public void showTabbar();
	
	public void onEmptyContentClicked();
}
