/*
 * Gives Html.fromHtml a drawable right away for each img source and fills it when the image loader
 * finishes. The returned URLDrawable starts empty with no size. The load callback wraps the
 * bitmap, sizes it to fit the container, stores it in the placeholder and makes the container lay
 * out again. A null bitmap leaves the placeholder blank, and so does a load that never completes.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * ImageGetter for Html.fromHtml: hands back an empty drawable at once and fills it when the image
 * arrives (Universal Image Loader), then re-lays out the container so the text makes room for it.
 */
public class URLImageParser implements Html.ImageGetter {

    /**
     * The view showing the text; its inner width limits image width, and it is redrawn after each
     * load.
     */
    private final View container;
    private final Context context;

    public URLImageParser(View container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // One placeholder per image source. The callback closes over it, so the span already
        // holding it shows the image once it arrives.
        final URLDrawable urlDrawable = new URLDrawable();

        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                Drawable result = new BitmapDrawable(context.getResources(), loadedImage);

                // Scaled down to the width of the container when it is wider than it.
                int width = result.getIntrinsicWidth();
                int height = result.getIntrinsicHeight();
                int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if (max > 0 && width > max) {
                    // Integer math that keeps the aspect ratio. An 800x600 image in a 400 px
                    // container with 20 px padding on each side gets max 360 and height
                    // 600*360/800 = 270. Before the container is laid out, max is 0 or less and
                    // the natural size is kept.
                    height = height * max / width;
                    width = max;
                }
                result.setBounds(0, 0, width, height);

                // The placeholder takes the same bounds, since text layout reads the size from the
                // span's drawable, not from the inner one.
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = result;

                container.invalidate();
                if (container instanceof TextView) {
                    // Setting the same text again makes the TextView measure the new image size.
                    TextView tv = (TextView) container;
                    tv.setText(tv.getText());
                } else {
                    // Other views just get a new layout pass.
                    container.requestLayout();
                }
            }
        });

        return urlDrawable;
    }

    /**
     * Placeholder drawable that draws the loaded image once it is there.
     */
    public static class URLDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // Paints nothing until the loaded drawable is set.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
