/*
 * Hosts FragmentAlbums under an action-bar title, with an optional banner ad. The title comes from
 * the launching intent at first creation and from saved state afterwards. The ad loads only when
 * the stored ads_enable preference allows it.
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
import com.tortalor.geokeda.app.fragments.photo.FragmentAlbums;

public class ActivityAlbums extends ActivityWithAnimations {

    String title;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        // After recreation only the title is restored, since the fragment manager already
        // re-attaches the fragment.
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
            // view from its layout.
            if (pref.getLong("ads_enable", 1) == 1L) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            Fragment fragmentDetail = new FragmentAlbums();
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


    /**
     * A given title is paired with the albums label as subtitle; without one, the albums label
     * becomes the title.
     */
    void setTitle(){
        if (title != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(R.string.title_albums);
        }else{
            getSupportActionBar().setTitle(R.string.title_albums);
        }

    }

}
