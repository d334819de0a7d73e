/*
 * Shows event participants with their avatar, name and attendance status. getView asks the
 * inherited getItemViewType about each position. Type 0 rows are built here from the inherited
 * data list, using a private holder. Type 1 rows are handed to the parent class's getView, and the
 * listener goes straight to the parent constructor.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.UserGeneralList;
import com.nostra13.universalimageloader.core.ImageLoader;

import z.lib.roboto.widget.RobotoTextView;

public class AdapterParticipants extends AdapterGeneralUserList {

    public AdapterParticipants(Context context, ListenerAdapterAutoPagination l) {
        super(context, l);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                ViewHolderUserList holder;

                // The holder is reused only when the recycled row carries one. Otherwise a
                // row_participant layout is inflated and its views are looked up once.
                if (rowView != null && rowView.getTag() != null) {
                    holder = (ViewHolderUserList) rowView.getTag();
                } else {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.row_participant, null);
                    holder = new ViewHolderUserList();
                    holder.username = (RobotoTextView) rowView.findViewById(R.id.rowparticipantName);
                    holder.avatar = (AvatarView) rowView.findViewById(R.id.rowparticipantImage);

                    holder.status = (ImageView) rowView.findViewById(R.id.imageViewIconStatus);
                    holder.statusText = (RobotoTextView) rowView.findViewById(R.id.textViewStatus);
                    rowView.setTag(holder);
                }

                UserGeneralList userlist = data.get(position);

                holder.username.setText(userlist.username);
                // The avatar view gets the user id. Universal Image Loader then loads the image
                // URL asynchronously into it, using the shared avatar display options from Domain.
                holder.avatar.setUser(userlist.id);
                ImageLoader.getInstance().displayImage(userlist.avatar,  holder.avatar, Domain.Singleton.getLoadAvatarImageOptions());


                // 1 = will assist, 2 = may assist
                if (userlist.status == 1)
                {


                    holder.status.setImageResource(R.drawable.ic_assist_yes);
                    holder.statusText.setText(getContext().getResources().getString(R.string.participante_willassist));
                    holder.statusText.setTextColor(getContext().getResources().getColor(R.color.color_assistantlist_willassist));
                }
                else if (userlist.status == 2)
                {
                    holder.status.setImageResource(R.drawable.ic_assist_maybe);
                    holder.statusText.setText(getContext().getResources().getString(R.string.participante_mayassist));
                    holder.statusText.setTextColor(getContext().getResources().getColor(R.color.color_assistantlist_mayassist));
                }

                break;

            case 1:
                // Type 1 is left entirely to the parent class, including how that row is recycled
                // or inflated.
                rowView = super.getView(position, convertView, parent);
                break;

        }

        return rowView;
    }

    /**
     * Holds the four views of a participant row, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    private static class ViewHolderUserList {
        RobotoTextView username;
        AvatarView avatar;
        ImageView status;
        RobotoTextView statusText;
    }
}
