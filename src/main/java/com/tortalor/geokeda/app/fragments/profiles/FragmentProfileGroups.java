/*
 * Shows the groups a user belongs to in a grid. onCreate reads the user id from the fragment
 * arguments and logs the screen visit. onActivityCreated builds the adapter and requests the
 * groups, and ResultMyGroupsListener replaces the whole list with the sorted reply before
 * updateList refreshes the adapter and empty text. A group opens in ActivityGroupDetail under
 * request code 104. When that screen returns result code 101, groups with status 0 are dropped
 * locally without a new request.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.adapters.AdapterGroups;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomGridView;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentProfileGroups extends FragmentCustomGridView {

	private String mIdUser;
	
	private AdapterGroups mAdapter;
	
	private List<Group> mGroups;
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public static FragmentProfileGroups newInstance(String idUser) {
		FragmentProfileGroups f = new FragmentProfileGroups();
		f.mIdUser = idUser;
		// The id is stored in the arguments as well as the field because only the arguments
		// survive recreation; onCreate reads it back from there.
		Bundle args = new Bundle();
		args.putString("id_user", idUser);
		f.setArguments(args);
		return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) mIdUser = getArguments().getString("id_user");
		if (mDomain.isUserOfThisApp(getActivity(), mIdUser)) {
			// Visita
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mi Perfil - Grupos");
		} else {
			// Visita
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Perfil - Grupos");
		}
	}
	
	public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.g_grid, container, false);
		
		setGridView((GridView) view.findViewById(R.id.ggridGrid));
		
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    ManagerRating.doAction(getActivity(), "action_groups");
	    
	    initAdapter();
	    
	    getGroupsOf(mIdUser, true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 104 
				&& resultCode == 101 
				&& mGroups != null) {
			// Remove the groups with status 0
			for (int i=0, len=mGroups.size(); i<len; i++) {
				// Check group status
				if (mGroups.get(i).status == 0) {
					mGroups.remove(i);
					i--;
					len--;
				}
			}
			// Update Groups!
			updateList();
		}
	}
	
	private void initAdapter(){
		
		mAdapter = new AdapterGroups(getActivity(), true);
		setGridAdapter(mAdapter);
		
		getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped group is passed as "object_group"; request code 104 is what
				// onActivityResult checks for.
				startActivityForResult(new Intent(getActivity(), ActivityGroupDetail.class).putExtra("object_group", mAdapter.getGroup(position)), 104);
			}
		});
	}
	
	/**
	 * Creates the adapter and the list when missing, so it can run from either the network reply
	 * or the activity result.
	 */
	private void updateList(){
		
		if (mAdapter == null){
			initAdapter();
		}
		if (mGroups == null) mGroups = new ArrayList<Group>();
		
		mAdapter.setList(mGroups);
		mAdapter.notifyDataSetChanged();
		
		// The empty-grid text is shown or hidden based on the number of groups left.
		setEmptyTextIfNeeded(mGroups.size(), R.string.empty_profile_groups, 0);
		
	}
	
	private void getGroupsOf(String idUser, boolean enableLoading) {
		if(enableLoading) setEnableLoading(true);
		spiceManager.execute(
				ClientUser.requestGroupUser(
						mDomain.getUser(getActivity()).username, 
						mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id,
						idUser),
				new ResultMyGroupsListener(getActivity()));
	}
	
	private final class ResultMyGroupsListener extends ErrorHandleRequestListener<Result> {

		public ResultMyGroupsListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if(checkResult(result)){
				// A null responseMessage counts as success; any other non-"ok" text goes to the
				// group message handler and the grid is left unchanged.
				if (result.responseMessage != null && !result.responseMessage.equals("ok")){
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				} else {
					if (mGroups == null) mGroups = new ArrayList<Group>();
					// Clearing before addAll makes each reply replace the list instead of adding
					// duplicates.
					mGroups.clear();
					mGroups.addAll(((ResultList)result).list);
					Collections.sort(mGroups, new Group.GroupComparator());
					updateList();
				}
			}
		}
	}
}
