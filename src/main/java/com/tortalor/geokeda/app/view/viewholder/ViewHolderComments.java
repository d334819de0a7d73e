/*
 * Binds one event comment to a row and wires its two actions. inflate caches seven views from the
 * row. fillView then sets the author, relative date, text with tappable links, avatar, optional
 * attached photo, an options button and an optional static map. The options button reports through
 * the adapter's listener, and the map thumbnail opens ActivityMapsForPoints with the comment's
 * point. Every optional view gets its visibility set on each fill, so a reused holder does not
 * keep the previous comment's visibility.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMapsForPoints;
import com.tortalor.geokeda.app.adapters.AdapterComments;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.view.ClickableUser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.MapPoint;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.util.LinkCheckMovementMethod;

import java.util.ArrayList;

public class ViewHolderComments {
    public TextView dateComment;
    public TextView comment;
    public AvatarView avatar;
    public ImageView ivOptions;
    public ClickableUser authorComment;
    public ImageView imageViewPhoto;
    public ImageView ivMap;

    public void inflate(View row) {
        authorComment = (ClickableUser) row.findViewById(R.id.rowCommentAuthor);
        dateComment = (TextView) row.findViewById(R.id.rowCommentDate);
        comment = (TextView) row.findViewById(R.id.rowCommentPost);
        avatar = (AvatarView) row.findViewById(R.id.rowCommentAvatar);
        imageViewPhoto = (ImageView) row.findViewById(R.id.imageViewPhoto);
        ivOptions = (ImageView) row.findViewById(R.id.rowcommentOptions);
        ivMap = (ImageView) row.findViewById(R.id.rowCommentMapIV);
    }

    public void fillView(final Context c, final EventComment comment, final boolean permissionRemove,
                         final boolean permissionEdit, final AdapterComments.ListenerForAdapterComments listener) {

        this.authorComment.setUser(comment.idAuthor, comment.usernameAuthor);
        this.dateComment.setText(Utils.timeAgo(c, comment.date, true));
        this.comment.setText(comment.getCommentText());
        // Makes links inside the comment text respond to taps.
        this.comment.setMovementMethod(LinkCheckMovementMethod.getInstance(c));

        avatar.setUser(comment.idAuthor);
        // The tag records which avatar source was bound: either the URL, or the literal "default"
        // when the comment has no avatar and the bundled placeholder is used.
        if (!Utils.isNullOrEmpty(comment.avatar)) {
            avatar.setTag(comment.avatar);
            ImageLoader.getInstance().displayImage(comment.avatar, avatar, Domain.Singleton.getLoadAvatarImageOptions());
        } else {
            avatar.setTag("default");
            avatar.setImageResource(R.drawable.no_photo_rounded);
        }

        if (comment.photo == null) {
            imageViewPhoto.setVisibility(View.GONE);
        } else {
            imageViewPhoto.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(comment.photo.url_photo_thumbnail, imageViewPhoto,
                    GeoKedaApplication.configurationWhiteAlbum(true));
        }
        // Options appear when either permission is granted. The click passes action code 101, the
        // comment, the tapped view and both flags, and it is dropped when no listener was given.
        if (permissionRemove || permissionEdit) {
            ivOptions.setVisibility(View.VISIBLE);

            ivOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.doAction(101, comment, v, permissionRemove, permissionEdit);
                    }
                }
            });
        } else {
            ivOptions.setVisibility(View.GONE);
        }
        // The map shows only for a located comment whose static map URL is not null. The URL is
        // built once for this check and again for loading.
        if (comment.hasLocation() && Utils.getStaticMapURL(comment.latitude, comment.longitude) != null) {
            ivMap.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    Utils.getStaticMapURL(comment.latitude, comment.longitude), ivMap,
                    GeoKedaApplication.configurationWhiteAlbum(true));
            ivMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a one-point list from the comment's id, text and coordinates. Because
                    // it is passed as an ArrayList, it goes into the intent as a Serializable
                    // extra under mapPoints.
                    ArrayList<MapPoint> list = new ArrayList<MapPoint>();
                    list.add(new MapPoint(comment.id, comment.comment, comment.latitude, comment.longitude));
                    c.startActivity(new Intent(c, ActivityMapsForPoints.class)
                            .putExtra("mapPoints", list));
                }
            });
        } else {
            ivMap.setVisibility(View.GONE);
        }

    }
}
