/*
 * Presents the same four group categories as tabs in the activity's support action bar rather than
 * inside its own layout. onCreateView inflates a layout and calls setActionBar, which switches the
 * bar to tab mode, adds the tabs in order (my groups, leisure, sport, community) and restores the
 * saved selection. onDestroyView removes the tabs and resets the bar's mode. A private listener
 * subclass adds one step when a tab is reselected: the list scrolls back to the top.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.app.view.CustomTabListener;

/*
 * FRAGMENT-TABS
*/

public class FragmentContainerGroups2 extends FragmentParent {

    /** Constants */
    public static String ACTIVE_TAB = "activeTab";

    CustomTabListener<FragmentGroups> groupCustomTabListener;


    /**
     * Creates a new {@link com.tortalor.geokeda.app.fragments.groups.FragmentContainerGroups2}.
     */
    public static FragmentContainerGroups2 newInstance() {
        return new FragmentContainerGroups2() ;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstances) {
        super.onCreateView(layoutInflater, container, savedInstances);
        View view = layoutInflater.inflate(R.layout.v_parent, container, false);

        // Runs on every view creation, because onDestroyView tears the tabs down. The saved bundle
        // is passed along so the previous tab can be reselected.
        setActionBar(savedInstances);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Tabs belong to this view only; they are added again when the view is recreated.
        ActionBar supportActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // Removes the tabs first, then returns the bar to standard mode, so whatever screen
        // follows gets an action bar with no leftover tabs.
        supportActionBar.removeAllTabs();
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving actionbar's selected item (tab) while this fragment's tabs are shown
        if (getView() != null) {
            // Stored as the tab's position (0 to 3). setActionBar reads it back from the same
            // bundle on recreation.
            outState.putInt(ACTIVE_TAB, ((ActionBarActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex());
        }
    }

    void setActionBar(Bundle savedInstances) {

        // Important! using getActivity()
        ActionBar supportActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();

        // Action bar tabs are only displayed in tab navigation mode, so the mode is set before any
        // tab is added.
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Each category string appears three times: as the tab tag, as the listener's tag and as
        // the "Tab" argument. The order of the four addTab calls fixes the indices that are saved
        // and restored.
        supportActionBar.addTab(supportActionBar.newTab()
                        .setText(R.string.groups_my_groups)
                        .setTag("Tab_MyGroups")
                        .setTabListener(new GroupsCustomTabListener<FragmentMyGroups>((ActionBarActivity)getActivity(), "Tab_MyGroups", FragmentMyGroups.class, generateBundleWithTabKey("Tab_MyGroups")))
        );
        supportActionBar.addTab(supportActionBar.newTab()
                        .setText(R.string.groups_leisure)
                        .setTag("Tab_Leisure")
                        .setTabListener(new GroupsCustomTabListener<FragmentGroups>((ActionBarActivity)getActivity(), "Tab_Leisure", FragmentGroups.class, generateBundleWithTabKey("Tab_Leisure")))
        );
        supportActionBar.addTab(supportActionBar.newTab()
                        .setText(R.string.groups_sport)
                        .setTag("Tab_Sport")
                        .setTabListener(new GroupsCustomTabListener<FragmentGroups>((ActionBarActivity)getActivity(), "Tab_Sport", FragmentGroups.class, generateBundleWithTabKey("Tab_Sport")))
        );
        supportActionBar.addTab(supportActionBar.newTab()
                        .setText(R.string.groups_community)
                        .setTag("Tab_Comunidad")
                        .setTabListener(new GroupsCustomTabListener<FragmentGroups>((ActionBarActivity) getActivity(), "Tab_Comunidad", FragmentGroups.class, generateBundleWithTabKey("Tab_Comunidad")))
        );

        // If the bundle lacks ACTIVE_TAB, because no view existed when state was saved, getInt
        // returns 0 and the first tab is selected.
        if (null != savedInstances) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setSelectedNavigationItem(savedInstances.getInt(ACTIVE_TAB));
        }
    }


    /** Builds the arguments bundle carrying the tab key */
    private Bundle generateBundleWithTabKey(String keyTab) {
        // The tab key goes under "Tab" in the arguments given to each listener along with the
        // fragment class.
        Bundle args = new Bundle();
        args.putString("Tab", keyTab);
        return args;
    }

    /**
     * This private class serves to handle the onTabReselected event and launch the scroll to top
     * */
    private class GroupsCustomTabListener<T extends Fragment> extends CustomTabListener<T> {

        public GroupsCustomTabListener(ActionBarActivity context, String tag, Class<T> clz, Bundle args) {
            super(context, tag, clz, args);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The base listener's reselect handling runs first. The scroll applies only when the
            // held fragment is a FragmentGroups, so reselecting the my-groups tab does nothing
            // extra.
            super.onTabReselected(tab, ft);

            if (mFragment instanceof FragmentGroups) {
                ((FragmentGroups) mFragment).scrollToTopOfTheList();
            }
        }

    }
}
