/*
 * Holds the horizontal list view of a recommended-events row.
 */
package com.tortalor.geokeda.app.view.viewholder;

import it.sephiroth.android.library.widget.HListView;

public class ViewHolderRowEventsRecommended {

	public HListView hListView;
}
