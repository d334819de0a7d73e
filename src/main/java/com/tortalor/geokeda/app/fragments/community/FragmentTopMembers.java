/*
 * Loads and lists the top members of the user's province. onActivityCreated sets up a transparent
 * list and its adapter, and makes a tapped row open that member's profile. It then shows a
 * progress dialog and sends the request through spiceManager, using the stored user's username,
 * token and province id. ResultTopMembersListener hides the dialog in commonCodeTask. On success
 * it either passes a server message on, or stores the list and posts code 40 to mLocalHandler. The
 * handler fills the adapter, then offers the rating dialog.
 */
package com.tortalor.geokeda.app.fragments.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.adapters.AdapterTopMembers;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomListView;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientCommunity;
import com.tortalor.geokeda.content.model.UserTopMember;

import java.util.ArrayList;
import java.util.List;

public class FragmentTopMembers extends FragmentCustomListView {

	/**
	 * Created in onActivityCreated; the handler and the click listener rely on it existing by the
	 * time they run.
	 */
	AdapterTopMembers adapter;

	/**
	 * Stays null until the first successful response; the handler only reads it after that
	 * response has filled it.
	 */
	List<UserTopMember> topMembers;

	public static FragmentTopMembers newInstance() {
		FragmentTopMembers fragment = new FragmentTopMembers();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts the host to ActionBarActivity to set the subtitle, so the fragment must be hosted
		// by one.
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Comunidad - Top usuarios");
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_menu_top_users);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setCacheColorHint(getResources().getColor(R.color.color_transparent));
		getListView().setBackgroundColor(getResources().getColor(R.color.color_transparent));

		adapter = new AdapterTopMembers(getActivity(), 0);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is mapped to a user id by the adapter and passed to the profile
				// screen as the "uid" extra.
				startActivity(new Intent(getActivity(), ActivityProfile.class).putExtra("uid", adapter.getIDUser(position)));
			}
		});

		showProgressDialog(R.string.loading);
		// The username and token are read from the stored user and the id from the current
		// province, so both must be available here.
		spiceManager.execute(ClientCommunity.requestTopMembers(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id), new ResultTopMembersListener(getActivity()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * ASYNC FUNCTIONS
	 */

	private final class ResultTopMembersListener extends ErrorHandleRequestListener<Result> {

		public ResultTopMembersListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// Dismissing the dialog here ties it to the listener's shared completion path instead
			// of to one outcome.
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result results) {
			super.onRequestSuccess(results);
			if (checkResult(results)) {

				// A null or "ok" message means the payload is the member list; any other text is
				// treated as a message for the user and the list is left untouched.
				if (results.responseMessage != null && !results.responseMessage.equals("ok")) {
					ManagerClientMessages.processUsersMessage(getActivity(), results.responseMessage);
				} else {
					// The list is created lazily and cleared before the results are added, so a
					// second successful response replaces the existing entries.
					if (topMembers == null) {
						topMembers = new ArrayList<UserTopMember>();
					}
					topMembers.clear();
					// The generic Result is cast to ResultList, so a success response must carry
					// that subtype.
					topMembers.addAll(((ResultList<UserTopMember>) results).list);
					// The UI work is handed to mLocalHandler rather than done inline; code 40 is
					// the only code it handles itself.
					mLocalHandler.sendEmptyMessage(40);
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there.
	 */
	private final Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response can arrive after the view is destroyed. In that case no adapter or
			// dialog work is done.
			if (getView() != null) {
				switch (msg.what) {
				case 40:
					adapter.setData(topMembers);
					adapter.notifyDataSetChanged();

					// automatic message
					setEmptyTextIfNeeded(topMembers, 0);

					// RATE
					ManagerRating.showRateDialog(getActivity(), getFragmentManager());
					// Returning here keeps a handled code 40 from also reaching switchUsersMessage
					// below.
					return;

				default:
					break;
				}
			}
			
			// Reached for any code other than 40, and for 40 when the view is gone.
			ManagerClientMessages.switchUsersMessage(getActivity(), msg.what);
		}
	};
}
