/*
 * Binds a GeoOffer to a row through the ViewHolder interface, showing the merchant logo and the
 * promotion title in two cached views.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.GeoOffer;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.viewholder.ViewHolder;

public class ViewHolderGeoOffers implements ViewHolder {
	public ImageView ivImage;
	public TextView tvTitle;

    @Override
	public void inflateHolder(View row) {
        ivImage = (ImageView) row.findViewById(R.id.rowgeoofferImage);
        tvTitle = (TextView) row.findViewById(R.id.rowgeoofferTitle);

	}
    @Override
    public void fillView(Context context, Object data) {
        // Null or non-GeoOffer data returns early and leaves the views with whatever they showed
        // before.
        if (data == null || !(data instanceof GeoOffer)) {
            return;
        }
        GeoOffer offer  =(GeoOffer)data;
        // The logo uses the media image options, not the avatar options.
        ImageLoader.getInstance().displayImage(offer.logo_merchant,ivImage, Domain.Singleton.getLoadMediaImageOptions());
        tvTitle.setText(offer.getTitlePromo());
    }

}
