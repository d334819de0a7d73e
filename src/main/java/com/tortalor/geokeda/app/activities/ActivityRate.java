/*
 * Hosts FragmentRate for the event id given in the "eid" extra, and finishes with a generic error
 * toast if the id is absent.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentRate;

/**
 * Extends FragmentActivity directly rather than ActivityWithAnimations, so it gets none of that
 * base class's behaviour.
 */
public class ActivityRate extends FragmentActivity {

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

				FragmentRate fragment = FragmentRate.newInstance(getIntent()
						.getStringExtra("eid"));
				getSupportFragmentManager().beginTransaction()
						.add(R.id.parentFragment, fragment).commit();
			}

		}

	}
}
