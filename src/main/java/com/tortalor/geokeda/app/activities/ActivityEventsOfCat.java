package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentEventsOfCat;
import com.tortalor.geokeda.common.Utils;

/**
 * Two tabs for one category: upcoming events at page 0 and events from the last four weeks at page
 * 1.
 */
public class ActivityEventsOfCat extends ActivityWithAnimations {
	private String mIdCat;

	private ViewPager mPager;
	private PagerAdapterEvents mAdapterPager;

	public static final int PAGE_UPCOMINGS = 0;
	public static final int PAGE_PASTS = 1;
	public static final int NUM_PAGES = 2;

	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.f_events_of_cat);

		// On restore, the title and category id are restored and the pager is configured again.
		if(savedInstanceState!=null){
			title=savedInstanceState.getString("title");
			setTitle();
			mIdCat = savedInstanceState.getString("idcat");
			if (!Utils.isNullOrEmpty(mIdCat)){
				configureViewPager();
			}
		} else {

			// A missing category id leaves an empty screen with a toast. The activity is not
			// finished.
			if(getIntent() == null || getIntent().getStringExtra("idcat") == null) {
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
			} else {
				mIdCat = getIntent().getStringExtra("idcat");
				title=getIntent().getStringExtra("title");

				setTitle();

				if (Utils.isNullOrEmpty(mIdCat)){
					Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
				} else {
					configureViewPager();
				}
			}
		}

	}

	private void configureViewPager(){
		mPager = (ViewPager) findViewById(R.id.pager);

		mAdapterPager = new PagerAdapterEvents(getSupportFragmentManager(), NUM_PAGES, mIdCat);
		mPager.setAdapter(mAdapterPager);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		if(title!=null)
			savedInstanceState.putString("title", title);
		if(mIdCat!=null)
			savedInstanceState.putString("idcat", mIdCat);
	}
	
	void setTitle(){
		if(title!=null)
			getSupportActionBar().setTitle(title);
	}

	public class PagerAdapterEvents extends FragmentStatePagerAdapter {
		private int mNumPages;
		private String mIdCat;

		public PagerAdapterEvents(FragmentManager fm, int numPages, String idCat) {
			super(fm);
			mNumPages = numPages;
			mIdCat= idCat;
		}
		
		   @Override
		   public Fragment getItem(int position) {

			   FragmentEventsOfCat f;
			   switch (position) {
			   case PAGE_PASTS:
				   // Eventos de las últimas 4 semanas
				   long uplimit= Utils.getCurrentTimeInMillis();
				   // 2419200000 ms = 28 days × 86400000 ms, which is four weeks back from now.
				   long downlimit=uplimit-2419200000L;

				   f = FragmentEventsOfCat.newInstance(mIdCat,downlimit,uplimit);
				   break;

			   default:
				   // Upcoming events run from now up to a fixed upper bound.
				   f = FragmentEventsOfCat.newInstance(mIdCat,Utils.getCurrentTimeInMillis(),4102444800000L);
				   break;
			   }

			   return f;
			}
		   
		   @Override
			public int getCount() {
				return mNumPages;
			}
		   
		   @Override
		   public CharSequence getPageTitle(int position){
			   CharSequence title;  
			   switch (position) {
			   case PAGE_PASTS:
				   title = getResources().getString(R.string.str_past_events);
				   break;
			   
			   default:
				   title = getResources().getString(R.string.str_next_events);
				   break;
			   }  
			   
			   return title;
		   }
		
	}

}
