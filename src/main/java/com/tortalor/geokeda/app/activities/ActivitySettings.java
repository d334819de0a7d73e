/*
 * Shows a four-tab settings screen, with a banner ad that is either loaded or removed depending on
 * the stored "ads_enable" preference. onCreate reads that flag from the "App_Preferences" store,
 * which the splash screen also writes, and then calls configureViewPager to connect a fragment
 * pager adapter to the sliding tab strip. The adapter's getItem and getPageTitle use the same
 * position mapping, so each tab label matches its page: 1 is profile editing, 2 is help, 3 is
 * terms, and 0 or any other position is the general settings page.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.profiles.FragmentEditProfile;
import com.tortalor.geokeda.app.fragments.settings.FragmentHelp;
import com.tortalor.geokeda.app.fragments.settings.FragmentSettings;
import com.tortalor.geokeda.app.fragments.settings.FragmentTOUs;
import com.tortalor.geokeda.app.view.SlidingTabLayout;

public class ActivitySettings extends ActivityWithAnimations  {

	/**
	 * Number of pages reported by the adapter. It must stay within the positions 0 to 3 that
	 * getItem and getPageTitle handle explicitly, or extra tabs fall into the default settings
	 * page.
	 */
	private static final int NUM_PAGES = 4;
	
	//Ads
	private AdView mAdView;
	
	//ViewPager
    private ViewPager mPager;
    private PagerAdapterSettings mAdapterPager;
    private SlidingTabLayout mSlidingTabLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_pager);

		SharedPreferences sp = getSharedPreferences("App_Preferences", Context.MODE_PRIVATE); 

		//Ads
		this.mAdView = (AdView) findViewById(R.id.adview);  
		// When the key was never written, the default of 1 loads an ad. Any other stored value
		// removes the ad view from its parent, so it takes up no layout space.
		if(sp.getLong("ads_enable", 1) == 1) {
			AdRequest adRequest = new AdRequest.Builder().build(); 
			mAdView.loadAd(adRequest);
		} else {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}		
		
		getSupportActionBar().setSubtitle(R.string.title_settings);
		configureViewPager();
	}

	private void configureViewPager(){
        // Instantiate a ViewPager and a PagerAdapter.
        this.mPager = (ViewPager) findViewById(R.id.pager);
        // The activity's support fragment manager owns the page fragments. Because
        // FragmentPagerAdapter keeps fragments it has already created, getItem is only called for
        // pages that do not exist yet.
        this.mAdapterPager = new PagerAdapterSettings(getSupportFragmentManager(), NUM_PAGES);
        this.mPager.setAdapter(this.mAdapterPager);
        
        this.mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        this.mSlidingTabLayout.setViewPager(this.mPager);  
        
        // Tints the selected-tab indicator with the orange color resource.
        this.mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_corporate_orange));
    }

    public class PagerAdapterSettings extends FragmentPagerAdapter {
    	private int mNumPages;
    	
        public PagerAdapterSettings(FragmentManager fm, int numPages) {
            super(fm);
            this.mNumPages = numPages;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
        	
        	// Position 0 goes to the default branch. Keep these cases in step with getPageTitle,
        	// or the tab labels will no longer match their pages.
        	switch (position) {
    			case 1:
    				fragment = FragmentEditProfile.newInstance();
    				break;  	
    			case 2:
    				fragment = FragmentHelp.newInstance();
    				break;
    			case 3:
    				fragment = FragmentTOUs.newInstance();
    				break;
    			default:
    				fragment = FragmentSettings.newInstance();
    		}
        	
            return  (android.support.v4.app.Fragment)fragment;
        }

        @Override
        public int getCount() {
            return this.mNumPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String itemTitle = null;
        	
        	// Uses the same mapping as getItem. Position 0 and any unmatched position get the
        	// notifications label, which matches the default settings fragment.
        	switch (position) {
        		case 1:
                    itemTitle = getResources().getString(R.string.settings_editprofile);
                    break;
                case 2:
                	itemTitle =  getResources().getString(R.string.settings_help);
                    break;
                case 3:
                	itemTitle =  getResources().getString(R.string.settings_tous);
                    break;
                default:
                	itemTitle = getResources().getString(R.string.settings_notifs);
                    break;              
        	}

            return itemTitle;
        }
    }
}
