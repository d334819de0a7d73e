/*
 * Shows the settings screen as four swipeable pages in a ViewPager, with a sliding tab strip above
 * it. The adapter is built on the child fragment manager. getItem and getPageTitle use the same
 * position mapping: 0 is settings under the notifications title, 1 is edit profile, 2 is help and
 * 3 is terms. Both switches must change together, or the tabs and their pages will stop matching.
 */
package com.tortalor.geokeda.app.fragments.settings;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.fragments.profiles.FragmentEditProfile;
import com.tortalor.geokeda.app.view.SlidingTabLayout;

public class FragmentContainerSettings extends FragmentParent{
	/**
	 * This count must match the cases in the adapter's switches. Any position above 3 would fall
	 * through to the default page.
	 */
	public static final int NUM_PAGES = 4;

	private ViewPager mPager;
	private PagerAdapterSettings mAdapterPager;
	
	private SlidingTabLayout mSlidingTabLayout;
	
	public static FragmentContainerSettings newInstance(){
		return new FragmentContainerSettings();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.v_pager, container, false);
		configureViewPager(view);
		return view;
	}
	
	private void configureViewPager(View view){
		if(view!=null){
			mPager = (ViewPager) view.findViewById(R.id.pager);
			// The child fragment manager is used because the pages are nested inside this
			// fragment.
			mAdapterPager = new PagerAdapterSettings(getChildFragmentManager(), NUM_PAGES);
			mPager.setAdapter(mAdapterPager);
			
			mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
			// setViewPager runs after setAdapter so that the tabs can be built from the adapter's
			// page titles.
			mSlidingTabLayout.setViewPager(mPager);
			mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_corporate_orange));
			mSlidingTabLayout.setDistributeEvenly(true);
		}
	}
	
	public class PagerAdapterSettings extends FragmentPagerAdapter {
		private int mNumPages;

		public PagerAdapterSettings(FragmentManager fm, int numPages) {
			super(fm);

			mNumPages = numPages;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter adds no saved state of its own to the pager.
			return null;
		}
		
		@Override
		public Fragment getItem(int position) {
			FragmentRequestClient frag;
			switch (position) {
			case 1:
				frag = FragmentEditProfile.newInstance();
				break;
			case 2:
				frag = FragmentHelp.newInstance();
				break;
			case 3:
				frag = FragmentTOUs.newInstance();
				break;
			// The default case covers position 0 and any position outside 1 to 3.
			default:
				frag = FragmentSettings.newInstance();
				break;
			}

			return frag;
		}

		@Override
		public int getCount() {

			return mNumPages;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String title;
			
			switch (position) {
			case 1:
				title = getResources().getString(R.string.settings_editprofile);
				break;
			case 2:
				title = getResources().getString(R.string.settings_help);	
				break;
			case 3:
				title = getResources().getString(R.string.settings_tous);
				break;
			// The default case gives position 0 the notifications title, matching the settings
			// page in getItem.
			default:
				title = getResources().getString(R.string.settings_notifs);
				break;
			}
			return title;
		}
	}

}
