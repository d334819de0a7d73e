/* Stand-in for the Roboto widgets library: a plain AutoCompleteTextView that draws with the default typeface unless the caller sets one. */
package z.lib.roboto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoAutoCompleteTextView extends android.widget.AutoCompleteTextView {

    public RobotoAutoCompleteTextView(Context context) {
        super(context);
    }

    public RobotoAutoCompleteTextView(Context context, AttributeSet attrs) {
        // Applies no Roboto typeface from attributes, unlike the library widget, which does so on
        // construction.
        super(context, attrs);
    }

    public RobotoAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
