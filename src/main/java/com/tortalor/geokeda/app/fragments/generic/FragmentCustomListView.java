/*
 * Builds a list screen from the f_listview layout, with an optional ad banner above the list, and
 * switches between the list, a single empty-text view and the glistProgress bar. The banner is
 * shown when the ads_enable value stored in App_Preferences is 1, which is also the default when
 * no value is stored. Otherwise the AdView is removed from the layout. The listView field is
 * assigned only in onCreateView, so the other methods need the view to have been created first.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;

import java.util.List;

abstract public class FragmentCustomListView extends FragmentRRSS {
    ListView listView;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is thrown away and only its side effects are kept; the layout
        // inflated here becomes the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view  = inflater.inflate(R.layout.f_listview, container, false);

        listView = (ListView)view.findViewById(R.id.listView);

        SharedPreferences preferences = getActivity().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
        mAdView = (AdView) view.findViewById(R.id.adview);
        // Show the banner above the list only when ads are enabled
        if (preferences.getLong("ads_enable", 1) == 1){
            // These are the list's own layout params, so addRule places the list below the banner
            // in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.adview);
            view.setLayoutParams(params);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
        }

        return view;
    }

    public ListView getListView(){
        return listView;
    }

    public void setListAdapter(ListAdapter adapter){
        listView.setAdapter(adapter);
    }

    /**
     * Neither data nor the fragment view is checked here, so data must be non-null and the view
     * must exist. An empty list hides the list and shows listViewEmptyText, and a resText of 0
     * keeps that view's current text.
     */
    protected void setEmptyTextIfNeeded(List<?> data, int resText){
        if (data.isEmpty()) {
            listView.setVisibility(View.GONE);
            TextView tv = ((TextView) getView().findViewById(R.id.listViewEmptyText));
            tv.setVisibility(View.VISIBLE);
            if (resText != 0){
                tv.setText(resText);
            }

        }else{
            listView.setVisibility(View.VISIBLE);
            TextView tv = ((TextView) getView().findViewById(R.id.listViewEmptyText));
            tv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setEnableLoading(boolean enable) {
        if (getView() != null) {
            if (enable) {
                listView.setVisibility(View.GONE);
                getView().findViewById(R.id.listViewEmptyText).setVisibility(View.GONE);
                getView().findViewById(R.id.glistProgress).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.glistProgress).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
