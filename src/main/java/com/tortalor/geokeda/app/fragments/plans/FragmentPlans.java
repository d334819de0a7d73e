/*
 * Lists the plans of the user's province from now to 28 days ahead in pages of 10, optionally
 * limited to a category string, with pull-to-refresh and load-more. getData sends the request, and
 * ResultPlansListener either hands a server message to ManagerClientMessages or passes the list to
 * updateData, which appends or replaces depending on mIsPaging. The load-more listener and the
 * result handler share mIsPaging and the pagination position, and commonCodeTask resets the
 * loading state afterwards. Before the list and swipe views are wired up, an interstitial ad is
 * shown if one is already loaded, and the setup resumes when the ad closes.
 */
package com.tortalor.geokeda.app.fragments.plans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.activities.ActivityPlanDetail;
import com.tortalor.geokeda.app.adapters.AdaptertPlans;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerWhatsInfo;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientPlans;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Plan;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

import z.lib.paginglistview.PagingListView;

public class FragmentPlans extends FragmentCustomPagingLV {

    /**
     * Null means no filter: the categories menu is shown and no category is sent with the request.
     */
    private String mCatsForFilter;
    /**
     * Holds everything loaded so far across pages; its size sets how many rows a refresh asks for.
     */
    private List<Plan> mPlans;
    protected AdaptertPlans mAdapterPlans;
    SwipeRefreshLayout mSwipeRL;
    private InterstitialAd mInterstitialAd;

    /**
     * Creates a new instance of this fragment without a category filter.
     *
     * @return A new instance of fragment FragmentPlans.
     */
    public static FragmentPlans newInstance() {
        FragmentPlans f = new FragmentPlans();

        // No arguments Bundle is set, so onCreate leaves the filter null, also after recreation.
        f.mCatsForFilter = null;
        return f;
    }

    /**
     * @param cats categories used to filter the plans
     */
    public static FragmentPlans newInstance(String cats) {
        FragmentPlans f = new FragmentPlans();

        f.mCatsForFilter = cats;
        Bundle args = new Bundle();
        // Stored in the arguments so that onCreate restores the filter after the fragment is
        // recreated.
        args.putString("cats", cats);
        f.setArguments(args);

        return f;
    }

    public FragmentPlans() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments take precedence over the field, and they exist only when the fragment was
        // built through newInstance(String).
        if(getArguments() != null)
            mCatsForFilter = getArguments().getString("cats");

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Agenda cultural");

        if(getActivity() instanceof ActionBarActivity && ((ActionBarActivity)getActivity()).getSupportActionBar() != null)
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.Plan);

        mPlans = new ArrayList<Plan>();
        // Starts with paging off and the position reset, so the first response replaces the list.
        mIsPaging = false;
        resetPosPagination();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment

        View rv = inflater.inflate(R.layout.g_lv_ptr_paging, container, false);
        inflateView(rv);

        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        // Asks for the first page, 10 items from offset 0, with the loading indicator on.
        getData(true, 10, 0);

        ManagerWhatsInfo.checkAndShow(getActivity(), "info_plans");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(mCatsForFilter == null)
            inflater.inflate(R.menu.menu_plans, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case R.id.menuplansCategories:
                startActivity(new Intent(getActivity(), ActivityFilter.class).putExtra("filter", 4));
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }
        return rv;
    }

    private void inflateView(final View view) {
        if(view != null) {
            // The ad is created before the list is set up, because continueAgenda may show the ad
            // in place of that setup.
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_ad_unit_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    // After the ad closes, a new ad starts loading and continueAgenda runs again;
                    // if no ad is loaded at that point, it sets up the list.
                    continueAgenda(view);
                }
            });
            requestNewInterstitial();

            continueAgenda(view);
        }
    }

    private void continueAgenda(View view) {
        // When an ad is loaded, it is shown and the list and swipe views stay unset until
        // onAdClosed calls this method again.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {

            setListView((PagingListView) view.findViewById(R.id.glistList));
            mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
            mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh reloads from offset 0 as many items as are shown, and at least 10:
                    // with 25 plans it asks for 25, with 4 it asks for 10. mIsPaging stays false,
                    // so the result replaces the list.
                    getData(false, mPlans.size()>=10 ? mPlans.size() : 10, 0);
                }
            });
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initAdapter() {
        mAdapterPlans = new AdaptertPlans(getActivity());
        setListAdapter(mAdapterPlans);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // Load-more stays off until updateData sees a full page.
        getListView().setHasMoreItems(false);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the plan at the tapped position as the "plan"
                // extra.
                startActivity(new Intent(getActivity(), ActivityPlanDetail.class).putExtra("plan", mAdapterPlans.getData(position)));
            }
        });
        getListView().setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The next page is requested 10 past the offset, which moves only once the page
                // arrives, and mIsPaging makes the result append instead of replace.
                mIsPaging = true;
                getData(false, 10, getPosPagination() + 10);
            }
        });
    }

    protected void getData(boolean enableLoading, int tamPagination, int posPagination) {
        if(enableLoading) setEnableLoading(true);
        // Times are sent in seconds, from now to 28 days ahead; mCatsForFilter may be null,
        // meaning no filter.
        spiceManager.execute(
                ClientPlans.requestPlans(
                        mDomain.getUser(getActivity()).username,
                        mDomain.getUser(getActivity()).token,
                        mDomain.getProvince(getActivity()).id,
                        Utils.getCurrentTimeInMillis()/1000l,
                        (Utils.getCurrentTimeInMillis() +  2419200000l)/1000l, // now + 28 days
                        -1L,
                        mCatsForFilter,
                        tamPagination,
                        posPagination
                ),
                new ResultPlansListener(getActivity())
        );
    }

    private void updateData(List<Plan> listDataPlans, boolean appendData) {
        // A response that arrives after the view is gone is dropped.
        if(getView() != null) {
            if(mPlans == null) mPlans = new ArrayList<Plan>();
            // A null list counts as an empty page, which clears the list on replace and turns off
            // load-more.
            if(listDataPlans == null) listDataPlans = new ArrayList<Plan>();

            if(appendData) {
                mPlans.addAll(listDataPlans);
            } else {
                // On replace, the field refers to the response list itself, so later appends go
                // into that same list.
                mPlans = listDataPlans;
            }
            // A page of 10 or more items turns load-more on: 10 returned gives true, 7 gives
            // false.
            getListView().setHasMoreItems(listDataPlans.size() >= 10);

            if(mAdapterPlans == null) {
                initAdapter();
            } else {
                // The adapter is cleared and then given the whole of mPlans, not only the new
                // page.
                mAdapterPlans.clear();
                mAdapterPlans.setData(mPlans);
                mAdapterPlans.notifyDataSetChanged();
            }

            setEmptyTextIfNeeded(mPlans.size(), R.string.empty_list_plans_title, 0);
        }
    }

    /* ******************************************************************************
 * HANDLER RESULT
 ********************************************************************************/

    private final class ResultPlansListener extends ErrorHandleRequestListener<Result> {
        public ResultPlansListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
            getListView().setIsLoading(false);
            // mIsPaging is cleared here, so onRequestSuccess reads it before calling the base
            // handler.
            mIsPaging = false;
            mSwipeRL.setEnabled(true);
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Result results) {
            if(checkResult(results)) {
                // A non-empty message other than "ok", compared without regard to case, goes to
                // ManagerClientMessages and the list is left unchanged.
                if(!TextUtils.isEmpty(results.responseMessage) && !results.responseMessage.equalsIgnoreCase("ok")) {
                    ManagerClientMessages.processEventsMessage(getActivity(), results.responseMessage);
                } else {
                    if (results instanceof ResultList) {
                        try {
                            List<Plan> listData = ((ResultList) results).list;
                            updateData(listData, mIsPaging);
                            // The position moves by 10 only after an appended page arrives: from 0
                            // the next request uses offset 10, then 20.
                            if(mIsPaging) increasePosPagination(10);
                        } catch (Exception ignored) {
                            // Any exception while reading or applying the list is shown as a
                            // generic error.
                            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            // These early returns skip super.onRequestSuccess, so the loading
                            // and refresh reset in commonCodeTask is run here.
                            commonCodeTask();
                            return;
                        }
                    } else {
                        // A successful response that is not a ResultList is treated as an error.
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                        commonCodeTask();
                        return;
                    }
                }
            }
            super.onRequestSuccess(results);
        }
    }

}
