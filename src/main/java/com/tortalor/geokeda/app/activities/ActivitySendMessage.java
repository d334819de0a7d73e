package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentSendMessage;

/**
 * Escribe un mensaje privado a "uid" ("username", "avatar"), o una respuesta si viene "replyID".
 * El fragmento cierra la pantalla cuando el mensaje se ha enviado.
 */
public class ActivitySendMessage extends ActivityWithAnimations {

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		getSupportActionBar().setTitle(R.string.title_send_message);

		mAdView = (AdView) findViewById(R.id.adview);
		SharedPreferences settings = getSharedPreferences("App_Preferences", 0);
		if (settings.getLong("ads_enable", 1) == 1) {
			mAdView.loadAd(new AdRequest.Builder().build());
		} else {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}

		if (savedInstanceState == null) {
			Fragment f = new FragmentSendMessage();
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();
		}
	}
}
