/*
 * Shows a ViewPager whose pages, count and data all come from a host activity implementing
 * PagerHost; onAttach rejects any other host. onCreateView starts a loader under the host's id,
 * and the host creates it. When data arrives, the host absorbs the cursor and returns the page to
 * show, and only then is the adapter attached. If the host returns no loader, the pager is set up
 * at once at the host's selected index. A loader reset clears the host's data and scrolls back to
 * the first page.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoto.android.core.R;

public class SliderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private ViewPager mPager;

	private GenericPagerAdapter mPagerAdapter;
	private PagerHost mHost;

	public interface PagerHost {

		int getLoaderID();

		Loader<Cursor> createLoader(int loaderId, Bundle args);

		int onDataLoaded(Cursor data);

		void clearData();

		int getSelectedIndex();

		int getCount();

		Fragment getItem(int pos);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			mHost = (PagerHost) activity;
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Host Activity must implement PagerHost to use the SliderFragment");
		}
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter pages through the activity's fragment manager and defers getItem and
		// getCount to the host.
		mPagerAdapter = new GenericPagerAdapter(getActivity().getSupportFragmentManager(), mHost);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slider, container, false);

		mPager = (ViewPager) view.findViewById(R.id.pager);

		// Uses the activity's LoaderManager, so the loader is keyed to the activity; initLoader
		// reuses a live loader with the same id and delivers its data again.
		getActivity().getSupportLoaderManager().initLoader(mHost.getLoaderID(), null, this);

		return view;
	}

	private class GenericPagerAdapter extends FragmentPagerAdapter {

		private PagerHost mHost;

		public GenericPagerAdapter(FragmentManager fm, PagerHost host) {
			super(fm);
			mHost = host;
		}

		@Override
		public Fragment getItem(int position) {
			return mHost == null ? null : mHost.getItem(position);
		}

		@Override
		public int getCount() {
			return mHost == null ? 0 : mHost.getCount();
		}
	}

	/**
	 * Steps back one page and returns true; on the first page it returns false so the caller can
	 * handle back itself.
	 */
	public boolean onBackPressed() {
		boolean result = false;
		if (mPager != null && mPager.getCurrentItem() != 0) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			result = true;
		}
		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> loader = mHost.createLoader(id, args);

		// With no loader, nothing will call onLoadFinished, so the pager is shown now. This runs
		// inside initLoader, after mPager has been assigned.
		if (loader == null) {
			setupPagerView(mHost.getSelectedIndex());
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int selected = mHost.onDataLoaded(data);
		setupPagerView(selected);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mHost.clearData();

		mPagerAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(0, true);
	}

	private void setupPagerView(int currItem) {
		// The adapter is attached before the current item is set, so the index is applied to the
		// new adapter's pages.
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(currItem);
	}

}
