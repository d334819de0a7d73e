package com.tortalor.geokeda.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.events.FragmentComments;
import com.tortalor.geokeda.app.fragments.events.FragmentEventDetail;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.fragments.photo.FragmentAlbum;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerLinkify;
import com.tortalor.geokeda.app.view.SlidingTabLayout;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetEventDetail;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.EventFull;
import com.octo.android.robospice.SpiceManager;

/**
 * Shows one event in three swipeable tabs: detail, comments and album. The event comes from the
 * intent, from a saved state or from a link, and is fetched from the server when the category is
 * missing.
 */
public class ActivityEventDetail extends ActivityWithAnimations {
	EventFull event;
	int index;
	protected SpiceManager spiceManager = new SpiceManager(CustomOkHttpSpiceService.class);
	protected View vLoading;
	
	SlidingTabLayout mSlidingTabLayout;
	private PagerAdapterEventDetail mAdapterPager;
	private ViewPager mPager;
	private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.v_pager);

		final SharedPreferences settings = getSharedPreferences("App_Preferences", 0);

		mAdView = (AdView) findViewById(R.id.adview);

		// Ads load only when the stored flag is 1. A missing flag counts as 1. Any other value
		// takes the ad view out of the layout.
		if(settings.getLong("ads_enable", 1) == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			((ViewGroup)mAdView.getParent()).removeView(mAdView);
		}

        if (savedInstanceState == null) {

            event = (EventFull) getIntent().getParcelableExtra("event");
            index = getIntent().getIntExtra("index", 0);

            // A missing event, or one with no id, means the activity may have been opened from a
            // link. The link is parsed here, before the check below rejects the event.
            if(event == null || TextUtils.isEmpty(event.id)){
                // A true result means another activity has been started and this one is finishing,
                // so no more setup may run.
                if(processImplicitIntent()){
                    return;
                }
            }

        }else {
            event = (EventFull) savedInstanceState.getParcelable("event");
            index = savedInstanceState.getInt("index");
        }

		// This covers a link with no event id, as well as an intent or saved state that has no
		// usable event.
		if (event == null || TextUtils.isEmpty(event.id)) {
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
			finish();
		} else {

			// An event without a category is only a stub. This covers the event built from a link,
			// which has only its id. Its details are requested first, and the pager is built when
			// they arrive.
			if (TextUtils.isEmpty(event.category)) { // Evento incompleto: se piden los detalles al servidor
				getEvent(true, event.id);
			} else {
				getSupportActionBar().setTitle((event.title!=null ? event.title : getResources().getString(R.string.Event)));
				configureViewPager();
			}

		}
		
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The event is null only on the paths that call finish(). The index is saved only once the
        // pager exists. While the details are still loading, nothing is stored under "index", and
        // a restore reads 0.
        if(event!=null){
            outState.putParcelable("event", event);
        }

        if(mPager!=null){
            outState.putInt("index", mPager.getCurrentItem());
        }
    }

    @Override
	public void onStart() {
		super.onStart();
		// Requests run only between onStart and onStop. A response that arrives after onStop is
		// not delivered to this listener.
		spiceManager.start(this);
	}
	
	@Override
	public void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}
	
	@Override
    public void onBackPressed() {
		// When the activity was opened from outside the app's own task, for example from a link,
		// the parent stack is rebuilt first. This way, going back lands inside the app instead of
		// leaving it.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		}
		super.onBackPressed();
    }
	
	private void configureViewPager(){
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapterPager = new PagerAdapterEventDetail(getSupportFragmentManager());
		mPager.setAdapter(mAdapterPager);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		mSlidingTabLayout.setViewPager(mPager);
		
		// Index 0 is the pager's default tab, so only a nonzero saved tab needs restoring.
		if(index != 0){
			mPager.setCurrentItem(index);
		}
	}
	
	/**
	 * Shows or hides the loading view. The view is looked up lazily, and the call does nothing
	 * when the layout has no loading view.
	 */
	protected void setEnableLoading(boolean enable){
		
		if(vLoading==null){
			vLoading=findViewById(R.id.includeLoading);
            if(vLoading ==null){
                // View doesnt exist yet
                return;
            }
		}
		
		if(enable){
			vLoading.setVisibility(View.VISIBLE);
		} else {
			vLoading.setVisibility(View.GONE);
		}
	}

    /**
     * Reads the event id and the province from the intent's data URI. It returns true only when it
     * has started the city-change flow and called finish(). Otherwise it may set a stub event that
     * holds only the id.
     */
    private boolean processImplicitIntent(){
        boolean devolver=false;

        if (getIntent().getData()!=null && getIntent().getData() instanceof Uri){
            String idEvent = ManagerLinkify.readIDLink(getIntent().getData().toString());
            String prov = ManagerLinkify.readProvince(getIntent().getData().toString());

            if(idEvent==null || TextUtils.isEmpty(idEvent)){ //Comprobamos que el enlace contenga un id de evento
                return false;
            }

            // A link to another province is passed to the city-change screen together with its id
            // and province, instead of being shown here.
            if(!prov.equals(Domain.Singleton.getProvince(this).id)){
                Intent resultIntent = new Intent(this, ActivityChangeNotCity.class);
                resultIntent.putExtra("tip", "new_ev");
                resultIntent.putExtra("id", idEvent);
                resultIntent.putExtra("prov", prov);

                startActivity(resultIntent);
                finish();
                devolver=true;
            } else {
				event = new EventFull();
				event.id = idEvent;
                // The stub is also written back into the intent. The event extra then carries the
                // id from the link.
                getIntent().putExtra("event", event);
            }
        }

        return devolver;
    }
	
	private void getEvent(boolean enableLoading, String eid){
		if(enableLoading){
			setEnableLoading(true);
		}
		
		// The request uses the current user's credentials and the current province. The result
		// goes to ResultGetEventListener.
		spiceManager.execute(ClientEvent.requestEventDetail(mDomain.getUser(this).username, mDomain.getUser(this).token, mDomain.getProvince(this).id, eid, 0), new ResultGetEventListener(this));
	}
	
	/**
	 * Handles the event-detail response. commonCodeTask hides the loading view.
	 */
	private final class ResultGetEventListener extends ErrorHandleRequestListener<Result>{
		public ResultGetEventListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask(){
			setEnableLoading(false);
		}
		
		@Override
		public void onRequestSuccess(Result results) {
			super.onRequestSuccess(results);
            if(results == null){
                Toast.makeText(ActivityEventDetail.this, R.string.errornoresponse, Toast.LENGTH_SHORT).show();
            } else {

                if (results.httpstatus == 200) {

                    if (results.responseMessage == null || results.responseMessage.equals("ok")) {
						// The title is set and the pager is built only when the response carries
						// an event. A null event leaves the screen empty without an error.
						if(((ResultGetEventDetail)results).event!=null){
							event = ((ResultGetEventDetail)results).event;
							getSupportActionBar().setTitle(event.title);
							configureViewPager();
						}
                    } else {
                        ManagerClientMessages.processEventsMessage(ActivityEventDetail.this, results.responseMessage);
                    }
                }
            }
		}
	}
	
	/**
	 * Three fixed tabs: 0 is the detail, 1 the comments and 2 the album for the event's id and
	 * category. Positions outside 1 and 2 fall back to the detail tab.
	 */
	public class PagerAdapterEventDetail extends FragmentStatePagerAdapter{

		public PagerAdapterEventDetail(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			FragmentRequestClient f;
			switch (position) {
				case 1:
					f=FragmentComments.newInstance(event);
					break;
				case 2:
					f= FragmentAlbum.newInstance(new Album(event.id,event.category), true);
					break;
				default:
					f= FragmentEventDetail.newInstance();
					break;
			}
			return f;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			String title;
			switch (position) {
				case 1:
					title= getResources().getString(R.string.Comments);
					break;
				case 2:
					title= getResources().getString(R.string.Gallery);
					break;
				default:
					title= getResources().getString(R.string.event_kedada);
					break;
			}
			return title;
		}
		   
		@Override
		public int getCount() {
			return 3;
		}

	}

}
