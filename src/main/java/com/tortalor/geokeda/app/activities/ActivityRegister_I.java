/*
 * Hosts FragmentRegister_I. Because it is an ActivitySessionRegister, it finishes on either the
 * login-finished or the register-finished broadcast.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentRegister_I;

public class ActivityRegister_I extends ActivitySessionRegister {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);

        if(savedInstanceState == null){
        	
        	// The banner is dropped from the layout without checking the ads preference, so this
        	// screen loads no ad.
        	mAdView = (AdView) findViewById(R.id.adview);
			((ViewGroup) mAdView.getParent()).removeView(mAdView);

			Fragment f = new FragmentRegister_I();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();
        }

    }
}
