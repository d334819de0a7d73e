package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.geooffer.FragmentGeoOfferDetail;
import com.tortalor.geokeda.content.model.GeoOffer;

/**
 * Shows the offer passed in the "geooffer" extra. The activity finishes when the extra is missing
 * or has another type.
 */
public class ActivityGeoOfferDetail extends ActivityWithAnimations {
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v_parent);
		
		if(savedInstanceState==null){
			if(getIntent()==null){
                Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
				finish();
			} else {
				
				// An extra that is missing or of the wrong type is rejected here, before the cast
				// used in newInstance below.
				if (getIntent().getParcelableExtra("geooffer") == null
						|| !(getIntent().getParcelableExtra("geooffer") instanceof GeoOffer)) {
					Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
					finish();
				} else {

					final SharedPreferences settings = getSharedPreferences("App_Preferences", 0);

					mAdView = (AdView) findViewById(R.id.adview);

					if(settings.getLong("ads_enable", 1) == 1) {
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
					} else {
						((ViewGroup)mAdView.getParent()).removeView(mAdView);
					}

					Fragment f = FragmentGeoOfferDetail
							.newInstance((GeoOffer) getIntent()
									.getParcelableExtra("geooffer"));
					
					getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
					
				}
			} 
		}
	}
	
}
