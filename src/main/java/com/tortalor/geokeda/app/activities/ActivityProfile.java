/*
 * Shows a user profile in FragmentProfile for the "uid" extra, with the action bar title taken
 * from a resource. The id is kept in mID and saved, so it is still there after the activity is
 * recreated.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentProfile;

public class ActivityProfile extends ActivityWithAnimations{
	
	private AdView mAdView;
	
	private String mID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);
		
		getSupportActionBar().setTitle(R.string.title_profile);

		if (savedInstanceState != null) {
			mID = savedInstanceState.getString("uid");
		}
		else {
			mID = getIntent().getExtras().getString("uid");
			
			// The ad banner from v_parent is removed here with no check of the ads preference, so
			// this screen never loads an ad.
			mAdView = (AdView) findViewById(R.id.adview);
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
			
			Fragment f = FragmentProfile.newInstance(mID);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.parentFragment, f).commit();
			
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", mID);
	}
	
}
