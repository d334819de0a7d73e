/*
 * Lets the user write a message to another user, either as a new message or as a reply, and sends
 * it when the send menu item is chosen. Recipient, name, avatar and reply id come from the
 * fragment arguments on first creation and from the saved state afterwards, together with any
 * typed text. applyForm sends the request. On an "ok" reply, ResultSendMessageListener broadcasts
 * the new message to outbox listeners and signals mLocalHandler, which shows a toast and closes
 * the activity.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientMessage;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.MessageUser;

public class FragmentSendMessage extends FragmentRequestClient {

	/**
	 * Id of the other user, sent in the request after the logged-in user's own id.
	 */
	String mID;
	String mUsername;
	String mAvatar;
	/**
	 * Reply id; "0" marks a new message, and any other value selects the reply wording for the
	 * addressee line.
	 */
	String mReplyID;
	/**
	 * Holds the restored draft before the view exists, then the text actually sent, which is also
	 * used to build the local MessageUser.
	 */
	String message;
	
	EditText edittextMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Visita
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Enviar mensaje");
	}
	
	public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (savedInstanceState != null){
			
			mID = savedInstanceState.getString("uid");
			mUsername = savedInstanceState.getString("mUsername");
			mAvatar = savedInstanceState.getString("mAvatar");
			mReplyID = savedInstanceState.getString("mReplyID");
			message = savedInstanceState.getString("message");
		} else {
			// On first creation the arguments bundle must be present, because it is read without a
			// null check.
			mID = getArguments().getString("uid");
			mUsername = getArguments().getString("username");
			mAvatar = getArguments().getString("avatar");
			mReplyID = getArguments().getString("replyID");
			// A missing reply id falls back to "0", so the addressee check below never sees null
			// on first creation.
			if (mReplyID == null) mReplyID = "0";
		}
		
		View view = inflater.inflate(R.layout.f_write, container, false);
		edittextMessage = (EditText) view.findViewById(R.id.writeEdit);
		edittextMessage.setHint(R.string.sendmessage_hint);
		if (message != null)
			edittextMessage.setText(message);
		
		TextView addressee = (TextView) view.findViewById(R.id.writeAddressee);
		if(mReplyID.equals("0")){
			addressee.setText(Html.fromHtml(getResources().getString(R.string.sendmessage_addressee, mUsername)));
		}else{
			addressee.setText(Html.fromHtml(getResources().getString(R.string.sendmessage_addresseereply, mUsername)));
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", mID);
		outState.putString("mUsername", mUsername);
		outState.putString("mAvatar", mAvatar);
		outState.putString("mReplyID", mReplyID);
		// The current edit text is saved so that an unsent draft reappears after recreation.
		outState.putString("message", edittextMessage.getText().toString());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_write, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
        case R.id.menuwriteSend:
        	Utils.hideSoftKeyboard(getActivity());
    		applyForm();
            consumed = true;
            break;
        default:
            consumed = super.onOptionsItemSelected(item);
            break;
		}
		return consumed;
	}
	
	private void applyForm(){
		message = edittextMessage.getText().toString();
		// Empty text sends nothing and shows no feedback.
		if (!Utils.isNullOrEmpty(message)){
			// The dialog is dismissed in the listener's commonCodeTask.
			showProgressDialog(R.string.dialog_sending_message);
			spiceManager.execute(
					ClientMessage.requestSendMessage(
							mDomain.getUser(getActivity()).username,
							mDomain.getUser(getActivity()).token,
							mDomain.getProvince(getActivity()).id,
							mDomain.getUser(getActivity()).id,
							mID,
							mReplyID,
							message),
					new ResultSendMessageListener(getActivity()));
		}
	}
	
	private final class ResultSendMessageListener extends ErrorHandleRequestListener<Result>{

		public ResultSendMessageListener(Context context) {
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
				if(result.responseMessage.equals("ok")){
					// On success the result object holds the id of the new message.
					String id = (String) ((ResultObject)result).object;

					if (id != null) {
						// The message is built locally with the current time, so the outbox can
						// show it without fetching it again.
						MessageUser msg = new MessageUser(id, mID, mUsername, mReplyID, message, Utils.getCurrentTimeInMillis(), true, mAvatar);
						
						Intent data = new Intent(Constants.ACTION_MESSAGES_OUTBOX_UPDATE);
						data.putExtra("typeUpdate", 1); // Add one message
						data.putExtra("message", msg);
						context.sendBroadcast(data);
					}
					
					// The confirmation toast and finish go through the handler whether or not an
					// id came back.
					mLocalHandler.sendEmptyMessage(63);
				}else{
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
	
	public final Handler mLocalHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message sent
			case 63:
				Toast.makeText(
						getActivity(),
						R.string.message_sent,
						Toast.LENGTH_LONG).show();
				getActivity().finish();
				break;
			default:
				// Any other code is passed to the shared user-message handler.
				ManagerClientMessages.switchUsersMessage(getActivity(), msg.what);
				break;
			}
		};
	};
	
}
