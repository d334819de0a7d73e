package com.tortalor.geokeda.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.dialogs.FragmentChooseCategory;
import com.tortalor.geokeda.app.dialogs.FragmentFilterCatForPlans;
import com.tortalor.geokeda.app.dialogs.FragmentFilterCategories;
import com.tortalor.geokeda.app.dialogs.FragmentFilterGroups;

/**
 * Hosts one of several filter or chooser dialogs, picked by the "filter" extra. The values are
 * listed below.
 */
public class ActivityFilter extends FragmentActivity {
    public static final int FILTER_CAT_EVENTS=0;
    public static final int FILTER_CAT_NOTIF=1;
    public static final int FILTER_GROUPS_NOTIF=2;
    public static final int FOR_CHOOSE =3;
    public static final int FOR_CHOOSE_CAT_PLANS=4;

    private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v_parent);
		
		if(savedInstanceState==null){
            Fragment f;

			if(getIntent()==null){
                Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
			} else {
				// The ad view is always removed here, so this screen never shows ads.
				mAdView = (AdView) findViewById(R.id.adview);
				((ViewGroup) mAdView.getParent()).removeView(mAdView);

				// A missing extra defaults to 0, which is FILTER_CAT_EVENTS.
				int filter=getIntent().getIntExtra("filter", 0);

				switch (filter) {
				case FILTER_CAT_EVENTS:
				// Both category filters share one fragment and tell it apart by the filter value.
				case FILTER_CAT_NOTIF:
                    f= FragmentFilterCategories.newInstance(filter, getIntent().getBooleanExtra("disableNewsCat", false));
					break;

				case FILTER_GROUPS_NOTIF:
					f= FragmentFilterGroups.newInstance();
					break;

                case FOR_CHOOSE:
                    f= FragmentChooseCategory.newInstance(getIntent().getBooleanExtra("enableGeoKedaCat", false));
                    break;

                case FOR_CHOOSE_CAT_PLANS:
                    f= FragmentFilterCatForPlans.newInstance();
                    break;

				// An unknown filter value finishes the activity before any fragment is added.
				default:
                    Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
                    finish();
                    return;
				}
                getSupportFragmentManager().beginTransaction().add(R.id.parentFragment, f).commit();
            }
		}
		
	}
	
}
