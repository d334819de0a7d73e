/*
 * Shows the paged activity feed of the current province and opens the event or group behind a
 * tapped entry. onCreateView builds an empty list, resets the paging position, and wires
 * pull-to-refresh and the ad banner. onActivityCreated sets up the adapter and starts the first
 * load when the list is empty. Every load goes through getGeoActivities. Its listener either
 * replaces the list after a refresh or appends a page when the load-more callback has set
 * mIsPaging.
 */
package com.tortalor.geokeda.app.fragments.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.adapters.AdapterGeoActivity;
import com.tortalor.geokeda.app.fragments.generic.FragmentPullToRefreshPagingable;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGeoActivity;
import com.tortalor.geokeda.app.ws.rsclients.ClientCommunity;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.GeoActivity;

import es.tortalor.lib.pulltorefresh.PullToRefreshBase;
import es.tortalor.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentGeoActivity extends FragmentPullToRefreshPagingable {

	AdapterGeoActivity adapter;
	List<GeoActivity> mGeoActivities;
	protected boolean mIsPaging;

	private AdView mAdView;

	public static FragmentGeoActivity newInstance() {
		return new FragmentGeoActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Comunidad - Actividad");

		// The title is the app name when no province is chosen and the province name otherwise;
		// the subtitle is the same either way.
		if (getActivity() != null && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
			if (mDomain.getProvince(getActivity()) == null) {
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
				((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_activity);
			} else {
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mDomain.getProvince(getActivity()).name);
				((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_activity);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A new empty list and a reset position are set each time the view is built, so a
		// recreated view starts from the first page.
		mGeoActivities = new ArrayList<GeoActivity>();
		mIsPaging = false;
		resetPosPagination();
		View view = inflater.inflate(R.layout.g_list_fakeptr, container, false);
		mPTRListView = (PullToRefreshListView) view.findViewById(R.id.glistptrList);
		mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh resets the position, and with mIsPaging false the reply replaces the
				// list instead of appending.
				resetPosPagination();
				getData();
			}
		});

		int public_mode = Context.MODE_PRIVATE;
		SharedPreferences myPrefs = getActivity().getSharedPreferences("App_Preferences", public_mode);

		mAdView = (AdView) view.findViewById(R.id.adview);

		// A missing preference reads as 1, so ads show unless another value is stored. When ads
		// are off, the banner view is removed from its parent.
		Boolean adsEnabled = myPrefs.getLong("ads_enable", 1) == 1;
		if (adsEnabled) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPTRListView.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.adview);
			view.setLayoutParams(params);
			// Initiate a generic request to load it with an AdRequest
			AdRequest adRequest = new AdRequest.Builder().build();
			// Initiate request to banner ad
			mAdView.loadAd(adRequest);
		} else {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}

		initPagination();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initAdapter();

		mPTRListView.setBackgroundColor(getResources().getColor(R.color.color_background_views));

		// This first load passes true to show the loading state; refresh and paging pass false.
		if (mGeoActivities == null || (mGeoActivities != null && mGeoActivities.isEmpty())) {
			getGeoActivities(true);
		}
	}

	private void initAdapter() {
		getListView().setCacheColorHint(getResources().getColor(R.color.color_transparent));
		getListView().setBackgroundColor(getResources().getColor(R.color.color_transparent));
		getListView().setSelector(R.color.color_transparent);

		adapter = new AdapterGeoActivity(getActivity());
		setListAdapter(adapter);

		setPagingableListener(new FragmentPullToRefreshPagingable.Pagingable() {
			public void onLoadMoreItems() {
				// The next page is asked for and the position moves only once it arrives; mIsPaging
				// makes the reply append. commonCodeTask clears it whether the call succeeds or fails.
				mIsPaging = true;
				getGeoActivities(false);
			}
		});

		getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				openObject(getActivity(), adapter.getGeoActivity(position - 1));
			}
		});
	}

	/**
	 * obj 0 opens an event by id and obj 1 opens a group. Any other value does nothing. The
	 * notifications list opens its entries the same way.
	 */
	static void openObject(Context context, GeoActivity mGeoA) {
		if (mGeoA.obj == 0) {
			EventFull mEvent = new EventFull();
			mEvent.id = mGeoA.idObject;
			context.startActivity(new Intent(context, ActivityEventDetail.class).putExtra("event", mEvent));
		}
		if (mGeoA.obj == 1) {
			context.startActivity(new Intent(context, ActivityGroupDetail.class).putExtra("gid", mGeoA.idObject));
		}
	}

	private void updateGeoActivities(List<GeoActivity> geoactivity, boolean is_paginable) {
		if (getView() != null) {
			if (mGeoActivities == null) {
				mGeoActivities = new ArrayList<GeoActivity>();
			}

			if (geoactivity == null) {
				geoactivity = new ArrayList<GeoActivity>();
			}

			// Paging appends the page; otherwise the reply list itself becomes mGeoActivities. A
			// null reply is first turned into an empty list so that both paths and the size check
			// work.
			if (is_paginable) {
				mGeoActivities.addAll(geoactivity);
			} else {
				if (!is_paginable) {
					mGeoActivities = geoactivity;
				}
			}

			// The size of this reply, not the total, decides paging. A page of 10 or more keeps
			// load-more on, while a reply of 7 items turns it off.
			setHasMoreItems(geoactivity.size() >= 10);

			// If no adapter exists yet, initAdapter builds one instead of the data being pushed
			// into an adapter.
			if (adapter == null) {
				initAdapter();
			} else {
				adapter.setData(mGeoActivities);
				adapter.notifyDataSetChanged();
			}

			setEmptyTextIfNeeded(mGeoActivities.size(), R.string.Geoactivity_empty, 0);
		}
	}

	/**
	 * The offset sent is the stored position, plus 10 while a load-more is in progress. From
	 * position 0, a refresh asks for 0 and a load-more asks for 10.
	 */
	private void getGeoActivities(boolean enable_loading) {
		if (enable_loading) {
			setEnableLoading(true);
		}
		spiceManager
				.execute(ClientCommunity.requestGeoActivity(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, getPosPagination() + (mIsPaging ? 10 : 0)), new ResultGeoActivityListener(getActivity()));
	}

	@Override
	protected void getData() {
		getGeoActivities(false);
	}

	private final class ResultGeoActivityListener extends ErrorHandleRequestListener<Result> {

		public ResultGeoActivityListener(Context c) {
			super(c);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
			setIsLoading(false);
			mIsPaging = false;
		}

		@Override
		public void onRequestSuccess(Result result) {
			// Any message other than "ok" is handed to ManagerClientMessages and the list is left
			// as it was. A null message counts as success.
			if (checkResult(result)) {
				if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
				} else {
					// The position advances only once a page has arrived, so a failed page load
					// asks for the same offset next time. mIsPaging is read here, ahead of the
					// superclass call at the end, since commonCodeTask clears it.
					if (mIsPaging) increasePosPagination();
					updateGeoActivities(((ResultGeoActivity) result).geoActivities, mIsPaging);
				}
			}
			super.onRequestSuccess(result);
		}
	}
}
