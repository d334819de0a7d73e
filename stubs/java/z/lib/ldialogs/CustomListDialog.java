/* Stand-in for the ldialogs library: a dialog listing String items that reports the tapped row to its ListClickListener and closes. */
package z.lib.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListDialog extends BaseDialog {

    public interface ListClickListener {
        void onListItemSelected(int position, String[] items, String item);
    }

    private final Builder builder;
    private ListClickListener listClickListener;

    private CustomListDialog(Builder builder) {
        this.builder = builder;
    }

    public CustomListDialog setListClickListener(ListClickListener listener) {
        this.listClickListener = listener;
        return this;
    }

    public void show() {
        final Context context = builder.context;
        final String[] items = builder.items;
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(getContext());
                    row.setPadding(padding, padding, padding, padding);
                    row.setGravity(builder.itemAlignment.gravity);
                    if (builder.itemTextSize > 0) {
                        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.itemTextSize);
                    }
                    if (builder.itemColorRes != 0) {
                        row.setTextColor(getContext().getResources().getColor(builder.itemColorRes));
                    }
                }
                row.setText(getItem(position));
                return row;
            }
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setText(builder.title);
            titleView.setGravity(builder.titleAlignment.gravity);
            if (builder.titleTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
            }
            if (builder.hasTitleColor) {
                titleView.setTextColor(builder.titleColor);
            }
            dialogBuilder.setCustomTitle(titleView);
        }
        // AlertDialog closes itself after a row is tapped.
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listClickListener != null) {
                    listClickListener.onListItemSelected(which, items, items[which]);
                }
            }
        });
        dialogBuilder.show();
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String[] items;
        private Alignment titleAlignment = Alignment.LEFT;
        private Alignment itemAlignment = Alignment.LEFT;
        private int titleTextSize;
        private int titleColor;
        private boolean hasTitleColor;
        private int itemColorRes;
        private int itemTextSize;

        public Builder(Context context, String title, String[] items) {
            this.context = context;
            this.title = title;
            this.items = items;
        }

        public Builder titleAlignment(Alignment alignment) {
            this.titleAlignment = alignment;
            return this;
        }

        public Builder itemAlignment(Alignment alignment) {
            this.itemAlignment = alignment;
            return this;
        }

        public Builder titleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            this.hasTitleColor = true;
            return this;
        }

        public Builder itemColorRes(int colorRes) {
            this.itemColorRes = colorRes;
            return this;
        }

        public Builder itemTextSize(int size) {
            this.itemTextSize = size;
            return this;
        }

        public CustomListDialog build() {
            return new CustomListDialog(this);
        }
    }
}
