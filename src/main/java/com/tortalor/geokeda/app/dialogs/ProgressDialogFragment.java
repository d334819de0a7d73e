/*
 * Indeterminate progress dialog whose message resource is carried in the arguments bundle, so a
 * recreated instance shows the same text.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialogo de progreso indeterminado con un mensaje.
 */
public class ProgressDialogFragment extends DialogFragment {

	public ProgressDialogFragment() {
	}

	public static DialogFragment newInstance(int messageRes) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt("message", messageRes);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(getArguments().getInt("message")));
		dialog.setIndeterminate(true);
		// Only touches outside are blocked here; this call does not change how the back key
		// behaves.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
