/*
 * Shows the groups screen as four swipeable pages with a sliding tab strip and an optional banner
 * ad. onCreate picks the page to open, either from the hosting activity's intent or from saved
 * state. onCreateView inflates the layout and hands it to configureViewPager, which sets up the
 * ad, the pager and the tabs. The inner adapter maps page positions to fragments and titles.
 * onSaveInstanceState writes back the current page, so the selected page survives recreation.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.view.SlidingTabLayout;

public class FragmentContainerGroups extends FragmentParent
{



    private ViewPager mPager;

    private PagerAdapterGroups mAdapterPager;

    SlidingTabLayout mSlidingTabLayout;

    /**
     * Page to open when the pager is built; 0 is the first page (my groups), which the pager shows
     * by default anyway.
     */
    int index;

    private AdView mAdView;


    @Override
    public void onCreate (Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // A fresh start takes the "index" extra from the activity's intent, or 0 if absent. On
        // recreation the value saved by onSaveInstanceState wins, so after a rotation the user
        // stays on the page they were viewing rather than the one the intent asked for.
        if (savedInstance == null)
        {
            index = getActivity().getIntent().getIntExtra("index", 0);
        } else{
            index = savedInstance.getInt("index");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances){
        super.onCreateView(inflater, container, savedInstances);

        View view = inflater.inflate(R.layout.v_pager,container,false);
        configureViewPager(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "index" key.
        outState.putInt("index",mPager.getCurrentItem());
    }

    private void configureViewPager(View v){


        SharedPreferences prefs = this.getActivity().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) v.findViewById(R.id.adview);
        // The flag is stored as a long, and a missing key counts as 1, so ads show unless the
        // preference holds another value. With 0, for example, the AdView is detached from its
        // parent so it takes no layout space at all.
        if (prefs.getLong("ads_enable", 1) == 1) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } else {
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
        }

        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Uses the child fragment manager, so the page fragments are nested inside this fragment
        // and follow its lifecycle rather than the activity's.
        mAdapterPager = new PagerAdapterGroups(getChildFragmentManager());
        mPager.setAdapter(mAdapterPager);

        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_white));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        mSlidingTabLayout.setViewPager(mPager);

        // Only a non-zero index needs an explicit jump, since the pager starts at position 0.
        if (index != 0){
            mPager.setCurrentItem(index);
        }
    }

    /**
     *
     * PagerAdapter for Groups Container Tab
     *
     */

    public class PagerAdapterGroups extends FragmentStatePagerAdapter {

        public PagerAdapterGroups (FragmentManager fm){
            super(fm);
        }

        /**
         * Position 0 and any value outside 1 to 3 fall to the default branch and give
         * FragmentMyGroups. The other positions give a FragmentGroups for one category key; for
         * example, position 2 yields FragmentGroups.newInstance("Tab_Sport").
         */
        @Override
        public Fragment getItem(int position) {
            FragmentRequestClient frag;
            switch (position) {
                case 1:
                    frag = FragmentGroups.newInstance("Tab_Leisure");
                    break;
                case 2:
                    frag = FragmentGroups.newInstance("Tab_Sport");
                    break;
                case 3:
                    frag = FragmentGroups.newInstance("Tab_Comunidad");
                    break;
                default:
                    frag = new FragmentMyGroups();
                    break;
            }
            return frag;
        }

        @Override
        public int getCount(){
            // Fixed at four pages, and it must stay in step with the cases in getItem and
            // getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position){
            String title;
            switch (position) {
                case 1:
                    title = getResources().getString(R.string.groups_leisure);
                    break;
                case 2:
                    title = getResources().getString(R.string.groups_sport);
                    break;
                case 3:
                    title = getResources().getString(R.string.groups_community);
                    break;
                default:
                    title = getResources().getString(R.string.groups_my_groups);
                    break;
            }
            return title;
        }

    }

}
