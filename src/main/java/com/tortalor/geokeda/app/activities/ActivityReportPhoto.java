/*
 * Hosts FragmentReportPhoto for a Photo passed as the "photo" parcelable, under a fixed action bar
 * title. A missing extra, or one that is not a Photo, ends the activity with a generic error
 * toast.
 */
package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.photo.FragmentReportPhoto;
import com.tortalor.geokeda.content.model.Photo;

public class ActivityReportPhoto extends ActivityWithAnimations {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title is set on every creation, so it comes back after recreation without being kept
        // in saved state.
        getSupportActionBar().setTitle(getString(R.string.title_report_photo));

        setContentView(R.layout.v_parent);

        if(savedInstanceState == null){

            if(getIntent() == null || getIntent().getParcelableExtra("photo") == null || !(getIntent().getParcelableExtra("photo") instanceof Photo)){
                Toast.makeText(this,R.string.error_generic,Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                FragmentReportPhoto f = FragmentReportPhoto.newInstance((Photo)getIntent().getParcelableExtra("photo"));
                getSupportFragmentManager().beginTransaction().add(R.id.parentFragment,f).commit();
            }

        }
    }
}
