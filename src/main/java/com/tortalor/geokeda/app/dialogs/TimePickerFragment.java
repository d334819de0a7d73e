/*
 * Wraps the platform time picker. newInstance puts the starting hour and minute in the arguments,
 * and onCreateDialog opens on them with this fragment as its callback. onTimeSet then passes the
 * chosen time on.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Dialogo para elegir una hora (24 horas). El listener vive en un campo: se pierde si el dialogo
 * se recrea.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface TimePickerListener {
		void doOnSet(int hour, int minute);
	}

	private TimePickerListener mListener;

	public static TimePickerFragment newInstance(int hour, int minute, TimePickerListener l) {
		TimePickerFragment f = new TimePickerFragment();
		Bundle args = new Bundle();
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		f.setArguments(args);
		f.mListener = l;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The final true selects 24-hour display, so hour runs from 0 to 23.
		return new TimePickerDialog(getActivity(), this,
				args.getInt("hour"), args.getInt("minute"), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		if (mListener != null)
			mListener.doOnSet(hour, minute);
	}
}
