/*
 * Lets the user pick or take one photo, preview it, optionally attach it to one of their events,
 * and upload it to a group album through ClientPhotos. On first creation, state comes from the
 * launching intent's extras; after that it comes from the saved bundle. readArguments reads both,
 * using the same keys that onSaveInstanceState writes. onCreateView binds the views, wires the
 * clicks and fills the event row, and the camera, gallery and event-picker results all arrive in
 * onActivityResult. The upload menu item resizes and sends the stored file; on an "ok" reply the
 * photo and album go back to the caller through setResult and the activity finishes.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProfileEvents;
import com.tortalor.geokeda.app.fragments.generic.FragmentTakePhoto;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.tortalor.geokeda.content.model.Group;
import com.tortalor.geokeda.content.model.Photo;

import java.io.File;

public class FragmentAlbumUploadPhoto extends FragmentTakePhoto {
    //
    // Constants
    private static final int TAG_PHOTO = 1;
    /**
     * Request code for the event picker opened from either event row; it is only compared against
     * requestCode in onActivityResult, and is separate from the tags passed to
     * showChoosePhotoDialog.
     */
    private static final int REQUEST_CHOOSE_EVENT = 1;

    //
    // Views
    ImageView imageViewPhoto;

    View choosedEvent;
    View chooseEvent;

    ImageView roweventCategoryIcon;
    TextView roweventTitle;
    TextView roweventCategoryText;
    TextView roweventHour;

    //
    // Data
    Album album;
    /**
     * True when the caller asks the user to pick the target event, as FragmentAlbums does from its
     * add-photo menu; it decides which event row inflateView shows.
     */
    boolean chooseAlbum;
    /**
     * Event picked in the event picker or restored from the saved bundle; while it is null,
     * fillView leaves the event row untouched.
     */
    Event event;
    /**
     * Chosen image path plus its EXIF rotation; null until a photo is picked, and sendPhoto does
     * nothing while it is null.
     */
    FileToUpload mFileToUpload;
    /**
     * Last upload request, kept so onCancel can cancel it.
     */
    ClientPhotos requestPhotos;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.tortalor.geokeda.R.menu.menu_upload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        switch (item.getItemId()) {
            case com.tortalor.geokeda.R.id.menuUpload:
                sendPhoto();
                ok = true;
                break;

            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);

        // "fileToUpload" is read here rather than in readArguments, so it is restored only from
        // saved state, never from the intent extras.
        if (savedInstanceState != null)
            mFileToUpload = savedInstanceState.getParcelable("fileToUpload");

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Subir imagen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("album", album);
        outState.putBoolean("chooseAlbum", chooseAlbum);

        if (event != null)
            outState.putParcelable("event", event);

        if (mFileToUpload != null)
            outState.putParcelable("fileToUpload", mFileToUpload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.f_album_upload_photo, container, false);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_upload_photo));

        inflateView(view);
        addFunctionality();
        fillView();

        // Opens the photo chooser when the view is first built, using the same tag as TAG_PHOTO.
        if (savedInstanceState == null)
            showChoosePhotoDialog(1);

        return view;
    }

    /**
     * Runs from the upload menu item. The file is first resized into the temporary uploads
     * directory, and if resizing returns null the original path is uploaded unchanged. The request
     * carries the user's name and token, the province id, and the album's category, group and
     * event ids. Its reply goes to ResultUploadPhotoListener while a progress dialog is shown.
     */
    void sendPhoto() {
        // file to upload
        if (mFileToUpload != null) {
            //ResizeImage
            String path = UtilsView.resizeImageFromFile(mFileToUpload.path, 1024, 1024, PersistenceFile.getDirForSaveTempUploads(getActivity()));
            if (path != null)
                mFileToUpload.path = path;

            showProgressVoidDialog(getString(R.string.photo_uploading_photo), true);
            requestPhotos = ClientPhotos.requesTuploadPhoto(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, album.getCatID(), album.getGroupID(), album.event_id, null, null, mFileToUpload);
            spiceManager.execute(requestPhotos, new ResultUploadPhotoListener(getActivity()));
        }
    }

    /**
     * With no saved state it calls itself with the activity's intent extras, so the intent and the
     * saved bundle use the same keys ("album", "chooseAlbum", "event", "gid"). When no album is
     * given but a "gid" string is, an Album holding only that group id is created; this is how
     * FragmentAlbums' add-photo menu passes its group.
     */
    void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getActivity().getIntent().getExtras() != null)
                readArguments(getActivity().getIntent().getExtras());
        } else {
            album = savedInstanceState.getParcelable("album");
            chooseAlbum = savedInstanceState.getBoolean("chooseAlbum");

            event = savedInstanceState.getParcelable("event");

            if (album == null) {
                String group_id = savedInstanceState.getString("gid");
                if (group_id != null) {
                    album = new Album();
                    album.setGroupID(group_id);
                }
            }
        }
    }

    void inflateView(View view) {
        imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);

        choosedEvent = view.findViewById(R.id.choosedEvent);
        chooseEvent = view.findViewById(R.id.chooseEvent);

        roweventCategoryIcon = (ImageView) view.findViewById(R.id.roweventCategoryIcon);
        roweventTitle = (TextView) view.findViewById(R.id.roweventTitle);
        roweventCategoryText = (TextView) view.findViewById(R.id.roweventCategoryText);
        roweventHour = (TextView) view.findViewById(R.id.roweventHour);

        // The event chooser is only shown when the album has to be chosen
        if (!chooseAlbum) {
            chooseEvent.setVisibility(View.GONE);
            choosedEvent.setVisibility(View.GONE);
        } else {
            if (chooseAlbum && (album == null || album.event_id == null)) {
                chooseEvent.setVisibility(View.VISIBLE);
                choosedEvent.setVisibility(View.GONE);
            } else {
                chooseEvent.setVisibility(View.GONE);
                choosedEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only fills the chosen-event row from event; visibility is left to inflateView and
     * onActivityResult.
     */
    void fillView() {
        if (event != null) {
            roweventCategoryIcon.setImageResource(Utils.getCategoryResourceIcon(getActivity(), event.category));
            roweventTitle.setText(event.title);
            roweventCategoryText.setText(event.categoryTitle);
            roweventHour.setText(Utils.getDateString(event.date, "dd MMM yyyy - HH:mm"));
        }
    }

    void addFunctionality() {
        imageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoDialog(TAG_PHOTO);
            }
        });

        // Both event rows open the current user's profile events list in picker mode
        // ("onPressEventReturn"), filtered by the category derived from the album's group id. That
        // id is parsed with Integer.valueOf, so album must be set and its group id must be a
        // decimal integer. The picked event returns under REQUEST_CHOOSE_EVENT.
        chooseEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ActivityProfileEvents.class)
                                .putExtra("uid", mDomain.getUser(getActivity()).id)
                                .putExtra("title", mDomain.getUser(getActivity()).username)
                                .putExtra("onPressEventReturn", true)
                                .putExtra("idCat",
                                        Group.getIDCategory(Integer.valueOf(album.getGroupID()).intValue())),
                        REQUEST_CHOOSE_EVENT);
            }
        });

        choosedEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ActivityProfileEvents.class)
                                .putExtra("uid", mDomain.getUser(getActivity()).id)
                                .putExtra("title", mDomain.getUser(getActivity()).username)
                                .putExtra("onPressEventReturn", true)
                                .putExtra("idCat",
                                        Group.getIDCategory(Integer.valueOf(album.getGroupID()).intValue())),
                        REQUEST_CHOOSE_EVENT);
            }
        });
    }

    /**
     * REQUEST_CAMERA, REQUEST_GALLERY, imagePath, getTagPhoto and decodeFile are inherited from
     * FragmentTakePhoto. For a photo tagged TAG_PHOTO, a preview bitmap is decoded and the path
     * and EXIF rotation are stored in mFileToUpload. The preview is rotated only when that
     * rotation is non-zero, so it appears upright.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) && resultCode == Activity.RESULT_OK) {
            if (imagePath != null) {
                if (getTagPhoto() == TAG_PHOTO) {
                    Bitmap bm = decodeFile(new File(imagePath), 400);
                    mFileToUpload = new FileToUpload(imagePath, UtilsView.getExifRotation(new File(imagePath)));

                    if (mFileToUpload.exif != 0)
                        bm = UtilsView.performRotation(bm, mFileToUpload.exif);

                    if (imageViewPhoto != null) {
                        imageViewPhoto.setImageBitmap(bm);
                        imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // When the preview sits in a LinearLayout, it gets padding equal to the
                        // horizontal activity margin, and both it and its parent get a black
                        // background.
                        if (imageViewPhoto.getParent() instanceof LinearLayout) {
                            LinearLayout ll = (LinearLayout) imageViewPhoto.getParent();
                            int padd = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                            imageViewPhoto.setPadding(padd, padd, padd, padd);
                            imageViewPhoto.setBackgroundResource(R.color.color_black);
                            ll.setBackgroundResource(R.color.color_black);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_EVENT && resultCode == Activity.RESULT_OK && data != null) {
            event = data.getParcelableExtra("event");
            if (event != null) {
                album = new Album(event.id, event.category);
                album.name = event.title;

                fillView();
                chooseEvent.setVisibility(View.GONE);
                choosedEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs when a dialog this fragment listens to is cancelled; if sendPhoto has started an
     * upload, that request is cancelled through spiceManager.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (requestPhotos != null)
            spiceManager.cancel(requestPhotos);
    }

    // ////
    // Inner classes
    // ////
    private final class ResultUploadPhotoListener extends ErrorHandleRequestListener<Result> {

        public ResultUploadPhotoListener(Context context) {
            super(context);
        }

        /**
         * Hides the progress dialog that sendPhoto opened.
         */
        @Override
        protected void commonCodeTask() {
            dismissProgressVoidDialog();
        }

        /**
         * Nothing happens unless checkResult accepts the reply. An "ok" reply carries the uploaded
         * Photo, which is returned with the current album to the calling activity; FragmentAlbums
         * reads them under REQUEST_UPLOAD_PHOTO or 115 to update its list. Any other reply goes to
         * ManagerClientMessages.processImageMessage, and the generic retry toast appears only when
         * that returns false.
         */
        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            if (checkResult(result)) {
                if (result.responseMessage.equals("ok")) {// Its Ok
                    Photo photo = ((ResultObject<Photo>) result).object;

                    Intent data = new Intent();
                    data.putExtra("photo", photo);
                    if (album != null) {
                        data.putExtra("album", album);
                    }

                    Toast.makeText(getActivity(), R.string.photo_upload_done, Toast.LENGTH_SHORT).show();

                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else {
                    if (!ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage))
                        Toast.makeText(getActivity(), R.string.errornetworkttryagain, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
