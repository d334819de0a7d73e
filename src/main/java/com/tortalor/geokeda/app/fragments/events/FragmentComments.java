/*
 * Shows the comments of one event in a paging list with pull-to-refresh, and lets the user post,
 * edit and delete comments. Each load goes through getData, which sends an event-detail request;
 * its listener either replaces the shared mListComments (pull-to-refresh) or merges into it
 * (paging), then refreshes the adapter. Posting sends a comment request, and on success builds the
 * new comment locally and puts it at the top of the list. Photo comments and edits return through
 * onActivityResult with request codes 115 and 118. A counter in shared preferences decides when an
 * interstitial ad is shown after a successful post.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityWriteComment;
import com.tortalor.geokeda.app.activities.ActivityWriteWithPhoto;
import com.tortalor.geokeda.app.adapters.AdapterComments;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetEventDetail;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.EventFull;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Locale;

import z.lib.paginglistview.PagingListView;

/**
 * Uses the base paging fragment's list view and spiceManager, and implements the paging callback.
 * It also implements the location callback so a one-shot location fix can be started for event
 * authors.
 */
public class FragmentComments extends FragmentCustomPagingLV implements PagingListView.Pagingable,
        OnLocationUpdatedListener {

    /**
     * Backs mAdapter and is changed in place by every loader, poster, editor and remover here. Its
     * size is the offset passed to getData when more items are loaded.
     */
    ArrayList<EventComment> mListComments;
    SwipeRefreshLayout mSwipeRL;
    View buttonSendComment;
    EditText editTextComment;
    View wwriteProgress;
    View viewButtonAddPhoto, vAddLocation;
    View viewBarComement;
    /**
     * Holds the text of the comment last sent, so the success listener can build the local copy
     * after the edit box has been cleared.
     */
    String comment;
    /**
     * Set by newInstance or restored from saved state, and replaced by the event from each
     * successful detail response.
     */
    EventFull event;
    protected AdapterComments mAdapter;
    /**
     * Reset to 0 on every send and filled only when a location is attached. The success listener
     * copies both values into the new local comment, so a comment without a location gets 0, 0.
     */
    double mLat;
    double mLong;

    /**
     * Assigns the event straight to the field rather than through fragment arguments. After
     * recreation it comes back only through the "event" entry that onSaveInstanceState writes.
     */
    public static FragmentComments newInstance(EventFull pEvent) {
        FragmentComments f = new FragmentComments();
        f.event = pEvent;
        return f;
    }
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    /**
     * Request Interstitial
     */
    private void requestNewInterstitial() {
        // The emulator is registered as a test device, so ad requests from an emulator are served
        // as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Starts loading asynchronously. isLoaded in the comment listener reports whether this
        // load has finished.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * On create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The interstitial is created and loading starts when the fragment is created, so an ad
        // may already be loaded by the time the post counter reaches its threshold.
        super.onCreate(savedInstanceState);

        // Create InterstitialAd.
        mInterstitialAd = new InterstitialAd(getContext());

        // Set the AdUnitId for the InterstitialAd.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_ad_unit_id));

        // Create ad request.
        requestNewInterstitial();
        // Screen tracking includes the event's category title only when an event is already
        // present; otherwise it sends the plain screen visit.
        if (event != null) {
            mDomain.getTracker().sendVisitScreenEvent(getActivity(), mDomain.getProvince(getActivity()),
                    "Detalle evento - Comentarios", event.categoryTitle);
        } else {
            mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()),
                    "Detalle evento - Comentarios");
        }

        // After recreation, the parcelled event saved in onSaveInstanceState replaces whatever the
        // field held.
        if (savedInstanceState != null) {
            event = savedInstanceState.getParcelable("event");
        }

        mListComments = new ArrayList<>();
        // Removal is allowed when the province configuration grants it, or when the current user's
        // id matches the event author case-insensitively. For example, a config value of false
        // with author "AB12" and user id "ab12" still yields true.
        boolean hasPermissionRemove = mDomain.getManagerConfigurations(getActivity())
                .getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id)
                .permiso_borrar_comentarios;

        if (hasPermissionRemove || (event.idAuthor != null
                && event.idAuthor.equalsIgnoreCase(mDomain.getUser(getActivity()).id))) {
            hasPermissionRemove = true;
        } else {
            hasPermissionRemove = false;
        }
        // The adapter shares mListComments, so every list mutation here must be followed by
        // notifyDataSetChanged. The callback passes per-row remove and edit flags through to the
        // popup menu.
        mAdapter = new AdapterComments(getActivity(), mListComments, hasPermissionRemove,
                new AdapterComments.ListenerForAdapterComments() {

                    @Override
                    public void doAction(int action, EventComment ec, View view, boolean permissionRemove,
                                         boolean permissionEdit) {
                        // Only action code 101 is handled, and it opens the options popup anchored
                        // on the tapped view. Any other code is ignored.
                        switch (action) {
                            case 101:
                                showOptionsForComments(view, ec, permissionRemove, permissionEdit);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * On save instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the event only when one exists, so a restore with no saved event leaves the field
        // untouched.
        if (event != null) {
            outState.putParcelable("event", event);
        }
    }

    /**
     * On create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class's onCreateView result is discarded; this layout supplies the list, the
        // write bar and the swipe layout.
        View view = inflater.inflate(R.layout.f_comments, container, false);

        setListView((PagingListView) view.findViewById(R.id.glistList));
        viewBarComement = view.findViewById(R.id.includeWrite);
        buttonSendComment = view.findViewById(R.id.wwriteSend);
        editTextComment = (EditText) view.findViewById(R.id.wwriteEt);
        wwriteProgress = view.findViewById(R.id.wwriteProgress);
        viewButtonAddPhoto = view.findViewById(R.id.wwriteAddPhoto);
        vAddLocation = view.findViewById(R.id.wwriteAddLocation);
        mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Must run after every view lookup above, because prepareView attaches listeners to these
        // views and may hide the write bar.
        prepareView();
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        // Paging stays off until the first detail response decides, from its comment count,
        // whether more pages exist.
        getListView().setHasMoreItems(false);
        getListView().setPagingableListener(this);

        setListAdapter(mAdapter);

        return view;
    }

    /**
     * On activity created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is disabled for the first load.
        // ResultGetEventDetailListener.commonCodeTask turns it back on. With an empty list the
        // first request asks for offset 0.
        if (event.id != null) {
            mSwipeRL.setEnabled(false);
            getData(mListComments.size());
        } else {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            // When the event has no id, nothing is loaded and an exception hit is reported to
            // analytics instead.
            easyTracker.send(MapBuilder.createException("Evento nulo en FragmentEvent", true).build());
        }
        // An event without an author id also turns on the base class loading state.
        if (TextUtils.isEmpty(event.idAuthor)) {
            setEnableLoading(true);
        }
    }

    /**
     * Stop location updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops any location fix started by setLocationInCommentIfNeeded. Exceptions from the
            // location library are only printed, so stopping never breaks onStop.
            SmartLocation.with(getActivity()).location().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manage result from activities in this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 115 is the request code used when starting ActivityWriteWithPhoto. A returned
        // "comment" extra is inserted like a freshly posted one.
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            // Comment associated if any
            if (data != null) {
                EventComment comment = data.getParcelableExtra("comment");
                if (comment != null) {
                    if (mAdapter != null) {
                        // New comments go to index 0 and the list scrolls to the top, matching the
                        // order used by the post success listener.
                        mListComments.add(0, comment);
                        mAdapter.notifyDataSetChanged();
                        getListView().setSelectionAfterHeaderView();

                        // Clean comment text.
                        if (editTextComment != null) {
                            editTextComment.setText("");
                        }
                        // Recomputes the empty-list message now that the count has changed.
                        setEmptyTextIfNeeded(mListComments.size(),
                                R.string.empty_list_comments_title, R.string.empty_list_comments_action);
                    }
                }
            }
        } else if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Code 118 comes back from ActivityWriteComment in edit mode, carrying the comment
                // id and its new text.
                String idComm = data.getStringExtra("id_comment");
                String textComm = data.getStringExtra("comment");
                EventComment ec;
                int len = mListComments.size();
                // Ids are compared case-insensitively, and only the first match is updated; with
                // no match the list stays unchanged.
                for (int i = 0; i < len; i++) {
                    ec = mListComments.get(i);
                    if (ec != null && ec.id != null && ec.id.equalsIgnoreCase(idComm)) {
                        ec.comment = textComm;
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The Up button rebuilds a parent back stack when this screen runs outside the app's
            // task, and finishes this activity. Otherwise Up is left to the superclass.
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(getActivity())
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                    getActivity().finish();
                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * On loadMore (infinite scroll)
     */
    @Override
    public void onLoadMoreItems() {
        // Flags the list as loading, then requests the next page using the number of comments
        // already held as the offset. For example, after 20 comments the call is getData(20).
        getListView().setIsLoading(true);
        getData(mListComments.size());
    }

    /**
     * Prepare view.
     */
    void prepareView() {
        // Hides the whole write bar when the event does not allow comments. With a null event the
        // bar stays visible.
        if (event != null && event.commentAllow == false) {
            viewBarComement.setVisibility(View.GONE);
        }
        // Shows the location toggle only for the event's author, based on the event known at view
        // creation. The detail listener calls this again once a newer event arrives.
        setLocationInCommentIfNeeded();
        // Set action for button send.
        buttonSendComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Avoid send blank comments.
                if (editTextComment.length() > 0) {
                    // Blank input is ignored. lat and lng stay null unless the location toggle is
                    // visible and selected and a last known location exists.
                    String lat = null, lng = null;
                    mLat = 0;
                    mLong = 0;
                    // The location is read from the library's last known fix, not from
                    // onLocationUpdated.
                    if (isLocationInCommentSelected()) {
                        Location loc = SmartLocation.with(getActivity()).location().getLastLocation();
                        if (loc != null) {
                            mLat = loc.getLatitude();
                            mLong = loc.getLongitude();
                            lat = String.valueOf(mLat);
                            lng = String.valueOf(mLong);
                        }
                    }
                    Utils.hideSoftKeyboard(getActivity());
                    comment = editTextComment.getText().toString();
                    // Hides and disables the send button and shows the progress view while the
                    // request runs. ResultCommentlListener.commonCodeTask restores both.
                    buttonSendComment.setVisibility(View.GONE);
                    buttonSendComment.setEnabled(false);
                    // The request carries the user credentials, province id, event id, the text,
                    // the event category, a null argument and the optional coordinates.
                    wwriteProgress.setVisibility(View.VISIBLE);
                    // Send to server.
                    spiceManager.execute(
                            ClientEvent.requestComment(
                                    mDomain.getUser(getActivity()).username,
                                    mDomain.getUser(getActivity()).token,
                                    mDomain.getProvince(getActivity()).id,
                                    event.id, comment, event.category, null, lat, lng),
                            new ResultCommentlListener(getActivity()));
                }
            }
        });

        // Both dialog buttons open ActivityWriteWithPhoto for request code 115 with the current
        // draft text. They differ only in the "selection_photo" extra: 200 for the gallery button,
        // 100 for the reel button.
        viewButtonAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertPhoto = new AlertDialog.Builder(getActivity()).
                        setTitle(getResources().getString(R.string.take_photo_title)).
                        setPositiveButton(getResources().getString(R.string.select_photo_galery),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Utils.hideSoftKeyboard(getActivity());
                                        // The result comes back through onActivityResult under
                                        // code 115 and is inserted at the top of the list.
                                        startActivityForResult(
                                                new Intent(getActivity(), ActivityWriteWithPhoto.class)
                                                        .putExtra("typeView", 1)
                                                        .putExtra("event", event)
                                                        .putExtra("title", event.title)
                                                        .putExtra("message", editTextComment.getText().toString())
                                                        .putExtra("selection_photo", 200),
                                                115);
                                        dialog.cancel();
                                    }
                                }).
                        setNegativeButton(getResources().getString(R.string.select_photo_reel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Utils.hideSoftKeyboard(getActivity());
                                        startActivityForResult(
                                                new Intent(getActivity(), ActivityWriteWithPhoto.class)
                                                        .putExtra("typeView", 1)
                                                        .putExtra("event", event)
                                                        .putExtra("title", event.title)
                                                        .putExtra("message", editTextComment.getText().toString())
                                                        .putExtra("selection_photo", 100),
                                                115);
                                        dialog.cancel();
                                    }
                                });
                // Touching outside the dialog or pressing back closes it without starting either
                // activity.
                alertPhoto.setCancelable(true);
                alertPhoto.create();
                alertPhoto.show();
            }
        });

        // A pull asks for offset 0. The detail listener sees the refreshing state and replaces the
        // list instead of merging.
        mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(0);
            }
        });
    }

    /**
     * Get data.
     */
    void getData(int page) {
        // page is an offset taken from the list size, or 0 for a refresh. The response is handled
        // by ResultGetEventDetailListener.
        spiceManager.execute(
                ClientEvent.requestEventDetail(
                        mDomain.getUser(getActivity()).username,
                        mDomain.getUser(getActivity()).token,
                        mDomain.getProvince(getActivity()).id,
                        event.id, page),
                new ResultGetEventDetailListener(getActivity()));
    }

    /**
     * Action for event details.
     */
    private final class ResultGetEventDetailListener extends ErrorHandleRequestListener<Result> {

        /**
         * Handles event-detail responses for both the first load, paging and pull-to-refresh.
         */
        public ResultGetEventDetailListener(Context context) {
            super(context);
        }

        /**
         * Ends the loading state and turns pull-to-refresh back on, which onActivityCreated had
         * disabled for the first load.
         */
        @Override
        protected void commonCodeTask() {
            getListView().setIsLoading(false);
            mSwipeRL.setEnabled(true);
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            // Read first, before anything here changes the refresh state, so it records whether a
            // swipe started this request.
            boolean isPTR = mSwipeRL.isRefreshing();
            if (checkResult(result)) {
                // Any message other than null or "ok" goes to the shared message handler, and the
                // list is left unchanged.
                if (result.responseMessage != null
                        && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                } else {
                    // A successful response with a null event changes nothing; otherwise the
                    // returned event replaces the field, including its author and settings.
                    if (((ResultGetEventDetail) result).event != null) {
                        // Save event context.
                        event = ((ResultGetEventDetail) result).event;
                        if (TextUtils.isEmpty(event.idAuthor)) {
                        }

                        // Reset the menu.
                        getActivity().supportInvalidateOptionsMenu();
                        // Ten or more comments in the response means another page may exist. For
                        // example, 10 keeps paging on, and 7 turns it off.
                        getListView().setHasMoreItems(((ResultGetEventDetail) result).event.comments.size() >= 10);
                        // Pull-to-refresh replaces the list; paging merges into it.
                        if (isPTR) {
                            // Replaces the whole list with the fresh first page.
                            mListComments.clear();
                            mListComments.addAll(((ResultGetEventDetail) result).event.comments);
                        } else {
                            // The paging path hands the returned comments and the existing list to
                            // EventComment.fetchLists rather than appending directly.
                            EventComment.fetchLists(((ResultGetEventDetail) result).event.comments, mListComments);
                        }
                        mAdapter.notifyDataSetChanged();
                        setEmptyTextIfNeeded(mListComments.size(),
                                R.string.empty_list_comments_title, R.string.empty_list_comments_action);
                        // Re-evaluates the location toggle because the author id may only be known
                        // from this response.
                        setLocationInCommentIfNeeded();
                    }
                }
            }
            super.onRequestSuccess(result);
        }
    }

    /**
     * Show options for comments.
     */
    private void showOptionsForComments(View anchor, final EventComment ec,
                                        boolean permissionRemove, boolean permissionEdit) {
        // Remove and Edit are shown according to the flags the adapter passed for this row.
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_row_comment, popup.getMenu());
        popup.getMenu().findItem(R.id.menuRemove).setVisible(permissionRemove);
        popup.getMenu().findItem(R.id.menuEdit).setVisible(permissionEdit);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean ret = true;
                switch (item.getItemId()) {
                    case R.id.menuEdit: {
                        // The author check uses the Domain singleton, matching ids
                        // case-insensitively; a null event or author gives false.
                        boolean iAmCreator = false;
                        if (event != null && event.idAuthor != null) {
                            iAmCreator = event.idAuthor.equalsIgnoreCase(Domain.Singleton.getUser(getActivity()).id);
                        }
                        // Opens the editor in mode 1 with the selected comment. The edited text
                        // returns under code 118 and is applied in onActivityResult.
                        startActivityForResult(
                                new Intent(getActivity(), ActivityWriteComment.class)
                                        .putExtra("comment", ec)
                                        .putExtra("mode", 1)
                                        .putExtra("iAmCreator", iAmCreator),
                                118);
                    }
                    break;

                    case R.id.menuRemove: {
                        // Deletion starts only when the dialog's accept button is pressed;
                        // cancelling leaves the comment in place.
                        DialogFragment removeCommentDialog = AlertDialogFragment.newInstance(
                                R.string.Delete, R.string.comment_want_delete, R.string.accept,
                                new AlertDialogListener() {

                                    @Override
                                    public void doButton(int selectedPosition) {
                                        // Remove from server
                                        deleteComment(ec.id);
                                    }
                                });
                        removeCommentDialog.setCancelable(true);
                        removeCommentDialog.show(getFragmentManager(), "removeCommentDialog");
                    }
                    break;

                    // Returning false for unknown items leaves them to other handlers.
                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });
        popup.show();
    }

    /**
     * Remove a comment from server.
     */
    private void deleteComment(String idToDelete) {
        // Finds the first comment whose id matches case-insensitively and removes it from the list
        // at once, before the server replies. An unknown id sends no request.
        int len = mListComments.size();
        EventComment comment = null;
        for (int i = 0; i < len; i++) {
            EventComment candidate = mListComments.get(i);
            if (candidate != null && candidate.id != null
                    && candidate.id.equalsIgnoreCase(idToDelete)) {
                comment = candidate;
                mListComments.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // The request is sent only for a found comment with an id, and a progress dialog stays up
        // until ResultCommentRemovelListener.commonCodeTask dismisses it.
        if (comment != null && comment.id != null) {
            // Remove comment from server.
            showProgressDialog(R.string.Wait);
            spiceManager.execute(
                    ClientEvent.requestCommentRemove(
                            mDomain.getUser(getActivity()).username,
                            mDomain.getUser(getActivity()).token,
                            mDomain.getProvince(getActivity()).id,
                            comment.id),
                    new ResultCommentRemovelListener(getActivity()));
        }
    }

    /**
     * Action for add new comment result.
     */
    private final class ResultCommentlListener extends ErrorHandleRequestListener<Result> {

        /**
         * Handles the reply to a posted comment. commonCodeTask brings back the send button and
         * hides the progress view.
         */
        public ResultCommentlListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            buttonSendComment.setEnabled(true);
            wwriteProgress.setVisibility(View.GONE);
            buttonSendComment.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            if (checkResult(result)) {
                // On "ok" the post counter is raised, the edit box is cleared and a local copy of
                // the comment is shown. Any other message goes to the shared handler.
                if (result.responseMessage.equals("ok")) {

                    // preferences and editor refer to the same "App_Preferences" file. apply
                    // updates the in-memory values at once, so the later getInt on preferences
                    // already sees the increment.
                    final SharedPreferences preferences = getActivity().
                            getSharedPreferences("App_Preferences", 0);
                    final SharedPreferences.Editor editor = getActivity().
                            getSharedPreferences("App_Preferences", 0).edit();

                    // The counter counts successful posts. For example, a stored 2 becomes 3 here.
                    editor.putInt("ads_Interstitial_timer", preferences.
                            getInt("ads_Interstitial_timer", 0) + 1);
                    editor.apply();

                    // Clear comment.
                    if (editTextComment != null) {
                        editTextComment.setText("");
                    }
                    // Builds the local comment from the server-assigned id plus the current user's
                    // id, lowercased username and avatar, the sent text, the current time and the
                    // coordinates saved at send time.
                    EventComment evComment = new EventComment(((EventComment) ((ResultObject) result).object).id,
                            mDomain.getUser(getActivity()).id,
                            mDomain.getUser(getActivity()).username.toLowerCase(Locale.getDefault()),
                            comment, Utils.getCurrentTimeInMillis(),
                            mDomain.getUser(getActivity()).avatar,
                            mLat, mLong);
                    // Only the id and photo are taken from the server's returned comment object.
                    evComment.photo = (((EventComment) ((ResultObject) result).object).photo);

                    if (mAdapter != null) {
                        // Inserted at the top and scrolled into view, the same way as comments
                        // returned from the photo activity.
                        mListComments.add(0, evComment);
                        mAdapter.notifyDataSetChanged();
                        getListView().setSelectionAfterHeaderView();
                    }

                    //admob
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            //after finish show we take a new one
                            requestNewInterstitial();

                            // When an ad is shown, the empty-text update waits until the ad
                            // closes, right after the next interstitial load has been requested.
                            setEmptyTextIfNeeded(mListComments.size(),
                                    R.string.empty_list_comments_title, R.string.empty_list_comments_action);
                        }
                    });

                    // At 3 or more posts, a loaded ad is shown and the counter is reset to 0. If
                    // no ad is loaded, the counter is kept; for example it stays at 3, and the
                    // next post makes it 4, which still meets the threshold.
                    if (preferences.getInt("ads_Interstitial_timer", 0) >= 3) {

                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            editor.putInt("ads_Interstitial_timer", 0);
                            editor.apply();
                        } else {
                            // In both paths where no ad is shown, the empty-list text is updated
                            // immediately instead of after an ad closes.
                            setEmptyTextIfNeeded(mListComments.size(),
                                    R.string.empty_list_comments_title, R.string.empty_list_comments_action);
                        }
                    } else {
                        setEmptyTextIfNeeded(mListComments.size(),
                                R.string.empty_list_comments_title, R.string.empty_list_comments_action);
                    }
                } else {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                }
            }
        }
    }

    /**
     * Action for delete comment result.
     */
    private final class ResultCommentRemovelListener extends ErrorHandleRequestListener<Result> {

        /**
         * Handles the reply to a comment deletion. The comment has already left the list, so only
         * a message is shown here.
         */
        public ResultCommentRemovelListener(Context context) {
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
                // "ok" and the reply saying the comment no longer exists both show the removed
                // toast, and "sin permisos" shows the permission toast. Messages are matched
                // case-insensitively.
                if (result.responseMessage.equalsIgnoreCase("ok")
                        || result.responseMessage.equalsIgnoreCase("ya no existe el comentario")) {
                    Toast.makeText(context, R.string.comment_removed, Toast.LENGTH_LONG).show();
                } else if (result.responseMessage.equalsIgnoreCase("sin permisos")) {
                    Toast.makeText(context, R.string.Without_permission, Toast.LENGTH_LONG).show();
                } else {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                }
            }
        }
    }

    /**
     * Send actions for broadcasts.
     */
    public BroadcastReceiver mReceiverForUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 is the default for a missing extra, so broadcasts without a status are
                // ignored.
                int status = intent.getIntExtra("status", -1);
                if (status != -1) {
                    if (viewButtonAddPhoto != null) {
                        // Hide the add-photo button for status 0.
                        if (status == 0) {
                            // Status 0 hides the add-photo button, and any other status shows it.
                            viewButtonAddPhoto.setVisibility(View.GONE);
                        } else {
                            viewButtonAddPhoto.setVisibility(View.VISIBLE);
                        }
                        // Save the status for others views.
                        if (event != null) {
                            // The status is copied into the event only while the add-photo view
                            // exists.
                            event.status = status;
                        }
                    }
                }
            }
        }
    };

    /**
     * Check if location for comment was requested.
     */
    private boolean isLocationInCommentSelected() {
        // True only when the toggle is visible and selected. setLocationInCommentIfNeeded resets
        // it to unselected each time it is shown.
        return vAddLocation != null && vAddLocation.getVisibility() == View.VISIBLE
                && vAddLocation.isSelected();
    }

    /**
     * Show the toggle for adding location to comments when the current user
     * is the author of the event; hide it otherwise.
     */
    private void setLocationInCommentIfNeeded() {
        // Does nothing when the event or its author id is missing, so the toggle keeps its layout
        // visibility until the detail response provides an author.
        if (event != null && event.idAuthor != null) {
            boolean iAmCreator = event.idAuthor.equalsIgnoreCase(mDomain.getUser(getActivity()).id);
            if (iAmCreator && vAddLocation != null) {
                try {
                    // Starts a single location fix with this fragment as the listener, so a last
                    // known location may exist when a comment is sent. Library exceptions are only
                    // printed.
                    SmartLocation.with(getActivity()).location().oneFix().start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vAddLocation.setVisibility(View.VISIBLE);
                // Showing the toggle also resets it to unselected, so a refresh drops an earlier
                // choice to attach the location.
                vAddLocation.setSelected(false);
                vAddLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the selected state, and isLocationInCommentSelected reads
                        // that state when sending.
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
     * Updates from the one-shot fix are not stored here; the send handler reads the library's last
     * known location instead.
     */
    @Override
    public void onLocationUpdated(Location location) {
    }
}
