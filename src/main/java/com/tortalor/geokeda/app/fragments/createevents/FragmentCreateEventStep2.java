/*
 * Runs the second step of creating or editing an event. It collects a description of at least 15
 * characters and up to three photos, keeping both on the shared mDomain: the text goes in eventAux
 * and the photos in its upload list, keyed by slot tag. onCreateView restores that domain state
 * from a saved bundle, or finishes the activity when there is nothing to restore. prepareView then
 * redraws the stored state and wires the slot clicks. Photos picked through the inherited camera
 * or gallery flow arrive in onActivityResult and, like removals, pass through controlImages, which
 * updates the domain, draws a preview and recomputes which slots are shown.
 */
package com.tortalor.geokeda.app.fragments.createevents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep3;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentTakePhoto;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.FileToUpload;

import es.tortalor.lib.view.SquareImageView;

import java.io.File;

import z.lib.roboto.widget.RobotoEditText;

public class FragmentCreateEventStep2 extends FragmentTakePhoto {
	
	/**
	 * Slot tags serve both as keys in the domain's upload SparseArray and as the cases of the
	 * switch in controlImages, so they must stay in step.
	 */
	private static final int TAG_IMAGE_1 = 1;
	private static final int TAG_IMAGE_2 = 2;
	private static final int TAG_IMAGE_3 = 3;
	
	/**
	 * Set by readArguments from intent extras or saved state; it picks the action bar title and is
	 * forwarded to step 3.
	 */
	boolean editingEvent;
	
	/**
	 * Pixel width of the first slot, measured after the first layout; it stays 0 until then, and
	 * controlImages falls back to a size based on the screen.
	 */
	private int mSizeImages;

	private RobotoEditText editTextDescription;
	private SquareImageView ivImage1;
	private SquareImageView ivImage2;  
	private SquareImageView ivImage3;
	private ImageView ivImage1Quit;
	private ImageView ivImage2Quit; 
	private ImageView ivImage3Quit;
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_next, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menuNext:
				// The description is copied into the domain only when it passes validation;
				// onPause also copies it on every pause.
				if(checkForm()) {
					mDomain.eventAux.description = editTextDescription.getText().toString();
					startActivity(new Intent(getActivity(), ActivityCreateEventStep3.class)
							.putExtra("editingEvent", editingEvent));
				}
				return true;
	
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), 
				mDomain.getProvince(getActivity()), "Crear evento II");
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.f_create_event_step2, container, false);
		
		// Must run before the title branch below, because that branch depends on editingEvent.
		readArguments(savedInstanceState);
		
		// When the domain has lost its draft event, both the event and its photo list are restored
		// from the bundle keys written in onSaveInstanceState. With no saved state there is
		// nothing to edit, so the activity is finished and no view is built or bound.
		if(mDomain.eventAux == null) {
			if(savedInstanceState != null) {
				mDomain.eventAux = savedInstanceState.getParcelable("event_domain");
				SparseArray<FileToUpload> l = savedInstanceState.getSparseParcelableArray("event_photos");
				mDomain.setListOfFilesToUpload(l);
			}
			else {
				getActivity().finish();
				return null;
			}
		}
		
		if(!editingEvent) {
	    	((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
	    			getResources().getString(R.string.title_create_event));
	    	((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
    	} 
    	else {
    		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
    				getResources().getString(R.string.title_edit_event));
    		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(
    				mDomain.eventAux.title);
    	}
		
		editTextDescription = (RobotoEditText) v.findViewById(R.id.createEventDescription);
		ivImage1 = (SquareImageView) v.findViewById(R.id.createeventImage1);
		ivImage2 = (SquareImageView) v.findViewById(R.id.createeventImage2);
		ivImage3 = (SquareImageView) v.findViewById(R.id.createeventImage3);
		ivImage1Quit = (ImageView) v.findViewById(R.id.createeventImage1Quit);
		ivImage2Quit = (ImageView) v.findViewById(R.id.createeventImage2Quit);
		ivImage3Quit = (ImageView) v.findViewById(R.id.createeventImage3Quit);
		
		// All views must be bound first, because fillFromDomain calls controlImages, which
		// dereferences every slot view.
		prepareView();
		
		return v;
	} 
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A one-shot listener reads the slot width once it is known after layout, then removes
		// itself using the call name available on each API level.
		ivImage1.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @SuppressWarnings("deprecation")
				@Override
		        public void onGlobalLayout() {
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		            	ivImage1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
		            else {
		            	ivImage1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		            mSizeImages = ivImage1.getWidth();
		        }
		    }
		);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("editingEvent", editingEvent);
		outState.putParcelable("event_domain", mDomain.eventAux);
		// These keys match those read back in onCreateView and readArguments.
		outState.putSparseParcelableArray("event_photos", mDomain.getListOfFilesToUpload());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Null checks are needed because onCreateView can return early after finishing the
		// activity, leaving the fields unset.
		if(mDomain != null && mDomain.eventAux != null && editTextDescription != null
				&& editTextDescription.getEditableText() != null)
			mDomain.eventAux.description = editTextDescription.getEditableText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera or gallery result with a known path is used; the slot comes
		// from getTagPhoto rather than from the request code.
		if((requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) 
				&& resultCode == Activity.RESULT_OK && imagePath != null) {		
			
			// The EXIF rotation is read once and stored with the photo, so later previews can
			// rotate it without reading the file again.
			FileToUpload photo = new FileToUpload(imagePath, UtilsView.getExifRotation(new File(imagePath)));
	    	controlImages(getTagPhoto(), photo);
		}
	}
	
	
	void prepareView() {
		
		fillFromDomain();
		
		this.ivImage1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePhotoDialog(TAG_IMAGE_1);				
			}
		});
		
		this.ivImage2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePhotoDialog(TAG_IMAGE_2);	
			}
		});
		
		this.ivImage3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePhotoDialog(TAG_IMAGE_3);	
			}
		});
		
		this.ivImage1Quit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlImages(TAG_IMAGE_1, null);
			}
		});
		
		this.ivImage2Quit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlImages(TAG_IMAGE_2, null);
			}
		});
		
		this.ivImage3Quit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlImages(TAG_IMAGE_3, null);
			}
		});
		
		// Also covers the empty-list case, where fillFromDomain calls controlImages zero times and
		// so never sets slot visibility.
		controlVisibilityOfImages();
	}
	
	private void fillFromDomain() {
		if(mDomain.eventAux != null) {
			this.editTextDescription.setText(mDomain.eventAux.description);
		}
		
		// Each stored entry is redrawn by passing its key as the slot tag; the size is read once
		// before the loop.
		int len = mDomain.getListOfFilesToUpload().size();
		for (int i = 0; i < len; i++) {
			int key = mDomain.getListOfFilesToUpload().keyAt(i);
			controlImages(key, mDomain.getListOfFilesToUpload().get(key));
		}
	}
	
	
	/**
	 * With no saved state, the method calls itself with the intent extras, which are non-null, so
	 * that call takes the saved-state branch and reads "editingEvent" from the extras. If the key
	 * is missing, Bundle.getBoolean returns false.
	 */
	protected void readArguments(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			if(getActivity().getIntent().getExtras() != null) {
				readArguments(getActivity().getIntent().getExtras());
			}
			else {
				editingEvent = false;
			}
		}
		else {
			editingEvent = savedInstanceState.getBoolean("editingEvent");
		}
	}
	
	
	/**
	 * A null fileToUpload clears the slot: it is removed from the domain and the placeholder is
	 * shown. A non-null file is stored under the tag and decoded to a preview. For example, before
	 * layout on a 1080-pixel-wide screen the target size is min(400, 1080 / 3) = 360.
	 */
	private void controlImages(int tag, FileToUpload fileToUpload) {
		SquareImageView ivRef = null;
		ImageView ivRefQuit = null;
		Bitmap preview = null;
		
		if(fileToUpload != null) {
			mDomain.addFilesToUpload(tag, fileToUpload);
			
			if(mSizeImages != 0) { 
				preview = decodeFile(new File(fileToUpload.path), mSizeImages);
			}
			else {
				preview = decodeFile(new File(fileToUpload.path), Math.min(400, Utils.getPixelWidthScreen(getActivity()) / 3));
			}
			// A non-zero EXIF value means the decoded bitmap must be rotated before it is shown.
			if(fileToUpload.exif != 0) { 
				preview = UtilsView.performRotation(preview, fileToUpload.exif);
			}
		}
		else {
			mDomain.removeFilesToUploadFromList(tag);
		}
		
		
		switch (tag) {
			case TAG_IMAGE_1:
				ivRef = ivImage1;
				ivRefQuit = ivImage1Quit;
				break;
			case TAG_IMAGE_2:
				ivRef = ivImage2;
				ivRefQuit = ivImage2Quit;
				break;
			case TAG_IMAGE_3:
				ivRef = ivImage3;
				ivRefQuit = ivImage3Quit;
				break;
		}
		
		if(ivRef != null && preview != null) {
			ivRef.setImageBitmap(preview);
			ivRef.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(ivRefQuit != null) { 
				ivRefQuit.setVisibility(View.VISIBLE);
			}
		}
		else if (ivRef != null && fileToUpload == null) {
			ivRef.setImageResource(R.drawable.placeholder_white_add);
			ivRef.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(ivRefQuit != null) { 
				ivRefQuit.setVisibility(View.GONE);
			}
		}
		
		controlVisibilityOfImages();
	}

	/**
	 * Slots are revealed one by one: slot 1 is always shown, slot 2 once any photo exists, and
	 * slot 3 once slot 2 or 3 holds a photo. For example, with only slot 1 filled, slot 2 is
	 * visible and slot 3 is not. INVISIBLE keeps each slot's space in the layout.
	 */
	private void controlVisibilityOfImages() {
		ivImage1.setVisibility(View.VISIBLE);
		if(mDomain.getListOfFilesToUpload().get(TAG_IMAGE_1) == null
				&& mDomain.getListOfFilesToUpload().get(TAG_IMAGE_2) == null
				&& mDomain.getListOfFilesToUpload().get(TAG_IMAGE_3) == null) {
			this.ivImage2.setVisibility(View.INVISIBLE);
		}
		else {
			this.ivImage2.setVisibility(View.VISIBLE);
		}
		if(mDomain.getListOfFilesToUpload().get(TAG_IMAGE_2) == null
				&& mDomain.getListOfFilesToUpload().get(TAG_IMAGE_3) == null) {
			this.ivImage3.setVisibility(View.INVISIBLE);
		}
		else {
			this.ivImage3.setVisibility(View.VISIBLE);
		} 
	} 
	
	
	/**
	 * Hides the keyboard so the alert is not covered. A description of 14 characters shows the
	 * size alert and returns false; 15 or more returns true.
	 */
	boolean checkForm() {
		boolean valid = false;
		
		Utils.hideSoftKeyboard(getActivity()); 
		
		if(editTextDescription.getText().length() < 15) {
			AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(
					0, R.string.create_event_step_2_wrong_size_description);
			alert.show(getActivity().getSupportFragmentManager(), "0");
		}
		else {
			valid = true;
		}
		
		return valid;
	}


}
