/*
 * Fills a rating row from a UserRatings. inflateHolder caches the avatar, author, rating bar and
 * comment views, and it has to be called before fillView. fillView points the author link and the
 * avatar at the rater's id, loads the avatar image with the avatar image options, and shows the
 * rating and the comment.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.view.ClickableUser;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserRatings;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.viewholder.ViewHolder;

public class ViewHolderRatings implements ViewHolder {

	public AvatarView ivAvatar;
	public ClickableUser tvAuthor;
	public RatingBar rbRating;
	public TextView tvComment;

	public void inflateHolder(View view) {
		ivAvatar = (AvatarView) view
				.findViewById(R.id.rowRatingsAvatarIV);
		tvAuthor = (ClickableUser) view
				.findViewById(R.id.rowRatingsAuthorTV);
		rbRating = (RatingBar) view.findViewById(R.id.rowRatingsBarRB);
		tvComment = (TextView) view
				.findViewById(R.id.rowRatingsCommentTV);
	}

	public void fillView(Context c, Object data) {
		// Anything other than a UserRatings, null included, is ignored.
		if (data != null && data instanceof UserRatings) {
			UserRatings ur = (UserRatings) data;
			tvAuthor.setUser(ur.id, ur.username);
			ivAvatar.setUser(ur.id);
			ImageLoader.getInstance().displayImage(ur.avatar, ivAvatar,
					Domain.Singleton.getLoadAvatarImageOptions());
			// RatingBar.setRating takes a float, so the rating value is cast before it is set.
			rbRating.setRating((float) ur.rating);
			tvComment.setText(ur.comment);
		}
	}
}
