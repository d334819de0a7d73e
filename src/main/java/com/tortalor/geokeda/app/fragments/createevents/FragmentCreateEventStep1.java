/*
 * First step of creating or editing an event. It gathers the title, category, date and time into
 * the shared draft mDomain.eventAux. date holds midnight of the chosen day and time holds
 * milliseconds since midnight. The Next item validates them with checkForm, stores date + time on
 * the draft and starts step 2. The category comes back from ActivityFilter under request code 110.
 * Date and time come from picker dialogs, which open on the values parsed back from the text
 * views.
 */
package com.tortalor.geokeda.app.fragments.createevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep2;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.dialogs.DatePickerFragment;
import com.tortalor.geokeda.app.dialogs.TimePickerFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.EventFull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentCreateEventStep1 extends FragmentParent {

	View buttonSelectCategory;
	View buttonSelectDate, buttonSelectTime;

	EditText editTextTitle;
	TextView textViewNameCategory;
	ImageView imageViewCategory;
	TextView textViewDate;
	TextView textViewTime;

	/**
	 * Read from the intent or the saved state; it selects the bar titles and whether date and time
	 * are rebuilt from the draft.
	 */
	boolean editingEvent;
	/**
	 * Midnight of the picked day in milliseconds; 0 or less means no date yet.
	 */
	long date;
	/**
	 * Milliseconds since midnight; -1 marks "no time picked" for a new draft.
	 */
	long time;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_next, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menuNext:
			if (checkForm()) {
				mDomain.eventAux.title = editTextTitle.getText().toString();
				// Example: date at midnight plus time 18:30 = (18*60+30)*60000 = 66,600,000 ms
				// gives 18:30 on that day.
				mDomain.eventAux.date = this.date + this.time;
				// Step 2 receives the editing flag; the draft itself stays in mDomain.
				startActivity(new Intent(getActivity(), ActivityCreateEventStep2.class).putExtra("editingEvent", editingEvent));
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Crear evento I");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_create_event_step1, container, false);

		// Arguments
		readArguments(savedInstanceState);

		if (!editingEvent) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_create_event));
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		} else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_edit_event));
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mDomain.eventAux.title);
		}

		editTextTitle = (EditText) view.findViewById(R.id.createEventTitle);

		buttonSelectCategory = view.findViewById(R.id.ButtonSelectCategory);
		buttonSelectDate = view.findViewById(R.id.ButtonCreateEventDate);
		buttonSelectTime = view.findViewById(R.id.ButtonCreateEventHour);

		textViewNameCategory = (TextView) view.findViewById(R.id.TextViewCategory);
		imageViewCategory = (ImageView) view.findViewById(R.id.ImageViewCat);
		textViewDate = (TextView) view.findViewById(R.id.TextViewDate);
		textViewTime = (TextView) view.findViewById(R.id.TextViewHour);

		// A fresh draft is made only for a new event with none in progress. This also discards
		// pending upload files and sets time to -1, so checkForm rejects the form until a time is
		// picked.
		if (!editingEvent && mDomain.eventAux == null) {
			mDomain.eventAux = new EventFull();
			time = -1;
			mDomain.clearFilesToUpload();
		}

		prepareView();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("editingEvent", editingEvent);
		outState.putLong("date", date);
		outState.putLong("time", time);
	}

	void prepareView() {

		if (mDomain.eventAux != null) {

			editTextTitle.setText(mDomain.eventAux.title);

			// CATEGORY
			textViewNameCategory.setText(mDomain.eventAux.categoryTitle);
			// An empty category or "0" means none is chosen; resource 0 clears the icon.
			if (TextUtils.isEmpty(mDomain.eventAux.category) || mDomain.eventAux.category.equals("0")) {
				imageViewCategory.setImageResource(0);
			} else {
				imageViewCategory.setImageResource(Utils.getCategoryResourceIcon(getActivity(), mDomain.eventAux.category));
			}

			// DATE
			if (mDomain.eventAux.date != 0) {
				textViewDate.setText(Utils.getDateString(mDomain.eventAux.date, "dd MMM yyyy"));
				textViewTime.setText(Utils.getTimeString(mDomain.eventAux.date));
			} else {
				textViewDate.setText(null);
				textViewTime.setText(null);
			}
		}

		buttonSelectCategory.setClickable(true);
		buttonSelectCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Configuration conf = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
				// The filter screen opens in mode 3. The category permission from the province
				// configuration is passed as enableGeoKedaCat, and the result returns under code
				// 110.
				startActivityForResult(new Intent(getActivity(), ActivityFilter.class).putExtra("filter", 3).putExtra("enableGeoKedaCat", conf.permiso_evento_geokeda), 110);
			}
		});

		buttonSelectDate.setClickable(true);
		buttonSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processDate();
			}
		});

		buttonSelectTime.setClickable(true);
		buttonSelectTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processTime();
			}
		});

		if (editingEvent && mDomain.eventAux != null) {
			textViewDate.setText(Utils.getDateString(mDomain.eventAux.date, "dd MMM yyyy"));
			textViewTime.setText(Utils.getTimeString(mDomain.eventAux.date));

			Calendar c = Calendar.getInstance();
			long millis = getMillisFromTime(textViewTime.getText().toString());
			// The calendar takes the parsed time of day; when parsing yields 0 it keeps the
			// current time of day.
			if (millis != 0) {
				c.setTimeInMillis(millis);
			}

			// Milliseconds since midnight, as doOnSet computes them.
			time = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60000;

			// Strips the time of day from the stored instant. Example: a draft at 18:30 gives time
			// = 66,600,000 and date = midnight of that day.
			date = mDomain.eventAux.date - time;
		}

	}

	protected void readArguments(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			if (getActivity().getIntent().getExtras() != null) {
				// The extras bundle is read as if it were saved state, so the editing flag, date
				// and time come from it (time defaults to -1). The draft is then replaced by its
				// "event" parcelable.
				readArguments(getActivity().getIntent().getExtras());
				mDomain.eventAux = getActivity().getIntent().getExtras().getParcelable("event");
			} else {

				editingEvent = false;
			}

		} else {
			// After recreation the editing flag, date and time are restored; the draft itself
			// stays in mDomain.
			editingEvent = savedInstanceState.getBoolean("editingEvent");
			date = savedInstanceState.getLong("date");
			// Uses -1 when no time was saved, which keeps the "not picked" state.
			time = savedInstanceState.getLong("time", -1);
		}
	}

	void processTime() {
		Calendar c = Calendar.getInstance();
		long millis = c.getTimeInMillis();
		millis = getMillisFromTime(textViewTime.getText().toString());

		int hour;
		int minute;
		// A blank or unparsable time field yields 0, so the picker opens at the current time.
		if (millis == 0) {
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		} else {

			// The parsed value lies on the formatter's base date; only its hour and minute are
			// used.
			c.setTimeInMillis(millis);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);

		}

		DialogFragment newTimePickerFragment = TimePickerFragment.newInstance(hour, minute, new TimePickerFragment.TimePickerListener() {

			@Override
			public void doOnSet(int hour, int minute) {
				// round to the nearest 5 minutes
				minute = Math.round(minute / 5.f) * 5;
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				// Calendar is lenient, so a rounded minute of 60 rolls over. Example: 14:58 rounds
				// to 60 and becomes 15:00.
				c.set(Calendar.MINUTE, minute);

				textViewTime.setText(Utils.getTimeString(c.getTimeInMillis()));

				// Example: 15:00 gives (15*60+0)*60000 = 54,000,000 ms.
				time = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60000;
			}
		});
		// Not cancelable, so the dialog closes only through its own buttons.
		newTimePickerFragment.setCancelable(false);
		newTimePickerFragment.show(getFragmentManager(), "timePicker");
	}

	void processDate() {
		Calendar c = Calendar.getInstance();
		long millis = getMillisFromDate(textViewDate.getText().toString());

		int year;
		int month;
		int day;
		// A blank or unparsable date field opens the picker on today.
		if (millis == 0) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {

			c.setTimeInMillis(millis);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		DialogFragment newDatePickerFragment = DatePickerFragment.newInstance(year, month, day, new DatePickerFragment.DatePickerListener() {

			@Override
			public void doOnSet(int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				c.set(year, month, day, 0, 0, 0);

				textViewDate.setText(Utils.getDateString(c.getTimeInMillis(), "dd MMM yyyy"));

				// Stored apart from the time; the two are only added when Next is pressed.
				date = c.getTimeInMillis();
			}
		});
		newDatePickerFragment.setCancelable(false);
		newDatePickerFragment.show(getFragmentManager(), "datePicker");
	}

	protected long getMillisFromDate(String dateString) {
		// Uses the same "dd MMM yyyy" pattern the date field is written with, and default-locale
		// month names. Otherwise text shown here would not parse back.
		DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		long millis = 0;
		try {
			Date date = formatter.parse(dateString);
			millis = date.getTime();
		} catch (ParseException e) {
			// DO NOTHING
		}
		// Returns 0 when parsing fails, including for empty text; callers read 0 as "no value".
		return millis;
	}

	protected long getMillisFromTime(String dateString) {
		DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		long millis = 0;
		try {
			Date date = formatter.parse(dateString);
			millis = date.getTime();
		} catch (ParseException e) {
		}
		// Returns 0 unless the text parses as HH:mm.
		return millis;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CATEGORY
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			// Only RESULT_OK is handled, and the "category" extra is then read from the returned
			// intent. A null category leaves the view and the draft unchanged.
			Category cat = data.getExtras().getParcelable("category");

			if (cat != null) {
				imageViewCategory.setImageResource(cat.iconResourceRound);
				textViewNameCategory.setText(cat.name);
				// The draft is updated together with the views, because checkForm and step 2 read
				// the category from the draft.
				mDomain.eventAux.category = cat.id;
				mDomain.eventAux.categoryTitle = cat.name;
			}
		}
	}

	/**
	 * FORM
	 */

	boolean checkForm() {

		// Stays false unless every check passes. Checks run in order, and only the first failure
		// shows an alert.
		boolean formFullAndRight = false;

		// Hides the keyboard first, so it does not cover the alert.
		Utils.hideSoftKeyboard(getActivity());

		// WRONG TITLE
		if (editTextTitle.getText().length() == 0) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_1_title_empty);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}

		// WRONG TITLE
		else if (editTextTitle.getText().length() < 6) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_1_title_more);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}

		// WRONG CATEGORY
		else if (TextUtils.isEmpty(mDomain.eventAux.category)) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_1_wrong_cat);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}

		// WRONG DATE
		else if (date <= 0) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_1_wrong_date);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}

		// WRONG TIME
		else if (time < 0) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_1_wrong_time);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}

		else {
			formFullAndRight = true;
		}
		return formFullAndRight;
	}

}
