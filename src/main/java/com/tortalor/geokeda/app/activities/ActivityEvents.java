package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentEventsOfCat;
import com.tortalor.geokeda.common.Utils;

/**
 * Lists events from every category. A null category id means all of them.
 */
public class ActivityEvents extends ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v_parent);
		
		if(savedInstanceState==null){

			// Without extras, the range runs from now up to the fixed upper bound.
			long date1=getIntent().getLongExtra("date1", Utils.getCurrentTimeInMillis());
			long date2=getIntent().getLongExtra("date2",4102444800000L);

			Fragment f = FragmentEventsOfCat.newInstance(null,date1,date2); //TODOS
			getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
		}
	}
	
}
