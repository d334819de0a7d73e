package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.groups.FragmentGroupDetail;

/**
 * Hosts the group detail fragment. No arguments are passed here.
 */
public class ActivityGroupDetail extends ActivityWithAnimations {
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);
		
		// The ad and the fragment are set up only on a first launch. After a restore, the ad view
		// is neither loaded nor removed.
		if(savedInstanceState==null){

			final SharedPreferences settings = getSharedPreferences("App_Preferences", 0);

			mAdView = (AdView) findViewById(R.id.adview);

			if(settings.getLong("ads_enable", 1) == 1) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				((ViewGroup)mAdView.getParent()).removeView(mAdView);
			}

			Fragment f = new FragmentGroupDetail();
			
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
		
	}
	
}
