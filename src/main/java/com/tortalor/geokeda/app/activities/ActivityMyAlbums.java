/*
 * Opens the user's album list in FragmentMyAlbums under a title from a string resource. On first
 * creation it either starts an ad load or removes the ad banner, depending on a stored preference.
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
import com.tortalor.geokeda.app.fragments.profiles.FragmentMyAlbums;

public class ActivityMyAlbums extends ActivityWithAnimations {
	
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		// Guarded because getSupportActionBar returns null when the theme gives the activity no
		// action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar()
					.setTitle(
							getResources()
									.getString(R.string.myalbum_myalbum));
		}

		if (savedInstanceState == null) {
			
			SharedPreferences preferences = getSharedPreferences(
					"App_Preferences",
					Context.MODE_PRIVATE);
			
			mAdView = (AdView) findViewById(R.id.adview);
			
			// The flag defaults to 1, so ads load unless "ads_enable" has been stored as some
			// other value; with 0 the banner is taken out of its parent layout so it takes no
			// space.
			if (preferences.getLong("ads_enable", 1) == 1) {
	            // Create an ad request.
	            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	            // Start loading the ad.
	            mAdView.loadAd(adRequestBuilder.build());
	        }
	        else {
	            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
	        }

			Fragment f = FragmentMyAlbums.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();

		}

	}

}
