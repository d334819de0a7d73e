/*
 * Shows a paged list of ratings for one event, fetched from a web service with the user's
 * credentials and province. The first load asks for 10 ratings from offset 0. Pull-to-refresh
 * reloads from offset 0 with at least as many as are shown. Reaching the end of the list sets
 * mIsPaging and asks for the next 10, so that the shared reply listener appends instead of
 * replacing. A replacing reply puts the user's own rating first, and shows the rate button only if
 * the user may rate and has not. A rating made in ActivityRate comes back to the top of the list
 * and hides the button.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityRate;
import com.tortalor.geokeda.app.adapters.AdaptertRatings;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultRatings;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.content.model.UserRatings;

import java.util.ArrayList;
import java.util.List;

import z.lib.paginglistview.PagingListView;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentRatings extends FragmentCustomPagingLV {

	/**
	 * Lets onActivityResult recognise the reply from the rating screen started by tvRate.
	 */
	private final static int REQUEST_RATE = 101;

	private String mIDEvent;
	/**
	 * Decides whether tvRate may be shown and which empty-list text is used.
	 */
	private boolean mCanRate;
	/**
	 * Ratings currently handed to the adapter; refresh size and appends both depend on it.
	 */
	private List<UserRatings> mRatings;

	SwipeRefreshLayout mSwipeRL;
	protected AdaptertRatings mAdapterRatings;
	RobotoTextView tvRate;
	
	/**
	 * Fields are set directly, not through an arguments bundle; onSaveInstanceState writes only
	 * mIDEvent to the saved state, not mCanRate.
	 */
	public static FragmentRatings newInstance(String idEvent, boolean canRate) {
		FragmentRatings f = new FragmentRatings();
		f.mIDEvent = idEvent;
		f.mCanRate = canRate;
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof ActionBarActivity
				&& ((ActionBarActivity) getActivity()).getSupportActionBar() != null)
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setTitle(R.string.Reviews);

		// Start with an empty list, not paging, and at the first pagination position, so the first
		// reply replaces rather than appends.
		mRatings = new ArrayList<UserRatings>();
		mIsPaging = false;
		resetPosPagination();
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_ratings, container, false);
		inflateView(view);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The event id must be restored before getData sends it in the first request.
		if (savedInstanceState != null)
			mIDEvent = savedInstanceState.getString("mIDEvent");

		initAdapter();
		// The first load shows the loading indicator and asks for 10 items from offset 0.
		getData(true, 10, 0);
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mIDEvent", mIDEvent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the rating screen that carries data is handled.
		if (requestCode == REQUEST_RATE && resultCode == Activity.RESULT_OK && data != null) {
			if (data.getParcelableExtra("myRating") instanceof UserRatings) {
				UserRatings myUR = data.getParcelableExtra("myRating");
				if (mRatings == null) mRatings = new ArrayList<UserRatings>();

				// The new rating goes first, as the server's own rating does in onRequestSuccess.
				// Passing the same list with toAdd false keeps it as mRatings and refreshes the
				// adapter.
				mRatings.add(0, myUR);
				updateData(mRatings, false);
				tvRate.setVisibility(View.GONE);
			}
		}		
	}
	
	private void inflateView(View view) {
		if (view != null) {
			setListView((PagingListView) view.findViewById(R.id.glistList));
			mSwipeRL = (SwipeRefreshLayout) view
					.findViewById(R.id.swipeRefreshLayout);
			mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
			mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Refresh reloads from offset 0 with the larger of the shown count and
							// 10; with 23 shown it asks for 23, so the list is not cut back to one
							// page.
							getData(false, mRatings.size() >= 10 ? mRatings
									.size() : 10, 0);
						}

			});
			
			tvRate = (RobotoTextView) view.findViewById(R.id.ratingsRateTV);
			// Stays hidden until a reply shows the user has no rating yet and may rate.
			tvRate.setVisibility(View.GONE);
			tvRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the event id as "eid"; the result comes back to onActivityResult under
					// REQUEST_RATE.
					startActivityForResult(new Intent(getActivity(), ActivityRate.class)
					.putExtra("eid", mIDEvent), REQUEST_RATE);
					
				}
			});
		}
	}

	private void initAdapter() {
		mAdapterRatings = new AdaptertRatings(getActivity());
		setListAdapter(mAdapterRatings);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		// Paging stays off until a reply brings a full page.
		getListView().setHasMoreItems(false);
		getListView().setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// The next page of 10 is requested and the position moves only once it arrives;
				// mIsPaging makes the listener append instead of replace.
				mIsPaging = true;
				getData(false, 10, getPosPagination() + 10);
			}
		});
	}

	/**
	 * enableLoading is true only for the first load; refresh and paging have their own indicators.
	 * Every request shares one ResultRatingsListener.
	 */
	protected void getData(boolean enableLoading, int tamPagination,
			int posPagination) {
		if (enableLoading)
			setEnableLoading(true);
		spiceManager.execute(ClientEvent
				.requestForEventsRatings(mDomain.getUser(getActivity()).username,
						mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, mIDEvent,
						tamPagination, posPagination),
				new ResultRatingsListener(getActivity()));
	}

	/**
	 * toAdd true appends a page; false replaces the whole list. A null list counts as empty.
	 * Nothing happens once the view is gone.
	 */
	private void updateData(List<UserRatings> ratings, boolean toAdd) {
		if (getView() != null) {
			if (mRatings == null) {
				mRatings = new ArrayList<UserRatings>();
			}
			if (ratings == null) {
				ratings = new ArrayList<UserRatings>();
			}
			
			if (toAdd)
				mRatings.addAll(ratings);
			else
				mRatings = ratings;

			// More pages are assumed only when the incoming batch has 10 or more items. A 7-item
			// page stops paging; a full 10 keeps it on.
			getListView().setHasMoreItems(ratings.size() >= 10);
			if (mAdapterRatings == null) {
				initAdapter();
			} else {
				mAdapterRatings.clear();
				mAdapterRatings.setData(mRatings);
				mAdapterRatings.notifyDataSetChanged();
			}
			// Shows the empty text when the list has no items; the string depends on whether the
			// user may rate.
			setEmptyTextIfNeeded(mRatings.size(), mCanRate ? R.string.rating_empty_1 : R.string.rating_empty_2, 0);
		}
	}

	private final class ResultRatingsListener extends
			ErrorHandleRequestListener<Result> {

		public ResultRatingsListener(Context context) {
			super(context);
		}

		/**
		 * Clears the loading, list-loading and swipe indicators and the paging flag for this
		 * listener.
		 */
		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
			getListView().setIsLoading(false);
			mIsPaging = false;
			mSwipeRL.setEnabled(true);
			mSwipeRL.setRefreshing(false);
		}

		@Override
		public void onRequestSuccess(Result result) {

			if (checkResult(result)) {
				if (TextUtils.isEmpty(result.responseMessage)
						|| result.responseMessage
								.equalsIgnoreCase("ok")) {
					if (!(result instanceof ResultRatings))
						return;

					// A paging reply moves the position forward by 10 only once the page has
					// arrived, then appends.
					if (mIsPaging) {
						increasePosPagination(10);
						updateData(((ResultRatings) result).listRatings, true);
					} else {
						List<UserRatings> ratings = ((ResultRatings) result).listRatings;
						
						// The server sends the user's own rating separately. It is put at index 0
						// and the button is hidden; without it the button shows only if mCanRate.
						if (((ResultRatings) result).myRating != null) {
							tvRate.setVisibility(View.GONE);
							ratings.add(0, ((ResultRatings) result).myRating);
						} else {
							if (mCanRate) tvRate.setVisibility(View.VISIBLE);
						}
						
						updateData(ratings, false);
					}
				} else {
					// "_NOT_RATING" is treated as an empty list that offers the rate button; the
					// message is still passed on to ManagerClientMessages.
					if (result.responseMessage != null
							&& result.responseMessage
									.equals("_NOT_RATING")) {
						updateData(new ArrayList<UserRatings>(), false);
						if (mCanRate) {
							tvRate.setVisibility(View.VISIBLE);
						}
					}
					ManagerClientMessages.processEventsMessage(getActivity(),
							result.responseMessage);															
				}
			}
			// Base handling runs after this fragment's own handling.
			super.onRequestSuccess(result);
		}
	};
}
