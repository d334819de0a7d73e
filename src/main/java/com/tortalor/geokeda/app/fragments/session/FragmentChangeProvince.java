/*
 * Shows a confirmation screen for moving the session to another province, then opens the screen a
 * push payload points to. The payload fields (id, group id and name, target province, tip, image
 * url) come from the activity's intent extras, or from the saved state on re-creation. If the
 * target equals the current province, or the screen is confirmed, or a 3000 ms delay ends,
 * ChangueCityTask switches the city, builds the target intent from tip and closes the host
 * activity. A missing configuration for the target shows a toast and finishes the activity
 * instead.
 */
package com.tortalor.geokeda.app.fragments.session;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.activities.ActivityMessage;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.Photo;
import com.tortalor.geokeda.content.model.Province;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the payload fields between recreations through onSaveInstanceState, and keeps the running
 * task so the cancel button can stop it.
 */
public class FragmentChangeProvince extends Fragment {

    public static FragmentChangeProvince newInstance() {
        return new FragmentChangeProvince();
    }

    TextView textViewCity1;
    TextView textViewCity2;

    ImageView imageViewCity1;
    ImageView imageViewCity2;

    View buttonCancel;
    View buttonAccept;

    private ChangueCityTask task;
    private Configuration mConfig;


    String id;
    String id_grp;
    String nam_grp;
    String prov;
    String tip;
    String url_image;

    String provSiguiente;
    String provActual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen to the tracker together with the province that is current before any
        // switch.
        Domain.Singleton.getTracker().sendVisitScreen(getActivity(), Domain.Singleton.getProvince(getActivity()), "Cambiar provincia");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;

        // Must run before the province comparison below, because it fills prov, which becomes
        // provSiguiente.
        readArguments(savedInstanceState);

        provActual = Domain.Singleton.getProvince(getActivity()).id;
        provSiguiente = prov;

        // The configuration is looked up for the target province, not the current one, and is the
        // one ChangueCityTask applies.
        mConfig = Domain.Singleton.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), prov);

        // Null is returned as the view on both the same-province path and the error path, so the
        // fragment shows no layout there.
        if (mConfig != null && mConfig.id != null && provActual != null && provSiguiente != null) {
            if (provActual.equals(provSiguiente)) {
                // No choice to make when the provinces match, so the switch runs at once with no
                // delay and no inflated layout.
                task = new ChangueCityTask(getActivity(), id, id_grp, nam_grp, prov, tip, url_image, 0, mConfig);
                task.execute();
            } else {
                view = inflater.inflate(R.layout.f_change_province, container, false);

                textViewCity1 = (TextView) view.findViewById(R.id.textViewCity1);
                textViewCity2 = (TextView) view.findViewById(R.id.textViewCity2);
                imageViewCity1 = (ImageView) view.findViewById(R.id.viewChooseCity1);
                imageViewCity2 = (ImageView) view.findViewById(R.id.viewChooseCity2);
                buttonCancel = view.findViewById(R.id.viewCancel);
                buttonAccept = view.findViewById(R.id.viewAccept);

                // City 1 shows the current province and city 2 the target, each with its name and
                // photo.
                Province provinceActual = Province.getProvince(getActivity(), provActual);
                Province provinceSiguiente = Province.getProvince(getActivity(), provSiguiente);

                textViewCity1.setText(provinceActual.name);
                textViewCity2.setText(provinceSiguiente.name);

                ImageLoader.getInstance().displayImage(provinceActual.url_photo, imageViewCity1, GeoKedaApplication.configurationBlackMedia());
                ImageLoader.getInstance().displayImage(provinceSiguiente.url_photo, imageViewCity2, GeoKedaApplication.configurationBlackMedia());

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With cancel(true) the sleep in doInBackground is interrupted, and
                        // AsyncTask then skips onPostExecute, so no city change or navigation
                        // happens.
                        if (task != null)
                            task.cancel(true);

                        getActivity().finish();
                    }
                });

                // Setting 32: ask the user before switching province
                final boolean PUSH_AVISO_CAMBIA_PROV = mConfig.getAjuste(32);

                // When the setting is on, nothing happens until the accept button is tapped. When
                // it is off, the accept button is hidden and the switch starts by itself after
                // 3000 ms, and cancel can still stop it in that time.
                if (PUSH_AVISO_CAMBIA_PROV) {
                    buttonAccept.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            task = new ChangueCityTask(getActivity(), id, id_grp, nam_grp, prov, tip, url_image, 0, mConfig);
                            task.execute();
                        }
                    });
                } else {
                    buttonAccept.setVisibility(View.GONE);
                    task = new ChangueCityTask(getActivity(), id, id_grp, nam_grp, prov, tip, url_image, 3000, mConfig);
                    task.execute();
                }
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.settings_aviso_cambio_ciudad_error_conf), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        return view;
    }

    /**
     * With no saved state it calls itself on the intent extras, so both sources go through the
     * same key reads below. If the intent has no extras, every field stays null and the null check
     * in onCreateView sends the user to the error toast.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getActivity().getIntent().getExtras() != null)
                readArguments(getActivity().getIntent().getExtras());
        } else {
            id = savedInstanceState.getString("id");
            id_grp = savedInstanceState.getString("id_grp");
            nam_grp = savedInstanceState.getString("nam_grp");
            prov = savedInstanceState.getString("prov");
            tip = savedInstanceState.getString("tip");
            url_image = savedInstanceState.getString("url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
        outState.putString("id_grp", id_grp);
        outState.putString("nam_grp", nam_grp);
        outState.putString("prov", prov);
        outState.putString("tip", tip);
        outState.putString("url", url_image);
    }


    /**
     * Static, so it keeps its own copies of the payload and the Activity it must finish, and not a
     * reference to the fragment.
     */
    public static class ChangueCityTask extends AsyncTask<Void, Void, Void> {

        Activity context;
        /**
         * Delay in milliseconds before the switch, for example 0 when no confirmation is needed
         * and 3000 for the automatic switch.
         */
        long millisElapsed = 0;

        String id;
        String id_grp;
        String nam_grp;
        String prov;
        String tip;
        String url_image;
        private Configuration mConfig;

        public ChangueCityTask(Activity activity, String _id, String _id_grp, String _nam_grp, String _prov, String _tip, String _url_image, long _millisElapsed, Configuration config) {
            super();
            context = activity;
            id = _id;
            id_grp = _id_grp;
            nam_grp = _nam_grp;
            prov = _prov;
            tip = _tip;
            url_image = _url_image;
            millisElapsed = _millisElapsed;
            mConfig = config;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only ends the wait early; cancellation itself is handled by
                // AsyncTask skipping onPostExecute.
                Thread.sleep(millisElapsed);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The city is switched before the target intent is built, so the opened screen runs
            // under the new province.
            Domain.Singleton.changeCity(context, mConfig);

            Intent resultIntent = null;
            // A missing tip is treated as empty. A tip value that matches none of the branches
            // leaves resultIntent null, and no target screen is opened.
            if (tip == null)
                tip = "";
            if (tip.equals("privado")) {
                resultIntent = new Intent(context, ActivityMessage.class);
                resultIntent.putExtra("IDMessage", id);
            } else if (tip.equals("new_ev") || tip.equals("msg_ev") || tip.equals("msg_creador") || tip.equals("mod_event")) {
                resultIntent = new Intent(context, ActivityEventDetail.class);

                EventFull event = new EventFull();
                event.id = id;

                resultIntent.putExtra("event", event);
            } else if (tip.equals("msg_sr")) {
                // A missing group name is sent as an empty string so the group wall gets a
                // non-null name extra.
                if (nam_grp == null)
                    nam_grp = "";

                resultIntent = new Intent(context, ActivityGroupWall.class);
                resultIntent.putExtra("gid", id_grp);
                resultIntent.putExtra("nameGroup", nam_grp);
                resultIntent.putExtra("status", 1);
            } else if (tip.equals("img_ev")) {
                Photo photo = new Photo();
                photo.url_photo = url_image;

                resultIntent = new Intent(context, ActivityZoomImage.class);
                resultIntent.putExtra("from", "ActivityZoomImage.FROM_PUSH_EVENTS");
                // Event images use id as the source id, while group images below use id_grp.
                resultIntent.putExtra("from_id", id);
                resultIntent.putExtra("photo", photo);
            } else if (tip.equals("img_gr")) {
                Photo photo = new Photo();
                photo.url_photo = url_image;

                resultIntent = new Intent(context, ActivityZoomImage.class);
                resultIntent.putExtra("from", "ActivityZoomImage.FROM_PUSH_GROUPS");
                resultIntent.putExtra("from_id", id_grp);
                resultIntent.putExtra("photo", photo);
            }

            if (resultIntent != null) {
                // The parent stack declared for the target activity is placed under it, so Back
                // leads to its parents and not to this closed screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(resultIntent.getComponent());
                stackBuilder.addNextIntent(resultIntent);
                stackBuilder.startActivities();
            }

            // Runs whether or not a target was started, so this screen never stays open after the
            // switch.
            context.finish();
        }
    }
}
