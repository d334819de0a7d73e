/*
 * Ties one action bar tab to one fragment instance. The instance is added once and after that only
 * attached and detached, so the same fragment is reused across tab switches. The action bar
 * supplies and commits the transaction passed to each tab callback.
 */
package com.tortalor.geokeda.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * CustomTabListener: shows the fragment of an action bar tab. The fragment is created the first
 * time its tab is selected, added to the content with the tag, detached when the tab is left and
 * attached again when it comes back.
 */
public class CustomTabListener<T extends Fragment> implements ActionBar.TabListener {

    /**
     * Null until the tab is first selected, unless a fragment with mTag was already in the
     * fragment manager.
     */
    protected Fragment mFragment;
    private final ActionBarActivity mActivity;
    private final String mTag;
    private final Class<T> mClass;
    private final Bundle mArgs;

    public CustomTabListener(ActionBarActivity activity, String tag, Class<T> clz, Bundle args) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
        mArgs = args;

        // A fragment left from a previous state (recreation) is detached until its tab is selected.
        mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
        // Without this detach, a restored fragment would show under whichever tab is selected. The
        // constructor runs outside any tab callback, so it opens and commits its own transaction.
        if (mFragment != null && !mFragment.isDetached()) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.detach(mFragment);
            ft.commit();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (mFragment == null) {
            // Fragment.instantiate builds the class by name and sets mArgs as its arguments; the
            // fragment is then added under mTag so a later recreation can find it again.
            mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
            ft.add(android.R.id.content, mFragment, mTag);
        } else {
            ft.attach(mFragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (mFragment != null) {
            ft.detach(mFragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
