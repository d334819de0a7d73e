/*
 * Shows one group's wall as a paged list of posts, and lets a subscribed user write text posts,
 * start photo posts, open reply threads, and edit or delete posts. Group id, name, subscription
 * status and an optional reply post come from the arguments, or from saved state after recreation.
 * When a reply post is set, the fragment shows only that post, sends new text as a reply, and
 * finishes its activity with the new post as the result. Wall pages flow from getPosts or
 * auto-pagination into ResultGetGroupWallListener, which merges them into posts; updatePosts then
 * pushes the list to the adapter. onCreateView must run before onActivityCreated, because initView
 * sets mSwipeRL and the list that initAdapter and the first load use.
 */
package com.tortalor.geokeda.app.fragments.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityGroupWall;
import com.tortalor.geokeda.app.activities.ActivityWriteComment;
import com.tortalor.geokeda.app.activities.ActivityWriteWithPhoto;
import com.tortalor.geokeda.app.adapters.AdapterGroupWall;
import com.tortalor.geokeda.app.adapters.AdapterPagination;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentPagination2;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetGroupWall;
import com.tortalor.geokeda.app.ws.results.ResultPostSendPost;
import com.tortalor.geokeda.app.ws.rsclients.ClientGroups;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Post;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.widget.RobotoEditText;

/**
 * The paging state used below (paginationPointer, processingPagination), spiceManager and mDomain
 * are not declared here, so they are inherited through FragmentPagination2.
 */
public class FragmentGroupWall extends FragmentPagination2 {

	private String mIDGroup;
	private String mNameGroup;
	// 1 = the user is subscribed to the group
	private int mStatus;
	/**
	 * When non-null, the fragment is in reply-thread mode: the list holds only this post, sending
	 * posts a reply to it, and success finishes the activity.
	 */
	Post mPostReply;
	private RobotoEditText etWrite;
	/**
	 * Holds the text captured at send time, so ResultPostListener builds the local Post from what
	 * was sent rather than from the box's current contents.
	 */
	private String sPost;
	private ImageView ivSend;

	private boolean mHasPermission;
	protected AdapterGroupWall adapterWall;
	private List<Post> posts;
	/**
	 * Holds the last wall page received; updatePosts uses its post count to decide whether
	 * auto-pagination stays on.
	 */
	private ResultGetGroupWall result;
	SwipeRefreshLayout mSwipeRL;
	private AdView mAdView;

	private View mProgressBar;
	private View viewButtonAddPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		String textMessageWriting = null;
		// Saved state takes priority over arguments, so a recreated fragment keeps its status and
		// draft. The status key is "mStatus" here but "status" in the arguments, matching
		// onSaveInstanceState and toPost respectively.
		if (savedInstanceState != null) {
			mIDGroup = savedInstanceState.getString("gid");
			mNameGroup = savedInstanceState.getString("nameGroup");
			mStatus = savedInstanceState.getInt("mStatus");
			mPostReply = savedInstanceState.getParcelable("postReply");
			textMessageWriting = savedInstanceState
					.getString("textMessageWriting");
		} else {
			mIDGroup = getArguments().getString("gid");
			mNameGroup = getArguments().getString("nameGroup");
			mStatus = getArguments().getInt("status");
			mPostReply = (Post) getArguments().getParcelable("postReply");

		}
		// The screen visit is tracked only when a group id is known.
		if (mIDGroup != null) {
			mDomain.getTracker().sendVisitScreenGroup(getActivity(),
					mDomain.getProvince(getActivity()), "Detalle grupo - Muro",
					mNameGroup);
		}
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(
				mNameGroup);
		View view = inflater.inflate(R.layout.f_groupwall, container, false);
		setListView((ListView) view.findViewById(R.id.glistList));
		// initView must run before onActivityCreated, which reads mSwipeRL.
		initView(view);
		// The draft is restored only when the writing box exists, which happens only for
		// subscribed users (status 1).
		if (textMessageWriting != null && etWrite != null) {
			etWrite.setText(textMessageWriting);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initAdapter();
		// In reply mode, the single reply post is shown and pull-to-refresh stays off. On the
		// wall, the first page loads only when no posts are already held, so existing posts are
		// not fetched again.
		if (mPostReply == null) {
			if (mIDGroup != null) {
				if (posts == null || (posts != null && posts.isEmpty())) {
					// Refresh is disabled while the first page loads;
					// ResultGetGroupWallListener.commonCodeTask re-enables it.
					mSwipeRL.setEnabled(false);
					getPosts(true, paginationPointer);
				}
			}
		} else {
			ArrayList<Post> list = new ArrayList<>();
			list.add(mPostReply);
			adapterWall.addData(list);
			mSwipeRL.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Non-subscribers see this toast on every resume, not only the first time.
		if (mStatus != 1) {
			Toast.makeText(getActivity(), R.string.nosubscribed_message,
					Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("gid", mIDGroup);
		outState.putString("nameGroup", mNameGroup);
		outState.putInt("mStatus", mStatus);
		if (mPostReply != null) {
			outState.putParcelable("postReply", mPostReply);
		}
		// The draft is saved only when non-empty, so on restore textMessageWriting stays null and
		// nothing is written back.
		if (etWrite != null && !TextUtils.isEmpty(etWrite.getText().toString())) {
			outState.putString("textMessageWriting", etWrite.getText()
					.toString());
		}
	}

	// Request codes: 103 reply thread, 115 post with photo, 119 edited post
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply thread returned a new reply. It goes on top, the list is re-sorted, and the
		// pointer counts the one extra item, so a pointer of 10 becomes 11.
		if (requestCode == 103
				&& resultCode == Activity.RESULT_OK) {
			if (posts != null) {
				posts.add(0, (Post) data.getParcelableExtra("newPost"));
				Post.sortPosts(posts);
				paginationPointer++;
				updatePosts();
				getListView().setSelectionAfterHeaderView();
			}
		} else if (requestCode == 115
				&& resultCode == Activity.RESULT_OK) {
			// A photo post finished. The draft is cleared first, then the result is either
			// forwarded as a reply or added to this wall.
			if (data != null) {
				if (etWrite != null) {
					etWrite.setText("");
				}
				// "replyPost" means the photo screen posted a reply. It is handed to the calling
				// screen as "newPost", so that screen's 103 branch inserts it.
				Post post = data.getParcelableExtra("replyPost");
				if (post != null) {
					Intent replyIntent = new Intent();
					replyIntent.putExtra("newPost", post);
					getActivity().setResult(Activity.RESULT_OK, replyIntent);
					getActivity().finish();
				} else {
					post = data.getParcelableExtra("newPost");
					if (post != null && posts != null) {
						posts.add(0, post);
						getListView().setSelectionAfterHeaderView();
						Post.sortPosts(posts);
						paginationPointer++;
						updatePosts();
					}
				}
			}
		} else if (requestCode == 119
				&& resultCode == Activity.RESULT_OK) {
			// An edited post: the first post whose id matches (ignoring case) gets the new text in
			// place, with no reload.
			if (data != null) {
				String idPost = data.getStringExtra("id_post");
				String textPost = data.getStringExtra("post");
				Post post;
				for (int i = 0, len = posts.size(); i < len; i++) {
					post = posts.get(i);
					if (post != null && post.id != null
							&& post.id.equalsIgnoreCase(idPost)) {
						post.message = textPost;
						updatePosts();
						break;
					}
				}
			}
		}
	}

	private void initAdapter() {
		// Always false at this point, so the adapter is built with permission off.
		mHasPermission = false;
		// The second-to-last argument enables writing in the adapter only on the wall itself (no
		// reply post) and only for subscribed users.
		adapterWall = new AdapterGroupWall(getActivity(), this, 0,
				new AdapterPagination.ListenerAdapterAutoPagination() {

					@Override
					public void onPaginationViewed() {
						// The guard stops a second page request while one is in flight;
						// ResultGetGroupWallListener.commonCodeTask clears it when the request
						// ends.
						if (!processingPagination) {
							processingPagination = true;
							spiceManager.execute(ClientGroups
									.requestGroupWall(
											mDomain.getUser(getActivity()).username,
											mDomain.getUser(getActivity()).token,
											mDomain.getProvince(getActivity()).id,
											mIDGroup, paginationPointer),
									new ResultGetGroupWallListener(
											getActivity(), true));
						}
					}
				}, new AdapterGroupWall.ListenerForAdapterWall() {

					@Override
					public void doAction(int action, Post post, View view) {
						// The adapter's action codes: 101 opens the post's thread, and 102 shows
						// the edit/remove menu anchored on the tapped view. Any other code is
						// ignored.
						switch (action) {
						case 101:
							toPost(post);
							break;
						case 102:
							showOptionsForWall(view, post);
							break;
						}
					}
				}, mPostReply == null
						&& mStatus == 1 ? true : false,
				mHasPermission);
		setListAdapter(adapterWall);
		getListView().setBackgroundColor(
				getResources().getColor(R.color.color_corporate_background));
		getListView().setDivider(null);
	}

	private void initView(View view) {
		if (view != null) {
			mSwipeRL = (SwipeRefreshLayout) view
					.findViewById(R.id.swipeRefreshLayout);
			// Non-subscribers get the writing bar hidden, and no send, photo or refresh listeners
			// are attached.
			if (mStatus != 1) {
				view.findViewById(R.id.includeWrite).setVisibility(View.GONE);
			} else {
				etWrite = (RobotoEditText) view.findViewById(R.id.wwriteEt);
				ivSend = (ImageView) view.findViewById(R.id.wwriteSend);
				mProgressBar = view.findViewById(R.id.wwriteProgress);

				viewButtonAddPhoto = view.findViewById(R.id.wwriteAddPhoto);
				// Listeners are attached only when both the text box and the send button were
				// found.
				if (etWrite != null && ivSend != null) {
					ivSend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							sendNewPost();
						}
					});
					viewButtonAddPhoto
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View clickedView) {
									// Both dialog buttons open ActivityWriteWithPhoto with request
									// code 115 and differ only in "selection_photo" (200 or 100).
									// The current draft travels as "message", and the reply post
									// is forwarded so the photo screen can reply to it.
									AlertDialog.Builder alertPhoto = new AlertDialog.Builder(
											getActivity())
											.setTitle(
													getResources()
															.getString(
																	R.string.take_photo_title))
											.setPositiveButton(
													getResources()
															.getString(
																	R.string.select_photo_galery),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															Utils.hideSoftKeyboard(getActivity());
															Intent intent = new Intent(
																	getActivity(),
																	ActivityWriteWithPhoto.class)
																	.putExtra(
																			"selection_photo",
																			200)
																	.putExtra(
																			"typeView",
																			2)
																	.putExtra(
																			"IDGroup",
																			mIDGroup)
																	.putExtra(
																			"nameGroup",
																			mNameGroup)
																	.putExtra(
																			"title",
																			mNameGroup)
																	.putExtra(
																			"message",
																			etWrite.getText()
																					.toString());
															if (mPostReply != null) {
																intent.putExtra(
																		"postReply",
																		mPostReply);
															}
															startActivityForResult(
																	intent,
																	115);
															dialog.cancel();
														}
													})
											.setNegativeButton(
													getResources()
															.getString(
																	R.string.select_photo_reel),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															Utils.hideSoftKeyboard(getActivity());
															Intent intent = new Intent(
																	getActivity(),
																	ActivityWriteWithPhoto.class)
																	.putExtra(
																			"selection_photo",
																			100)
																	.putExtra(
																			"typeView",
																			2)
																	.putExtra(
																			"IDGroup",
																			mIDGroup)
																	.putExtra(
																			"nameGroup",
																			mNameGroup)
																	.putExtra(
																			"title",
																			mNameGroup)
																	.putExtra(
																			"message",
																			etWrite.getText()
																					.toString());
															if (mPostReply != null) {
																intent.putExtra(
																		"postReply",
																		mPostReply);
															}
															startActivityForResult(
																	intent,
																	115);
															dialog.cancel();
														}
													});
									alertPhoto.setCancelable(true);
									alertPhoto.create();
									alertPhoto.show();
								}
							});
					mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
					// Pull-to-refresh asks for offset 0 without the loading overlay. The result
					// listener sees the layout refreshing, so it replaces the list instead of
					// appending to it.
					mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							getPosts(false, 0);
						}
					});
				}
			}
		}
	}

	/**
	 * enableLoading only controls the overlay, which commonCodeTask turns off again. pagePoint is
	 * the offset passed to requestGroupWall.
	 */
	private void getPosts(boolean enableLoading, int pagePoint) {
		if (enableLoading) {
			setEnableLoading(true);
		}
		spiceManager.execute(ClientGroups.requestGroupWall(
				mDomain.getUser(getActivity()).username,
				mDomain.getUser(getActivity()).token,
				mDomain.getProvince(getActivity()).id, mIDGroup, pagePoint),
				new ResultGetGroupWallListener(getActivity(), true));
	}

	private void toPost(Post replyPost) {
		// Subscribed users open the thread in a new ActivityGroupWall with this post as its reply
		// post, using code 103. Others get a non-cancelable notice instead.
		if (mStatus == 1) {
			startActivityForResult(
					new Intent(getActivity(), ActivityGroupWall.class).putExtra(
							"gid", mIDGroup).putExtra("status", mStatus)
							.putExtra("nameGroup", mNameGroup)
							.putExtra("postReply", replyPost),
					103);
		} else {
			DialogFragment nosubscribedAlert = AlertOKDialogFragment
					.newInstance(0,
							R.string.nosubscribed_message);
			nosubscribedAlert.setCancelable(false);
			nosubscribedAlert.show(getFragmentManager(), "nosubscribedAlert");
		}
	}

	private void sendNewPost() {
		// Nothing happens unless Utils.checkText accepts the box. Otherwise the input is locked
		// (send button hidden, progress shown, box disabled) until
		// ResultPostListener.commonCodeTask restores it.
		if (Utils.checkText(etWrite)) {
			Utils.hideSoftKeyboard(getActivity());
			sPost = etWrite.getText().toString();
			ivSend.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			etWrite.setEnabled(false);
			// A wall post goes through requestPost; a reply goes through requestPostReply with the
			// parent's id and also shows a blocking progress dialog.
			if (mPostReply == null) {
				spiceManager.execute(ClientGroups.requestPost(
						mDomain.getUser(getActivity()).username,
						mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, mIDGroup,
						mNameGroup, sPost, null), new ResultPostListener(
						getActivity()));
			} else {
				showProgressVoidDialog(null, false);
				spiceManager.execute(ClientGroups.requestPostReply(
						mDomain.getUser(getActivity()).username,
						mDomain.getUser(getActivity()).token,
						mDomain.getProvince(getActivity()).id, mIDGroup,
						mNameGroup, mPostReply.id, sPost, null),
						new ResultPostListener(getActivity()));
			}
		}
	}

	private final class ResultPostListener extends
			ErrorHandleRequestListener<Result> {

		public ResultPostListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// Restores the writing bar. The void dialog is dismissed even for wall posts, where it
			// was never shown.
			dismissProgressVoidDialog();
			ivSend.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			etWrite.setEnabled(true);
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// Only an exact "ok" counts as success here; any other message is passed to
				// ManagerClientMessages.
				if (result.responseMessage.equals("ok")) {
					Toast.makeText(getActivity(), R.string.post_sent,
							Toast.LENGTH_LONG).show();
					// Builds the post locally from the server's pid and the current user. The
					// parent id is "0" for a wall post or the reply post's id otherwise, so the
					// list shows the post without a reload.
					Post newPost = new Post(((ResultPostSendPost) result).pid,
							mDomain.getUser(getActivity()).id, mDomain
									.getUser(getActivity()).username, mPostReply == null ? "0"
									: mPostReply.id, sPost, Utils
									.getCurrentTimeInMillis(), true, mIDGroup,
							mDomain.getUser(getActivity()).avatar);
					if (mPostReply == null) {
						if (posts == null) {
							posts = new ArrayList<Post>();
						}
						posts.add(0, newPost);
						Post.sortPosts(posts);
						paginationPointer++;
						// updatePosts reads result.posts only once a wall page has loaded.
						updatePosts();
						getListView().setSelectionAfterHeaderView();
						etWrite.setText("");
					} else {
						// In reply mode, the new post goes back to the caller, whose 103 branch
						// inserts it, and this screen closes.
						Intent data = new Intent();
						data.putExtra("newPost", newPost);
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
					}
				} else {
					ManagerClientMessages.processGroupsMessage(getActivity(),
							result.responseMessage);
				}
			}
		}
	}

	private final class ResultGetGroupWallListener extends
			ErrorHandleRequestListener<Result> {

		public ResultGetGroupWallListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}

		@Override
		protected void commonCodeTask() {
			setEnableLoading(false);
			processingPagination = false;
			mSwipeRL.setEnabled(true);
			mSwipeRL.setRefreshing(false);
		}

		@Override
		public void onRequestSuccess(Result result) {
			// The refreshing flag marks a pull-to-refresh load. In that case the held list is
			// cleared and the pointer reset to 0 before the new page is added.
			boolean isPTR = mSwipeRL.isRefreshing();
			if (checkResult(result)) {
				// A null response message counts as success here, unlike in the post and remove
				// listeners.
				if (result.responseMessage == null
						|| result.responseMessage.equals("ok")) {
					if (posts == null) {
						posts = new ArrayList<Post>();
					}
					if (isPTR) {
						posts.clear();
						paginationPointer = 0;
					}
					posts.addAll(((ResultGetGroupWall) result).posts);
					Post.sortPosts(posts);
					// The pointer advances by the size of the page received, so the next
					// auto-pagination request starts after it.
					increasePointer(((ResultGetGroupWall) result).posts.size());
					FragmentGroupWall.this.result = (ResultGetGroupWall) result;
					updatePosts();
				} else {
					ManagerClientMessages.processGroupsMessage(getActivity(),
							result.responseMessage);
				}
			}
			super.onRequestSuccess(result);
		}
	}

	private void updatePosts() {
		if (adapterWall != null) {
			adapterWall.setData(posts);
			// Auto-pagination stays on only if the last page had at least 10 posts. A page of 7
			// turns it off, so no further requests are made; before any page has loaded, it is
			// off.
			adapterWall.showAutoPagination = result != null
					&& result.posts.size() >= 10 ? true : false;
			adapterWall.notifyDataSetChanged();
		}
		// The empty-list text needs the fragment's view, so it is skipped when the view is gone.
		if (getView() != null) {
			setEmptyTextIfNeeded(posts.size(),
					R.string.empty_list_wall_group_title,
					R.string.empty_list_wall_group_action);
		}
	}

	private void showOptionsForWall(View anchor, final Post post) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		popup.getMenuInflater().inflate(R.menu.menu_row_comment,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menuEdit:

					// Edit opens ActivityWriteComment in mode 2 with request code 119; the 119
					// branch of onActivityResult applies the returned text.
					startActivityForResult(
							new Intent(getActivity(),
									ActivityWriteComment.class).putExtra(
									"post", post).putExtra(
									"mode",
									2),
							119);
					return true;
				case R.id.menuRemove:
					// Remove asks for confirmation first; only the accept button calls deletePost.
					DialogFragment removePostDialog = AlertDialogFragment.newInstance(
							R.string.Delete, R.string.post_want_delete,
							R.string.accept, new AlertDialogListener() {

								@Override
								public void doButton(int selectedPosition) {
									deletePost(post.id);
								}
							});
					removePostDialog.setCancelable(true);
					removePostDialog.show(getFragmentManager(),
							"removePostDialog");
					return true;
				default:
					return false;
				}
			}
		});
		popup.show();
	}

	private void deletePost(String idToDelete) {
		Post post = null;
		// The post is removed locally before the server confirms. If no id matches, post is left
		// null and no removal is sent.
		for (int i = 0, len = posts.size(); i < len; i++) {
			post = posts.get(i);
			if (post != null && post.id != null
					&& post.id.equalsIgnoreCase(idToDelete)) {
				posts.remove(i);
				updatePosts();
				break;
			}
			// post is reset on every non-matching pass, so after the loop it is non-null only if a
			// match was removed.
			post = null;
		}
		if (post != null && post.id != null) {
			showProgressDialog(R.string.Wait);
			spiceManager.execute(ClientGroups.requestPostRemove(mDomain
					.getUser(getActivity()).username, mDomain
					.getUser(getActivity()).token, mDomain
					.getProvince(getActivity()).id, post.id),
					new ResultPostRemovelListener(getActivity()));
		}
	}

	private final class ResultPostRemovelListener extends
			ErrorHandleRequestListener<Result> {

		public ResultPostRemovelListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			// Closes the "wait" dialog shown by deletePost.
			dismissProgressDialog();
		}

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if (checkResult(result)) {
				// Because the post has already left the local list, both "ok" and the server's
				// already-gone message are reported as removed. The permission message gets its
				// own toast, and anything else goes to processEventsMessage.
				if (result.responseMessage.equalsIgnoreCase("ok")
						|| result.responseMessage
								.equalsIgnoreCase("ya no existe el comentario")) {
					Toast.makeText(context, R.string.comment_removed,
							Toast.LENGTH_LONG).show();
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
	}

}
