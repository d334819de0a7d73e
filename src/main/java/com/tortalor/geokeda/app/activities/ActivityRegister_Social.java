/*
 * Registration screen built from a social account: it takes the email, password, social id,
 * platform and an avatar from the intent and hands them to FragmentRegister_Social.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.session.FragmentRegister_Social;

public class ActivityRegister_Social extends ActivitySessionRegister{
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);

        if(savedInstanceState == null){

            // The email, password, idSocial and platform are required, while "avatarSocial" is not
            // checked and may reach the fragment as null. If any required value is missing, a
            // generic error is shown and the activity finishes.
            if(getIntent() == null || getIntent().getStringExtra("email") == null || getIntent().getStringExtra("password") == null || getIntent().getStringExtra("idSocial") == null || getIntent().getStringExtra("platform") == null){
                Toast.makeText(this, R.string.error_generic,Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                Fragment f = FragmentRegister_Social.newInstance(getIntent().getStringExtra("email"),getIntent().getStringExtra("password"),getIntent().getStringExtra("idSocial"),getIntent().getStringExtra("platform"),getIntent().getStringExtra("avatarSocial"));

                getSupportFragmentManager().beginTransaction().add(R.id.parentFragment,f).commit();
            }

        }
    }
}
