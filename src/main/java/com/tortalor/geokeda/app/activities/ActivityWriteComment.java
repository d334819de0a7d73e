/*
 * Builds a FragmentWriteComment from intent extras and hosts it in the parent container: "mode"
 * (default -1), an optional comment, an optional post and "iAmCreator" (default false). A null
 * intent shows an error and finishes. The fragment is added only when there is no saved state.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentWriteComment;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.Post;

/**
 * Class that create a write comment of in event or post zone.
 *
 */
public class ActivityWriteComment extends ActivityWithAnimations {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_parent);
		if (savedInstanceState==null){
			if (getIntent()==null) {
				Toast.makeText(this, R.string.error_generic,  Toast.LENGTH_LONG).show();
				finish();
			}
			else { 
				EventComment comment = null;
				Post post = null;
				// An extra that is absent, or that is not of the expected class, leaves comment or
				// post null instead of failing the cast. The fragment receives null for it.
				if (getIntent().getParcelableExtra("comment")!=null&& getIntent().getParcelableExtra("comment")  instanceof EventComment) comment = (EventComment) getIntent().getParcelableExtra("comment");
				if (getIntent().getParcelableExtra("post")!=null&& getIntent().getParcelableExtra("post")  instanceof Post) post = (Post) getIntent().getParcelableExtra("post");
				Fragment fragment = FragmentWriteComment.newInstance(getIntent().getIntExtra("mode", -1),comment, post, getIntent().getBooleanExtra("iAmCreator", false));
				getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, fragment).commit();
			}
		}		
	}

}
