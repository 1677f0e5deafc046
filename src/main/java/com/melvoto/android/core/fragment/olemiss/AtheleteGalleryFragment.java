/*
 * Shows the gallery of the profile held by the host AtheleteDetailActivity in an expanded grid and
 * opens a full image viewer at the tapped position. The host must be that activity type or the
 * cast in bindData throws. If the profile or its gallery is null or empty, the grid gets no
 * adapter or click listener.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.symenix.android.base.fragment.BaseFragment;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.adapter.olemiss.AtheleteGridAdapter;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import com.symenix.android.base.customviews.ExpandableGridView;

public class AtheleteGalleryFragment extends BaseFragment{
	private ExpandableGridView gvGallery;
	private AtheleteGridAdapter photoGridAdapter;
	private TalentPojo profileData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_athelete_gallery, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData(getView());
	}
	
	private void bindData(View v){
		profileData = ((AtheleteDetailActivity)getActivity()).getProfileData();
		
		if(profileData!=null && profileData.getGallery()!=null && profileData.getGallery().length>0){
			gvGallery = (ExpandableGridView) v.findViewById(R.id.gvPhotos);
			gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						final int position, long id) {
					startViewPagerWithImages(position);
				}
			});
			
			gvGallery.setExpanded(true);
			photoGridAdapter = new AtheleteGridAdapter(getActivity(), profileData.getGallery());
			gvGallery.setAdapter(photoGridAdapter);
			
		}
	}
	
	
	/**
	 * Function to navigate to Image Viewpager Activity
	 * @param selectedPosition
	 */
	public void startViewPagerWithImages(int selectedPosition) {
        // The viewer receives the tapped index and the whole profile as a Gson JSON string, so it
        // has every gallery image, not only the tapped one.
        Intent i = new Intent(getActivity(),FeedGalleryDoverActivity.class);
        i.putExtra("Position", selectedPosition);
        i.putExtra("parceldata", new Gson().toJson(profileData,TalentPojo.class));
        	
        startActivity(i);
    }
}
