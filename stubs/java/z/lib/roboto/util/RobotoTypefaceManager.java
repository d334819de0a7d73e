/* Stand-in for the Roboto widgets library: hands back cached default-typeface variants for the style codes the app passes (2 light, 8 bold). */
package z.lib.roboto.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class RobotoTypefaceManager {

    private static final int TYPEFACE_ROBOTO_LIGHT = 2;
    private static final int TYPEFACE_ROBOTO_BOLD = 8;

    private static final SparseArray<Typeface> sTypefaces = new SparseArray<Typeface>();

    public static Typeface obtainTypeface(Context context, int typefaceValue) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(typefaceValue);
            if (typeface == null) {
                // Builds variants of the system default typeface, where the library loads Roboto
                // font files from its assets.
                switch (typefaceValue) {
                    case TYPEFACE_ROBOTO_BOLD:
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        break;
                    case TYPEFACE_ROBOTO_LIGHT:
                    default:
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        break;
                }
                sTypefaces.put(typefaceValue, typeface);
            }
            return typeface;
        }
    }
}
