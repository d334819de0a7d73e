package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentEventParticipants;

/**
 * Hosts the participants list for the event id passed as "eid".
 */
public class ActivityEventParticipants extends ActivityWithAnimations {
	String mIDEvent;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);
		
		// On restore, the fragment manager brings back both the fragment and its arguments. Only
		// the id is read back here, and the ad is not loaded again.
		if(savedInstanceState!=null){
			mIDEvent=savedInstanceState.getString("eid");
		} else {
			// Requires extras to be present. A launch without extras throws a
			// NullPointerException.
			mIDEvent=getIntent().getExtras().getString("eid");

			final SharedPreferences settings = getSharedPreferences("App_Preferences", 0);

			mAdView = (AdView) findViewById(R.id.adview);

			if(settings.getLong("ads_enable", 1) == 1) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				((ViewGroup)mAdView.getParent()).removeView(mAdView);
			}

			Fragment f = new FragmentEventParticipants();
			Bundle data = new Bundle();
			data.putString("eid", mIDEvent);
			f.setArguments(data);
			
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("eid", mIDEvent);
	}
	
}
