/* Stand-in for the DialogPlus library (older API the app calls): a Dialog showing an adapter's views as a list or grid, with an optional header, delivering row taps to an OnItemClickListener. */
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DialogPlus {

    public enum Gravity {
        TOP(android.view.Gravity.TOP),
        BOTTOM(android.view.Gravity.BOTTOM),
        CENTER(android.view.Gravity.CENTER);

        final int value;

        Gravity(int value) {
            this.value = value;
        }
    }

    private final Dialog dialog;
    private final View content;
    private final Builder builder;
    private boolean dismissing;

    private DialogPlus(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        // This stub shows everything in its own Dialog window, unlike the library, which adds its
        // views to the activity's content view.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.header != null) {
            root.addView(builder.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        AbsListView itemsView;
        if (builder.gridHolder != null) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(builder.gridHolder.columnNumber);
            itemsView = gridView;
        } else {
            itemsView = new ListView(context);
        }
        itemsView.setAdapter(builder.adapter);
        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.onItemClick(DialogPlus.this,
                            parent.getItemAtPosition(position), view, position);
                }
            }
        });
        root.addView(itemsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        content = root;
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(builder.gravity.value);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
        // Zero means no animation here; the library instead picks a slide-in animation from the
        // gravity.
        if (builder.inAnimation != 0) {
            content.startAnimation(AnimationUtils.loadAnimation(builder.context, builder.inAnimation));
        }
    }

    public void dismiss() {
        if (dismissing) {
            return;
        }
        // Zero closes the dialog at once here, while the library falls back to a slide-out
        // animation chosen by gravity.
        if (builder.outAnimation == 0) {
            dialog.dismiss();
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(builder.context, builder.outAnimation);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        dismissing = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(out);
    }

    public static class Builder {
        private final Context context;
        private BaseAdapter adapter;
        private Gravity gravity = Gravity.BOTTOM;
        private GridHolder gridHolder;
        private OnItemClickListener onItemClickListener;
        private View header;
        private int inAnimation;
        private int outAnimation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setContentHolder(GridHolder holder) {
            this.gridHolder = holder;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public Builder setHeader(View view) {
            this.header = view;
            return this;
        }

        public Builder setInAnimation(int animResource) {
            this.inAnimation = animResource;
            return this;
        }

        public Builder setOutAnimation(int animResource) {
            this.outAnimation = animResource;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
