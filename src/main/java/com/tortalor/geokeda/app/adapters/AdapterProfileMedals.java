/*
 * Fills a grid of medal icons for a profile. The cells come from the full medal catalogue. The
 * profile's earned medals only decide whether each icon is drawn at full opacity or half opacity.
 */
package com.tortalor.geokeda.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Medal;

import java.util.List;

public class AdapterProfileMedals extends BaseAdapter {
    private Context mContext;

    private List<Medal> mMedals;
    private List<Medal> mMedalsAll;

    // Constructor
    public AdapterProfileMedals(Context c, List<Medal> medals){
        mContext = c;
        mMedals = medals;
        mMedalsAll = Medal.getListOfAllMedals();
    }

    /**
     * The grid always has four cells, taken from the first four medals of the catalogue, whatever
     * the sizes of the lists.
     */
    public int getCount() {
        return 4;
    }

    public Object getItem(int position) {
        return mMedalsAll.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * NewApi is suppressed because setImageAlpha, added in API 16, is only reached behind the
     * SDK_INT check below.
     */
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imgView = new ImageView(mContext);
            imgView.setLayoutParams(new AbsListView.LayoutParams(Utils.dpToPixels(mContext, 32f), Utils.dpToPixels(mContext, 32f)));
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setAdjustViewBounds(true);
        }
        else {
            imgView = (ImageView) convertView;
        }

        int resMedalIcon = Medal.getMedalIcon(mMedalsAll.get(position).id);
        // A catalogue id with no icon resource gives 0, and the cell's image is then left as it
        // was.
        if (resMedalIcon  != 0) {
            imgView.setImageDrawable(mContext.getResources().getDrawable(resMedalIcon));
            boolean deactivated = true;
            // Scans the earned list for a matching id. For example, earned ids 2 and 5 leave medal
            // 3 marked deactivated.
            for (int i = 0; i<mMedals.size(); i++){
                if (mMedals.get(i).id == mMedalsAll.get(position).id) {
                    deactivated = false;
                }
            }
            if (deactivated) {
                if (Build.VERSION.SDK_INT >= 16) {
                    // An alpha of 128 out of 255 draws the icon roughly half transparent.
                    imgView.setImageAlpha(128);

                } else {
                    imgView.setAlpha(128);
                }
            }

        }




        return imgView;
    }

}
