/*
 * Shows admins the photos awaiting moderation for the current province and lets them delete one or
 * mark it as moderated. onCreateView wires the list and swipe-to-refresh and starts the load.
 * Tapping a row stores it in photoToModerate and opens a two-item menu; either action sends the
 * same moderation request with a different final flag. Two listeners feed the shared photos list:
 * the load listener replaces its contents sorted by id, and the moderation listener drops the
 * handled photo locally.
 */
package com.tortalor.geokeda.app.fragments.admin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterModerateImages;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientAdmin;
import com.tortalor.geokeda.content.model.Group;
import com.tortalor.geokeda.content.model.PhotoModerate;

import java.util.ArrayList;
import java.util.Collections;

import z.lib.ldialogs.BaseDialog;
import z.lib.ldialogs.CustomListDialog;

public class FragmentModerateImages extends FragmentCustomLV {
	SwipeRefreshLayout mSwipeRL;

	AdapterModerateImages adapter;
	ArrayList<PhotoModerate> photos;
	PhotoModerate photoToModerate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on recreation: the photo chosen before the restart comes back, so a pending remove
		// or mark action still has a target. On a fresh start it stays null until a row is tapped.
		if (savedInstanceState != null) {
			photoToModerate = savedInstanceState.getParcelable("photoToModerate");
		}

		// The adapter is built on this list instance, so later loads change its contents in place
		// rather than assign a new list.
		photos = new ArrayList<PhotoModerate>();
		adapter = new AdapterModerateImages(getActivity(), photos);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("photoToModerate", photoToModerate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.g_list_ptr, container, false);

		// The views must be found before fillView uses mListView and mSwipeRL, and getData runs
		// last so the first load starts once the adapter is attached.
		inflateView(view);
		fillView();
		getData();

		return view;
	}

	void inflateView(View view) {
		mListView = (ListView) view.findViewById(R.id.glistList);
		mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
	}

	void fillView() {
		setEnableLoading(true);
		// Swipe-to-refresh stays off during the first load and is enabled again by the load
		// listener's commonCodeTask once that load ends.
		mSwipeRL.setEnabled(false);
		mListView.setAdapter(adapter);

		mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);

		mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped photo is kept in the field rather than passed along, because
				// removePhoto, markAsModerated and the reply listener all read it later.
				photoToModerate = (PhotoModerate) parent.getItemAtPosition(position);
				if (photoToModerate != null) {
					showOptionsMenu();
				}
			}
		});
	}

	/**
	 * Fetches the moderation queue with the stored user's username and token for the current
	 * province. The reply replaces the whole list.
	 */
	protected void getData() {
		spiceManager
				.execute(ClientAdmin.requestGetModeratePhotos(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id), new ResultGetModeratePhotosListener(getActivity(), true));
	}

	/**
	 * Removal goes through a confirmation dialog and only its accept button calls removePhoto,
	 * while marking as moderated runs at once.
	 */
	void dialogRemovePhoto() {
		AlertDialogFragment alert = AlertDialogFragment.newInstance(R.string.photo_remove_photo, R.string.photo_remove_photo_question,
				R.string.accept, new AlertDialogListener() {

					@Override
					public void doButton(int position) {
						removePhoto();
					}
				});

		alert.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	void removePhoto() {
		// This is the same request as markAsModerated except for the last argument, which is false
		// here and true there. The category comes from parsing group_id as an int, so a
		// non-numeric group_id throws NumberFormatException before anything is sent.
		spiceManager.execute(
				ClientAdmin.requestModeratePhoto(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, Group.getIDCategory(Integer.parseInt(photoToModerate.group_id)),
						photoToModerate.group_id, photoToModerate.eid, photoToModerate.id, photoToModerate.url_photo, false),
				new ResultModeratePhotoListener(getActivity(), true));
		// The progress dialog shown here is dismissed by
		// ResultModeratePhotoListener.commonCodeTask.
		showProgressVoidDialog(null, false);
	}

	void markAsModerated() {
		spiceManager.execute(
				ClientAdmin.requestModeratePhoto(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, Group.getIDCategory(Integer.parseInt(photoToModerate.group_id)),
						photoToModerate.group_id, photoToModerate.eid, photoToModerate.id, photoToModerate.url_photo, true),
				new ResultModeratePhotoListener(getActivity(), true));
		showProgressVoidDialog(null, false);
	}

	private void showOptionsMenu() {
		// The labels also serve as the keys the click listener compares against, so the two
		// strings must differ.
		String[] items = new String[] {getString(R.string.photo_remove_photo), getString(R.string.moderate_photo_mark_as_moderate)};
		CustomListDialog.Builder builder = new CustomListDialog.Builder(getActivity(), null, items);

		builder.titleAlignment(BaseDialog.Alignment.CENTER);
		builder.itemAlignment(BaseDialog.Alignment.CENTER);
		builder.titleTextSize(12);
		builder.titleColor(getResources().getColor(android.R.color.darker_gray));
		builder.itemColorRes(R.color.color_corporate_blue);
		builder.itemTextSize(20);

		CustomListDialog customListDialog = builder.build();
		customListDialog.setListClickListener(new CustomListDialog.ListClickListener() {

			@Override
			public void onListItemSelected(int position, String[] items, String selectedListItem) {

				// The choice is found by comparing label text, not position, against the same
				// resources that built the items.
				if (selectedListItem.equals(getString(R.string.photo_remove_photo))) {
					dialogRemovePhoto();
				} else if (selectedListItem.equals(getString(R.string.moderate_photo_mark_as_moderate))) {
					markAsModerated();
				}
			}
		});
		customListDialog.show();
	}

	private final class ResultGetModeratePhotosListener extends ErrorHandleRequestListener<Result> {

		public ResultGetModeratePhotosListener(Context c, boolean canCancel) {
			super(c, canCancel);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
			mSwipeRL.setEnabled(true);
			mSwipeRL.setRefreshing(false);
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// An empty message or "ok" means success. Any other text is a server message
				// passed to ManagerClientMessages, and the shown list is left untouched.
				if (TextUtils.isEmpty(result.responseMessage) || result.responseMessage.equals("ok")) {
					photos.clear();
					photos.addAll(((ResultList) result).list);
					Collections.sort(photos, new PhotoModerate.IdComparator());

					adapter.notifyDataSetChanged();

					setEmptyTextIfNeeded(photos.size(), R.string.moderate_admin_no_photos, 0);
				} else {
					ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
				}
			}

		}
	}

	private final class ResultModeratePhotoListener extends ErrorHandleRequestListener<Result> {

		public ResultModeratePhotoListener(Context c, boolean canCancel) {
			super(c, canCancel);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				// As in the list load, an empty or "ok" message counts as success.
				if (TextUtils.isEmpty(result.responseMessage) || result.responseMessage.equals("ok")) {
					Toast.makeText(getActivity(), R.string.moderate_photo_done, Toast.LENGTH_SHORT).show();

					// The list is updated locally instead of being reloaded. Every row whose id
					// equals the moderated photo's id is dropped, so duplicates go too.
					for (int i = 0; i < photos.size(); i++) {
						if (photos.get(i).id.equals(photoToModerate.id)) {
							photos.remove(i);
							// Stay on the same index: the next element has shifted into it
							i--;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
}
