/*
 * Receives the username, email and password as intent extras and passes all three to
 * FragmentRegister_II. Because it is an ActivitySessionRegister, it closes when the login or
 * register broadcast arrives.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentRegister_II;

public class ActivityRegister_II extends ActivitySessionRegister {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);

        if(savedInstanceState == null){

            // All three extras must be present; if any is null, only a toast is shown and no
            // fragment is added.
            if(getIntent() != null && getIntent().getStringExtra("username") != null && getIntent().getStringExtra("email") != null && getIntent().getStringExtra("password") != null){
            	mAdView = (AdView) findViewById(R.id.adview);
				((ViewGroup) mAdView.getParent()).removeView(mAdView);

                Fragment f = FragmentRegister_II.newInstance(getIntent().getStringExtra("username"),getIntent().getStringExtra("email"), getIntent().getStringExtra("password"));
                getSupportFragmentManager().beginTransaction().add(R.id.parentFragment,f).commit();
            }
            else{
                Toast.makeText(this, R.string.error_generic,Toast.LENGTH_LONG).show();
            }

        }

    }

}
