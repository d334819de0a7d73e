/* Stand-in for the Roboto widgets library: a plain TextView that draws with the default typeface unless the caller sets one. */
package z.lib.roboto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoTextView extends android.widget.TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        // Applies no Roboto typeface from attributes, unlike the library widget, which does so on
        // construction.
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
