/*
 * Hosts the messages screen: a two-page ViewPager whose pages come from the inner adapter as
 * FragmentMessages instances built with 0 or 1, tied to a SlidingTabLayout, plus an AdView banner.
 * The factory methods store the starting tab in mIndex. onCreateView inflates the layout, and
 * configureViewPager sets up the ad, adapter and tabs, then moves to that tab. Page titles are
 * read from the enclosing fragment's resources.
 */
package com.tortalor.geokeda.app.fragments.profiles;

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
import com.tortalor.geokeda.app.view.SlidingTabLayout;

public class FragmentContainerMessages extends FragmentParent {

	private static final int NUM_PAGES = 2;

	private ViewPager mPager;

	private PagerAdapterMessages mAdapterPager;

	/**
	 * Starting tab, set only by the factory methods and taken modulo NUM_PAGES before use, so an
	 * index of 3 opens page 1.
	 */
	private int mIndex;

	private SlidingTabLayout mSlidingTabLayout;

	private AdView mAdView;

	public FragmentContainerMessages() {
	}

	public static FragmentContainerMessages newInstance() {
		FragmentContainerMessages f = new FragmentContainerMessages();
		f.mIndex = PagerAdapterMessages.TAB_INBOX;
		return f;
	}

	public static FragmentContainerMessages newInstance(int index) {
		FragmentContainerMessages f = new FragmentContainerMessages();
		f.mIndex = index;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.v_pager, container, false);

		configureViewPager(v);

		return v;
	}

	private void configureViewPager(View v) {
		if (v != null) {

			final SharedPreferences pref = getActivity().getSharedPreferences(
					"App_Preferences", Context.MODE_PRIVATE);

			// Ads load unless "ads_enable" holds a value other than 1, and a missing key reads as
			// 1, so ads show by default; otherwise the AdView is detached from its parent and
			// takes no room in the layout.
			mAdView = (AdView) v.findViewById(R.id.adview);

			// Initiate a new request and load a banner into the adView if the
			// ads_enabled flag is set on the preferences
			if (pref.getLong("ads_enable", 1) == 1) {

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				mAdView.loadAd(adRequest);
			} else {
				// el padre es el framelayout que contiene el AdView
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}

			mPager = (ViewPager) v.findViewById(R.id.pager);
			// The child fragment manager is used because the pages are nested inside this
			// fragment; the count comes from NUM_PAGES rather than the adapter's constants.
			mAdapterPager = new PagerAdapterMessages(
					getChildFragmentManager(), NUM_PAGES);
			mPager.setAdapter(mAdapterPager);

			// Give the SlidingTabLayout the ViewPager, this must be done AFTER
			// the ViewPager has had it's PagerAdapter set.
			mSlidingTabLayout = (SlidingTabLayout) v
					.findViewById(R.id.sliding_tabs);
			mSlidingTabLayout.setSelectedIndicatorColors(getResources()
					.getColor(R.color.color_white));

			mSlidingTabLayout.setDistributeEvenly(true);

			mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);

			mSlidingTabLayout.setViewPager(mPager);

			// The pager already starts on page 0, so only other indexes need a move; for example,
			// TAB_OUTBOX gives 1 % 2 = 1.
			if (mIndex != PagerAdapterMessages.TAB_INBOX)
				mPager.setCurrentItem(mIndex % NUM_PAGES);

		}
	}

	/**
	 * Maps position 1 (TAB_OUTBOX) to FragmentMessages.newInstance(1) with the outbox title;
	 * position 0 and any other position fall to the inbox case, newInstance(0) with the inbox
	 * title.
	 */
	public class PagerAdapterMessages extends FragmentStatePagerAdapter {

		private int mNumPages;

		public static final int TAB_INBOX = 0;
		public static final int TAB_OUTBOX = 1;

		public PagerAdapterMessages(FragmentManager fm, int numPages) {
			super(fm);
			mNumPages = numPages;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;

			switch (position) {
			case TAB_OUTBOX:
				fragment = FragmentMessages.newInstance(1);
				break;
			case TAB_INBOX:
			default:
				fragment = FragmentMessages.newInstance(0);
				break;

			}

			return fragment;

		}

		@Override
		public int getCount() {
			return mNumPages;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String title;

			switch (position) {
			case TAB_OUTBOX:
				title = getResources().getString(R.string.messages_Outbox);
				break;
			case TAB_INBOX:
			default:
				title = getResources().getString(R.string.messages_Inbox);
				break;

			}

			return title;
		}
	}

}
