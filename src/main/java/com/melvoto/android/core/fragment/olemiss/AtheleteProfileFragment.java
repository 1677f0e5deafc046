/*
 * Fills a vertical layout with title and value rows built from the host AtheleteDetailActivity's
 * profile. The row set depends on the TalentFeedManager type: type 1 gets driver fields, and every
 * other type gets athlete fields. The athlete fields have a shorter variant for rebel spirit
 * profiles. Rows are appended in call order, and empty values produce no row.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.fragment.BaseFragment;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.bll.TalentFeedManager;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

public class AtheleteProfileFragment extends BaseFragment {
	private LinearLayout contentLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_athelete_profile, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be assigned before bindDataToViews, since every bindFeild call adds into this
		// layout.
		contentLayout = (LinearLayout) getView().findViewById(R.id.contentLayout);
		bindDataToViews();

	}

	private void bindDataToViews() {
		TalentPojo profileData = ((AtheleteDetailActivity)getActivity()).getProfileData();
    // Only type 1 selects the driver layout; any other value, including unknown ones, falls to the
    // default.
    switch (TalentFeedManager.getInstance().getType()) {
      // driver profile
      case 1:
        bindDriverDataType1(profileData);
        break;
      default:
        bindDefaultDataType0(profileData);
        break;
    }
	}

  /**
   * Driver rows appear in this order: rank, hometown, car number, team name, car model. The
   * description comes last with no title, and a newline is added in front only when it is
   * non-empty. An empty description becomes "", which bindFeild skips.
   */
  private void bindDriverDataType1(TalentPojo profileData) {

    // rank
    bindFeild(getString(R.string.athelete_profile_rank), profileData.getRank());
    // hometown
    bindFeild(getString(R.string.athelete_profile_hometown), profileData.getHometown());
    // car number
    bindFeild(getString(R.string.athelete_profile_car_number), profileData.getCarNumber());
    // team name
    bindFeild(getString(R.string.athelete_profile_team_name), profileData.getTeamName());
    // car model
    bindFeild(getString(R.string.athelete_profile_car_name), profileData.getCarName());
    // Description
    bindFeild(null, TextUtils.isEmpty(profileData.getDescription())?"":  "\n" + profileData.getDescription());
  }

  private void bindDefaultDataType0(TalentPojo profileData) {
    // Rebel spirit profiles show only major before the shared rows. Others show hometown, high
    // school, experience and season news. Both end with personal info (the description) and past
    // info.
    boolean isRebelSpirit = ((AtheleteDetailActivity)getActivity()).isRebelSpiritAthelete();
    if (isRebelSpirit) {
      // major
      bindFeild(getString(R.string.athelete_profile_major), profileData.getMajor());
    } else {

      bindFeild(getString(R.string.athelete_profile_hometown), profileData.getHometown());
      bindFeild(getString(R.string.athelete_profile_high_school), profileData.getHighSchool());
      bindFeild(getString(R.string.athelete_profile_experience), profileData.getExperience());
      bindFeild(getString(R.string.athelete_profile_season_news), profileData.getSeasonNews());
    }
    bindFeild(getString(R.string.athelete_profile_personal_info), profileData.getDescription());
    bindFeild(getString(R.string.athelete_profile_past_info), profileData.getPastInfo());
  }

  /**
   * Adds a row only when the value is non-empty, and hides the title when the header is null or
   * empty. For example, bindFeild(null, "\nBio") yields a row with no title and the value "\nBio".
   * Inflating with a null parent means the row root's layout_ attributes are not applied.
   */
  private void bindFeild(String header, String headerValue) {
		if (!TextUtils.isEmpty(headerValue)) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
			TextView titleTxtView = (TextView) view.findViewById(R.id.txt_title);

			if (TextUtils.isEmpty(header)) {
				titleTxtView.setVisibility(View.GONE);
			} else {
				titleTxtView.setText(TextUtils.isEmpty(header) ? "" : header);
			}

			if (!TextUtils.isEmpty(headerValue)) {
				TextView headerValueTxtView = (TextView) view.findViewById(R.id.txt_description);
				headerValueTxtView.setText(TextUtils.isEmpty(headerValue) ? "" : headerValue);

				contentLayout.addView(view, contentLayout.getChildCount());
			}
		}
	}

}
