/*
 * Shows the groups the current user belongs to in the ListView managed by
 * FragmentCustomLVwithRRSS, loading them from the user web service. Each onActivityCreated builds
 * a new adapter and click handler. It requests fresh data when nothing is held or
 * mDomain.isNecesaryToUpdateMyGroups() is true; otherwise it rebinds mGroups. The listener refills
 * and sorts mGroups, stores their ids with mDomain.setMyGroups and calls updateGroups, which also
 * sets the empty-list text. A group sent back from the detail screen with status 0 is dropped, and
 * resetListOfMyGroups forces the next onActivityCreated to fetch again.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.adapters.AdapterGroups;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomLVwithRRSS;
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

public class FragmentMyGroups extends FragmentCustomLVwithRRSS {
    /**
     * null means not yet loaded, while an empty list means loaded with no groups. An empty list is
     * only refetched when the update flag is set.
     */
    private List<Group> mGroups;
    private AdapterGroups mAdapter;

    public static FragmentMyGroups newInstance(){
        return new FragmentMyGroups();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDomain.getTracker().sendVisitScreen(getActivity(),
                mDomain.getProvince(getActivity()),
                "Listado mis grupos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.g_lv, container, false);
        // The list view must be registered here, because onActivityCreated uses getListView().
        setListView((ListView) view.findViewById(R.id.glistList));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ManagerRating.doAction(getActivity(), "action_groups");

        // Transparent cache hint and background, so the list shows what is behind it while
        // scrolling.
        getListView().setCacheColorHint(getResources().getColor(R.color.color_transparent));
        getListView().setBackgroundColor(getResources().getColor(R.color.color_transparent));
        mAdapter = new AdapterGroups(getActivity(), false);
        setListAdapter(mAdapter);

        // Detail group on click
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startActivityForResult(new Intent(getActivity(), ActivityGroupDetail.class)
                        .putExtra("object_group", mAdapter.getGroup(position)), 104);
            }
        });

        // New data. Request
        if ((mGroups!=null && mDomain.isNecesaryToUpdateMyGroups()) || (mGroups==null)){
            // Ask for MyGroups
            showProgressDialog(R.string.loading);
            // The condition reduces to mGroups being null or the update flag being set. The last
            // request argument is null, and this listener uses the constructor without the
            // showErrors flag.
            spiceManager.execute(ClientUser.requestGroupUser(mDomain.getUser(getActivity()).username,
                            mDomain.getUser(getActivity()).token,
                            mDomain.getProvince(getActivity()).id,
                            null),
                    new ResultMyGroupsListener(getActivity()));
        }else{
            // Reload views in rotate
            if (mGroups!=null){
                // Rebinds the held list to the adapter created above.
                updateGroups();
            }


        }

    }

    /**
     * Saves nothing of its own, so mGroups does not go into the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityGroupDetail returns the group id with its new status
        if(requestCode==104){
            if(resultCode==101){
                String idGroup = data.getStringExtra("gid");
                if (mGroups!=null){
                    for (int i=0; i<mGroups.size(); i++){
                        if (mGroups.get(i).id.equals(idGroup)){
                            // A status of 0, which is also the value when the extra is missing,
                            // removes the group. Any other status leaves it in place.
                            if(data.getIntExtra("status", 0)==0){
                                mGroups.remove(i);
                            }
                            break;
                        }
                    }
                    // Runs even when no id matched, so the adapter and empty text are refreshed
                    // after every accepted result.
                    updateGroups();
                }
            }
        }
    }

    public void scrollToTopOfTheList(){
        if(getListView()!=null){
            getListView().smoothScrollToPosition(0);
        }
    }

    public void resetListOfMyGroups(){
        // With mGroups null, the next onActivityCreated sends a new request.
        mGroups = null;
    }

    private void updateGroups(){
        mAdapter.setList(mGroups);
        mAdapter.notifyDataSetChanged();
        // The list size is passed together with the title and action strings for an empty list of
        // the user's groups.
        setEmptyTextIfNeeded(mGroups.size(),
                R.string.empty_list_my_groups_title,
                R.string.empty_list_my_groups_action);
        ManagerRating.showRateDialog(getActivity(), getFragmentManager());
    }

    /**********
     * HTTP
     **********/

    private final class ResultMyGroupsListener extends ErrorHandleRequestListener<Result>{

        public ResultMyGroupsListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // Closes the progress dialog shown before the request.
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Result resultList) {
            super.onRequestSuccess(resultList);
            if(checkResult(resultList)){
                // Same success test as in FragmentGroups: a null message or "ok".
                if (resultList.responseMessage==null || resultList.responseMessage.equals("ok")) {

                    if(mGroups==null){
                        mGroups = new ArrayList<Group>();
                    }

                    mGroups.clear();
                    mGroups.addAll(((ResultList<Group>) resultList).list);
                    // Only sorted; unlike FragmentGroups, no group is moved to the front.
                    Collections.sort(mGroups, new Group.GroupComparator());

                    // Store the ids of the user's groups
                    mDomain.setMyGroups(Group.getIdsList(mGroups));

                    // Called after the ids are stored, so mDomain already holds the new id list
                    // when the rating dialog check runs.
                    updateGroups();

                }else{
                    ManagerClientMessages.processGroupsMessage(getActivity(), resultList.responseMessage);
                }

            }

        }
    }
}
