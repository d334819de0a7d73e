/*
 * Lists regions as tall rows, each with a background photo and a name in the Lobster font, with an
 * optional header row at position 0. When the header is on, getCount adds one, and getItem and
 * getView subtract one from the position before reading mRegions. The ROW_HEADER and ROW_PROVINCE
 * types keep the header's view out of the recycling of region rows. Region rows reuse the province
 * layouts and holder, and the font is read from assets once and kept in tfLobster.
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
import com.tortalor.geokeda.content.model.Region;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterRegions extends ArrayAdapter<Region> {

    public static final int ROW_HEADER = 0;
    /**
     * The type used for every region row, including position 0 when there is no header.
     */
    public static final int ROW_PROVINCE = 1;

    /**
     * Loaded lazily. It stays null after a failed load, so the next row tries again.
     */
    private Typeface tfLobster;
    private boolean mWithHeader;

    private List<Region> mRegions;

    public AdapterRegions(Context context, List<Region> regions, boolean withHeader) {
        super(context, 0);
        mRegions = regions;
        mWithHeader = withHeader;
        if (mRegions == null) {
            mRegions = new ArrayList<Region>();
        }

    }

    @Override
    public int getCount() {
        // For example, three regions with the header give four positions.
        return mRegions.size() + (mWithHeader ? 1 : 0);

    }

    /**
     * Swaps the list reference only. Callers notify the adapter for the view to refresh.
     */
    public void setData(List<Region> data) {
        mRegions = data;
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
    public Region getItem(int pos) {
        // With the header on, position 1 reads index 0, and position 0 becomes -1, so null is
        // returned.
        int position = ( mWithHeader == false ? pos : pos - 1 );
        if (position < 0 || position >= mRegions.size()) return null;
        return mRegions.get(position);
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
                // The header never reuses convertView; a new view is inflated on each call.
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
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.dim_row_prov_tour_h)));
            }
            break;
            case ROW_PROVINCE: {
                // Rows that lack a holder tag are inflated again from row_province.
                if (rowView == null || rowView.getTag() == null) {

                    rowView = vi.inflate(R.layout.row_province, null);

                    holder = new ViewHolderProvinces();

                    holder.background = (ImageView) rowView.findViewById(R.id.parallax_background);
                    holder.province = (TextView) rowView.findViewById(R.id.rowcityProvince);

                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolderProvinces) rowView.getTag();
                }

                // Applies the same one-step shift as getItem to pick the region for this row.
                int pos = (mWithHeader == false ? position : position - 1);
                Region region = mRegions.get(pos);
                if (region == null) break;

                holder.province.setText(region.name);
                // Universal Image Loader fetches the background image asynchronously, using the
                // shared black-media options.
                ImageLoader.getInstance().displayImage(region.url_photo, holder.background, GeoKedaApplication.configurationBlackMedia());
                try {
                    if (tfLobster == null) {
                        tfLobster = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lobster.ttf");
                    }

                    holder.province.setTypeface(tfLobster);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Fixes each region row to the dim_row_prov_h height, replacing whatever layout
                // params the inflation produced.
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
