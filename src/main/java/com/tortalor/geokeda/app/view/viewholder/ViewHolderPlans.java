/*
 * Binds one Plan to a list row. inflateHolder looks up the row's image, title, date, category and
 * highlight icon views once and keeps them in fields, and fillView later writes a Plan into those
 * fields, loading both remote images through the shared ImageLoader with the media image options.
 * inflateHolder must run on the row view before fillView, because fillView uses only the stored
 * fields.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Plan;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.viewholder.ViewHolder;

public class ViewHolderPlans implements ViewHolder {

	public ImageView ivImage;
	public TextView tvTitle;
	public TextView tvDate;
	public TextView tvCat;
	public ImageView ivIconHighlight;

	@Override
	public void inflateHolder(View view) {
		ivImage = (ImageView) view.findViewById(R.id.rowplansImage);
		tvTitle = (TextView) view.findViewById(R.id.rowplansTitle);
		tvDate = (TextView) view.findViewById(R.id.rowplansDate);
		tvCat = (TextView) view.findViewById(R.id.rowplansCat);
		ivIconHighlight = (ImageView) view
				.findViewById(R.id.rowplansIconHighlight);
	}

	@Override
	public void fillView(Context c, Object data) {
		// Data that is null or not a Plan leaves every view as it was, so the row keeps whatever
		// it showed before.
		if (data != null && data instanceof Plan) {
			Plan plan = (Plan) data;
			ImageLoader.getInstance().displayImage(plan.image, ivImage,
					Domain.Singleton.getLoadMediaImageOptions());
			tvTitle.setText(plan.titulo);
			tvDate.setText(Utils.getDateString(plan.next_date, "dd  MMM yyyy"));
			tvCat.setText(plan.cat_title);
			// The highlight icon shows only when the plan has a non-empty icon URL. The GONE
			// branch keeps a row that is filled again for another plan from still showing the
			// earlier icon.
			if (!TextUtils.isEmpty(plan.icon)) {
				ivIconHighlight.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(plan.icon,
						ivIconHighlight,
						Domain.Singleton.getLoadMediaImageOptions());
			} else {
				ivIconHighlight.setVisibility(View.GONE);
			}
		}
	}

}
