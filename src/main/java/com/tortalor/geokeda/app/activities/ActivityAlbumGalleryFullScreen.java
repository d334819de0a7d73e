/*
 * Hosts FragmentAlbumGalleryFullScreen under a title that survives recreation; at first creation
 * the title is taken from the launching intent.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.photo.FragmentAlbumGalleryFullScreen;

public class ActivityAlbumGalleryFullScreen extends ActivityWithAnimations {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        // After recreation the fragment manager re-attaches the fragment, so only the title needs
        // restoring.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            setTitle();
        }
        else {
            title = getIntent().getStringExtra("title");
            setTitle();
            Fragment fragmentDetail = new FragmentAlbumGalleryFullScreen();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.parentFragment, fragmentDetail).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (title != null) {
            outState.putString("title", title);
        }
    }

    /**
     * With a title, the album title leads and the gallery label becomes the subtitle; for example,
     * title "Summer" shows "Summer" above the gallery label. With no title, the gallery label
     * becomes the title.
     */
    void setTitle(){
        if (title != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(R.string.title_gallery);
        }else{
            getSupportActionBar().setTitle(R.string.title_gallery);
        }
    }
}
