/*
 * Binds an album to a row. inflateHolder caches the row's four views once, and fillView then
 * writes the title, date, photo count and cover into them, so inflateHolder must run first.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolderAlbum {

    public ImageView albumCover;
    public TextView albumTitle;
    public TextView albumDate;
    public TextView albumNunPhotos;

    public void inflateHolder(View row) {
        albumNunPhotos = (TextView) row.findViewById(R.id.albumNunPhotos);
        albumDate = (TextView) row.findViewById(R.id.albumDate);
        albumTitle = (TextView) row.findViewById(R.id.albumTitle);
        albumCover = (ImageView) row.findViewById(R.id.albumCover);
    }

    public void fillView(Context c, Album photo) {
        albumTitle.setText(photo.name);
        albumDate.setText(Utils.getDateString(photo.date, null));
        // The count is passed twice: first to choose the plural form, then as the format argument.
        // So 1 and 5 can pick different wordings.
        albumNunPhotos.setText(c.getResources().getQuantityString(R.plurals.photos, photo.numPhotos, photo.numPhotos));
        ImageLoader.getInstance().displayImage(photo.url_cover, albumCover, GeoKedaApplication.configurationWhiteAlbum(true));
        // An album with no event id replaces the title set above with the generic group-album
        // label and hides the date.
        if (TextUtils.isEmpty(photo.event_id)) {
            albumTitle.setText(c.getString(R.string.photo_general_group_album));
            albumDate.setVisibility(View.INVISIBLE); //set invisible
        } else {
            // Restores the date that an earlier fill of this holder may have hidden.
            albumDate.setVisibility(View.VISIBLE);
        }
    }
}
