package com.tortalor.geokeda.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentChangeProvince;

/**
 * Cambia a la provincia de un contenido (enlace o notificacion de otra provincia) y lo abre. El
 * fragment lee los extras del intent de esta actividad y la cierra al terminar.
 */
public class ActivityChangeNotCity extends ActivityWithAnimations {

    private AdView mAdView;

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
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.parentFragment, FragmentChangeProvince.newInstance()).commit();
        }
    }
}
