/*
 * Shows the current user's notifications for the province as a paged list with swipe-to-refresh,
 * opening the linked event or group on tap. onCreateView resets the list and the paging position
 * and wires the swipe gesture. onActivityCreated builds the adapter and loads the first page with
 * the loading state. Refresh and load-more both call getNotifications. The shared listener
 * replaces the list after a refresh or appends after a load-more, then clears the loading and
 * paging state.
 */
package com.tortalor.geokeda.app.fragments.community;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterNotifications;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.content.model.Notification;

import java.util.ArrayList;
import java.util.List;

import z.lib.paginglistview.PagingListView;

public class FragmentNotifications extends FragmentCustomPagingLV {

	SwipeRefreshLayout mSwipeRL;
	AdapterNotifications mAdapterNotifs;
	List<Notification> mNotifs;

	public static FragmentNotifications newInstance() {
		return new FragmentNotifications();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
			if (mDomain.getProvince(getActivity()) == null) {
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
				((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.Notifications);
			} else {
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mDomain.getProvince(getActivity()).name);
				((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.Notifications);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each new view starts with an empty list and a reset position, so the first load fetches
		// the first page.
		mNotifs = new ArrayList<Notification>();
		mIsPaging = false;
		resetPosPagination();
		View view = inflater.inflate(R.layout.g_lv_ptr_paging, container, false);
		prepareView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initAdapter();
		// Unlike the activity feed, this load always runs and always shows the loading state.
		getNotifications(true);
	}

	private void prepareView(View view) {
		if (view != null) {
			setListView((PagingListView) view.findViewById(R.id.glistList));
			getListView().setBackgroundColor(Color.WHITE);

			mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

			mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);

			mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Swipe refresh resets the position, and with mIsPaging false the reply
					// replaces the list.
					resetPosPagination();
					getNotifications(false);
				}
			});
		}
	}

	private void initAdapter() {
		mAdapterNotifs = new AdapterNotifications(getActivity(), mNotifs);
		setListAdapter(mAdapterNotifs);

		getListView().setDivider(null);

		getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Opens the event or the group of the notification, as the activity feed does.
				FragmentGeoActivity.openObject(getActivity(), mAdapterNotifs.getNotification(position));
			}
		});

		getListView().setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Asks for the page 10 further on, matching the page-size check in
				// updateNotitications; the position moves only once it arrives.
				mIsPaging = true;
				getNotifications(false);
			}
		});
	}

	private void updateNotitications(List<Notification> notifications, boolean is_paginable) {
		if (getView() != null) {
			if (mNotifs == null) {
				mNotifs = new ArrayList<Notification>();
			}

			if (notifications == null) {
				notifications = new ArrayList<Notification>();
			}

			// Load-more replies are appended, and a refresh reply becomes the list itself. A null
			// reply counts as an empty page.
			if (is_paginable) {
				mNotifs.addAll(notifications);
			} else {
				if (!is_paginable) {
					mNotifs = notifications;
				}
			}

			// Paging stays on only while a reply brings at least 10 entries, the same step used
			// for the offset.
			getListView().setHasMoreItems(notifications.size() >= 10);

			if (mAdapterNotifs == null) {
				initAdapter();
			} else {
				mAdapterNotifs.setData(mNotifs);
				mAdapterNotifs.notifyDataSetChanged();
			}

			setEmptyTextIfNeeded(mNotifs.size(), R.string.Notifications_empty, 0);
		}
	}

	private void getNotifications(boolean enable_loading) {
		if (enable_loading) {
			setEnableLoading(true);
		}
		// The offset is the stored position, plus 10 while paging. At position 0 this asks for 0
		// on refresh and 10 on load-more.
		spiceManager.execute(ClientUser.requestNotifications(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,
				mDomain.getProvince(getActivity()).id, getPosPagination() + (mIsPaging ? 10 : 0)), new ResultNotificationsListener(getActivity()));
	}

	private final class ResultNotificationsListener extends ErrorHandleRequestListener<Result> {

		public ResultNotificationsListener(Context c) {
			super(c);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
			// Stops both the swipe spinner and the list's load-more state. It also clears
			// mIsPaging, so the next request is a plain reload unless load-more sets it again.
			mSwipeRL.setRefreshing(false);
			getListView().setIsLoading(false);
			mIsPaging = false;
		}

		@Override
		public void onRequestSuccess(Result result) {
			if (checkResult(result)) {
				// A null or "ok" message is success; other text goes to ManagerClientMessages
				// without touching the list.
				if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				} else {
					// After the first page the position is 0. A load-more asks for 10 and, once
					// that page arrives, moves the position to 10, so the next load-more asks for
					// 20. mIsPaging is read here, ahead of the superclass call at the end.
					if (mIsPaging) increasePosPagination(10);
					updateNotitications(((ResultList) result).list, mIsPaging);
				}
			}
			super.onRequestSuccess(result);
		}
	}

}
