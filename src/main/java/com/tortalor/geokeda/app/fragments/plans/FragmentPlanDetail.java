/*
 * Shows the detail of one plan: it first fills the screen from the Plan handed to newInstance,
 * then asks the server for that plan's detail and refills the same views when a Plan comes back.
 * inflateView binds the text and image views and adds a lite-mode map as a child fragment, whose
 * ready callback reaches setMap, which draws one marker or hides the map. mPlan is the shared
 * state: setupView, setMap, the click listeners and shareEvent all read it, and the detail
 * response replaces it. The share menu entry builds shortened texts from the plan and passes them
 * to shareDialog.
 */
package com.tortalor.geokeda.app.fragments.plans;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMapsForPoints;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.fragments.generic.FragmentRRSS;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.social.UtilsRRSS;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientPlans;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.MapPoint;
import com.tortalor.geokeda.content.model.Photo;
import com.tortalor.geokeda.content.model.Plan;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

import java.util.ArrayList;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentPlanDetail extends FragmentRRSS implements OnMapReadyCallback, OnLocationUpdatedListener {
    /**
     * Set only by newInstance and never stored in the arguments, so a recreated fragment sees null
     * here and onCreateView closes the activity.
     */
    private String mIdPlan;
    /**
     * Starts as the plan from newInstance and is replaced by the detail response; it is null after
     * recreation.
     */
    private Plan mPlan;
    /**
     * Assigned from the first non-null map handed to setMap and reused afterwards.
     */
    private GoogleMap mMap;
    private SupportMapFragment mFragmentMap;
    private RobotoTextView tvTtile, tvDate, tvSchedule, tvAddress, tvWeb, tvMail, tvPhone, tvDescription;
    private ImageView ivImage;

    /**
     * Stores the plan straight in fields rather than in a Bundle; if the plan's id is empty,
     * onCreateView shows an error and finishes the activity.
     */
    public static FragmentPlanDetail newInstance(Plan plan) {
        FragmentPlanDetail f = new FragmentPlanDetail();
        f.mIdPlan = plan.id;
        f.mPlan = plan;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPlan is null after recreation; the title falls back to the generic plan string when
        // there is no plan or the plan has no title.
        if(getActivity() instanceof ActionBarActivity && ((ActionBarActivity)getActivity()).getSupportActionBar() != null && mPlan != null && !TextUtils.isEmpty(mPlan.titulo)) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(mPlan.titulo);
        } else if(getActivity() instanceof ActionBarActivity && ((ActionBarActivity)getActivity()).getSupportActionBar() != null) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.Plan);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rv = null;
        // With no id there is nothing to request, so the activity is finished and a null view is
        // returned; inflateView and setupView never run in that case.
        if(TextUtils.isEmpty(mIdPlan)) {
            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            rv = inflater.inflate(R.layout.f_plan_detail, container, false);
            inflateView(rv);
            // Runs with the plan from newInstance, so the screen shows content before the detail
            // request answers.
            setupView(rv);
        }

        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts only after the view exists, because its result calls setupView on
        // getView().
        getData(true, mIdPlan);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the share entry that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case R.id.menueventShare:
                shareEvent();
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }
        return rv;
    }

    private void inflateView(View view) {
        if(view != null) {
            ivImage = (ImageView) view.findViewById(R.id.planImageIV);
            tvTtile = (RobotoTextView) view.findViewById(R.id.planTitleTV);
            tvDate = (RobotoTextView) view.findViewById(R.id.planDateTV);
            tvSchedule = (RobotoTextView) view.findViewById(R.id.planScheduleTV);
            tvAddress = (RobotoTextView) view.findViewById(R.id.planAddressTV);
            tvWeb = (RobotoTextView) view.findViewById(R.id.planWebTV);
            tvMail = (RobotoTextView) view.findViewById(R.id.planMailTV);
            tvPhone = (RobotoTextView) view.findViewById(R.id.planPhoneTV);
            tvDescription = (RobotoTextView) view.findViewById(R.id.planDescriptionTV);

            // Lite mode with the toolbar off draws a static map; the click listener set in setMap
            // opens the full map screen instead.
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapToolbarEnabled(false);
            options.liteMode(true);
            mFragmentMap = SupportMapFragment.newInstance(options);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.planMap, mFragmentMap);
            ft.commit();
            // setMap runs from onMapReady once the map is ready and uses whatever mPlan holds at
            // that moment.
            mFragmentMap.getMapAsync(this);
        }
    }

    /**
     * Runs twice, first with the plan passed in and again after the detail response. Each optional
     * row is hidden when its value is empty and shown again when the fresh plan fills it.
     */
    private void setupView(View view) {
        if(view != null && mPlan != null) {
            // The image and the title have no else branch, so on a refill an empty value leaves
            // the earlier image or text in place.
            if(!TextUtils.isEmpty(mPlan.image)) {
                ImageLoader.getInstance().displayImage(mPlan.image, ivImage, Domain.Singleton.getLoadMediaImageOptions());
            }
            if(!TextUtils.isEmpty(mPlan.titulo)) {
                tvTtile.setText(mPlan.titulo);
            }
            // getAllDatesForHumans is called once to test and again to display; the whole row
            // container is hidden when it is empty, not only the text view.
            if(!TextUtils.isEmpty(mPlan.getAllDatesForHumans(getActivity()))) {
                tvDate.setText(mPlan.getAllDatesForHumans(getActivity()));
                view.findViewById(R.id.planDateLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planDateLL).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mPlan.getSchedule())) {
                tvSchedule.setText(mPlan.getSchedule());
                view.findViewById(R.id.planScheduleLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planScheduleLL).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mPlan.address)) {
                tvAddress.setText(mPlan.address);
                view.findViewById(R.id.planAddressLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planAddressLL).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mPlan.website)) {
                tvWeb.setText(mPlan.website);
                view.findViewById(R.id.planWebLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planWebLL).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mPlan.email)) {
                tvMail.setText(mPlan.email);
                view.findViewById(R.id.planMailLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planMailLL).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mPlan.phone)) {
                tvPhone.setText(mPlan.phone);
                view.findViewById(R.id.planPhoneLL).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.planPhoneLL).setVisibility(View.GONE);
            }
           
            // The description has no row to hide and is set on every pass.
            tvDescription.setText(mPlan.getDescription(true));

            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only null is checked, not emptiness. The zoom screen gets a Photo built from
                    // the plan, with the image URL, the plan id in user_id and the title in
                    // username.
                    if (mPlan!=null && mPlan.image!=null) {
                        Photo photo = new Photo();
                        photo.url_photo = mPlan.image;
                        photo.user_id = mPlan.id;
                        photo.username = mPlan.titulo;
                        startActivity(new Intent(getActivity(), ActivityZoomImage.class).putExtra("photo", photo));
                    }
                }
            });

            tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates are sent as strings, so a lat of 40.5 becomes "40.5"; a plan
                    // with no coordinates sends "0.0".
                    Utils.howToArrive(getActivity(), String.valueOf(mPlan.lat), String.valueOf(mPlan.lng));
                }
            });
            tvMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the recipient is filled in; the subject and body are passed as null.
                    Utils.shareViaEmail(getActivity(), mPlan.email, null, null);
                }
            });
            tvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.makeCall(getActivity(), mPlan.phone);
                }
            });
        }
    }

    /**
     * enableLoading is true only for the first request. The request carries the user's name and
     * token, the province id and the plan id.
     */
    private void getData(boolean enableLoading, String idPlan) {
        if(enableLoading) setEnableLoading(true);
        spiceManager.execute(
                ClientPlans.requestPlanDetail(
                        mDomain.getUser(getActivity()).username,
                        mDomain.getUser(getActivity()).token,
                        mDomain.getProvince(getActivity()).id,
                        idPlan
                ),
                new ResultPlanDetailListener(getActivity())

        );
    }

/* ******************************************************************************
 * HANDLER RESULT
 ********************************************************************************/

    private final class ResultPlanDetailListener extends ErrorHandleRequestListener<Result> {
        public ResultPlanDetailListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // Turns off the loading indicator that getData switched on.
            setEnableLoading(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Result results) {
            super.onRequestSuccess(results);
            // A non-empty message other than exactly "ok" is handed on as a server message and the
            // plan is left as it was; the match is case-sensitive here, unlike in the list screen.
            if(checkResult(results)) {
                if(!TextUtils.isEmpty(results.responseMessage) && !results.responseMessage.equals("ok")) {
                    ManagerClientMessages.processEventsMessage(getActivity(), results.responseMessage);
                } else {
                    // Any other result shape is ignored, so the plan already on screen stays.
                    if (results instanceof ResultObject && ((ResultObject)results).object instanceof Plan) {
                        mPlan = (Plan) ((ResultObject) results).object;
                        // setupView does nothing if the view is gone by the time the response
                        // arrives. The map is not redrawn here; it reflects mPlan as it was when
                        // onMapReady ran.
                        setupView(getView());

                    }
                }
            }
        }


    }


    private void setMap(GoogleMap googleMap) {
        // Both coordinates must be non-zero, so a plan at lat 40.4 and lng 0.0 hides the map just
        // like a plan with no location.
        if(mPlan.lat != 0d && mPlan.lng != 0d) {
            if(getView() != null)
                getView().findViewById(R.id.planMap).setVisibility(View.VISIBLE);
            // The first map received is kept, and later calls reuse it even when a different
            // instance is passed in.
            if(mMap == null) {
                mMap = googleMap;
                if(mMap == null)
                    return;
            }
            // Tapping the lite map opens the full map screen with a one-item MapPoint list built
            // from the plan's id, title and coordinates.
            mFragmentMap.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MapPoint> listWebpagesMapPoints = new ArrayList<MapPoint>();
                    listWebpagesMapPoints.add(new MapPoint(mPlan.id, mPlan.titulo, mPlan.lat, mPlan.lng));
                    startActivity(new Intent(getActivity(), ActivityMapsForPoints.class).putExtra("mapPoints", listWebpagesMapPoints));
                }
            });
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // Clearing first leaves a single marker if setMap runs again.
            mMap.clear();
            LatLng pos = new LatLng(mPlan.lat, mPlan.lng);
            mMap.addMarker(new MarkerOptions().position(pos).title(mPlan.titulo).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_create)));
            try {
                // Zooms to level 12 around the marker; if the camera move throws, the stack trace
                // is printed and the marker stays.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(pos, 12);
                mMap.animateCamera(center);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(getView() != null)
                getView().findViewById(R.id.planMap).setVisibility(View.GONE);
        }
    }

    void shareEvent() {
        // With the title "Jazz" and the dates text "x", titleShare becomes "Jazz - x", after the
        // dates text has gone through Utils.capitalizeFirstLetter.
        String titleShare = String.format("%s - %s", mPlan.titulo, Utils.capitalizeFirstLetter(mPlan.getAllDatesForHumans(getActivity())));
        String titleWhatsApp = getResources().getString(R.string.action_share_whatsapp,  titleShare.concat(" ").concat("www.geokeda.es"));
        String messageWhatsApp = String.format(getResources().getString(R.string.share_whatsapp_text_for_plans), mPlan.titulo, "www.geokeda.es");
        messageWhatsApp = messageWhatsApp.concat(" - ").concat(getResources().getString(R.string.share_download_app));

        // shareDialog receives the WhatsApp title cut to 140 by getTextShortened, the plain title,
        // the description built with false and cut to 300, the site address and the WhatsApp
        // message.
        shareDialog(UtilsRRSS.getTextShortened(titleWhatsApp, 140), titleShare, UtilsRRSS.getTextShortened(mPlan.getDescription(false), 300), "www.geokeda.es", messageWhatsApp);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        setMap(googleMap);
    }

    @Override
    public void onLocationUpdated(Location location) {

    }
}
