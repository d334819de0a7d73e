/* Stand-in for the Roboto widgets library: a plain EditText that draws with the default typeface unless the caller sets one. */
package z.lib.roboto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoEditText extends android.widget.EditText {

    public RobotoEditText(Context context) {
        super(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        // Applies no Roboto typeface from attributes, unlike the library widget, which does so on
        // construction.
        super(context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
