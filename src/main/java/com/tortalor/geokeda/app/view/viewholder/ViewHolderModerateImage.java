/*
 * Binds a reported photo awaiting moderation to a row. It shows the thumbnail, the report cause,
 * explanation, date and reporting user, the group title and an optional photo title, each in one
 * of six numbered text views.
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
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Group;
import com.tortalor.geokeda.content.model.PhotoModerate;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Clase utilizada para el ViewHolder de fotos en moderación
 *
 */
public class ViewHolderModerateImage{
	public ImageView image;
	public TextView textView1, textView2, textView3, textView4, textView5, textView6;

    public void inflateHolder(View row) {
    	image = (ImageView)row.findViewById(R.id.imageView);
    	textView1 = (TextView)row.findViewById(R.id.textView1);
    	textView2 = (TextView)row.findViewById(R.id.textView2);
    	textView3 = (TextView)row.findViewById(R.id.textView3);
    	textView4 = (TextView)row.findViewById(R.id.textView4);
    	textView5 = (TextView)row.findViewById(R.id.textView5);
		textView6 = (TextView)row.findViewById(R.id.textView6);
    }

	public void fillView(Context c, PhotoModerate item) {
		ImageLoader.getInstance().displayImage(item.url_photo_thumbnail, image, GeoKedaApplication.configurationWhiteAlbum(true));
		// causa must be non-null. The two known codes map to localized strings, and any other
		// value is shown as it is.
		if (item.causa.equals("inappropiate")) {
			textView1.setText(R.string.photo_report_inappropriate);
		} else if (item.causa.equals("no_tagme")) {
			textView1.setText(R.string.photo_report_notagme);
		} else {
			textView1.setText(item.causa);
		}
		textView2.setText(item.explicacion);
		textView3.setText(c.getString(R.string.moderate_photo_date, Utils.getDateString(item.fecha_reporte, null)));
		textView4.setText(c.getString(R.string.moderate_photo_user_report, item.username_reporta));
		// Looks the group up by id in the group manager's groups. An unknown id writes an empty
		// string, so an earlier row's group is not left behind.
		Group group = Domain.Singleton.getManagerGroups(c).groups.get(item.group_id);
		if(group != null) {
			textView5.setText(group.title);
		} else {
			textView5.setText("");
		}
		// The title view appears and is made clickable only for a non-empty title; otherwise it is
		// removed from the layout.
		if (!TextUtils.isEmpty(item.titulo)){
			textView6.setText(item.titulo);
			textView6.setVisibility(View.VISIBLE);
			textView6.setClickable(true);
		}else{
			textView6.setVisibility(View.GONE);
		}
	}
}
