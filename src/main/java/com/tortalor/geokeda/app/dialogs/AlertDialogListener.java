/*
 * One callback shared by the alert dialogs, receiving the value the dialog reports for the tapped
 * button or item.
 */
package com.tortalor.geokeda.app.dialogs;

/**
 * Recibe la pulsacion de un boton de AlertDialogFragment o AlertOKDialogFragment.
 */
public interface AlertDialogListener {
	void doButton(int selectedPosition);
}
