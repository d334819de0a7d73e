/* Stand-in for the Roboto widgets library: applies a given typeface to a TextView. */
package z.lib.roboto.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class RobotoTextViewUtils {

    public static void setTypeface(TextView textView, Typeface typeface) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textView.setTypeface(typeface);
    }
}
