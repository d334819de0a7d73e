/*
 * Binds an event to a list row. inflateHolder caches the row's views once. fillWithEvent writes
 * the hour, author avatar and name, category icon and title, event title, and the participant,
 * comment and image counts. It then shows up to four avatars of people signed up and an
 * unpublished marker. The avatar strip and the unpublished marker are handled only when their
 * container views were found, so the same holder works with layouts that lack them.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.ClickableUser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import z.lib.roboto.widget.RobotoTextView;

/**
 * Class to hold view item. This class optimize ListView and
 * GridView efficient technique by minimize findViewById() calls.
 */
public class ViewHolderEvents {

    public RobotoTextView hour;
    public ImageView icon;
    public ImageView avatar;
    public ClickableUser author;
    public RobotoTextView category;
    public RobotoTextView title;
    public RobotoTextView participants;
    public RobotoTextView comments;
    public RobotoTextView images;
    public LinearLayout llAvatars;
    public ImageView avatar1;
    public ImageView avatar2;
    public ImageView avatar3;
    public ImageView avatar4;
    public RobotoTextView avatarEllip;

    public RobotoTextView tvUnpublished;
    public View vUnpublished;

    /**
     * Caches every row view. llAvatars and the two unpublished views may be null for layouts
     * without those ids.
     */
    public void inflateHolder(View row) {
        hour = (RobotoTextView) row.findViewById(R.id.roweventHour);
        icon = (ImageView) row.findViewById(R.id.roweventCategoryIcon);
        avatar = (ImageView)row.findViewById(R.id.roweventAvatar);
        author = (ClickableUser) row.findViewById(R.id.roweventAuthor);
        category = (RobotoTextView) row.findViewById(R.id.roweventCategoryText);
        title = (RobotoTextView) row.findViewById(R.id.roweventTitle);
        participants = (RobotoTextView) row.findViewById(R.id.roweventParticipants);
        comments = (RobotoTextView) row.findViewById(R.id.roweventComments);
        images = (RobotoTextView)row.findViewById(R.id.roweventImages);
        llAvatars = (LinearLayout)row.findViewById(R.id.roweventAvatarsInscLL);
        avatar1 = (ImageView)row.findViewById(R.id.roweventAvatar1);
        avatar2 = (ImageView)row.findViewById(R.id.roweventAvatar2);
        avatar3 = (ImageView)row.findViewById(R.id.roweventAvatar3);
        avatar4 = (ImageView)row.findViewById(R.id.roweventAvatar4);
        avatarEllip = (RobotoTextView)row.findViewById(R.id.roweventAvatarEllipse);
        tvUnpublished = (RobotoTextView)row.findViewById(R.id.roweventUnpublishTV);
        vUnpublished = row.findViewById(R.id.roweventUnpublishView);
    }

    public void fillWithEvent(Context c, Event event) {
        hour.setText(Utils.getHour(event.date));
        // Loads the author's avatar asynchronously through the shared image loader with the app's
        // avatar options.
        ImageLoader.getInstance().displayImage(event.avatarAuthor, avatar, Domain.Singleton.getLoadAvatarImageOptions());
        icon.setImageResource(Utils.getCategoryResourceIcon(c, event.category));
        author.setUser(event.idAuthor, event.author);
        category.setText(event.categoryTitle);
        title.setText(event.title);
        // Counts are turned into strings first, because passing an int to setText would be read as
        // a string resource id.
        participants.setText(String.valueOf(event.numParticipants));
        comments.setText(String.valueOf(event.numComments));
        images.setText(String.valueOf(event.numImages));

        // All avatar slots after the first start hidden, then one more is revealed per extra
        // entry. With 3 entries, avatar1 to avatar3 show and avatar4 stays gone. Entries past the
        // fourth are not shown.
        if(event.avatarsInscribed != null && event.avatarsInscribed.size() > 0 && llAvatars != null) {
            llAvatars.setVisibility(View.VISIBLE);
            avatar1.setVisibility(View.VISIBLE);
            avatar2.setVisibility(View.GONE);
            avatar3.setVisibility(View.GONE);
            avatar4.setVisibility(View.GONE);
            avatarEllip.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(event.avatarsInscribed.get(0), avatar1,
                    Domain.Singleton.getLoadAvatarImageOptions());
            if(event.avatarsInscribed.size() > 1) {
                avatar2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(event.avatarsInscribed.get(1), avatar2,
                        Domain.Singleton.getLoadAvatarImageOptions());
            }
            if(event.avatarsInscribed.size() > 2) {
                avatar3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(event.avatarsInscribed.get(2), avatar3,
                        Domain.Singleton.getLoadAvatarImageOptions());
            }
            if(event.avatarsInscribed.size() > 3) {
                avatar4.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(event.avatarsInscribed.get(3), avatar4,
                        Domain.Singleton.getLoadAvatarImageOptions());
            }
            // The ellipsis depends on the event's participant count, not on the list size: 4
            // avatars and 9 participants show it, while 4 and 4 do not.
            if(event.numParticipants > 4) {
                avatarEllip.setVisibility(View.VISIBLE);
            }

        } else if (llAvatars != null) {
            llAvatars.setVisibility(View.GONE);
        }
        // The marker and its label are shown for unpublished events. Rotating by 20 degrees needs
        // setRotation, which exists from API level 11 (Honeycomb), so older devices show the label
        // unrotated.
        if (event.isUnpublished() && vUnpublished != null && tvUnpublished != null) {
            vUnpublished.setVisibility(View.VISIBLE);
            tvUnpublished.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                tvUnpublished.setRotation(20);
        } else if (vUnpublished != null && tvUnpublished != null){
            vUnpublished.setVisibility(View.GONE);
            tvUnpublished.setVisibility(View.GONE);
        }
    }

}
