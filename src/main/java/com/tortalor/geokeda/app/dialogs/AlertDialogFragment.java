/*
 * Builds a confirmation dialog through three public factories that all lead into one private
 * newInstance. It stores the title, message and button string resources in the arguments bundle
 * and keeps the two listeners in plain fields. onCreateDialog reads the bundle back and uses the
 * message resource when it is non-zero, otherwise the literal string. The negative button comes in
 * two shapes: with a negative listener it forwards the click; without one it only dismisses, and
 * it falls back to the platform cancel label when no label was given.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Dialogo de confirmacion: titulo, mensaje, boton positivo con su listener y un boton negativo
 * (cancelar, o el segundo boton con su propio listener).
 * Los listeners viven en campos: se pierden si el dialogo se recrea.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * May be null; a positive click then calls nothing and the dialog just closes.
	 */
	private AlertDialogListener mPositiveListener;
	private AlertDialogListener mNegativeListener;

	/**
	 * The fragment manager needs a public no-argument constructor to recreate the fragment, so all
	 * setup goes through the bundle and the fields.
	 */
	public AlertDialogFragment() {
	}

	public static AlertDialogFragment newInstance(int titleRes, int msgRes, int positiveRes, AlertDialogListener listener) {
		return newInstance(titleRes, msgRes, null, positiveRes, 0, listener, null);
	}

	public static AlertDialogFragment newInstance(int titleRes, String msg, int positiveRes, AlertDialogListener listener) {
		return newInstance(titleRes, 0, msg, positiveRes, 0, listener, null);
	}

	public static AlertDialogFragment newInstance(int titleRes, int msgRes, int positiveRes, int negativeRes,
			AlertDialogListener positive, AlertDialogListener negative) {
		return newInstance(titleRes, msgRes, null, positiveRes, negativeRes, positive, negative);
	}

	/**
	 * A msgRes of 0 means "use msg", and a negativeRes of 0 means "no custom label". For example,
	 * the first overload passes msgRes, a null msg, 0 and a null negative listener, so the dialog
	 * ends up with the cancel label and a plain dismiss.
	 */
	private static AlertDialogFragment newInstance(int titleRes, int msgRes, String msg, int positiveRes, int negativeRes,
			AlertDialogListener positive, AlertDialogListener negative) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleRes);
		args.putInt("msgRes", msgRes);
		args.putString("msg", msg);
		args.putInt("positive", positiveRes);
		args.putInt("negative", negativeRes);
		frag.setArguments(args);
		frag.mPositiveListener = positive;
		frag.mNegativeListener = negative;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A title of 0 means no title, so the builder is never given resource id 0.
		if (args.getInt("title") != 0)
			builder.setTitle(args.getInt("title"));
		if (args.getInt("msgRes") != 0)
			builder.setMessage(args.getInt("msgRes"));
		else
			builder.setMessage(args.getString("msg"));
		builder.setPositiveButton(args.getInt("positive"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mPositiveListener != null)
					mPositiveListener.doButton(which);
			}
		});
		if (mNegativeListener != null) {
			builder.setNegativeButton(args.getInt("negative"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mNegativeListener.doButton(which);
				}
			});
		} else {
			// With negativeRes 0 the label falls back to android.R.string.cancel, and the click
			// only dismisses without telling anyone.
			builder.setNegativeButton(args.getInt("negative") != 0 ? args.getInt("negative") : android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		return builder.create();
	}
}
