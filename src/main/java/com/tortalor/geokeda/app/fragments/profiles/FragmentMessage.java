/*
 * Shows one message in detail and lets the user reply to it or delete it. The message id, and the
 * message object when present, come from the saved state or else from the fragment arguments under
 * "IDMessage" and "message". Without an object, the message is fetched by id and
 * ResultGetMessageListener fills the view. Once the message is known, markReadMessage flags it
 * read on the server if needed, lowers the local unread count and reports the id and read state to
 * the calling activity with result 103. Deleting asks for confirmation and, on success, returns
 * result 121 with the id and finishes.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivitySendMessage;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.view.AvatarView;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.parsers.URLImageParser;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientMessage;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.MessageUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentMessage extends FragmentRequestClient {

	/**
	 * Message being shown, null until restored, passed in or fetched; its read flag keeps
	 * markReadMessage from calling the server twice.
	 */
	MessageUser mMessage;
	String mIDMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDomain.getTracker().sendVisitScreen(getActivity(),
				mDomain.getProvince(getActivity()), "Detalle mensaje");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(
				R.string.title_messages);

		// Se contruye el mensaje
		if (savedInstanceState != null) {

			// Saved state takes priority over the arguments, so a recreated fragment keeps the
			// message stored by onSaveInstanceState, including its updated read flag.
			mIDMessage = savedInstanceState.getString("IDMessage");
			mMessage = savedInstanceState.getParcelable("message");

		} else {

			mIDMessage = getArguments().getString("IDMessage");
			mMessage = getArguments().getParcelable("message");

		}

		// Se infla la vista
		View v = inflater.inflate(R.layout.f_message, container, false);

		// Se rellenan los campos
		if (mMessage != null) {

			fillView(v, mMessage);

		} else {
			// With no message object, the view is returned empty and filled later by
			// ResultGetMessageListener, which also marks the message read.
			showProgressDialog(R.string.loading);

			// Se obtiene el mensaje del server
			spiceManager.execute(ClientMessage.requestGetMessage(mDomain
					.getUser(getActivity()).username, mDomain
					.getUser(getActivity()).token,
					mDomain.getProvince(getActivity()).id, mIDMessage),
					new ResultGetMessageListener(getActivity()));

		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// marcar mensaje como leido
		if (mMessage != null) {

			// onActivityCreated runs after onCreateView, so mMessage is already set here when it
			// came from state or arguments; a fetched message is marked from its listener instead.
			markReadMessage();

		}
	}

	/**
	 * Requires mMessage to be non-null. For an unread message it sends the mark-read request,
	 * decrements the user's unread count and refreshes ActivityMain's adapter when that is the
	 * host. Read is set true in every case, so a later call, for example after recreation from
	 * saved state, repeats neither the request nor the decrement.
	 */
	void markReadMessage() {

		if (!mMessage.read) {
			spiceManager.execute(ClientMessage.requestMarkReadMessage(
					mDomain.getUser(getActivity()).username, mDomain
							.getUser(getActivity()).token, mDomain
							.getProvince(getActivity()).id, mIDMessage, 1),
					new ResultMarkAsReadMessageListener(getActivity()));

			// Se decrementa el número de mensajes recibidos sin leer en el
			// usuario local
			mDomain.getUser(getActivity()).decreaseNumMsgs();

			// Se actualiza el menú para reflejar el cambio en el número de
			// mensajes
			if (getActivity() instanceof ActivityMain)
				((ActivityMain) getActivity()).updateAdapter();

		}

		mMessage.read = true;

		// informar al llamador de lo ocurrido
		Intent returnIntent = new Intent();
		returnIntent.putExtra("IDMessage", mIDMessage);
		returnIntent.putExtra("read", mMessage.read);
		// The result is only set here, not acted on; the caller receives it whenever the activity
		// finishes.
		getActivity().setResult(103, returnIntent);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("IDMessage", mIDMessage);
		outState.putParcelable("message", mMessage);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_message, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.menumessageReply:

			startActivity(new Intent(getActivity(), ActivitySendMessage.class)
					.putExtra("replyID", mMessage.id)
					.putExtra("uid", mMessage.thirdID)
					.putExtra("username", mMessage.thirdUsername)
					.putExtra("avatar", mMessage.avatar));

			break;
		case R.id.menumessageRemove:

			// Diálogo para confirmar el borrado del mensaje
			DialogFragment removeMessageDialog = AlertDialogFragment
					.newInstance(R.string.alert_delete_message,
							R.string.text_delete_message, R.string.accept,
							new AlertDialogListener() {

								@Override
								public void doButton(int selectedPosition) {
									removeMessage();
								}
							});
			// The delete runs only from the dialog's button listener, so cancelling the dialog
			// leaves the message untouched.
			removeMessageDialog.setCancelable(true);
			removeMessageDialog.show(getFragmentManager(),
					"removeMessageDialog");
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Requires v to be the inflated f_message view. The avatar view receives the other party's id,
	 * the body is parsed as HTML with URLImageParser supplying inline images, and
	 * LinkMovementMethod makes its links clickable.
	 */
	private void fillView(View v, MessageUser message) {
		AvatarView ivAvatar = (AvatarView) v.findViewById(R.id.messageAvatar);
		ivAvatar.setUser(message.thirdID);
		ImageLoader.getInstance().displayImage(message.avatar, ivAvatar,
				Domain.Singleton.getLoadAvatarImageOptions());

		((RobotoTextView) v.findViewById(R.id.messageAuthor))
				.setText(message.thirdUsername);

		((RobotoTextView) v.findViewById(R.id.messageDate)).setText(Utils
				.getDateString(message.date, "HH:mm - dd MMM"));

		RobotoTextView tvMessage = (RobotoTextView) v
				.findViewById(R.id.messagePost);
		URLImageParser p = new URLImageParser(tvMessage, getActivity());

		tvMessage.setText(Html.fromHtml(message.message, p, null));
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void removeMessage() {
		// Uses the void progress dialog, which ResultRemoveMessageListener closes with
		// dismissProgressVoidDialog.
		showProgressVoidDialog(null, false);

		spiceManager.execute(ClientMessage.requestRemoveMessage(mDomain
				.getUser(getActivity()).username, mDomain
				.getUser(getActivity()).token, mDomain
				.getProvince(getActivity()).id, mIDMessage),
				new ResultRemoveMessageListener(getActivity()));
	}

	/**
	 * Dispatches on msg.what. Code 1 fills the view and marks the message read, so mMessage must
	 * be set beforehand; code 76 shows a generic error toast; any other code goes to
	 * ManagerClientMessages.switchUsersMessage.
	 */
	public final Handler mLocalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fillView(getView(), mMessage);
				markReadMessage();
				break;
			case 76:
				Toast.makeText(getActivity(), R.string.error_generic,
						Toast.LENGTH_LONG).show();
				break;
			default:
				ManagerClientMessages.switchUsersMessage(getActivity(),
						msg.what);
			}
		}

	};

	/* Listeners de las peticiones */

	private final class ResultMarkAsReadMessageListener extends
			ErrorHandleRequestListener<Result> {

		public ResultMarkAsReadMessageListener(Context context) {
			super(context, false);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		/**
		 * Success needs no further handling here, because the local read flag and unread count
		 * were already updated when the request was sent.
		 */
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
		}
	}

	private final class ResultGetMessageListener extends
			ErrorHandleRequestListener<Result> {

		public ResultGetMessageListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				// The result must be a ResultObject holding a MessageUser, or the casts throw a
				// ClassCastException.
				mMessage = (MessageUser) ((ResultObject) result).object;

				fillView(getView(), mMessage);

				markReadMessage();
			}
		}
	}

	private final class ResultRemoveMessageListener extends
			ErrorHandleRequestListener<Result> {

		public ResultRemoveMessageListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {

				// Success is a null or "ok" message: result 121 with the id is set and the
				// activity finishes. Any other message goes to processUsersMessage and the screen
				// stays open.
				if ((result.responseMessage != null)
						&& !result.responseMessage.equals("ok"))
					ManagerClientMessages.processUsersMessage(getActivity(),
							result.responseMessage);
				else {
					// informar al llamador de lo ocurrido
					Intent returnIntent = new Intent();
					returnIntent.putExtra("IDMessage", mIDMessage);
					getActivity().setResult(121,
							returnIntent);
					getActivity().finish();
				}

			}
		}
	}

}
