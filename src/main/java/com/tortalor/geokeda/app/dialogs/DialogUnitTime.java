/*
 * A tap on this one-choice list does three things in order: it saves the index to the events
 * navigation, calls the listener, then dismisses. Callers can therefore read the new unit back
 * from the navigation instead of from the callback argument.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.tortalor.geokeda.content.data.Domain;

/**
 * Dialogo de eleccion unica de la unidad de tiempo de los eventos (0 = semanas, 1 = dias).
 * Guarda la eleccion en la navegacion de eventos y despues avisa al listener.
 */
public class DialogUnitTime extends DialogFragment {

	private AlertDialogListener mListener;

	/**
	 * selected is the item checked when the dialog opens; passing the stored unit shows the
	 * current unit as chosen.
	 */
	public static DialogFragment newInstance(int titleRes, String[] items, int selected, AlertDialogListener l) {
		DialogUnitTime f = new DialogUnitTime();
		Bundle args = new Bundle();
		args.putInt("title", titleRes);
		args.putStringArray("items", items);
		args.putInt("selected", selected);
		f.setArguments(args);
		// El listener no sobrevive a la recreacion del dialogo
		f.mListener = l;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt("title"))
				.setSingleChoiceItems(args.getStringArray("items"), args.getInt("selected"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The save comes before the listener, so a listener that reads the unit
						// back already sees the new value.
						Domain.Singleton.getEventsNavigation().setUnitTimeEvents(getActivity(), which);
						if (mListener != null) {
							mListener.doButton(which);
						}
						dismiss();
					}
				})
				.create();
	}
}
