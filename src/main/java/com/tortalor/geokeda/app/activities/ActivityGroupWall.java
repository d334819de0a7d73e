package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.groups.FragmentGroupWall;

/**
 * Hosts the group wall and passes it every intent extra as its arguments.
 */
public class ActivityGroupWall extends ActivityWithAnimations {
	Bundle data;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);

		final SharedPreferences settings = getSharedPreferences("App_Preferences", 0);

		mAdView = (AdView) findViewById(R.id.adview);

		// Unlike the other screens, the ad setup runs on every creation, restores included.
		if(settings.getLong("ads_enable", 1) == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			((ViewGroup)mAdView.getParent()).removeView(mAdView);
		}

		if(savedInstanceState!=null){
			data=savedInstanceState.getBundle("data");
		} else {
			// The extras bundle is kept whole, so it can be saved again in onSaveInstanceState.
			data=getIntent().getExtras();
			
			Fragment f = new FragmentGroupWall();
			f.setArguments(data);
			
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBundle("data", data);
	}
}
