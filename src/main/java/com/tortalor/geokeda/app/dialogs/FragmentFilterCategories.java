/*
 * Builds a category filter screen, with a distance slider in one mode, and returns the user's
 * choice to the hosting activity as an Intent result. The selection lives in the selected flag of
 * each Category in mCategories, a list shared with AdapterFilterCategories. The two checkbox
 * listeners and the background tasks SelectAll and SelectIds rewrite those flags and then refresh
 * the adapter on the UI thread. The "my groups" ids come from the domain cache or, when absent,
 * from a web request whose listener caches them and posts H_MYGROUPS to mLocalHandler, which turns
 * them into category ids for SelectIds. Accept sends the whole list with its flags, plus the
 * slider value in kilometres when the slider is visible.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterFilterCategories;
import com.tortalor.geokeda.app.adapters.ListenerForAdapter;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Group;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that displays filter functions:<br>
 * - List of categories
 * <p/>
 */
public class FragmentFilterCategories extends FragmentRequestClient {

    /**
     * Message code posted to mLocalHandler once mMyGroupsIds holds the ids, either straight from
     * the domain cache or after the web request succeeds.
     */
    public static final int H_MYGROUPS = 1001;


    //=============================================================================================
    // WIDGETS
    //=============================================================================================
    CheckBox cbMyGroups;
    CheckBox cbSelectAll;
    ImageView ivSelectAll;
    TextView tvSelectAll;
    // ListView of Categories / Groups
    ListView lvList;
    TextView btAccept;
    TextView btCancel;


    TextView filterTitleFilterCategories;
    TextView filterTitleFilterDistance;

    SeekBar seekBarFilterDistance;


    //=============================================================================================
    // MEMBERS
    //=============================================================================================

    // adapters
    protected AdapterFilterCategories mAdapterCat;

    /**
     * The same list object is handed to the adapter, so flags changed by the tasks show after
     * notifyDataSetChanged, and Accept copies it into the result.
     */
    private List<Category> mCategories;
    /**
     * Null until filled from mDomain.getMyGroups() or from the request result; the handler reads
     * it when H_MYGROUPS arrives.
     */
    private List<String> mMyGroupsIds;
    /**
     * True only while the adapter's clear action unchecks both boxes, so the select-all listener
     * updates its icon and text but starts no SelectAll task that would overwrite the user's
     * picks.
     */
    private boolean mClearingFromAdapter;
    /**
     * When true, both tasks force the category with id "44" to selected, and the flag is also
     * passed to the adapter.
     */
    private boolean mDisableNewsCat;

    // 0: categories with distance filter, 1: categories for configuration
    private int mTypeFilter;


    //=============================================================================================
    // METHODS
    //=============================================================================================

    public static FragmentFilterCategories newInstance(int typeFilter, boolean disableNewsCat) {
        // Fields are also kept in the arguments, so they are restored if the fragment is
        // recreated by the system.
        FragmentFilterCategories f = new FragmentFilterCategories();
        f.mTypeFilter = typeFilter;
        f.mDisableNewsCat = disableNewsCat;
        Bundle args = new Bundle();
        args.putInt("typeFilter", typeFilter);
        args.putBoolean("disableNewsCat", disableNewsCat);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments take precedence over the fields set in newInstance; a fragment created without
        // them keeps the defaults 0 and false, which is the distance-filter mode.
        if (getArguments() != null) {
            mTypeFilter = getArguments().getInt("typeFilter");
            mDisableNewsCat = getArguments().getBoolean("disableNewsCat");
        }

        // Widgets are bound and wired before the view is returned, because onResume later uses
        // seekBarFilterDistance without a null check.
        View view = inflater.inflate(R.layout.f_filter, container, false);

        configureWidgets(view);

        return view;
    }


    // Set Widgets/Components
    //=============================================================================================

    private void configureWidgets(View view) {

        if (view != null) {

            cbMyGroups = (CheckBox) view.findViewById(R.id.filterMyGroupsCheck);
            ivSelectAll = (ImageView) view.findViewById(R.id.filterSelectAllIcon);
            tvSelectAll = (TextView) view.findViewById(R.id.filterSelectAllText);
            cbSelectAll = (CheckBox) view.findViewById(R.id.filterSelectAllCheck);
            lvList = (ListView) view.findViewById(R.id.listView);

            btAccept = (TextView) view.findViewById(R.id.filterAcceptBt);
            btCancel = (TextView) view.findViewById(R.id.filterCancelBt);

            filterTitleFilterCategories = (TextView) view.findViewById(R.id.filterTitleFilterCategories);
            filterTitleFilterDistance = (TextView) view.findViewById(R.id.filterTitleFilterDistance);

            seekBarFilterDistance = (SeekBar) view.findViewById(R.id.seekBarFilterDistance);


            // Listeners
            cbMyGroups.setChecked(false);
            // Checking "my groups" clears "select all" first; if that box was checked, its
            // listener starts SelectAll(false) before SelectIds is started here or from the
            // request listener. Unchecking "my groups" changes no flags.
            cbMyGroups.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        cbSelectAll.setChecked(false);
                    if (isChecked) {
                        // Cached ids are applied at once through the handler; null means they were
                        // never fetched, so a request is sent and its listener posts the message
                        // instead.
                        mMyGroupsIds = mDomain.getMyGroups();
                        if (mMyGroupsIds == null) {
                            getMyGroupsIds();
                        } else {
                            mLocalHandler.sendEmptyMessage(H_MYGROUPS);
                        }
                    }
                }
            });

            cbSelectAll.setChecked(false);
            ivSelectAll.setSelected(false);
            // Checking this box unchecks "my groups", whose listener does nothing on uncheck. The
            // icon and text follow every change, but the categories are rewritten only when the
            // change does not come from the adapter's clear action, so a user uncheck clears every
            // category.
            cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        cbMyGroups.setChecked(false);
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
            mCategories = new ArrayList<Category>();
            // Mode 0 lists every category and shows the slider; mode 1 uses the clean list, marked
            // by the configuration manager for the current province, and hides the slider; any
            // other value leaves the list empty with the slider shown.
            if (mTypeFilter == 0) {
                mCategories = mDomain.getManagerCategories(getActivity()).getCategoriesList();

                // 70 is the slider's top value and is shown as no limit; any other value is
                // truncated to whole kilometres, e.g. 12.6 is shown as "12 km".
                if (mDomain.getUser(getActivity()).filterDistanceMeters == 70.0f) {
                    filterTitleFilterDistance.setText(getString(R.string.filter_distance, getString(R.string.filter_distance_no_limit)));
                } else {
                    String distance = String.valueOf((int) mDomain.getUser(getActivity()).filterDistanceMeters) + " km";
                    filterTitleFilterDistance.setText(getString(R.string.filter_distance, distance));
                }


                // The slider is offset by one: a stored 25 gives progress 24, and stored values
                // below 1 clamp to progress 0.
                seekBarFilterDistance.setProgress((int) Math.max(mDomain.getUser(getActivity()).filterDistanceMeters - 1, 0));

            } else if (mTypeFilter == 1) {
                seekBarFilterDistance.setVisibility(View.GONE);
                filterTitleFilterDistance.setVisibility(View.GONE);
                filterTitleFilterCategories.setText(R.string.dialog_select_cat);

                mCategories = mDomain.getManagerCategories(getActivity()).getCategoriesCleanList();
                mDomain.getManagerConfigurations(getActivity()).markCategoriesForConfiguration(getActivity(), mCategories, mDomain.getProvince(getActivity()).id);
            }

            // Action 102 from the adapter clears both checkboxes while mClearingFromAdapter is
            // set, so the per-item change the user just made stays as it is; any other action code
            // is ignored.
            mAdapterCat = new AdapterFilterCategories(getActivity(), mCategories, mDisableNewsCat, new ListenerForAdapter() {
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

            lvList.setAdapter(mAdapterCat);

            btAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // putParcelableArrayListExtra needs an ArrayList, so the list is copied; it
                    // carries every category with its selected flag, not only the selected ones.
                    ArrayList<Category> list = new ArrayList<Category>(mCategories);
                    data.putParcelableArrayListExtra("categories", list);

                    // Only a visible slider, mode 0 or an unknown mode, adds filterDistance;
                    // progress 69 gives 70, the no-limit value.
                    if (seekBarFilterDistance != null && seekBarFilterDistance.getVisibility() == View.VISIBLE) {
                        float kilometers = (float) seekBarFilterDistance.getProgress() + 1;
                        data.putExtra("filterDistance", kilometers);
                    }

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


            // With the listener below, progress p stands for p + 1 km, so 0 to 69 covers 1 to 70
            // km.
            seekBarFilterDistance.setMax(69);

            seekBarFilterDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Same mapping as the Accept button: progress 0 shows 1 km, 29 shows 30 km,
                    // and 69 shows the no-limit text.
                    int realProgress = progress + 1;
                    if (realProgress == 70) {
                    filterTitleFilterDistance.setText(getString(R.string.filter_distance, getString(R.string.filter_distance_no_limit)));
                    } else {
					String distance = String.valueOf(realProgress) + " km";
                        filterTitleFilterDistance.setText(getString(R.string.filter_distance, distance));
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            // With no location provider on, the slider is locked and a settings alert is shown;
            // onResume unlocks it once a provider is available. This check also runs in mode 1,
            // where the slider is hidden.
            boolean isLocationAvailable = SmartLocation.with(getActivity()).location().oneFix().state().isAnyProviderAvailable();

            if(isLocationAvailable == false) {
                seekBarFilterDistance.setEnabled(false);
                UtilsView.showSettingsAlert(getActivity(), getResources().getString(R.string.gps_network_disable), false);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // This only enables; a provider turned off while the screen was paused leaves the slider
        // enabled here.
        boolean isLocationAvailable = SmartLocation.with(getActivity()).location().oneFix().state().isAnyProviderAvailable();

        if(isLocationAvailable){
            seekBarFilterDistance.setEnabled(true);
        }
    }

    //=============================================================================================
    // OPERATION
    //=============================================================================================

    private void getMyGroupsIds() {
        // The dialog is closed by the listener's commonCodeTask; the request sends the stored
        // user's name and token and the current province id.
        showProgressDialog(R.string.loading);
        spiceManager.execute(ClientUser.requestMyGroupsIds(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id),
                new ResultMyGroupsIdsListener(getActivity()));
    }

    /**
     * H_MYGROUPS is acted on only while the fragment's view exists; without a view, or for any
     * other code, the message goes to ManagerClientMessages.switchEventMessage.
     */
    public final Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // process only if the view exists
            if (getView() != null) {
                switch (msg.what) {
                    case H_MYGROUPS: {
                        // The group ids pass through Group.getListIDCategory, and SelectIds
                        // matches the resulting strings against each Category.id.
                        new SelectIds(Group.getListIDCategory(mMyGroupsIds)).execute();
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

    private final class ResultMyGroupsIdsListener extends ErrorHandleRequestListener<Result> {

        public ResultMyGroupsIdsListener(Context context) {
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
            // are cached in the domain so the next "my groups" check skips the request. Any
            // exception while reading the list is ignored and the selection stays as it was. Other
            // messages go to processGroupsMessage.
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
            // The whole selection is replaced: a category is selected only if its id is in the
            // list, e.g. ids ["3","7"] over categories 3, 5 and 7 select 3 and 7 and clear 5. Each
            // category scans the full id list.
            int len = mCategories.size();
            int len2 = mListIds.size();
            boolean check;
            for (int i = 0; i < len; i++) {
                Category cat = mCategories.get(i);
                // disable selections category news
                if (cat.id.equals("44") && mDisableNewsCat) {
                    cat.selected = true;
                    continue;
                }
                check = false;
                for (int j = 0; j < len2; j++) {
                    String id = mListIds.get(j);
                    if (cat.id.equals(id)) {
                        check = true;
                        break;
                    }
                }
                cat.selected = check;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Runs on the UI thread after the flags are written, so the adapter redraws from
                // the updated shared list.
                mAdapterCat.notifyDataSetChanged();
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
            // Every flag takes the chosen value except the id "44" category, which stays selected
            // while mDisableNewsCat is true.
            int len = mCategories.size();
            for (int i = 0; i < len; i++) {
                Category cat = mCategories.get(i);
                // disable selections category news
                if (cat.id.equals("44") && mDisableNewsCat) {
                    cat.selected = true;
                } else {
                    cat.selected = selectAll;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mAdapterCat.notifyDataSetChanged();
            }
        }
    }


}
