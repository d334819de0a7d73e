/*
 * Lists the events of a user profile through FragmentProfileEvents. On first creation it requires
 * a "uid" extra and reads an optional title, a category id and a return flag from the intent. It
 * also uses a stored preference to decide whether to load the ad banner. The uid and title are
 * saved when the activity is recreated, and the title is put back on the action bar.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentProfileEvents;

public class ActivityProfileEvents extends ActivityWithAnimations {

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

			// Without a uid the activity shows a generic error and finishes before any fragment
			// exists.
			if (getIntent() == null
					|| getIntent().getStringExtra("uid") == null) {
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				
				title = getIntent().getStringExtra("title");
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

				// "idCat" may be null, and "onPressEventReturn" is false when the intent does not
				// carry it.
				Fragment f = FragmentProfileEvents
						.newInstance(
								mID,
								getIntent().getStringExtra("idCat"),
								getIntent().getBooleanExtra("onPressEventReturn",
										false));
				getSupportFragmentManager()
						.beginTransaction().add(R.id.parentFragment, f)
						.commit();

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", mID);

		if (title != null) {
			outState.putString("title", title);
		}
	}

	/**
	 * When a title is set, the bar shows it as the title with the events label as subtitle; when
	 * the title is null, the events label itself becomes the title.
	 */
	void setTitle() {
		if (title != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setSubtitle(R.string.title_profile_events);
		} else {
			getSupportActionBar().setTitle(R.string.title_profile_events);
		}
	}
	
}
