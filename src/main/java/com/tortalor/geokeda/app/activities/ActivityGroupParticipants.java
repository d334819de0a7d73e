package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.groups.FragmentGroupParticipants;

/**
 * Hosts the participants of the group passed as "gid" and "name_group".
 */
public class ActivityGroupParticipants extends ActivityWithAnimations {
	String mIDGroup, mNameGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);
		
		if(savedInstanceState!=null){
			mIDGroup=savedInstanceState.getString("gid");
			mNameGroup=savedInstanceState.getString("name_group");
		} else {
			// Requires extras to be present. A launch without extras throws a
			// NullPointerException.
			mIDGroup=getIntent().getExtras().getString("gid");
			mNameGroup=getIntent().getExtras().getString("name_group");
			
			Fragment f = new FragmentGroupParticipants();
			Bundle data = new Bundle();
			data.putString("gid", mIDGroup);
			data.putString("name_group", mNameGroup);
			f.setArguments(data);
			
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Both values are saved again on each save, so they outlive repeated recreation.
		outState.putString("gid", mIDGroup);
		outState.putString("name_group", mNameGroup);
	}
	
}
