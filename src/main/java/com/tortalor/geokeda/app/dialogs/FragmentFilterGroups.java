/*
 * Builds a group filter screen on the shared filter layout with the distance widgets hidden, and
 * returns the groups with their selected flags to the hosting activity. The selection lives in the
 * selected flag of each Group in mGroups, a list shared with AdapterFilterGroups. "Select all" and
 * "my groups" rewrite those flags in background tasks that then hand the list back to the adapter
 * and refresh it on the UI thread. The "my groups" ids come from the domain cache or, when absent,
 * from a web request whose listener caches them and posts H_MYGROUPS to mLocalHandler. Unlike the
 * category filter, the two checkboxes never uncheck each other.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterFilterGroups;
import com.tortalor.geokeda.app.adapters.ListenerForAdapter;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that displays filter functions:<br>
 * - List of groups
 * <p/>
 */
public class FragmentFilterGroups extends FragmentRequestClient {

    /**
     * Posted to mLocalHandler once mMyGroupsIds is filled, from the cache or after the request
     * succeeds.
     */
    public static final int H_MYGROUPS = 1001;


    //=============================================================================================
    // WIDGETS
    //=============================================================================================
    CheckBox cbMyGroups;
    CheckBox cbSelectAll;
    ImageView ivSelectAll;
    TextView tvSelectAll;
    // ListView of Groups
    ListView lvList;
    TextView btAccept;
    TextView btCancel;
    TextView filterTitleFilterCategories;


    //=============================================================================================
    // MEMBERS
    //=============================================================================================

    // adapters
    protected AdapterFilterGroups mAdapterGroups;

    // Groups
    private List<String> mMyGroupsIds;
    /**
     * Shared with the adapter and returned whole by Accept; both tasks change the flags in place.
     */
    private List<Group> mGroups;
    /**
     * True only during the adapter's clear action, so the select-all listener updates its icon and
     * text without starting SelectAll over the user's picks.
     */
    private boolean mClearingFromAdapter;


    //=============================================================================================
    // METHODS
    //=============================================================================================

    public static FragmentFilterGroups newInstance() {
        // Takes no arguments, so the fragment has no fields to restore when the system recreates
        // it.
        FragmentFilterGroups f = new FragmentFilterGroups();
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The same layout as the category filter; configureWidgets hides its distance title and
        // slider.
        View view = inflater.inflate(R.layout.f_filter, container, false);

        configureWidgets(view);

        return view;
    }


    // Set Widgets/Components
    //=============================================================================================

    private void configureWidgets(View view) {

        if (view != null) {

            filterTitleFilterCategories  = (TextView) view.findViewById(R.id.filterTitleFilterCategories);
            cbMyGroups   = (CheckBox) view.findViewById(R.id.filterMyGroupsCheck);
            ivSelectAll = (ImageView) view.findViewById(R.id.filterSelectAllIcon);
            tvSelectAll  = (TextView) view.findViewById(R.id.filterSelectAllText);
            cbSelectAll  = (CheckBox) view.findViewById(R.id.filterSelectAllCheck);
            lvList       = (ListView) view.findViewById(R.id.listView);
            btAccept     = (TextView) view.findViewById(R.id.filterAcceptBt);
            btCancel     = (TextView) view.findViewById(R.id.filterCancelBt);


            filterTitleFilterCategories.setText(R.string.filter_groups);


            // Listeners

            view.findViewById(R.id.filterTitleFilterDistance).setVisibility(View.GONE);
            // Like the distance title above, the slider is hidden and gets no field or listener,
            // so this screen never returns a distance.
            view.findViewById(R.id.seekBarFilterDistance).setVisibility(View.GONE);
            cbMyGroups.setChecked(false);

            cbMyGroups.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Runs only on check; unchecking "my groups" leaves the current selection
                        // as it is.
                        if (!isChecked) return;
                        // Cached ids are applied at once through the handler; null means they were
                        // never fetched, so a request is sent and its listener posts the message.
                        mMyGroupsIds = mDomain.getMyGroups();
                        if (mMyGroupsIds == null) {
                            getMyGroupsIds();
                        } else {
                            mLocalHandler.sendEmptyMessage(H_MYGROUPS);
                        }
                }
            });


            cbSelectAll.setChecked(false);
            ivSelectAll.setSelected(false);
            // This listener leaves "my groups" untouched, so both boxes can be checked at once. An
            // uncheck by the user clears every group, but not one made by the adapter's clear
            // action.
            cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ivSelectAll.setSelected(isChecked);
                    if (isChecked)
                        tvSelectAll.setText(R.string.selection_all);
                    else
                        tvSelectAll.setText(R.string.selection_nothing);
                    if (!mClearingFromAdapter)
                        new SelectAll(isChecked).execute();
                }
            });


            // adapter
            lvList.setCacheColorHint(getResources().getColor(R.color.color_transparent));
            lvList.setBackgroundColor(getResources().getColor(R.color.color_transparent));
            lvList.setSelector(R.color.color_transparent);

            // get Domain data
            mGroups = new ArrayList<Group>();

            // The clean list goes to the configuration manager with the current province id before
            // the adapter is built on it.
            mGroups = mDomain.getManagerGroups(getActivity()).getGroupsCleanList();
            mDomain.getManagerConfigurations(getActivity()).markGroupsForConfiguration(getActivity(), mGroups, mDomain.getProvince(getActivity()).id);

            // Action 102 clears both boxes with mClearingFromAdapter set, so the user's per-item
            // change is kept; other action codes are ignored.
            mAdapterGroups = new AdapterFilterGroups(getActivity(), mGroups, new ListenerForAdapter() {
                @Override
                public void doAction(int action) {
                    if (action == 102) {
                        mClearingFromAdapter = true;
                        cbMyGroups.setChecked(false);
                        cbSelectAll.setChecked(false);
                        mClearingFromAdapter = false;
                    }
                }
            });

            lvList.setAdapter(mAdapterGroups);

            btAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();

                    // Copied because putParcelableArrayListExtra needs an ArrayList; every group
                    // is included with its flag, and no distance extra is added.
                    ArrayList<Group> list = new ArrayList<Group>(mGroups);
                    data.putParcelableArrayListExtra("groups", list);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            });


        }

    }

    //=============================================================================================
    // OPERATION
    //=============================================================================================

    private void getMyGroupsIds() {
        showProgressDialog(R.string.loading);
        // The progress dialog closes in the listener's commonCodeTask; the request uses the stored
        // user's name and token and the current province id.
        spiceManager.execute(ClientUser.requestMyGroupsIds(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id),
                new ResultGroupOfUserListener(getActivity()));
    }

    /**
     * H_MYGROUPS is acted on only while the view exists; without a view, or for any other code,
     * the message goes to ManagerClientMessages.switchEventMessage.
     */
    public final Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // process only if the view exists
            if (getView() != null) {
                switch (msg.what) {
                    case H_MYGROUPS: {
                        // Unlike the category screen, the ids are used as they are and matched
                        // directly against each Group.id.
                        new SelectIds(mMyGroupsIds).execute();
                        return;
                    }
                }
            }
            // generic event messages
            if (ManagerClientMessages.switchEventMessage(getActivity(), msg.what))
                return;
        }
    };

    //=============================================================================================
    // WEBSERVICES
    //=============================================================================================

    private final class ResultGroupOfUserListener extends ErrorHandleRequestListener<Result> {

        public ResultGroupOfUserListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            // Ids are applied only when checkResult passes and the message is null or "ok". They
            // are cached in the domain for later checks. An exception while reading the list is
            // ignored, leaving the selection unchanged. Other messages go to processGroupsMessage.
            if (checkResult(result)) {
                if (result.responseMessage == null || result.responseMessage.equals("ok")) {
                    try {
                        mMyGroupsIds = ((ResultList) result).list;
                        mDomain.setMyGroups(mMyGroupsIds);
                        mLocalHandler.sendEmptyMessage(H_MYGROUPS);
                    } catch (Exception e) {
                    }
                } else {
                    ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
                }
            }
        }

    }

    //=============================================================================================
    // TASKS
    //=============================================================================================

    private class SelectIds extends AsyncTask<Void, Void, Boolean> {

        private List<String> mListIds;

        public SelectIds(List<String> listIds) {
            mListIds = listIds;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The whole selection is replaced: e.g. ids ["2"] over groups 1 and 2 select 2 and
            // clear 1. No group is forced on, and each group scans the full id list.
            int len = mGroups.size();
            int len2 = mListIds.size();
            boolean check;
            for (int i = 0; i < len; i++) {
                Group group = mGroups.get(i);
                check = false;
                for (int j = 0; j < len2; j++) {
                    String id = mListIds.get(j);
                    if (group.id.equals(id)) {
                        check = true;
                        break;
                    }
                }
                group.selected = check;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // setData receives the same list the adapter already holds, then
                // notifyDataSetChanged redraws it on the UI thread.
                mAdapterGroups.setData(mGroups);
                mAdapterGroups.notifyDataSetChanged();
            }
        }
    }

    private class SelectAll extends AsyncTask<Void, Void, Boolean> {

        private boolean selectAll;

        public SelectAll(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Every group takes the chosen value; no group is exempt.
            int len = mGroups.size();
            for (int i = 0; i < len; i++) {
                Group group = mGroups.get(i);
                group.selected = selectAll;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAdapterGroups.setData(mGroups);
                mAdapterGroups.notifyDataSetChanged();
            }
        }
    }

}
