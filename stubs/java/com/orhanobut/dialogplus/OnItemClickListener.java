/* Stand-in for the DialogPlus library (older API the app calls): callback for a tapped row of the dialog's adapter. */
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
