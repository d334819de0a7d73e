/*
 * Hosts FragmentRecoverPass; because it is an ActivitySession, it closes itself when the
 * login-finished broadcast arrives.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentRecoverPass;

public class ActivityRecoverPass extends ActivitySession {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);

        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation.
        if(savedInstanceState == null){
            Fragment f = new FragmentRecoverPass();
            getSupportFragmentManager().beginTransaction().add(R.id.parentFragment,f).commit();
        }
    }
}
