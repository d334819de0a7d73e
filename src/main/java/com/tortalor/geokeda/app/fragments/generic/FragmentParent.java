/*
 * Common base for the app's fragments. Each one gets the shared Domain singleton in mDomain and,
 * by turning the options menu on in onCreate, takes part in the host activity's menu.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.tortalor.geokeda.content.data.Domain;

/**
 * Base de los fragments de la app: acceso al dominio y menu de opciones propio.
 */
public abstract class FragmentParent extends Fragment {

    protected Domain mDomain = Domain.Singleton;
    /** El menu de opciones, guardado por el fragment que necesita cambiarlo despues de crearlo. */
    protected Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
