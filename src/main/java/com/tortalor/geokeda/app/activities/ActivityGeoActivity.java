package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.community.FragmentGeoActivity;

/**
 * Hosts the activity feed fragment.
 */
public class ActivityGeoActivity extends ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title is set before setContentView. This depends on the action bar being available
		// at this point.
		getSupportActionBar().setTitle(getString(R.string.title_activity));

		setContentView(R.layout.v_parent);
		
		// On restore, the fragment manager brings back the fragment, so it is added only on a
		// first launch.
		if(savedInstanceState==null){
			Fragment f = new FragmentGeoActivity();
			
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
		
	}
	
}
