/*
 * Binds a GeoActivity record to a row through the shared ViewHolder interface. inflateHolder
 * caches the row's six views, and fillView casts the generic data to GeoActivity and writes the
 * user, relative time, message, object name, avatar and type icon.
 */
package com.tortalor.geokeda.app.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.view.ClickableUser;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.GeoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.tortalor.lib.view.viewholder.ViewHolder;

public class ViewHolderGeoActivity implements ViewHolder {
    public TextView date;
    public TextView message;
    public TextView object;
    public ClickableUser author;
    public AvatarView avatar;
    public ImageView iconTypeActivity;

    @Override
    public void inflateHolder(View row) {
        author = (ClickableUser) row.findViewById(R.id.rowgeoactivityAuthor);
        date =(TextView) row.findViewById(R.id.rowgeoactivityDate);
        message = (TextView) row.findViewById(R.id.rowgeoactivityComment);
        object =(TextView) row.findViewById(R.id.rowgeoactivityObject);
        avatar = (AvatarView)row.findViewById(R.id.rowgeoactivityAvatar);
        iconTypeActivity = (ImageView)row.findViewById(R.id.imageViewActivityType);
    }

    @Override
    public void fillView(Context context, Object data) {
        // data must be a GeoActivity: any other type throws ClassCastException, and null fails at
        // the first field read.
        GeoActivity activity = (GeoActivity) data;
        author.setUser(activity.idUser, activity.username);
        date.setText(Utils.timeAgo(context, activity.date, false));
        message.setText(activity.output);
        object.setText(activity.nameObject);
        avatar.setUser(activity.idUser);
        ImageLoader.getInstance().displayImage(activity.avatar, avatar, Domain.Singleton.getLoadAvatarImageOptions());
        // A resource of 0 means no icon. The image view is then left as it was, possibly still
        // showing an icon from an earlier fill.
        int resourceIcon = activity.getIconResource();
        if (resourceIcon != 0) {
            iconTypeActivity.setImageResource(resourceIcon);
        }
    }
}
