package com.tortalor.geokeda.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.data.Domain;

/**
 * Base de las pantallas de la app: transicion de fundido al abrir y cerrar pantallas y boton de
 * subir en la barra.
 */
public abstract class ActivityWithAnimations extends ActionBarActivity {

    protected Domain mDomain = Domain.Singleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
