/*
 * Lists the provinces of the region passed to newInstance. Tapping one stores it as the current
 * province in the Domain and opens ActivityLogin; the login screens then send that province with
 * their requests.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityLogin;
import com.tortalor.geokeda.app.adapters.AdapterProvinces;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.content.model.Province;
import com.tortalor.geokeda.content.model.Region;

import z.lib.parallax.ParallaxListView;

/**
 * Provincias de una region; la elegida queda guardada y se pasa al inicio de sesion.
 */
public class FragmentProvinces extends FragmentParent {

    Region mRegion;
    AdapterProvinces mAdapter;

    public static FragmentProvinces newInstance(Region region) {
        FragmentProvinces f = new FragmentProvinces();
        Bundle args = new Bundle();
        args.putParcelable("region", region);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The region comes only from the arguments, so the fragment must be created through
        // newInstance; fragment arguments are kept on recreation.
        mRegion = getArguments().getParcelable("region");
        // The visit is recorded with the province stored before this choice.
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Listado Provincias");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_list_parallax, container, false);
        ParallaxListView listView = (ParallaxListView) view.findViewById(R.id.listparallaxListView);
        mAdapter = new AdapterProvinces(getActivity(), mRegion.cities, true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Province province = mAdapter.getItem(position);
                // Positions whose item is null are ignored.
                if (province != null) {
                    // The province is saved before ActivityLogin starts, so the login screen shows
                    // and sends this one.
                    mDomain.setProvince(getActivity(), province);
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                }
            }
        });
        return view;
    }
}
