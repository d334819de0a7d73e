/*
 * Shows one Plan in FragmentPlanDetail, and closes with a generic error toast when the intent has
 * no Plan parcelable under "plan".
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.plans.FragmentPlanDetail;
import com.tortalor.geokeda.content.model.Plan;

public class ActivityPlanDetail extends ActivityWithAnimations {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		// On recreation the fragment manager restores the fragment it already holds, so adding
		// only on first creation avoids stacking a second copy.
		if (savedInstanceState == null) {

			if (getIntent() == null
					|| getIntent().getParcelableExtra("plan") == null
					|| !(getIntent().getParcelableExtra("plan") instanceof Plan)) {
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Fragment f = FragmentPlanDetail.newInstance((Plan) getIntent()
						.getParcelableExtra("plan"));
				getSupportFragmentManager().beginTransaction()
						.add(R.id.parentFragment, f).commit();
			}
		}

	}
}
