package com.tortalor.geokeda.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

import com.tortalor.geokeda.R;

/**
 * Plain host for one section fragment of the main screen (extra "fragment" = its class name), as
 * ActivityMain hosts it.
 */
public class EventsTestHost extends ActionBarActivity {

    static final int CONTENT_ID = 0x7f0fff01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment f = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, f).commit();
        }
    }
}
