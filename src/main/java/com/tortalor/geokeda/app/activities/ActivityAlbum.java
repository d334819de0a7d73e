/*
 * Hosts FragmentAlbum in the shared parent layout, with an optional title in the action bar and a
 * banner ad that a stored preference can switch off. The title comes from the launching intent at
 * first creation and from saved state after recreation.
 */
package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.photo.FragmentAlbum;

public class ActivityAlbum extends ActivityWithAnimations {

    String title;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        // On recreation only the title is restored, because the fragment manager re-attaches the
        // fragment itself and adding it here would create a second copy.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            setTitle();
        }
        else {
            title = getIntent().getStringExtra("title");
            setTitle();
            SharedPreferences pref = this.getSharedPreferences("App_Preferences", 0);
            mAdView = (AdView) findViewById(R.id.adview);
            // A missing ads_enable key reads as 1 and shows ads; any other value removes the ad
            // view from its parent.
            if (pref.getLong("ads_enable", 1) == 1L) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            Fragment fragmentDetail = new FragmentAlbum();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.parentFragment, fragmentDetail).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (title != null) {
            outState.putString("title", title);
        }
    }

    void setTitle() {
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
