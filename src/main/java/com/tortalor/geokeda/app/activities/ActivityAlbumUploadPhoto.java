/*
 * Hosts FragmentAlbumUploadPhoto in the shared parent layout, with no title or ad handling.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.photo.FragmentAlbumUploadPhoto;

public class ActivityAlbumUploadPhoto extends ActivityWithAnimations {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_parent);
        // The fragment is added only at first creation. After recreation the fragment manager
        // restores it, and adding it again would put a second copy on screen.
        if (savedInstanceState == null) {
            Fragment fragmentDetail = new FragmentAlbumUploadPhoto();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.parentFragment, fragmentDetail).commit();
        }
    }

}
