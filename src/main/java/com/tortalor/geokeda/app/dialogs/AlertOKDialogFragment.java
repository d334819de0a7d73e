/*
 * Shows a message with a single OK button and stores its arguments the same way the confirmation
 * dialog does. The factories put the title and message in the arguments bundle and keep an
 * optional listener in a field, and onCreateDialog reads them back. A message resource of 0 makes
 * it fall back to the literal string.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Aviso con un unico boton OK. titleRes 0 = sin titulo.
 */
public class AlertOKDialogFragment extends DialogFragment {

	private AlertDialogListener mListener;

	public AlertOKDialogFragment() {
	}

	public static AlertOKDialogFragment newInstance(int titleRes, int msgRes) {
		return newInstance(titleRes, msgRes, null, null);
	}

	public static AlertOKDialogFragment newInstance(int titleRes, String msg) {
		return newInstance(titleRes, 0, msg, null);
	}

	public static AlertOKDialogFragment newInstance(int titleRes, int msgRes, AlertDialogListener onOk) {
		return newInstance(titleRes, msgRes, null, onOk);
	}

	/**
	 * Only the overload with an int message can pass a listener; the two others leave it null, so
	 * OK just closes the dialog.
	 */
	private static AlertOKDialogFragment newInstance(int titleRes, int msgRes, String msg, AlertDialogListener onOk) {
		AlertOKDialogFragment frag = new AlertOKDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleRes);
		args.putInt("msgRes", msgRes);
		args.putString("msg", msg);
		frag.setArguments(args);
		frag.mListener = onOk;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.getInt("title") != 0)
			builder.setTitle(args.getInt("title"));
		if (args.getInt("msgRes") != 0)
			builder.setMessage(args.getInt("msgRes"));
		else
			builder.setMessage(args.getString("msg"));
		// The label is always the platform OK string; which is the positive-button constant of
		// DialogInterface, not a list position.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.doButton(which);
			}
		});
		return builder.create();
	}
}
