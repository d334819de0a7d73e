/*
 * Shows four group tabs in a ViewPager with a sliding tab strip above it. The starting tab comes
 * from the launching intent's "index" extra on first creation, or from the saved state after
 * recreation. onCreate must set index before calling configureViewPager, because that method reads
 * it. Position 0 shows the user's own groups, and positions 1 to 3 show FragmentGroups built with
 * a tab tag.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.groups.FragmentGroups;
import com.tortalor.geokeda.app.fragments.groups.FragmentMyGroups;
import com.tortalor.geokeda.app.view.SlidingTabLayout;

public class ActivityGroups extends ActivityWithAnimations {
    private ViewPager mPager;
    private PagerAdapterGroups mAdapterPager;
    int index;
    SlidingTabLayout mSlidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_pager);

        if (savedInstanceState == null) {
            Intent i = getIntent();
            // A missing extra defaults to 0, so the activity opens on the first tab.
            index = i.getIntExtra("index", 0);
        } else {
            // getInt returns 0 when the key is absent, so a missing value also falls back to the
            // first tab.
            index = savedInstanceState.getInt("index");
        }
        configureViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current pager page is saved rather than the index field, so the tab the user swiped
        // to is the one that comes back after recreation.
        outState.putInt("index", mPager.getCurrentItem());
    }

    private void configureViewPager() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapterPager = new PagerAdapterGroups(getSupportFragmentManager());
        mPager.setAdapter(mAdapterPager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources()
                .getColor(R.color.color_white));
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        mSlidingTabLayout.setViewPager(mPager);
        // Page 0 is already the pager's starting page, so only a non-zero index moves it. For
        // example, index 2 opens the Sport tab.
        if (index != 0) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their state, so
     * getItem can be called again to create fresh instances.
     */
    public class PagerAdapterGroups extends FragmentStatePagerAdapter {

        public PagerAdapterGroups(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 1 to 3 map to tag strings. The default branch covers position 0 and any
            // other value.
            switch (position) {

                case 1:
                    return FragmentGroups.newInstance("Tab_Leisure");
                case 2:
                    return FragmentGroups.newInstance("Tab_Sport");
                case 3:
                    return FragmentGroups.newInstance("Tab_Comunidad");
                default:
                    return new FragmentMyGroups();
            }
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle, which are 0 to 3.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, so each tab label matches its
            // fragment.
            switch (position) {

                case 1:
                    return getResources().getString(R.string.groups_leisure);
                case 2:
                    return getResources().getString(R.string.groups_sport);
                case 3:
                    return getResources().getString(R.string.groups_community);
                default:
                    return getResources().getString(R.string.groups_my_groups);
            }

        }
    }

}
