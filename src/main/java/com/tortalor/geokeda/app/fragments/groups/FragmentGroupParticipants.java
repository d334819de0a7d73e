/*
 * Shows the members of one group as a paged list. The group id and name come from the fragment
 * arguments, or from saved state after recreation, and are written back in onSaveInstanceState.
 * onActivityCreated sets up an adapter whose pagination callback requests the next page, and it
 * sends the first request with a progress dialog when no users are loaded yet. The listener
 * appends each page and advances the pointer. The processingPagination flag is shared between the
 * request callers and the listener.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterGeneralUserList;
import com.tortalor.geokeda.app.adapters.AdapterPagination;
import com.tortalor.geokeda.app.fragments.generic.FragmentGeneralUserList;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;

import java.util.ArrayList;

public class FragmentGroupParticipants extends FragmentGeneralUserList {
	
	String mIDGroup, mNameGroup;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_group_members);
		
		// Saved state takes precedence over arguments, so values stored in onSaveInstanceState win
		// after recreation.
		if (savedInstanceState != null) {
			mIDGroup = savedInstanceState.getString("gid");
			mNameGroup = savedInstanceState.getString("name_group");
		} else {
			mIDGroup = getArguments().getString("gid");
			mNameGroup = getArguments().getString("name_group");
		}
		
		// The visit is tracked only when the group name is known.
		if (mNameGroup != null) {
			mDomain.getTracker().sendVisitScreenGroup(getActivity(),
					mDomain.getProvince(getActivity()), "Detalle grupo - participantes", mNameGroup);
		}

		// The view returned by super.onCreateView is discarded; this layout's list view replaces
		// it.
		View v = inflater.inflate(R.layout.g_lv, container, false);
		setListView((ListView) v.findViewById(R.id.glistList));
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
				
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapterList = new AdapterGeneralUserList(getActivity(), new AdapterPagination.ListenerAdapterAutoPagination() {
			@Override
			public void onPaginationViewed() {
				// The flag stops a second page request while one is pending; it is cleared in
				// commonCodeTask.
				if (!processingPagination) {
					processingPagination = true;

					spiceManager.execute(ClientGroups.requestGroupParticipants(
							mDomain.getUser(getActivity()).username,
							mDomain.getUser(getActivity()).token,
							mDomain.getProvince(getActivity()).id, mIDGroup,
							paginationPointer),
							new ResultGroupParticipantsListener(getActivity()));
				}
			}
		});
		setListAdapter(adapterList);

		// The first request runs only when nothing is loaded, so a retained non-empty list is
		// shown without refetching.
		if (usersList == null || (usersList!= null && usersList.isEmpty())) {
			showProgressDialog(R.string.loading);
			spiceManager.execute(ClientGroups.requestGroupParticipants(
					mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token,
					mDomain.getProvince(getActivity()).id, mIDGroup,
					paginationPointer),
					new ResultGroupParticipantsListener(getActivity()));
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read in onCreateView.
		outState.putString("gid", mIDGroup);
		outState.putString("name_group", mNameGroup);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button closes the whole activity rather than popping this fragment.
			case android.R.id.home:
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	/*
	 * Listener
	 */
	
	private final class ResultGroupParticipantsListener extends ErrorHandleRequestListener<Result> {

		public ResultGroupParticipantsListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// The dialog is shown only for the first load, so it is dismissed only when the
			// response is not for a pagination request.
			if (!processingPagination) {
				dismissProgressDialog();
			}

			processingPagination = false;			
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {				
				// Any message other than "ok" is handed to the message manager instead of the
				// list, while a null message counts as success.
				if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				} else {
					if (usersList == null) {
						usersList = new ArrayList<>();
					}
					
					usersList.addAll(((ResultList) result).list);
					increasePointer(((ResultList) result).list.size());
					
					// A page with fewer than 10 items is treated as the last one. For example, 7
					// items turn auto-pagination off, while 10 keep it on for another request.
					if (((ResultList) result).list.size() < 10) {
						showAutoPagination = false;
					} else {
						showAutoPagination = true;
					}
					
					updateUserList(R.string.empty_group_members_title, R.string.empty_group_members_action);
				}				
			}
		}
	}
}
