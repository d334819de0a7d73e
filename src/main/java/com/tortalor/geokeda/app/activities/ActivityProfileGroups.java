/*
 * Lists the groups of a user profile through FragmentProfileGroups. It reads the uid and optional
 * title from the intent on first creation and restores both from saved state afterwards. The ad
 * banner is loaded or removed from its layout according to the "ads_enable" preference, which
 * counts as on when unset.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentProfileGroups;

public class ActivityProfileGroups extends ActivityWithAnimations {

	private AdView mAdView;
	
	private String mID;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		if (savedInstanceState != null) {
			mID = savedInstanceState.getString("uid");
			title = savedInstanceState.getString("title");
			setTitle();
		} else {
			title = getIntent().getStringExtra("title");
			// mID is written in onSaveInstanceState, so the restored branch reads it back without
			// needing the intent.
			mID = getIntent().getExtras().getString("uid");
			setTitle();
			
			SharedPreferences preferences = getSharedPreferences(
					"App_Preferences",
					Context.MODE_PRIVATE);
			
			mAdView = (AdView) findViewById(R.id.adview);
			
			if (preferences.getLong("ads_enable", 1) == 1) {
	            // Create an ad request.
	            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	            // Start loading the ad.
	            mAdView.loadAd(adRequestBuilder.build());
	        }
	        else {
	            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
	        }

			Fragment f = FragmentProfileGroups.newInstance(mID);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", mID);

		// The title key is written only when a title is set; on restore a missing key reads as
		// null, and setTitle then uses the fallback.
		if (title != null) {
			outState.putString("title", title);
		}
	}

	/**
	 * A non-null title is shown with the groups label as subtitle; a null title falls back to the
	 * groups label as the title itself.
	 */
	void setTitle() {
		if (title != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setSubtitle(R.string.title_profile_groups);
		} else {
			getSupportActionBar().setTitle(R.string.title_profile_groups);
		}
	}

}
