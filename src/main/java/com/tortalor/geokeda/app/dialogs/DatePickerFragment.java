/*
 * Wraps the platform date picker. newInstance stores the starting date in the arguments bundle and
 * keeps the listener in a field. onCreateDialog opens the picker on that date with this fragment
 * as its callback, and onDateSet passes the chosen date on unchanged.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Dialogo para elegir una fecha. El listener vive en un campo: se pierde si el dialogo se recrea.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * month empieza en 0, como en Calendar.
	 */
	public interface DatePickerListener {
		void doOnSet(int year, int month, int day);
	}

	private DatePickerListener mListener;

	public static DatePickerFragment newInstance(int year, int month, int day, DatePickerListener l) {
		DatePickerFragment f = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		f.setArguments(args);
		f.mListener = l;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), this,
				args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}

	/**
	 * The picker's zero-based month passes through as it is, so March reaches the listener as 2.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (mListener != null)
			mListener.doOnSet(year, month, day);
	}
}
