/*
 * Shows one group's detail screen: title, header and icon, description, member count, a join/leave
 * button and a strip of up to five album thumbnails. The group comes from the hosting activity's
 * intent in onCreate. If it is there, onActivityCreated fills the views at once and then requests
 * the album. If not, it first requests the group detail by idGroup, and the detail listener fills
 * the views and then requests the album. fetchView must run before fillView, because fillView and
 * the helpers write to the view fields it binds. The join and leave listeners change mGroup's
 * status and member count in place and report the change to the activity as result 101.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.GeoKedaApplication;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityAlbums;
import com.tortalor.geokeda.app.activities.ActivityEventsOfCat;
import com.tortalor.geokeda.app.activities.ActivityGroupParticipants;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentRRSS;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.managers.ManagerRating;
import com.tortalor.geokeda.app.view.ImageForGallery;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetGroupDetail;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Group;
import com.tortalor.geokeda.content.model.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentGroupDetail extends FragmentRRSS {
	/**
	 * Passed to the album request as its size argument; updateGrid separately caps the strip at
	 * five thumbnails with its own literal.
	 */
	private static final int NUM_IMAGES_GALLERY = 5;
	
	/**
	 * Shared state for all listeners and click handlers. It is null until readArguments finds a
	 * parcelable group or the detail response arrives, and the join and leave responses mutate it
	 * in place.
	 */
	Group mGroup;
	/**
	 * Set only in readArguments' bundle branch; it is the key for the detail request when no group
	 * object came with the intent.
	 */
	String idGroup;
	
	private AdView mAdView;
	
	private RobotoTextView tvGroup;
	private ImageView ivIcon;
	private LinearLayout llGallery;
	
	private RobotoTextView tvNumParticipants;
	private RobotoTextView tvParticipants;
	private LinearLayout llParticipants;
	
	private RobotoTextView tvSubscript;
	private ImageView ivSubscript;
	private LinearLayout llSubscript;
	
	private RobotoTextView tvDescript;
	private ImageView imageHeader;
	private LinearLayout llEvents;
	private View groupDetailGallery;
	private LinearLayout llWall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any view exists, so onActivityCreated can choose between filling at once and
		// fetching.
		mGroup = readArguments(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.f_groupdetail, container, false);
		
		fetchView(v);
		
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Counts this screen visit for the rating prompt before either branch runs, so it fires
		// whether or not the group is already known.
		ManagerRating.doAction(getActivity(), "action_groupdetail");
		
		if (mGroup != null){
			mDomain.getTracker().sendVisitScreenGroup(getActivity(), mDomain.getProvince(getActivity()), "Detalle grupo", mGroup.title);
			
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mGroup.title);
			
			// The views are bound in onCreateView, which runs before onActivityCreated, so
			// fillView can use them here.
			fillView(mGroup);
			
			// The album needs mGroup.id, so it is requested only once the group is known; in the
			// fetch branch the detail listener makes this call instead.
			getAlbumGeneric(true);
		} else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle("");
			spiceManager.execute(ClientGroups.requestGroupDetail(mDomain.getUser(getActivity()).username, 
					mDomain.getUser(getActivity()).token,
					mDomain.getProvince(getActivity()).id, idGroup), new ResultGroupDetailListener(getActivity(), true));
			// Turned off again in ResultGroupDetailListener.commonCodeTask.
			setEnableLoading(true);
		}
	}
	
	public void fetchView(View view){
		if (view != null){
			final SharedPreferences preferences = getActivity().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
			mAdView = (AdView)view.findViewById(R.id.adview);
			// The ads_enable preference defaults to 1, so ads show unless it was stored as another
			// value. In that case the AdView is removed from its parent rather than hidden.
			if (preferences.getLong("ads_enable", 1) == 1) {
				//Ads
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				ViewGroup parent = (ViewGroup) mAdView.getParent();
				parent.removeView(mAdView);
			}
			tvGroup = ((RobotoTextView)view.findViewById(R.id.groupdetailTitle));
			ivIcon = ((ImageView)view.findViewById(R.id.groupdetailIcon));
			llWall = ((LinearLayout)view.findViewById(R.id.groupdetailWallLL));
			llEvents = ((LinearLayout)view.findViewById(R.id.groupdetailEventsLL));
			tvNumParticipants = ((RobotoTextView)view.findViewById(R.id.groupdetailNumParticipantsTV));
			tvParticipants = ((RobotoTextView)view.findViewById(R.id.groupdetailParticipantsTV));
			llParticipants = ((LinearLayout)view.findViewById(R.id.groupdetailParticipantsLL));
			tvSubscript = ((RobotoTextView)view.findViewById(R.id.groupdetailSubscriptTV));
			ivSubscript = ((ImageView)view.findViewById(R.id.groupdetailSubscriptIcon));
			llSubscript = ((LinearLayout)view.findViewById(R.id.groupdetailSubscriptLL));
			tvDescript = ((RobotoTextView)view.findViewById(R.id.groupdetailDescription));
			imageHeader = ((ImageView)view.findViewById(R.id.groupdetailDrawable));
			groupDetailGallery = view.findViewById(R.id.groupdetailGallery);
			llGallery = (LinearLayout) view.findViewById(R.id.groupdetailGalleryContainer);
		}
	}
	
	/**
	 * Fills the views and wires the click handlers. The subtitle, description and every handler
	 * read mGroup rather than g, so callers pass mGroup.
	 */
	public void fillView(Group g){
		if (g != null){
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mGroup.title);
			
			Resources res=getResources();
			
			int heade = g.getHeaderImage(getActivity());
			// A result of 0 means no header resource, and the layout's own image stays.
			if (heade != 0){
				imageHeader.setImageDrawable(res.getDrawable(heade));
			}
			tvGroup.setText(g.title);
			ivIcon.setImageResource(g.getIconPinmap());
			
			llWall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handlers read mGroup when clicked, not when wired, so after a join or
					// leave the wall receives the current status.
					startActivity(new Intent(getActivity(), ActivityGroupWall.class).putExtra("gid", mGroup.id).putExtra("nameGroup", mGroup.title).putExtra("status", mGroup.status));
				}
			});

			llEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resolved on each click from the current group.
					String idcat = mGroup.getIDCategory();
					
					startActivity(new Intent(getActivity(), ActivityEventsOfCat.class).putExtra("title", mGroup.title).putExtra("idcat", idcat));
				}
			});
			
			setParticipants(g);
			
			llParticipants.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ActivityGroupParticipants.class).putExtra("gid", mGroup.id).putExtra("name_group", mGroup.title));
				}
			});

			setViewSubscript(g);
			
			llSubscript.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 0 joins at once with a progress dialog. Any other status asks for
					// confirmation first, and leaves only if the dialog's button callback runs.
					if (mGroup.status == 0) {
						//Do subscript
						showProgressVoidDialog(null, false);
						spiceManager.execute(ClientGroups.requestSubcribe(mDomain.getUser(getActivity()).username,
								mDomain.getUser(getActivity()).token,
								mDomain.getProvince(getActivity()).id, mGroup.id, mGroup.title), new ResultSubcribeListener(getActivity(), true));
					} else {
						//Do unsubscript
						DialogFragment unsuscribeDialog = AlertDialogFragment.newInstance(R.string.dialog_unsubscribe_from_group, R.string.dialog_unsubscribe_from_group_message, R.string.accept, new AlertDialogListener() {
							@Override
							public void doButton(int which) {
								showProgressVoidDialog(null, false);
								spiceManager.execute(ClientGroups.requestUnsubcribe(mDomain.getUser(getActivity()).username,
										mDomain.getUser(getActivity()).token,
										mDomain.getProvince(getActivity()).id, mGroup.id, mGroup.title),
										new ResultUnsubcribeListener(getActivity(), true));
								
							}
						});
						unsuscribeDialog.setCancelable(true);
						unsuscribeDialog.show(getFragmentManager(), "unsuscribeDialog");
					}
				}
			});
			
			// Unlike the title, the description comes from mGroup, not g.
			tvDescript.setText(mGroup.description);
			
			groupDetailGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ActivityAlbums.class).putExtra("title", mGroup.title).putExtra("gid", mGroup.id));
				}
			});
		}
	}
	
	/**
	 * Returns early when the views are not yet bound. Otherwise it shows the count from mGroup,
	 * not from the parameter.
	 */
	private void setParticipants(Group group) {
		if (tvNumParticipants == null || tvParticipants == null)
			return;
		
		this.tvNumParticipants.setText(Utils.formatNumber(mGroup.numParticipants));
		// The plural form is chosen by the count. For example, after a leave drops the count from
		// 2 to 1, the singular label is used.
		this.tvParticipants.setText(getResources().getQuantityString(R.plurals.detail_group_members_pl, mGroup.numParticipants));
	}
	
	/**
	 * Only status 1 shows the leave label and minus icon; every other status shows the join label
	 * and plus icon.
	 */
	private void setViewSubscript(Group g) {
		if (tvSubscript == null || ivSubscript == null)
			return;
		
		if (g.status == 1){
			this.tvSubscript.setText(R.string.detail_group_unsubscribe);
			this.ivSubscript.setImageResource(R.drawable.selector_group_button_minus);
		} else {
			this.tvSubscript.setText(R.string.detail_group_subscribe);
			this.ivSubscript.setImageResource(R.drawable.selector_group_button_add);
		}
	}
	
	/**
	 * When animated, the gallery spinner shows until ResultGetAlbumListener.commonCodeTask hides
	 * it.
	 */
	protected void getAlbumGeneric(boolean animated) {
		if (animated) {
			setEnableLoadingForGallery(true);
		}
		
		//Obtener álbumes
		spiceManager.execute(ClientPhotos.requestGetAlbumGroup(
				mDomain.getUser(getActivity()).username, 
				mDomain.getUser(getActivity()).token,
				mDomain.getProvince(getActivity()).id, 
				mGroup.id, NUM_IMAGES_GALLERY, 0), new ResultGetAlbumListener(getActivity()));
	}
	
	/**
	 * Splits one row between llGallery and the empty placeholder using layout weights. No result
	 * gives gallery weight 0 and placeholder weight 1. With fewer than three photos, for example
	 * 2, the gallery gets weight 2 and the placeholder 1, so the gallery takes two thirds of the
	 * row; with weightSum 2, each thumbnail takes half of that. Three or more photos give the
	 * gallery the full row.
	 */
	private void updateGrid(List<Photo> result) {
		// A response can arrive after the view is destroyed; then there is nothing to update.
		if (getView() == null) {
			return;
		}
		
		// If the views were never bound, this binds and fills them from the current view first, so
		// llGallery is usable below.
		if (llGallery == null) {
			fetchView(getView());
			
			fillView(mGroup);
		}
		
		// Starts from the empty state: gallery weight 0, placeholder weight 1.
		if (getView().findViewById(R.id.groupdetailGalleryEmpty) != null) {
			llGallery.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
			
			getView().findViewById(R.id.groupdetailGalleryEmpty).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		
		if (result == null ) {
			if (getView().findViewById(R.id.groupdetailGalleryEmpty) != null) {
				llGallery.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
				
				getView().findViewById(R.id.groupdetailGalleryEmpty).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
			
			return;
		}
		
		if (!result.isEmpty()) {
			// With five photos, weightSum is 5 and each thumbnail takes a fifth of the strip.
			int max = Math.min(result.size(), 5);
			llGallery.setWeightSum(max);
			
			// One weight-1 params object is shared by every thumbnail, so all get equal widths
			// within weightSum.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			for (int i = 0; i < max; i++) {
				Photo p = result.get(i);
				
				ImageForGallery ifg = new ImageForGallery(getActivity());
				ifg.setLayoutParams(lp);
				
				// A photo with no thumbnail URL gets a local placeholder instead of a load
				// request.
				if (!TextUtils.isEmpty(p.url_photo_thumbnail)) {
					DisplayImageOptions options = GeoKedaApplication.configurationWhiteAlbum(true);
					
					ImageLoader.getInstance().displayImage(p.url_photo_thumbnail, ifg, options);
				} else {
					ifg.setImageResource(R.drawable.placeholder_white);
				}
				
				llGallery.addView(ifg);
			}
		}
		
		// An empty list also takes the else branch: its weight 0 leaves the row to the
		// placeholder, as in the null case.
		if (result.size() >= 3) {
			if (getView().findViewById(R.id.groupdetailGalleryEmpty) != null) {
				llGallery.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
				
				getView().findViewById(R.id.groupdetailGalleryEmpty).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
			}
		} else {
			int galleryWeight = result.size();
			
			if (getView().findViewById(R.id.groupdetailGalleryEmpty) != null) {
				llGallery.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, galleryWeight));
				
				getView().findViewById(R.id.groupdetailGalleryEmpty).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
		}
		
	}
	
	/**
	 * Shows or hides the gallery progress bar; does nothing if the view or bar is absent.
	 */
	private void setEnableLoadingForGallery(boolean enable) {
		if (getView() == null) {
			return;
		}
		
		if (getView().findViewById(R.id.groupdetailGalleryPB) == null){
			return;
		}
		if (enable){
			getView().findViewById(R.id.groupdetailGalleryPB).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.groupdetailGalleryPB).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the group from the activity's intent, not from the saved bundle. With no saved state
	 * and intent extras present, it calls itself with those extras. That argument is non-null, so
	 * the else branch runs and sets idGroup from "gid" and the group from "object_group". The
	 * result is null when the intent has no parcelable group.
	 */
	protected Group readArguments(Bundle savedInstanceState) {
		Group group = null;
		if (savedInstanceState == null){
			
			if (getActivity().getIntent().getExtras() != null) {
				Bundle arguments = getActivity().getIntent().getExtras();
				
				group = readArguments(arguments);
			}
		} else {
			this.idGroup = getActivity().getIntent().getExtras().getString("gid");
			group = getActivity().getIntent().getExtras().getParcelable("object_group");
		}
		
		return group;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the same "gid" and "object_group" keys that readArguments reads from the
		// intent extras.
		if (this.idGroup != null) {
			outState.putString("gid", this.idGroup);
		}
		
		if (mGroup != null) {
			outState.putParcelable("object_group", this.mGroup);
		}
	}
	
	/**
	 * Handles the leave response; commonCodeTask closes the progress dialog opened by the
	 * confirmation callback.
	 */
	private final class ResultUnsubcribeListener
			extends ErrorHandleRequestListener<Result> {
		public ResultUnsubcribeListener(Context context, boolean whiteErrorsDialog) {
			super(context, whiteErrorsDialog);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				// Only the message "ok" updates local state; any other message is handed to
				// ManagerClientMessages to be shown.
				if (result.responseMessage.equals("ok")) {
					// update OK
					mGroup.status = 0;
					// The count is adjusted locally rather than fetched again, so the label
					// changes at once, for example from 12 to 11.
					mGroup.numParticipants--;
					
					mDomain.removeIdOfMyGroups(mGroup.id);
					
					// cambia el botón de unirse
					setViewSubscript(mGroup);
					setParticipants(mGroup);
					
					Toast.makeText(getActivity(), R.string.toast_disjoinedtogroup, Toast.LENGTH_LONG).show();
					Intent dataUns = new Intent();
					dataUns.putExtra("gid", mGroup.id);
					dataUns.putExtra("status", mGroup.status);

					// Hands gid and the new status to the launching activity under result code
					// 101, so it can update its copy of the group.
					getActivity().setResult(101, dataUns);
					
					// Flags the user's group list as changed for other screens.
					mDomain.haveToUpdateMyGroups(true);
				} else {
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				}
			}
		}
		
	}
	
	/**
	 * Mirrors the leave listener: on "ok", status becomes 1, the count goes up by one, the id is
	 * added to the user's groups and result 101 is set.
	 */
	private final class ResultSubcribeListener
			extends ErrorHandleRequestListener<Result> {

		public ResultSubcribeListener(Context context, boolean whiteErrorsDialog) {
			super(context, whiteErrorsDialog);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				if (result.responseMessage.equals("ok")) {
					// update OK
					mGroup.status = 1;
					// For example 11 becomes 12, and setParticipants shows it without another
					// request.
					mGroup.numParticipants++;
					
					mDomain.addIdsToMyGroups(mGroup.id);
					
					// cambia el botón de unirse
					setViewSubscript(mGroup);
					setParticipants(mGroup);
					
					Toast.makeText(getActivity(), R.string.toast_joinedtogroup, Toast.LENGTH_LONG).show();
					Intent dataSub = new Intent();
					dataSub.putExtra("gid", mGroup.id);
					dataSub.putExtra("status", mGroup.status);
					
					// Same result code and extras as a leave, so the caller tells the two apart by
					// status.
					getActivity().setResult(101, dataSub);
					
					mDomain.haveToUpdateMyGroups(true);
				}else{
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}

	/**
	 * Handles the detail request issued when no group came with the intent; commonCodeTask clears
	 * the loading state set in onActivityCreated.
	 */
	private final class ResultGroupDetailListener
			extends ErrorHandleRequestListener<Result> {

		public ResultGroupDetailListener(Context context, boolean whiteErrorsDialog) {
			super(context, whiteErrorsDialog);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			
			if (checkResult(result)) {
				// A null message or "ok" counts as success; any other message goes to
				// ManagerClientMessages and the views stay empty.
				if ((result.responseMessage != null) && (!result.responseMessage.equals("ok"))) {
					ManagerClientMessages.processGroupsMessage(getActivity(), result.responseMessage);
				} else {
					
					// A successful result is cast to ResultGetGroupDetail to reach the group.
					mGroup = ((ResultGetGroupDetail) result).group;
					
					// The visit is tracked here because onActivityCreated skipped tracking when
					// the group was not yet known.
					mDomain.getTracker().sendVisitScreenGroup(getActivity(), mDomain.getProvince(getActivity()), "Detalle grupo", mGroup.title);
					
					fillView(mGroup);
					// Requested only now because the album request needs mGroup.id.
					getAlbumGeneric(true);
				}
			}
		}
	}

	/**
	 * Handles the album request; commonCodeTask hides the gallery spinner.
	 */
	private final class ResultGetAlbumListener
			extends ErrorHandleRequestListener<Result> {
		public ResultGetAlbumListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoadingForGallery(false);
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)) {
				// Here an empty message also counts as success. Any other message than "ok" leads
				// to updateGrid(null), which shows the empty state instead of the thumbnails.
				if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equals("ok")) {
					updateGrid(null);
				} else {
					updateGrid(((ResultList) result).list);
				}
			}

		}
	}
	
	
}
