/*
 * Supplies the roster sort behaviour with one change: the first text sort key of a talent block is
 * title1 followed by a space and title2, the reverse of the parent's order. It is reached through
 * its own lazily created singleton.
 */
package com.melvoto.android.core.bll.olemiss;

import android.text.TextUtils;

import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

public class RebelManager extends RosterManager {

	private static RebelManager instance;

	public static RebelManager getInstance() {
		// The instance is created lazily on first use, with no locking around this check.
		if (instance == null) {
			instance = new RebelManager();
		}
		return instance;
	}

	@Override
	protected String getSortText1ForBlock(FeedBlockData block) {
		String sortText = null;
		if (block instanceof TalentPojo) {
			TalentPojo talent = (TalentPojo) block;
			if (!TextUtils.isEmpty(talent.getTitle1())) {
				sortText = talent.getTitle1();
			}
			if (!TextUtils.isEmpty(talent.getTitle2())) {
				sortText += " " + talent.getTitle2();
			}
		}
		return sortText;
	}

}
