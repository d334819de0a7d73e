/* Stand-in for the maker's view library: contract of a list-row holder that finds its sub-views once and then binds a data object. */
package es.tortalor.lib.view.viewholder;

import android.content.Context;
import android.view.View;

public interface ViewHolder {

    void inflateHolder(View row);

    void fillView(Context context, Object data);
}
