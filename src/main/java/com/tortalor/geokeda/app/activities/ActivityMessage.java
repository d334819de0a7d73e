package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentMessage;

/**
 * Muestra un mensaje privado. El fragmento lee "IDMessage" y, si viene, "message" de sus
 * argumentos, que son los extras del intent; los resultados 103 y 121 los pone el fragmento.
 */
public class ActivityMessage extends ActivityWithAnimations {

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		getSupportActionBar().setTitle(R.string.title_messages);

		mAdView = (AdView) findViewById(R.id.adview);
		SharedPreferences settings = getSharedPreferences("App_Preferences", 0);
		if (settings.getLong("ads_enable", 1) == 1) {
			mAdView.loadAd(new AdRequest.Builder().build());
		} else {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}

		if (savedInstanceState == null) {
			Fragment f = new FragmentMessage();
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();
		}
	}
}
