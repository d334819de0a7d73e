/*
 * Shows the groups of one category, chosen by a tab key, in a parallax list, and loads them from
 * the web service. The tab key comes from saved state, from newInstance or from the "Tab"
 * argument, and getIDCategoryOfGroup maps it to a category id that decides whether a request is
 * sent. The listener fills the shared groups list, sorts it and moves the group with id "42" to
 * the front, then calls updateGroups; if groups are already held, onActivityCreated only rebinds
 * them. A status change sent back by the detail screen is written into the held group, and
 * mDomain.haveToUpdateMyGroups(true) is called.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupDetail;
import com.tortalor.geokeda.app.adapters.AdapterGroups;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.lib.parallax.ParallaxListView;

public class FragmentGroups extends FragmentRequestClient {
    /**
     * Not written to the saved Bundle. ResultGetGroupsListener fills it, and updateGroups and
     * onActivityResult read it.
     */
    List<Group> groups;
    ParallaxListView mListView;
    AdapterGroups adapterGroups;
    /**
     * Tab key such as "Tab_Sport". It is saved under "mTab" so it survives recreation.
     */
    String mTab;

    /**
     * Sets mTab directly instead of through arguments, so onActivityCreated reads getArguments()
     * only when mTab is still null.
     */
    public static FragmentGroups newInstance(String tab){
        FragmentGroups f = new FragmentGroups();
        f.mTab = tab;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDomain.getTracker().sendVisitScreen(getActivity(),
                                            mDomain.getProvince(getActivity()),
                                            "Listado grupos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_groups);
        View view = inflater.inflate(R.layout.f_list_parallax, container, false);
        configureView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ManagerRating.doAction(getActivity(), "action_groups");

        // Order of precedence: the saved Bundle first, then the value set by newInstance, then the
        // "Tab" argument.
        if (savedInstanceState != null) {
            mTab = savedInstanceState.getString("mTab");
        }else{
            if (mTab==null){
                mTab = getArguments().getString("Tab");
            }
        }

        // Request fresh data if the group category is valid
        if (getIDCategoryOfGroup(mTab)!=null &&
                (groups == null ||                               // First time
                (groups != null && groups.isEmpty()))            // Destroyed
               ) {
            // Ask for groups
            showProgressDialog(R.string.loading);
            // Reached only when the tab maps to a category and no groups are held (null or empty).
            // The arguments are user name, token, province id, category id and 0, and the listener
            // shows errors.
            spiceManager.execute(ClientGroups.requestGetGroups(mDomain.getUser(getActivity()).username,
                            mDomain.getUser(getActivity()).token,
                            mDomain.getProvince(getActivity()).id,
                            getIDCategoryOfGroup(mTab), 0),
                    new ResultGetGroupsListener(getActivity(), true));

        // Same data. Reload views in rotate or destroyed
        }else if (groups!=null && !groups.isEmpty()){
            // A held, non-empty list is rebound to the adapter that configureView has just created
            // for the new view.
            updateGroups();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTab", mTab);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityGroupDetail returns the group id with its new status
        if(requestCode==104){
            if(resultCode==101){
                String idGroup = data.getStringExtra("gid");
                if (groups!=null){
                    for (int i=0; i<groups.size(); i++){
                        if (groups.get(i).id.equals(idGroup)){
                            // A missing "status" extra reads as 0. Only a changed status is stored
                            // and triggers haveToUpdateMyGroups(true).
                            if (groups.get(i).status != data.getIntExtra("status", 0)){
                                mDomain.haveToUpdateMyGroups(true);
                                groups.get(i).status = data.getIntExtra("status", 0);
                            }
                            // Stops at the first group with a matching id.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null view does nothing. Each call creates a new adapter, so groups held from before must
     * be rebound through updateGroups.
     */
    public void configureView(View view){
        if (view!=null){
            mListView = (ParallaxListView) view.findViewById(R.id.listparallaxListView);
            adapterGroups = new AdapterGroups(getActivity(), false);
            mListView.setAdapter(adapterGroups);
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_black)));
            // setDividerHeight takes pixels, so this is 5 px regardless of screen density.
            mListView.setDividerHeight(5);

            // Detail group on click
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Passes the adapter's Group at the clicked position as "object_group" and
                    // expects the result under request code 104.
                    startActivityForResult(new Intent(getActivity(), ActivityGroupDetail.class)
                            .putExtra("object_group", adapterGroups.getGroup(position)), 104);
                }
            });
        }
    }

    public String getIDCategoryOfGroup(String tab){
        // "Tab_Leisure" gives "2", "Tab_Sport" gives "1" and "Tab_Comunidad" gives "5". Any other
        // key gives null, and onActivityCreated then sends no request.
        return  tab.equals("Tab_Leisure") ? "2" :
                tab.equals("Tab_Sport") ? "1" :
                tab.equals("Tab_Comunidad") ? "5" :
                null;
    }

    /**
     * Does nothing before configureView has set mListView.
     */
    public void scrollToTopOfTheList(){
        if(mListView!=null){
            mListView.smoothScrollToPosition(0);
        }
    }

    private void updateGroups(){
        // Runs after each load and each rebind, and each time it asks ManagerRating whether to
        // show its rating dialog.
        adapterGroups.setList(groups);
        adapterGroups.notifyDataSetChanged();
        ManagerRating.showRateDialog(getActivity(), getFragmentManager());
    }

    /**********
     * HTTP
     **********/

    private final class ResultGetGroupsListener extends ErrorHandleRequestListener<Result>{
        public ResultGetGroupsListener(Context context, boolean showErrors) {
            super(context, showErrors);
        }

        @Override
        protected void commonCodeTask() {
            // Closes the progress dialog opened in onActivityCreated before the request.
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Result resultList) {
            super.onRequestSuccess(resultList);
            // Nothing is touched unless checkResult accepts the result.
            if(checkResult(resultList)){

                // A null message or "ok" counts as success. Any other message goes to
                // ManagerClientMessages.processGroupsMessage.
                if(resultList.responseMessage==null ||
                        (resultList.responseMessage!=null && resultList.responseMessage.equals("ok"))
                        ) {

                    if(groups==null){
                        groups = new ArrayList<Group>();
                    }

                    // Refills the existing list instance instead of replacing it.
                    groups.clear();
                    // Assumes the result is a ResultList of Group. Any other Result subtype throws
                    // ClassCastException here.
                    groups.addAll(((ResultList<Group>) resultList).list);
                    Collections.sort(groups, new Group.GroupComparator());
                    // After sorting, the group with id "42" is moved to index 0 and the others
                    // keep their sorted order. For example, [A, B, 42, C] becomes [42, A, B, C].
                    // If no such id exists, the order is unchanged.
                    for(int i=0; i<groups.size(); i++){
                        if(groups.get(i).id.equals("42")){
                            Group gOlaKeAse = groups.remove(i);
                            groups.add(0, gOlaKeAse);
                            break;
                        }
                    }
                    updateGroups();

                }else{
                    ManagerClientMessages.processGroupsMessage(getActivity(), resultList.responseMessage);
                }
            }
        }

    }
}
