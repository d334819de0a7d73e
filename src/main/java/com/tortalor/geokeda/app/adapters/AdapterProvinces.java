/*
 * Lists provinces as tall rows, each with a background photo and a name in the Lobster font,
 * optionally preceded by a header row. With the header on, every adapter position is one past its
 * index in mProvinces, so getCount, getItem and getView all shift by one. The two row types are
 * reported through getItemViewType, so the list keeps their recycled views apart. The typeface is
 * loaded from assets on first use and cached in tfLobster for every later row.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Province;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterProvinces extends ArrayAdapter<Province> {

    public static final int ROW_HEADER = 0;
    public static final int ROW_PROVINCE = 1;

    /**
     * Stays null until the first row needs it. A failed load leaves it null, and the load is
     * retried on the next row.
     */
    private Typeface tfLobster;
    private boolean mWithHeader;

    private List<Province> mProvinces;

    public AdapterProvinces(Context context, List<Province> provinces, boolean withHeader) {
        super(context, 0);
        mProvinces = provinces;
        mWithHeader = withHeader;
        if (mProvinces == null) {
            mProvinces = new ArrayList<Province>();
        }

    }

    @Override
    public int getCount() {
        // For example, five provinces with the header give six rows.
        return mProvinces.size() + (mWithHeader ? 1 : 0);

    }

    /**
     * Replaces the list reference only. The list view picks up the new data after the caller
     * notifies the adapter.
     */
    public void setData(List<Province> data) {
        mProvinces = data;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && mWithHeader == true ? ROW_HEADER : ROW_PROVINCE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Province getItem(int pos) {
        // With the header on, position 3 maps to index 2, and position 0 maps to -1, which returns
        // null.
        int position = ( mWithHeader == false ? pos : pos - 1 );
        if (position < 0 || position >= mProvinces.size()) return null;
        return mProvinces.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderProvinces holder;
        View rowView = convertView;
        int typeView = getItemViewType(position);

        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (typeView) {


            case ROW_HEADER: {
                // The header is inflated anew on every call and never reuses convertView.
                rowView = vi.inflate(R.layout.row_province_header, parent, false);
                try {
                    if (tfLobster == null) {
                        tfLobster = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lobster.ttf");
                    }

                    TextView tvTop = (TextView) rowView.findViewById(R.id.rowcityheaderTopText);
                    tvTop.setTypeface(tfLobster);
                    TextView tvBottom = (TextView) rowView.findViewById(R.id.rowcityheaderBottomText);
                    tvBottom.setTypeface(tfLobster);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The row height comes from a dimension resource and overrides the height of the
                // inflated layout.
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.dim_row_prov_tour_h)));
            }
            break;
            case ROW_PROVINCE: {
                // A recycled view without a holder tag is replaced by a new inflation of
                // row_province.
                if (rowView == null || rowView.getTag() == null) {

                    rowView = vi.inflate(R.layout.row_province, null);

                    holder = new ViewHolderProvinces();

                    holder.background = (ImageView) rowView.findViewById(R.id.parallax_background);
                    holder.province = (TextView) rowView.findViewById(R.id.rowcityProvince);

                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolderProvinces) rowView.getTag();
                }

                int pos = (mWithHeader == false ? position : position - 1);
                Province province = mProvinces.get(pos);
                if (province == null) break;

                holder.province.setText(province.name);
                // Universal Image Loader fetches the photo asynchronously, using the app's
                // black-media display options.
                ImageLoader.getInstance().displayImage(province.url_photo, holder.background, GeoKedaApplication.configurationBlackMedia());
                try {
                    if (tfLobster == null) {
                        tfLobster = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lobster.ttf");
                    }

                    holder.province.setTypeface(tfLobster);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.dim_row_prov_h)));
            }
            break;
        }

        return rowView;
    }

    private static class ViewHolderProvinces {
        TextView province;
        ImageView background;
    }
}
