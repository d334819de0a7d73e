/* Stand-in for the ldialogs library: base of its dialogs, holding the text alignment choices. */
package z.lib.ldialogs;

import android.view.Gravity;

public abstract class BaseDialog {

    public enum Alignment {
        LEFT(Gravity.START | Gravity.CENTER_VERTICAL),
        CENTER(Gravity.CENTER),
        RIGHT(Gravity.END | Gravity.CENTER_VERTICAL);

        final int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }
    }
}
