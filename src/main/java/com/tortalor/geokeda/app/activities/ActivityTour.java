/*
 * Shows four full-screen intro pages with a circle indicator, and every page has an exit view. The
 * "goToMain" extra decides whether exit opens ActivityMain with clear-top before finishing, or
 * only finishes. The pages are plain inflated views. instantiateItem adds each view to the
 * container and returns the view itself as the page key, isViewFromObject compares by identity,
 * and destroyItem removes the view again.
 */
package com.tortalor.geokeda.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;

import z.lib.vpi.CirclePageIndicator;

/**
 * Activity that shows the introductory tour of the application.
 *
 */
public class ActivityTour extends ActivityWithAnimations {

	//Pager objects
		
	private boolean mGoToMain;
    public static final int NUM_PAGES = 4;
	
    //Indicator
    private CirclePageIndicator mIndicator;
    
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.v_with_viewpager);
		getSupportActionBar().hide();		
		
		// Send Google Analytics info
		this.mDomain.getTracker().sendVisitScreen(this, this.mDomain.getProvince(this), "Tour");
		
		// When the extra is missing this defaults to false, so exit just closes the tour.
		if (getIntent()!=null) this.mGoToMain =  getIntent().getBooleanExtra("goToMain", false);
		initViewPager();
	}
	
	/**
	 * Method to configure the pager.
	 */
	private void initViewPager() {
		this.mViewPager = (ViewPager) findViewById(R.id.vwithviewpagerViewPager);
		this.mAdapterTour =  new PagerAdapterTour(this);
		this.mViewPager.setAdapter(this.mAdapterTour);
		this.mIndicator = (CirclePageIndicator) findViewById(R.id.vwithviewpagerIndicator);
		// The indicator reads its page count and position from the pager, so it must be attached
		// after the adapter is set.
		this.mIndicator.setViewPager(this.mViewPager);
		this.mIndicator.setRadius(5);
	}
	
	//--------------------------------------------------------------------------------------
	// Object to manage the different pages of the tour
	//--------------------------------------------------------------------------------------
	private PagerAdapterTour mAdapterTour;
	private ViewPager mViewPager;
	
	public class PagerAdapterTour extends PagerAdapter {
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public PagerAdapterTour(Context c){
			this.mContext = c;
			this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Pages are keyed by their own view, so identity comparison is enough.
			return (v == ((View) o));
		}
			    
	    @Override
	    public Object instantiateItem(ViewGroup container, int p) { 
	    	View view;
			// Position 0 and any position outside 1 to 3 get the first tour layout.
			switch (p) {	
			case 1:			
				view = this.mLayoutInflater.inflate(R.layout.f_tour_ii, container, false);
				break;
			case 2:			
				view = this.mLayoutInflater.inflate(R.layout.f_tour_iii, container, false);
				break;
			case 3:			
				view = this.mLayoutInflater.inflate(R.layout.f_tour_iv, container, false);
				break;				
			default:
				view = this.mLayoutInflater.inflate(R.layout.f_tour_i, container, false);
				break;
			}
			
			//View for exit
			View vExit = view.findViewById(R.id.tourExit);
			vExit.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the top instead
					// of stacking a new one on it. The tour finishes in either case.
					if (mGoToMain) startActivity(new Intent(ActivityTour.this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			});
			
	        // The view must be added to the container here, because the pager only positions
	        // children. The returned view becomes the key passed to isViewFromObject and
	        // destroyItem.
	        container.addView(view);
	        return (view);
	    }

		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {  
		    container.removeView((View)object);  
		}
	}
	//--------------------------------------------------------------------------------------
}
