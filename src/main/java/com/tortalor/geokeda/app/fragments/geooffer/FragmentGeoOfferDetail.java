/*
 * Shows one GeoOffer, handed in through newInstance, as a detail page. onCreate sets the action
 * bar title. onCreateView inflates the layout, binds the views in inflateView, then fills them in
 * setupView. Empty fields hide their whole row. The coupon type picks which coupon section is
 * shown: a code with a link, or a printable image. Taps on the logo, address, phone and coupon
 * buttons open the zoom screen, directions, the dialer or a URL.
 */
package com.tortalor.geokeda.app.fragments.geooffer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityZoomImage;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.GeoOffer;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentGeoOfferDetail extends FragmentRequestClient {

    /**
     * Read by every view-filling method and click handler; set only by newInstance.
     */
    private GeoOffer mOffer;

    private ImageView ivImage;

    /**
     * Bound by inflateView and filled by setupView; valid only while the view exists.
     */
    private RobotoTextView tvTtile;
    private RobotoTextView tvDescription;
    private RobotoTextView tvDate;
    private RobotoTextView tvAddress;
    private RobotoTextView tvWeb;
    private RobotoTextView tvPhone;
    private RobotoTextView tvTtilePromo;
    private RobotoTextView tvDescriptionPromo;
    private RobotoTextView tvValid;
    private RobotoTextView tvCode;


    /**
     * The offer is held only in a field, so it is null if the system recreates the fragment;
     * onCreate and setupView allow for that.
     */
    public static FragmentGeoOfferDetail newInstance(GeoOffer offer) {
        FragmentGeoOfferDetail f = new FragmentGeoOfferDetail();
        f.mOffer = offer;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the coupon name when it is present, else the generic offers title. Nothing
        // is set if the activity is not an ActionBarActivity or has no support action bar.
        if (getActivity() instanceof ActionBarActivity && ((ActionBarActivity) getActivity()).getSupportActionBar() != null && mOffer != null && !TextUtils.isEmpty(mOffer.name_cupon))
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mOffer.name_cupon);
        else if (getActivity() instanceof ActionBarActivity && ((ActionBarActivity) getActivity()).getSupportActionBar() != null)
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.geooffer_geooffers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_geooffer_detail, container, false);
        // Must run before setupView, which writes to the fields assigned here.
        inflateView(view);
        setupView(view);
        return view;
    }

    private void inflateView(View view) {
        if (view != null) {
            ivImage = (ImageView) view.findViewById(R.id.offerImageIV);
            tvTtile = (RobotoTextView) view.findViewById(R.id.offerTitleTV);
            tvDescription = (RobotoTextView) view.findViewById(R.id.offerDescriptionTV);
            tvDate = (RobotoTextView) view.findViewById(R.id.offerDateTV);
            tvAddress = (RobotoTextView) view.findViewById(R.id.offerAddressTV);
            tvWeb = (RobotoTextView) view.findViewById(R.id.offerWebTV);
            tvPhone = (RobotoTextView) view.findViewById(R.id.offerPhoneTV);
            tvTtilePromo = (RobotoTextView) view.findViewById(R.id.offerPromotionTV);
            tvDescriptionPromo = (RobotoTextView) view.findViewById(R.id.offerPromotionDescTV);
            tvValid = (RobotoTextView) view.findViewById(R.id.offerValidTV);
        }
    }

    private void setupView(View view) {
        // With no offer, the inflated layout is returned showing its defaults.
        if (view != null && mOffer != null) {
            // With no logo URL, the ImageView keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(mOffer.logo_merchant))
                ImageLoader.getInstance().displayImage(mOffer.logo_merchant, ivImage, Domain.Singleton.getLoadMediaImageOptions());
            // An empty merchant name leaves the layout's title text. The description is set even
            // when null, which shows empty text.
            if (!TextUtils.isEmpty(mOffer.name_merchant))
                tvTtile.setText(mOffer.name_merchant);
            tvDescription.setText(mOffer.descripcion_merchant);
            // Hides the whole row container (the ...LL view), not just the text, so no label is
            // left behind.
            if (!TextUtils.isEmpty(mOffer.getDate()))
                tvDate.setText(mOffer.getDate());
            else
                view.findViewById(R.id.offerDateLL).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mOffer.address))
                tvAddress.setText(mOffer.address);
            else
                view.findViewById(R.id.offerAddressLL).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mOffer.website))
                tvWeb.setText(mOffer.website);
            else
                view.findViewById(R.id.offerWebLL).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mOffer.phone))
                tvPhone.setText(mOffer.phone);
            else
                view.findViewById(R.id.offerPhoneLL).setVisibility(View.GONE);
            // The promo title and description are always set, whatever their content.
            tvTtilePromo.setText(mOffer.getTitlePromo());
            tvDescriptionPromo.setText(mOffer.getDescriptionPromo(true));

            //binds:
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needed because the listener is attached even when there is no logo. The
                    // coupon id and name are reused as the Photo's user_id and username for the
                    // zoom screen.
                    if (mOffer != null && mOffer.logo_merchant != null) {
                        Photo photo = new Photo();
                        photo.url_photo = mOffer.logo_merchant;
                        photo.user_id = mOffer.id_cupon;
                        photo.username = mOffer.name_cupon;
                        startActivity(new Intent(getActivity(), ActivityZoomImage.class).putExtra("photo", photo));
                    }
                }
            });

            tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address row is hidden when the address is empty, so a tap normally
                    // carries a non-empty address.
                    Utils.howToArrive(getActivity(), mOffer.address);
                }
            });
            tvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.makeCall(getActivity(), mOffer.phone);
                }
            });
            // An ending_date of 0 means no expiry, and the label is hidden. Otherwise the date is
            // formatted with "HH:mm dd MMMM yyyy" into the geochollos_expire_label text.
            if (mOffer.ending_date == 0)
                tvValid.setVisibility(View.GONE);
            else {
                tvValid.setVisibility(View.VISIBLE);
                String expireDate = getString(R.string.geochollos_expire_label, Utils.getDateString(mOffer.ending_date, "HH:mm dd MMMM yyyy"));
                tvValid.setText(expireDate);
            }
            // Matched without regard to case. "coupon_code" shows only the code section and
            // "printable_coupon" only the printable one; any other value shows both sections,
            // without filling either.
            if (mOffer.type_cupon.equalsIgnoreCase("coupon_code")) {
                setLinkView(view);
            } else if (mOffer.type_cupon.equalsIgnoreCase("printable_coupon")) {
                setPrintableView(view);
            } else {
                view.findViewById(R.id.offerCodeCouponLL).setVisibility(View.VISIBLE);
                view.findViewById(R.id.offerPrintableCouponLL).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The code text and the link button are each hidden when empty. The button's label is the link
     * itself, and a tap opens it through Utils.openURL.
     */
    private void setLinkView(View view) {
        if (view != null) {
            view.findViewById(R.id.offerCodeCouponLL).setVisibility(View.VISIBLE);
            view.findViewById(R.id.offerPrintableCouponLL).setVisibility(View.GONE);
            TextView tvCode = (TextView) view.findViewById(R.id.offerCodeTV);
            RobotoButton btLink = (RobotoButton) view.findViewById(R.id.offerLinkBT);
            if(TextUtils.isEmpty(mOffer.coupon_code))
                tvCode.setVisibility(View.GONE);
            else
                tvCode.setText(mOffer.coupon_code);
            if(TextUtils.isEmpty(mOffer.coupon_code_link))
                btLink.setVisibility(View.GONE);
            else {
                btLink.setText(mOffer.coupon_code_link);
                btLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openURL(getActivity(), mOffer.coupon_code_link);
                    }
                });
            }
        }
    }

    /**
     * The button is hidden when there is no printable coupon. Otherwise its label is that value,
     * which is also passed as the image URL on tap.
     */
    private void setPrintableView(View view) {
        if (view != null) {
            view.findViewById(R.id.offerCodeCouponLL).setVisibility(View.GONE);
            view.findViewById(R.id.offerPrintableCouponLL).setVisibility(View.VISIBLE);
            RobotoButton btPrint = (RobotoButton) view.findViewById(R.id.offerPrintableBT);
            if(TextUtils.isEmpty(mOffer.printable_coupon))
                btPrint.setVisibility(View.GONE);
            else {
                btPrint.setText(mOffer.printable_coupon);
                btPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the printable coupon full size, as the merchant logo does.
                        Photo photo = new Photo();
                        photo.url_photo = mOffer.printable_coupon;
                        photo.user_id = mOffer.id_cupon;
                        photo.username = mOffer.name_cupon;
                        startActivity(new Intent(getActivity(), ActivityZoomImage.class).putExtra("photo", photo));
                    }
                });
            }
        }
    }

}
