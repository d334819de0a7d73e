/*
 * Lists the geo offers for the user's province in a two-column asymmetric grid. onCreate records
 * the screen visit, sets the title, creates the empty backing list and starts loading an
 * interstitial ad. onActivityCreated binds the adapter and requests the offers with the inline
 * loading view; a swipe refresh asks again without it. ResultGeoOffersListener checks the reply
 * and passes the list to updateData, which refreshes the grid and shows or hides the empty state.
 * Tapping an item shows the interstitial if it is ready and opens the detail screen once it
 * closes; otherwise it opens the detail screen at once.
 */
package com.tortalor.geokeda.app.fragments.geooffer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGeoOfferDetail;
import com.tortalor.geokeda.app.adapters.AdaptertGeoOffers;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientGeoOffers;
import com.tortalor.geokeda.content.model.GeoOffer;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentGeoOffers extends FragmentRequestClient {

    /**
     * Backing list for the adapter; each successful load replaces it.
     */
    private List<GeoOffer> mGeoOffers;

    AsymmetricGridView mGridAsymm;
    SwipeRefreshLayout mSwipeRL;

    protected AdaptertGeoOffers mAdapterGeoOffers;
    /**
     * Loaded once in onCreate and loaded again each time a shown ad is closed.
     */
    private InterstitialAd mInterstitialAd;

    public static FragmentGeoOffers newInstance() {
        return new FragmentGeoOffers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Agenda cultural");

        if (getActivity() instanceof ActionBarActivity && ((ActionBarActivity) getActivity()).getSupportActionBar() != null)
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.geooffer_geooffers);

        mGeoOffers = new ArrayList<>();

        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(getContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_ad_unit_id));

        // Load the first interstitial.
        requestNewInterstitial();


    }

    private void requestNewInterstitial() {
        // The emulator is registered as a test device, so ads requested there are test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.g_grid_asymmetric, container, false);
        inflateView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because it needs mGridAsymm, which is only assigned in
        // onCreateView.
        initAdapter();

        // true shows the inline loading view; swipe refresh passes false because the swipe spinner
        // already shows progress.
        getData(true);
    }

    /**
     * Builds a fresh wrapper on every call; the grid shows the wrapper, which draws from the list
     * adapter it wraps.
     */
    private AsymmetricGridViewAdapter getAdapter(AsymmetricGridView gridView, ListAdapter adapter) {

        AsymmetricGridViewAdapter asymmetricAdapter =
                new AsymmetricGridViewAdapter<>(getActivity(), gridView, adapter);

        return asymmetricAdapter;
    }

    private void inflateView(View view) {
        if (view != null) {
            mGridAsymm = (AsymmetricGridView) view.findViewById(R.id.glistList);
            mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
            mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getData(false);
                }
            });

        }
    }

    private void initAdapter() {
        mAdapterGeoOffers = new AdaptertGeoOffers(getActivity(), mGeoOffers);
        mGridAsymm.setRequestedColumnCount(2);
        mGridAsymm.setAdapter(getAdapter(mGridAsymm, mAdapterGeoOffers));

        mGridAsymm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The listener is replaced on every tap, so onAdClosed opens the item that was
                // tapped last; position is captured as final for that.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        // The next ad is requested before the detail screen opens, so a later tap
                        // may find it loaded.
                        startActivity(new Intent(getActivity(), ActivityGeoOfferDetail.class).putExtra("geooffer", mAdapterGeoOffers.getItem(position)));
                    }
                });
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    // With no ad ready, the tap opens the detail screen at once; the listener set
                    // above stays until the next tap replaces it.
                    startActivity(new Intent(getActivity(), ActivityGeoOfferDetail.class).putExtra("geooffer", mAdapterGeoOffers.getItem(position)));
                }
            }
        });


    }

    /**
     * Sends the current user's username and token and the province id; the reply is handled by
     * ResultGeoOffersListener. Assumes that user and province are both available.
     */
    protected void getData(boolean enableLoading) {
        if (enableLoading)
            setEnableLoading(true);
        spiceManager.execute(ClientGeoOffers.requestGeoOffers(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id),
                new ResultGeoOffersListener(getActivity()));
    }

    /**
     * Ignored once the view is gone. A null list is treated as empty. toAdd appends, false
     * replaces; only false is used here. Example: a refresh that returns no offers leaves
     * mGeoOffers empty, so the grid is hidden and empty_list_geochollos is shown.
     */
    private void updateData(List<GeoOffer> listGeooffers, boolean toAdd) {
        if (getView() != null) {

            if (mGeoOffers == null)
                mGeoOffers = new ArrayList<>();
            if (listGeooffers == null)
                listGeooffers = new ArrayList<>();

            if (toAdd)
                mGeoOffers.addAll(listGeooffers);
            else
                mGeoOffers = listGeooffers;

            mGridAsymm.setAllowReordering(true);

            if (mAdapterGeoOffers == null) {
                initAdapter();
            } else {
                mAdapterGeoOffers.clear();
                mAdapterGeoOffers.setData(mGeoOffers);
                mAdapterGeoOffers.notifyDataSetChanged();
            }

            // The grid gets a new asymmetric wrapper after each update, on top of notifying the
            // list adapter.
            mGridAsymm.setAdapter(getAdapter(mGridAsymm, mAdapterGeoOffers));

            setEmptyTextIfNeeded(mGeoOffers.size(), R.string.empty_list_geochollos, 0);
        }
    }

    /**
     * Size 0 hides the grid and shows the empty view. A resource id of 0 leaves that text at its
     * layout default; updateData passes 0 for the subtitle.
     */
    protected void setEmptyTextIfNeeded(int size, int rest, int restdesc) {
        if (getView() != null) {
            if (size == 0) {
                mGridAsymm.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.VISIBLE);

                RobotoTextView tvTitle = (RobotoTextView) getView().findViewById(R.id.emptyTitle);
                RobotoTextView tvSubtitle = (RobotoTextView) getView().findViewById(R.id.emptySubtitle);
                if (rest != 0)
                    tvTitle.setText(rest);
                if (restdesc != 0)
                    tvSubtitle.setText(restdesc);
            } else {
                mGridAsymm.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
            }
        }
    }

    /**
     * commonCodeTask hides the inline loading view and stops the swipe spinner, allowing another
     * swipe.
     */
    private final class ResultGeoOffersListener extends ErrorHandleRequestListener<Result> {

        public ResultGeoOffersListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
            mSwipeRL.setEnabled(true);
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(Result result) {
            // If checkResult fails, its toast is already posted and only the base success handling
            // runs. A response message other than empty or "ok" goes to ManagerClientMessages
            // instead of loading data. The two early returns below skip super.onRequestSuccess.
            if (checkResult( result)) {
                if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equalsIgnoreCase("ok")) {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                } else {
                    try {
                        if (result instanceof ResultList) {

                            // The cast does not check element types at runtime; the list is taken
                            // as offers as it stands.
                            List<GeoOffer> geooffers = ((ResultList<GeoOffer>) result).list;
                            updateData(geooffers, false);

                        } else {
                            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            super.onRequestSuccess(result);
        }
    }
}
