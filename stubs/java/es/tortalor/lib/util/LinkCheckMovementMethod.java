/* Stand-in for the maker's util library: a LinkMovementMethod that opens a tapped web link with the given Context, and tells the user when nothing can open it. */
package es.tortalor.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class LinkCheckMovementMethod extends LinkMovementMethod {

    private final Context context;

    private LinkCheckMovementMethod(Context context) {
        this.context = context;
    }

    public static LinkCheckMovementMethod getInstance(Context context) {
        return new LinkCheckMovementMethod(context);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    openLink(links[0].getURL());
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
        }
    }
}
