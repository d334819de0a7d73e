/*
 * Edits an existing event comment or group post. mMode selects which object fills the text field,
 * which service request is sent and which extras are returned. If the object for the chosen mode
 * is missing, an error toast is shown and the activity is finished. For a comment by the event's
 * creator, a single location fix is started, and a toggle lets the last known position be sent as
 * lat/lng. The edit menu item sends the request; an "ok" reply finishes the activity with
 * RESULT_OK and the id and new text.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.Post;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import z.lib.roboto.widget.RobotoEditText;

/**
 * Comentario
 */
public class FragmentWriteComment extends FragmentRequestClient implements
		OnLocationUpdatedListener {

	/**
	 * Only decides whether the location toggle is offered in comment mode.
	 */
	private boolean mIamCreator;
	/**
	 * Holds MODE_EDITION_COMMENT or MODE_EDITION_POST; with any other value there is no subtitle,
	 * no edit menu and no send action.
	 */
	private int mMode;
	private EventComment mComment;
	private Post mPost;

	public static final int MODE_EDITION_COMMENT = 1;
	public static final int MODE_EDITION_POST = 2;

	private RobotoEditText etComment;
	private View vAddLocation;

	/**
	 * Fields are set directly; onSaveInstanceState saves mComment, mPost and mMode, but not
	 * mIamCreator.
	 */
	public static FragmentWriteComment newInstance(int mode,
			EventComment comment, Post post, boolean miamCreator) {
		FragmentWriteComment f = new FragmentWriteComment();
		f.mComment = comment;
		f.mPost = post;
		f.mMode = mode;
		f.mIamCreator = miamCreator;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		super.onCreateView(inflater, container, savedInstanceState);
		// Restored before the null checks below, so a recreated fragment does not hit the error
		// path.
		if (savedInstanceState != null) {
			mComment = savedInstanceState.getParcelable("mComment");
			mPost = savedInstanceState.getParcelable("mPost");
			mMode = savedInstanceState.getInt("mMode");
		}

		// The error paths return a null view after finishing the activity.
		if (mMode == MODE_EDITION_COMMENT && mComment == null) {
			Toast.makeText(getActivity(), R.string.error_generic,
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else if (mMode == MODE_EDITION_POST && mPost == null) {
			Toast.makeText(getActivity(), R.string.error_generic,
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
			if (mMode == MODE_EDITION_COMMENT || mMode == MODE_EDITION_POST)
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.setSubtitle(R.string.Edit);

			view = inflater.inflate(R.layout.f_write, container, false);
			etComment = (RobotoEditText) view.findViewById(R.id.writeEdit);
			vAddLocation = (View) view.findViewById(R.id.wwriteAddLocation);
			if (mMode == MODE_EDITION_COMMENT && mComment.comment != null)
				etComment.setText(mComment.comment);
			if (mMode == MODE_EDITION_POST && mPost.message != null)
				etComment.setText(mPost.message);
			// Puts the caret after any prefilled text.
			etComment.setSelection(etComment.getText().length());

			// Must run after vAddLocation has been looked up.
			setLocationInCommentIfNeeded();
		}

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Stops location updates started in setLocationInCommentIfNeeded; any exception from
			// the library is only logged.
			SmartLocation.with(getActivity()).location().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mComment", mComment);
		outState.putParcelable("mPost", mPost);
		outState.putInt("mMode", mMode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The edit action exists only in the two edit modes.
		if (mMode == MODE_EDITION_COMMENT || mMode == MODE_EDITION_POST)
			inflater.inflate(R.menu.menu_edit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menuEdit:
			Utils.hideSoftKeyboard(getActivity());
			if (mMode == MODE_EDITION_COMMENT)
				applyFormForEditComment();
			else if (mMode == MODE_EDITION_POST)
				applyFormForEditPost();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void applyFormForEditComment() {
		// Empty text sends nothing and gives no feedback.
		String message = etComment.getText().toString();
		if (!TextUtils.isEmpty(message)) {
			String lat = null;
			String lng = null;
			// lat and lng stay null when the toggle is off or no last location is known, and are
			// sent as null.
			if (isLocationInCommentSelected()) {
				Location loc = SmartLocation.with(getActivity()).location()
						.getLastLocation();
				if (loc != null) {
					lat = String.valueOf(loc.getLatitude());
					lng = String.valueOf(loc.getLongitude());
				}
			}

			// The new text is stored before the request, so the listener can return it in the
			// result intent.
			mComment.comment = message;
			showProgressDialog(R.string.Wait);
			spiceManager.execute(ClientEvent.requestCommentEdit(
					mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token,
					mDomain.getProvince(getActivity()).id, mComment.id,
					mComment.comment, lat, lng),
					new ResultEditlListener(getActivity()));
		}
	}

	private void applyFormForEditPost() {
		String message = etComment.getText().toString();
		if (!TextUtils.isEmpty(message)) {
			// Stored before sending, for the same reason as in comment mode.
			mPost.message = message;
			showProgressDialog(R.string.Wait);
			spiceManager
					.execute(
							ClientGroups.requestPostEdit(
									mDomain.getUser(getActivity()).username,
									mDomain.getUser(getActivity()).token,
									mDomain.getProvince(getActivity()).id,
									mPost.id, mPost.message),
							new ResultEditlListener(getActivity()));
		}
	}

	/**
	 * True only if the toggle is visible and selected; it is shown only in comment mode for the
	 * creator.
	 */
	private boolean isLocationInCommentSelected() {
		return vAddLocation != null && vAddLocation.getVisibility() == View.VISIBLE
				&& vAddLocation.isSelected();
	}

	private void setLocationInCommentIfNeeded() {
		if (mMode == MODE_EDITION_COMMENT) {
			// A single fix is requested so that getLastLocation can have a position when the edit
			// is sent.
			if (mIamCreator && vAddLocation != null) {
				try {
					SmartLocation
							.with(getActivity())
							.location()
							.oneFix()
							.start(FragmentWriteComment.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				vAddLocation.setVisibility(View.VISIBLE);
				// Starts unselected; each click flips the selection that
				// isLocationInCommentSelected reads.
				vAddLocation.setSelected(false);
				vAddLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean status = v.isSelected();
						v.setSelected(!status);
					}
				});
			} else if (vAddLocation != null) {
				vAddLocation.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Left empty, because the position is read later through getLastLocation.
	 */
	@Override
	public void onLocationUpdated(Location location) {
	}

	private final class ResultEditlListener extends
			ErrorHandleRequestListener<Result> {

		public ResultEditlListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// Closes the dialog opened by showProgressDialog before the request.
			dismissProgressDialog();
		}

		public void onRequestSuccess(Result result) {
			// Base handling runs before the reply is examined.
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// "ok" (any case) means success and "sin permisos" shows a permission toast; any
				// other message goes to ManagerClientMessages.
				if (result.responseMessage
						.equalsIgnoreCase("ok")) {
					Intent data = new Intent();
					if (mMode == MODE_EDITION_COMMENT) {
						Toast.makeText(context, R.string.comment_edited,
								Toast.LENGTH_LONG).show();
						// The id and new text let the caller update its copy of the comment
						// without reloading.
						data.putExtra("id_comment", mComment.id);
						data.putExtra("comment", mComment.comment);
					} else if (mMode == MODE_EDITION_POST) {
						Toast.makeText(context, R.string.post_edited,
								Toast.LENGTH_LONG).show();
						data.putExtra("id_post", mPost.id);
						data.putExtra("post", mPost.message);
					}
					// The caller receives RESULT_OK with the extras, and the editor closes.
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else if (result.responseMessage
						.equalsIgnoreCase("sin permisos")) {
					Toast.makeText(context, R.string.Without_permission,
							Toast.LENGTH_LONG).show();
				} else {
					ManagerClientMessages.processEventsMessage(getActivity(),
							result.responseMessage);
				}
			}
		}
	};
}
