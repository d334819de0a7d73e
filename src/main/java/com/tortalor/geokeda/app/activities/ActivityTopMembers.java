/*
 * Sets the title, then adds FragmentTopMembers to the parent container only when there is no saved
 * state, so a recreated activity reuses the restored fragment instead of stacking a second copy.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.community.FragmentTopMembers;

/**
 * Activity that shows the top members of the community.
 *
 */
public class ActivityTopMembers extends  ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.title_menu_top_users));
		setContentView(R.layout.v_parent);
		if (savedInstanceState==null){
			Fragment fragment = new FragmentTopMembers();
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, fragment).commit();
		}	

	}

}
