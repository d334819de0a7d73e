/*
 * Lets the user write a text with an optional photo and send it either as a comment on an event
 * (TYPE_COMMENT_EVENT) or as a new post or reply in a group (TYPE_POST_GROUP). On first creation
 * the fields come from the activity's intent extras; after recreation they come from the saved
 * bundle, which onSaveInstanceState fills under the same keys. Camera and gallery results arrive
 * in onActivityResult, which stores the file with its EXIF rotation and shows a preview. On an
 * "ok" response, a listener builds the new Post or EventComment, returns it as the activity result
 * and finishes the activity.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentTakePhoto;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.results.ResultPostSendPost;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.tortalor.geokeda.content.model.Post;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.util.Locale;

public class FragmentWriteWithPhoto extends FragmentTakePhoto implements OnLocationUpdatedListener{
	//Arguments
	public static final int TYPE_COMMENT_EVENT = 1;
	public static final int TYPE_POST_GROUP = 2;
	/**
	 * Selects which request sendComment issues. A value other than the two constants sends
	 * nothing.
	 */
	int 	 		typeView;
	String  		message;
		Event   		event; 			//type == 1
		    			
		String			mIDGroup;		//type == 2
		String			mNameGroup;		//type == 2
		Post			mPostReply; 	//type == 2
		    			
	//Photo    
	FileToUpload mFileToUpload;
	private static final int TAG_PHOTO = 1;
	//Interface
	ImageView imageViewPhoto;
	EditText  wwriteEt;
	View	  wwriteSend;
	View	  wwriteProgress;
	View	  vAddLocation;
	
	/**
	 * Makes the automatic camera or gallery launch from the intent's "selection_photo" extra
	 * happen only once. It is saved with the instance state so a recreated fragment does not
	 * launch it again.
	 */
	boolean dialogHasBeenAsked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView so that fillView can restore the message, preview and location
		// option.
		readArguments(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Comentar con imagen");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//Arguments
		outState.putInt	   ("typeView"	  , typeView);
		outState.putString ("message"	  , message);
		
		if(event		 != null) outState.putParcelable("event"	  , event);
		if(mPostReply    != null) outState.putParcelable("postReply"  , mPostReply);
		if(mIDGroup	     != null) outState.putString	("IDGroup"    , mIDGroup);
		if(mNameGroup    != null) outState.putString	("nameGroup"  , mNameGroup);
		
		outState.putBoolean("dialogHasBeenAsked" , dialogHasBeenAsked);
		if(mFileToUpload != null) outState.putParcelable("fileToUpload", mFileToUpload);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_write_with_photo, container, false);
		
		inflateView(view);
		
		addFunctionality();
		
		fillView();
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The intent value 100 opens the camera, 200 opens the gallery, and the default of -1
		// (extra absent) opens nothing.
		if(getActivity().getIntent() != null && !dialogHasBeenAsked) {
			int selection_photo = getActivity().getIntent().getIntExtra("selection_photo", -1);
			
			switch (selection_photo) {
				// tagPhoto is set to TAG_PHOTO so that onActivityResult accepts the returned
				// image.
				case 100: dialogHasBeenAsked = true; tagPhoto = TAG_PHOTO; onCaptureImage(); break;
				case 200: dialogHasBeenAsked = true; tagPhoto = TAG_PHOTO; onImageFromGallery();  break;
				default: break;
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping mirrors the guarded start in setLocationInCommentIfNeeded; any exception is
		// only printed.
		try {
			SmartLocation.with(getActivity())
			.location().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void sendComment() {
		Utils.hideSoftKeyboard(getActivity());
		
		// The dialog is shown before the resize so it also covers that work; the listeners dismiss
		// it in commonCodeTask.
		showProgressVoidDialog(getString(R.string.photo_uploading_photo), false);
		
		message = wwriteEt.getText().toString();
		
		if(mFileToUpload != null) {
			// Resizes with 1024 by 1024 limits into the temporary uploads directory and replaces
			// the path only when a new one comes back; on null the original file is uploaded. The
			// path in mFileToUpload is overwritten, so a later send starts from the resized file.
			String path = UtilsView.resizeImageFromFile(mFileToUpload.path, 1024, 1024, PersistenceFile.getDirForSaveTempUploads(getActivity()));
			if(path != null) mFileToUpload.path = path;
		}
		
		if(typeView == TYPE_COMMENT_EVENT) {
			// Both coordinates stay null unless the location toggle is selected and SmartLocation
			// has a last known location.
			String lat 	= null; String lng = null;
			
			if(isLocationInCommentSelected()) {
				Location loc = SmartLocation.with(getActivity()).location().getLastLocation();
				if(loc != null) {
					lat = String.valueOf(loc.getLatitude());
					lng = String.valueOf(loc.getLongitude());
				}
			}
			
			spiceManager.execute(ClientEvent.requestComment(mDomain.getUser(getActivity()).username, 
					mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, event.id, message, event.category, mFileToUpload, lat, lng), 
					new ResultCommentListener(getActivity()));
		} else if(typeView == TYPE_POST_GROUP) {
			// A null mPostReply means a new group post; otherwise the request replies to
			// mPostReply.id.
			if(mPostReply == null) {
				spiceManager.execute(ClientGroups.requestPost(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, mIDGroup, mNameGroup, message, mFileToUpload), 
						new ResultPostListener(getActivity()));
			} else {
				spiceManager.execute(ClientGroups.requestPostReply(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, mIDGroup, mNameGroup, mPostReply.id, message, mFileToUpload), 
						new ResultPostListener(getActivity()));
			}
		}
		
	}
	
	/**
	 * With no saved state, the method calls itself with the intent extras, which then take the
	 * else branch. This means callers must put their arguments in the intent under the same keys
	 * that onSaveInstanceState uses.
	 */
	void readArguments(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			if (getActivity().getIntent().getExtras() != null) {
				readArguments(getActivity().getIntent().getExtras());
			}
		} else {
			typeView   = savedInstanceState.getInt	  ("typeView");
			message   = savedInstanceState.getString("message");
		
			event 	   = (Event) savedInstanceState.getParcelable("event");
			mPostReply = (Post) savedInstanceState.getParcelable("postReply");
		    mIDGroup   = savedInstanceState.getString("IDGroup");
			mNameGroup = savedInstanceState.getString("nameGroup");
			
			dialogHasBeenAsked = savedInstanceState.getBoolean("dialogHasBeenAsked"); 
			mFileToUpload = savedInstanceState.getParcelable("fileToUpload");
		}
	}
	
	void inflateView(View view) {
		imageViewPhoto = (ImageView)view.findViewById(R.id.imageViewPhoto);
		//Hide bar, not necesary
		view.findViewById(R.id.wwriteAddPhoto).setVisibility(View.GONE);
		wwriteEt	   =   (EditText)view.findViewById(R.id.wwriteEt);
		wwriteSend	   = 		    view.findViewById(R.id.wwriteSend);
		wwriteProgress = 			view.findViewById(R.id.wwriteProgress);
		vAddLocation   =             view.findViewById(R.id.wwriteAddLocation);
	}
	
	void fillView() {
		if(!TextUtils.isEmpty(message)) {
			wwriteEt.setText(message);
		}
		if(mFileToUpload != null) {
			showPhotoPreview();
		}
		setLocationInCommentIfNeeded();
	}
	
	void addFunctionality() {
		//Photo 
		imageViewPhoto.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				showChoosePhotoDialog(TAG_PHOTO);			
			}
		});
		
		//Send
		wwriteSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty text is ignored, so a photo cannot be sent without a message.
				if(!TextUtils.isEmpty(wwriteEt.getText().toString())) {
					sendComment();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera and gallery requests, as started in onActivityCreated.
		if (requestCode == REQUEST_CAMERA
				|| requestCode == REQUEST_GALLERY) {
			// imagePath is filled by FragmentTakePhoto. A cancelled capture or pick leaves any
			// earlier mFileToUpload unchanged.
			if (resultCode == Activity.RESULT_OK && imagePath != null) {
				if(getTagPhoto() == TAG_PHOTO) {
					mFileToUpload = new FileToUpload(imagePath, UtilsView.getExifRotation(new File(imagePath)));
					// If the view is not built yet, only the file is stored; fillView shows the
					// preview later, once the view exists.
					if (imageViewPhoto != null)
						showPhotoPreview();
				}
			}
		}
	}
	
	private void showPhotoPreview() {
		// Decodes a reduced bitmap (400 passed to decodeFile) and rotates it only when the stored
		// EXIF rotation is nonzero.
		Bitmap bitmapPreview = decodeFile(new File(mFileToUpload.path), 400);
		if(mFileToUpload.exif != 0)
			bitmapPreview = UtilsView.performRotation(bitmapPreview, mFileToUpload.exif);
		imageViewPhoto.setImageBitmap(bitmapPreview);
		imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// When the image sits in a LinearLayout, that parent gets horizontal padding and a black
		// background to frame the preview.
		if(imageViewPhoto.getParent() instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) imageViewPhoto.getParent();
			int padd = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			ll.setPadding(padd, 0, padd, 0);
			ll.setBackgroundResource(R.color.color_black);
		}
	}
	
	private boolean isLocationInCommentSelected() {
		// The location counts only when the toggle is visible and the user has selected it.
		return vAddLocation != null && vAddLocation.getVisibility() == View.VISIBLE && vAddLocation.isSelected();
	}
	
	private void setLocationInCommentIfNeeded() {
		// The location option applies only to event comments. For those, it is offered only when
		// the event's author id equals the current user's id, ignoring case. Otherwise the toggle
		// is hidden. If the event or its author id is null, the toggle's visibility is left as the
		// layout set it.
		if(event != null && event.idAuthor != null && typeView == TYPE_COMMENT_EVENT) {
			boolean iAmCreator = 	 event.idAuthor.equalsIgnoreCase(mDomain.getUser(getActivity()).id);
			if (iAmCreator && vAddLocation != null) {
				// Conectamos el geolocalizar
				try {
		            // A single fix is requested so that getLastLocation in sendComment has a
		            // recent value; the result itself is ignored in onLocationUpdated.
		            SmartLocation.with(getActivity())
		            .location().oneFix()
		            .start(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				vAddLocation.setVisibility(View.VISIBLE);
				// The toggle starts unselected, and each click flips its selected state, which
				// isLocationInCommentSelected reads at send time.
				vAddLocation.setSelected(false);
				vAddLocation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean status = v.isSelected();
						v.setSelected(!status);
					}
				});
			} else if(vAddLocation != null){
				vAddLocation.setVisibility(View.GONE);
            }
		}
	}

	@Override
	public void onLocationUpdated(Location location) {
    	//The last known location is read when the comment is sent
	}

	//Sending 
	private final class ResultPostListener extends ErrorHandleRequestListener<Result> {

		public ResultPostListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		};

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)){
				if (result.responseMessage.equals("ok")) {
					// The result is cast to ResultPostSendPost for the new post id and photo. The
					// parent id is "0" for a top-level post and mPostReply.id for a reply, and the
					// post is returned under "newPost" or "replyPost" to match.
					Post newPost = new Post(((ResultPostSendPost)result ).pid, mDomain.getUser(getActivity()).id, mDomain.getUser(getActivity()).username, mPostReply == null?"0":mPostReply.id, message, Utils.getCurrentTimeInMillis(), true, mIDGroup,mDomain.getUser(getActivity()).avatar);
					newPost.photo = ((ResultPostSendPost) result).photo;
					Intent data = new Intent();
					data.putExtra(mPostReply == null?"newPost":"replyPost", newPost);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
	
	private final class ResultCommentListener extends ErrorHandleRequestListener<Result> {

		public ResultCommentListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		};

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)){
				if (result.responseMessage.equals("ok")) {
					// The id, latitude, longitude and photo come from the comment object returned
					// by the server. The text, time, author id and avatar are filled in locally,
					// with the username lowercased in the default locale. The comment is returned
					// to the caller under the "comment" extra.
					EventComment evComment = new EventComment(((EventComment)((ResultObject) result).object).id, 
							      	   mDomain.getUser(getActivity()).id, 
							           mDomain.getUser(getActivity()).username.toLowerCase(Locale.getDefault()), 
							           message,
							           Utils.getCurrentTimeInMillis(),
							           mDomain.getUser(getActivity()).avatar, 
							           ((EventComment)((ResultObject) result).object).latitude, 
							           ((EventComment)((ResultObject) result).object).longitude);
					
					evComment.photo = ((EventComment)((ResultObject) result).object).photo;
					Intent data = new Intent();
					data.putExtra("comment", evComment);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
}
