/*
 * Hosts FragmentWriteWithPhoto and shows the optional "title" extra as the action bar title, with
 * the comment-with-photo string as the subtitle. Without a title, that string becomes the title
 * instead. The title survives recreation through the saved state, and the fragment is added only
 * on first creation.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.photo.FragmentWriteWithPhoto;

/**
 * Activity that opens the flow for posting a new comment with a photo
 */
public class ActivityWriteWithPhoto extends ActivityWithAnimations {

	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);

		if (savedInstanceState != null) {
			// After recreation the title comes from the saved state, and the restored fragment is
			// left as it is.
			title = savedInstanceState.getString("title");
			setTitle();
		} else {

			title = getIntent().getStringExtra("title");
			setTitle();
			Fragment fragment = new FragmentWriteWithPhoto();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.parentFragment, fragment).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null title is not saved, so on restore getString yields null and setTitle falls back
		// to the comment-with-photo title.
		if (title != null) {
			outState.putString("title", title);
		}
	}

	void setTitle() {
		if (title != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setSubtitle(
					getString(R.string.title_comment_with_photo));
		} else
			getSupportActionBar().setTitle(
					getString(R.string.title_comment_with_photo));
	}
}
