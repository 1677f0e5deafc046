/*
 * Shows a title and subtitle in the notice layout. setText must be called before the view is
 * created, because onCreateView reads the fields only once. A null or empty value leaves that
 * TextView with its layout default.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.android.core.R;

public class NoticeFragment extends Fragment {
	private String mTitle;
	private String mSubTitle;

	public NoticeFragment() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notice, container, false);
		if (TextUtils.isEmpty(mTitle) == false) {
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(mTitle);
		}

		if (TextUtils.isEmpty(mSubTitle) == false) {
			TextView tv = (TextView) v.findViewById(R.id.subtitle);
			tv.setText(mSubTitle);
		}

		return v;
	}

	public void setText(String title, String subtitle) {
		mTitle = title;
		mSubTitle = subtitle;
	}

	/**
	 * Leaves any subtitle set earlier in place.
	 */
	public void setText(String title) {
		mTitle = title;
	}
}
