/*
 * Contract between fragments that react to a quick-return scroll offset and the host that
 * registers them and relays scroll changes, plus a TOP/BOTTOM anchor.
 */
package com.melvoto.android.core.fragment;

public interface QuickReturnFragment {
	public void onQuickReturnScrollChanged(float scrollY);


	public interface QuickReturnHost {
		void registerFragment(QuickReturnFragment fragment);

		void unregisterFragment(QuickReturnFragment fragment);

		void onQuickReturnScrollChanged(float scroll);

	}

	enum ANCHOR {
		TOP, BOTTOM
	}
}
