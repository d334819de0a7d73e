/*
 * Shows the ratings of the event given by "eid" in FragmentRatings, and finishes with a generic
 * error toast when the id is missing.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentRatings;

public class ActivityRatings extends ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		if (savedInstanceState == null) {

			if (getIntent() == null
					|| getIntent().getStringExtra("eid") == null) {
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG)
						.show();
				finish();
			} else {

				// "canRate" defaults to false, so an intent without it opens the list with that
				// flag off.
				FragmentRatings f = FragmentRatings.newInstance(getIntent()
						.getStringExtra("eid"), getIntent().getBooleanExtra(
						"canRate", false));
				getSupportFragmentManager().beginTransaction()
						.add(R.id.parentFragment, f).commit();
			}

		}
		
	}
}
