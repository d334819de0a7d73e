/*
 * Fills a group-wall post row. inflateView finds the avatar, author, date, message, reply, photo
 * and options views, and fillRowPost writes a Post into them. Taps on reply and options are passed
 * to the adapter's listener through doAction with code 101 or 102 and the post, so the adapter
 * decides what each action does. The reply view is null-checked before use; the other views are
 * used as found.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterGroupWall;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Post;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.util.LinkCheckMovementMethod;

import z.lib.roboto.widget.RobotoTextView;

public class ViewHolderRowPost {

	public AvatarView avatar;
	public RobotoTextView authorPosts;
	public RobotoTextView datePosts;
	public RobotoTextView post;
	public RobotoTextView replyPost;
	public ImageView imageViewPhoto;
	public ImageView ivOptions;

	public void inflateView(View view) {
		avatar = (AvatarView) view.findViewById(R.id.rowgrouppostAvatar);
		authorPosts = (RobotoTextView) view.findViewById(R.id.rowgrouppostAuthor);
		datePosts = (RobotoTextView) view.findViewById(R.id.rowgrouppostDate);
		post = (RobotoTextView) view.findViewById(R.id.rowgrouppostPost);
		replyPost = (RobotoTextView) view.findViewById(R.id.rowgrouppostReply);
		imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
		ivOptions = (ImageView) view.findViewById(R.id.rowgrouppostOptions);
	}

	public void fillRowPost(final Context c, final Post post, boolean withReplyOption, boolean permission,
			final AdapterGroupWall.ListenerForAdapterWall listener) {
		// A null post leaves the row untouched.
		if (post != null) {
			avatar.setUser(post.thirdID);
			ImageLoader.getInstance().displayImage(post.avatar, avatar,
					Domain.Singleton.getLoadAvatarImageOptions());
			authorPosts.setText(post.thirdUsername);
			datePosts.setText(Utils.timeAgo(c, post.date, true));
			// The message is rendered from HTML, and the movement method set on the view handles
			// touches on the text.
			this.post.setText(Html.fromHtml(post.message));
			this.post.setMovementMethod(LinkCheckMovementMethod.getInstance(c));
			// The click listener is attached only when replies are offered; visibility is handled
			// separately just below, so the reply view is hidden otherwise.
			if (replyPost != null && withReplyOption) {
				replyPost.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Code 101 reports a reply tap for this post. The post parameter is
							// final so that the anonymous listener can capture it.
							listener.doAction(101, post, v);
						}
					}
				});
			}
			if (replyPost != null) {
				if (withReplyOption) {
					replyPost.setVisibility(View.VISIBLE);
				} else {
					replyPost.setVisibility(View.GONE);
				}
			}

			// A post with no photo hides the photo view. Otherwise the thumbnail URL is loaded
			// with the white album configuration and the view is made clickable.
			if (post.photo == null) {
				imageViewPhoto.setVisibility(View.GONE);
			} else {
				imageViewPhoto.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(post.photo.url_photo_thumbnail, imageViewPhoto,
						GeoKedaApplication.configurationWhiteAlbum(true));
				imageViewPhoto.setClickable(true);
			}

			// The options icon is shown, and its taps are forwarded with code 102, only when
			// permission is true; without permission the icon is hidden.
			if (permission) {
				ivOptions.setVisibility(View.VISIBLE);
				ivOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.doAction(102, post, v);
						}
					}
				});
			} else {
				ivOptions.setVisibility(View.GONE);
			}

		}

	}
}
