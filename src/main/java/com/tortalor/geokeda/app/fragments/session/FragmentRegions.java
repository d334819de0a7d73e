/*
 * Shows the regions from Province.getRegions in a parallax list. Tapping a region opens
 * ActivityProvinces with it as the "region" extra, the same key FragmentProvinces.newInstance uses
 * for its argument.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProvinces;
import com.tortalor.geokeda.app.adapters.AdapterRegions;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.content.model.Province;

import z.lib.parallax.ParallaxListView;

/**
 * Listado de regiones; al elegir una se muestran sus provincias.
 */
public class FragmentRegions extends FragmentParent {

    AdapterRegions mAdapter;

    /**
     * Takes no arguments, unlike FragmentProvinces, because the regions are read in onCreateView.
     */
    public static FragmentRegions newInstance() {
        return new FragmentRegions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the visit with the province currently stored in the Domain.
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Listado regiones");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_list_parallax, container, false);
        ParallaxListView listView = (ParallaxListView) view.findViewById(R.id.listparallaxListView);
        // The region list is rebuilt each time the view is created; the true flag is passed to the
        // adapter unchanged.
        mAdapter = new AdapterRegions(getActivity(), Province.getRegions(getActivity()), true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // La cabecera no tiene region
                if (mAdapter.getItem(position) != null)
                    startActivity(new Intent(getActivity(), ActivityProvinces.class)
                            .putExtra("region", mAdapter.getItem(position)));
            }
        });
        return view;
    }
}
