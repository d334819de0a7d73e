package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentMapsForPoints;
import com.tortalor.geokeda.content.model.MapPoint;

import java.util.ArrayList;

/**
 * Muestra en un mapa los puntos recibidos en el extra "mapPoints" (ArrayList de MapPoint). El
 * titulo lo pone el fragment.
 */
public class ActivityMapsForPoints extends ActivityWithAnimations {

    private AdView mAdView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);

        mAdView = (AdView) findViewById(R.id.adview);
        SharedPreferences settings = getSharedPreferences("App_Preferences", 0);
        if (settings.getLong("ads_enable", 1) == 1) {
            mAdView.loadAd(new AdRequest.Builder().build());
        } else {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        if (savedInstanceState == null) {
            ArrayList<MapPoint> points = (ArrayList<MapPoint>) getIntent().getSerializableExtra("mapPoints");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.parentFragment, FragmentMapsForPoints.newInstance(points)).commit();
        }
    }
}
