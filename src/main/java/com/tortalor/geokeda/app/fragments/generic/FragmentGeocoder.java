/*
 * Looks up a typed address with Geocoder in the background while a progress dialog is shown, and
 * turns the first match into an AddressMin. onPreExecute opens the dialog on the UI thread,
 * doInBackground runs the lookup, and onPostExecute closes the dialog.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.AddressMin;

import java.io.IOException;
import java.util.List;

abstract public class FragmentGeocoder extends FragmentRequestClient {
    protected class ForwardGeocoderTask extends AsyncTask<String, Integer, AddressMin> {
        AddressMin direccionSeleccionada;
        public boolean error;

        public ForwardGeocoderTask() {
            error = false;
        }

        @Override
        protected void onPreExecute(){
            showProgressVoidDialog(getActivity().getString(R.string.dialog_searching_address), false);
        }

        @Override
        protected AddressMin doInBackground(String... params) {
            // Fall back to the typed text without coordinates if nothing is found
            direccionSeleccionada = new AddressMin(params[0], 0, 0);

            Geocoder geocoder = new Geocoder(getActivity());
            try {
                // At most five matches are requested, but only the first is used. An IOException
                // leaves the fallback without coordinates as the result.
                List<Address> lista = geocoder.getFromLocationName(params[0], 5);

                if (!lista.isEmpty()) {
                    direccionSeleccionada = new AddressMin(lista.get(0));
                }
            } catch (IOException e) {
            }

            return direccionSeleccionada;
        }

        @Override
        protected void onPostExecute(AddressMin result) {
            super.onPostExecute(result);
            dismissProgressVoidDialog();
        }
    }
}
