/*
 * Shows the provinces of a Region passed as the "region" parcelable, inside FragmentProvinces,
 * with the action bar hidden. Because it is an ActivitySession, it also finishes when the
 * login-finished broadcast arrives. A missing extra, or one of the wrong type, ends the screen
 * with a generic error toast.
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
import com.tortalor.geokeda.app.fragments.session.FragmentProvinces;
import com.tortalor.geokeda.content.model.Region;

public class ActivityProvinces extends ActivitySession {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        
        // The bar is hidden on every creation, including recreation, because this call sits
        // outside the savedInstanceState check.
        getSupportActionBar().hide();

        if(savedInstanceState == null){

            // The instanceof check rejects a parcelable of another type stored under the same key,
            // which would otherwise fail at the Region cast below.
            if(getIntent() == null || getIntent().getParcelableExtra("region") == null || !(getIntent().getParcelableExtra("region") instanceof Region)){
                Toast.makeText(this,R.string.error_generic,Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                SharedPreferences preferences = getSharedPreferences(
                        "App_Preferences",
                        Context.MODE_PRIVATE);
                
                mAdView = (AdView) findViewById(R.id.adview);
                
    			// The default of 1 means a missing preference still loads the ad.
    			if (preferences.getLong("ads_enable", 1) == 1) {
    	            // Create an ad request.
    	            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    	            // Start loading the ad.
    	            mAdView.loadAd(adRequestBuilder.build());
    	        }
    	        else {
    	            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
    	        }

                Fragment f = FragmentProvinces.newInstance((Region)getIntent().getParcelableExtra("region"));
                getSupportFragmentManager().beginTransaction().add(R.id.parentFragment,f).commit();
            }

        }
    }
}
