/*
 * Hosts FragmentTerms in the parent container, passing the "type_terms" intent extra, which
 * defaults to 1. A null intent shows an error and closes the screen. The fragment is added only on
 * first creation, since the fragment manager restores it after recreation.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.createevents.FragmentTerms;

public class ActivityTerms extends ActivityWithAnimations {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);
		if (savedInstanceState==null){
			if (getIntent()==null) {
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				Fragment fragment = FragmentTerms.newInstance(getIntent().getIntExtra("type_terms", 1));
				getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, fragment).commit();
			}

		}
	}
}
