/*
 * Hosts the plan list, passing the optional "cat_plans" string to FragmentPlans when it is present
 * and using the no-argument factory otherwise.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.plans.FragmentPlans;

public class ActivityPlans extends ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		if (savedInstanceState == null) {
			
			String plans = null;

			if (getIntent() != null
					&& getIntent().getStringExtra("cat_plans") != null) {
				plans = getIntent().getStringExtra("cat_plans");
			}
			
			Fragment f;
			
			// A missing intent and a missing extra both leave plans null, so either case uses the
			// no-argument newInstance.
			if(plans == null){
				f = FragmentPlans.newInstance();
			}
			else{
				f = FragmentPlans.newInstance(plans);
			}
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, f).commit();
		}

	}

}
