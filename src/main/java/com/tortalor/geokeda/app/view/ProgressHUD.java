/*
 * Builds and shows a frameless waiting dialog in one call to show. It lays out a progress wheel
 * and an optional message in a centred vertical column, and returns the dialog already shown so
 * the caller can dismiss it later.
 */
package com.tortalor.geokeda.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialogo de espera sin marco: una rueda de progreso y, opcionalmente, un mensaje.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// The no-title feature has to be requested before setContentView, otherwise the window
		// throws.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp in pixels, truncated: at density 1.5 that is 24 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(indeterminate);
		layout.addView(progress);

		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		// A null or empty message hides the text view with GONE, so it takes no space and the
		// wheel stays centred alone.
		if (TextUtils.isEmpty(message)) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		layout.addView(text);

		dialog.setContentView(layout);
		// A transparent window background removes the dialog frame, so only the wheel and the text
		// show.
		if (dialog.getWindow() != null)
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		// Touching outside never cancels. Only the back key does, and only when cancelable is
		// true; it then calls cancelListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
