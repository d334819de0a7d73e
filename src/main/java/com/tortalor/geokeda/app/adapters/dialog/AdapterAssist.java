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
 * Las tres opciones de asistencia a un evento, en este orden: 0 asistire (estado 1), 1 quizas
 * (estado 2), 2 no asistire (estado 0). La celda del estado actual sale marcada.
 */
public class AdapterAssist extends BaseAdapter {

    private static final int[] TEXTS = {R.string.event_assist_will_assist, R.string.event_assist_maybe_assist,
            R.string.event_assist_no_assist};
    private static final int[] ICONS = {R.drawable.ic_assist_yes, R.drawable.ic_assist_maybe,
            R.drawable.selector_ic_action_asistir_no};
    private static final int[] STATUS = {1, 2, 0};

    private final Context mContext;
    private final int mCurrentStatus;

    public AdapterAssist(Context context, int currentStatus) {
        mContext = context;
        mCurrentStatus = currentStatus;
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public Object getItem(int position) {
        return STATUS[position];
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
        TextView text = (TextView) v.findViewById(R.id.rowdialogoptionText);
        ImageView icon = (ImageView) v.findViewById(R.id.rowdialogoptionIcon);
        text.setText(TEXTS[position]);
        icon.setImageResource(ICONS[position]);

        boolean current = STATUS[position] == mCurrentStatus;
        v.setSelected(current);
        icon.setSelected(current);
        text.setTextColor(mContext.getResources().getColor(current ? R.color.color_corporate_orange : R.color.color_semiblack));
        return v;
    }
}
