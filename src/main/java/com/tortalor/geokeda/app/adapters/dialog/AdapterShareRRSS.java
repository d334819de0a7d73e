package com.tortalor.geokeda.app.adapters.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;

/**
 * Las redes donde compartir, en este orden: 0 WhatsApp, 1 Facebook, 2 Twitter, 3 correo.
 */
public class AdapterShareRRSS extends BaseAdapter {

    private static final int[] TEXTS = {R.string.share_option_whatsapp, R.string.share_option_facebook,
            R.string.share_option_twitter, R.string.share_option_email};
    private static final int[] ICONS = {R.drawable.ic_share_whatsapp, R.drawable.ic_share_facebook,
            R.drawable.ic_share_twitter, R.drawable.ic_share_email};

    private final Context mContext;

    public AdapterShareRRSS(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public Object getItem(int position) {
        return mContext.getString(TEXTS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.row_dialog_option, parent, false);
        }
        ((TextView) v.findViewById(R.id.rowdialogoptionText)).setText(TEXTS[position]);
        ((ImageView) v.findViewById(R.id.rowdialogoptionIcon)).setImageResource(ICONS[position]);
        return v;
    }
}
