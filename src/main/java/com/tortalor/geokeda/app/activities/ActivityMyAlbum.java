/*
 * Shows one album in a FragmentMyAlbum placed in the v_parent container, taking the Album
 * parcelable and an optional title from the launching intent. The title is kept in a field, saved
 * when the activity is recreated and put back on the action bar, while the fragment is added only
 * on first creation.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentMyAlbum;
import com.tortalor.geokeda.content.model.Album;

public class ActivityMyAlbum extends ActivityWithAnimations {

	/**
	 * Action bar title from the "title" extra; it may be null, and then setTitle leaves the bar's
	 * current title in place.
	 */
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			setTitle();
		} else {
			title = getIntent().getStringExtra("title");
			setTitle();

			if (getIntent() == null
					|| getIntent().getParcelableExtra("album") == null) {
				Toast.makeText(this, R.string.error_generic,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Fragment f = FragmentMyAlbum.newInstance((Album) getIntent()
						.getParcelableExtra("album"));
				getSupportFragmentManager().beginTransaction()
						.add(R.id.parentFragment, f).commit();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (title != null) {
			savedInstanceState.putString("title", title);
		}
	}

	void setTitle() {

		if (title != null) {
			getSupportActionBar().setTitle(title);
		}
	}

}
