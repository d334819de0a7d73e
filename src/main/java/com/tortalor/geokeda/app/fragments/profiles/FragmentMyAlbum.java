/*
 * Shows the photos of one album in a paginated grid, with pull-to-refresh, a full-screen gallery
 * and photo adding. The album arrives through newInstance and is kept across recreation through
 * onSaveInstanceState. getData requests photos and ResultGetAlbumListener passes them to
 * updatePhotos, which replaces or extends album.photos and reloads the adapter from it. Load-more,
 * refresh and the first load differ only in mIsPaging and the loading indicator. When the gallery
 * deletes a photo or a photo is added, album and adapter are updated together, and the album's
 * name and photo count are passed to the host activity as its result.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityAlbumGalleryFullScreen;
import com.tortalor.geokeda.app.adapters.AdapterAlbum;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomGridViewPagination;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Photo;

import java.util.ArrayList;

import z.lib.paginggridview.PagingGridView;

public class FragmentMyAlbum extends FragmentCustomGridViewPagination {

    /**
     * Request codes matched in onActivityResult: the gallery reports a removed photo, and the add
     * request reports a new one.
     */
    static final int REQUEST_FULL_GALLERY = 110;
    static final int REQUEST_ADD_PHOTO = 111;


    AdapterAlbum adapter;
    /**
     * The source of truth for the grid, since the adapter is always refilled from album.photos.
     */
    Album album;
    ClientUser mClient;

    public static FragmentMyAlbum newInstance(Album album) {
        FragmentMyAlbum f  = new FragmentMyAlbum();
        // The album is not put in arguments, so after recreation it comes only from the saved
        // instance state.
        f.album = album;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the album saved in onSaveInstanceState when the fragment is recreated
        if (album == null && savedInstanceState != null)
            album = savedInstanceState.getParcelable("album");
        // The album must be set by this point, because it is read without a null check; the
        // tracked screen is the event one when event_id is non-empty and a category exists, else
        // the group one, else the generic one.
        if (!TextUtils.isEmpty(album.event_id) && album.getCatID() != null)
            mDomain.getTracker().sendVisitScreenEvent(getActivity(), mDomain.getProvince(getActivity()), "Detalle evento - Galería", album.getCatID());
        else if(album.getGroupID() != null)
            mDomain.getTracker().sendVisitScreenGroup(getActivity(), mDomain.getProvince(getActivity()), "Detalle grupo - Galería", album.getGroupID());
        else
            mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Detalle álbum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.g_grid_ptr_pag, container, false);
        // inflateView must come first, because fillView uses the grid view it sets.
        inflateView(view);
        fillView();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load shows the loading indicator; mIsPaging is false, so the offset is 0.
        getData(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FULL_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {

                Photo photo = data.getExtras().getParcelable("photo");
                if (photo != null) {
                    // The photo is removed by id from both the album and the adapter so they stay
                    // in step.
                    album.removePhoto(photo.id);
                    adapter.remove(photo.id);
                    adapter.notifyDataSetChanged();

                    Intent dataReturned = new Intent();
                    dataReturned.putExtra("name_album", album.name);
                    dataReturned.putExtra("numPhotos", album.numPhotos);
                    getActivity().setResult(Activity.RESULT_OK, dataReturned);
                }
            }
        } else if (requestCode == REQUEST_ADD_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Photo photo = data.getExtras().getParcelable("photo");
                // The added photo is stamped with the current user's id before it joins the album
                // and the grid.
                photo.user_id = mDomain.getUser(getActivity()).id;
                album.addPhoto(photo);
                adapter.add(photo);
                adapter.notifyDataSetChanged();

                Intent dataReturned = new Intent();
                dataReturned.putExtra("name_album", album.name);
                dataReturned.putExtra("numPhotos", album.numPhotos);
                getActivity().setResult(Activity.RESULT_OK, dataReturned);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when the fragment is recreated.
        outState.putParcelable("album", album);
    }

    void inflateView(View view) {

        //You need to inflate the grid.
        setGridView((PagingGridView)view.findViewById(R.id.ggridGrid));
        // Paging stays off until a page of at least 30 photos arrives.
        getGridView().setHasMoreItems(false);

        //You need to inflate the SwipeRefreshLayout to set PullRefresh gesture
        mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mIsPaging is false here, so the refresh requests offset 0 and replaces the list,
                // with the swipe spinner as the only indicator.
                getData(false);
            }
        });
    }

    void fillView() {
        adapter = new AdapterAlbum(getActivity());
        // Photos the album already holds are shown at once, before any request returns.
        adapter.addAll(album.photos);
        setGridAdapter(adapter);
        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action bar title, when there is one, is passed on for the gallery to show.
                String title = null;
                if (getActivity() instanceof ActionBarActivity
                        && ((ActionBarActivity) getActivity()).getSupportActionBar() != null)
                    title = ((ActionBarActivity) getActivity()).getSupportActionBar().getTitle().toString();

                Intent i = new Intent(getActivity(), ActivityAlbumGalleryFullScreen.class)
                        .putExtra("album", album)
                        .putExtra("position", position);
                if (title != null)
                    i.putExtra("title", title);

                startActivityForResult(i, REQUEST_FULL_GALLERY);
            }
        });
        getGridView().setPagingableListener(new PagingGridView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // mIsPaging is set before getData, so the offset is the number of photos loaded,
                // for example 30, and the result is appended.
                increaseForPagination();
                mIsPaging = true;
                getData(false);
            }
        });
    }

    /**
     * Requests from offset 0 and replaces the list, or while paging requests from the number of
     * photos already loaded and appends the result.
     */
    public void getData(boolean enableLoading) {
        if (enableLoading) setEnableLoading(true);

        spiceManager.execute(ClientUser.requestMyAlbum(mDomain.getUser(getActivity()).username,
                                                       mDomain.getUser(getActivity()).token,
                                                       mDomain.getProvince(getActivity()).id,
                                                       mIsPaging && album.photos != null ? album.photos.size() : 0,
                                                       album.event_id, album.getGroupID()),
                             new ResultGetAlbumListener(getActivity()));
    }


    private final class ResultGetAlbumListener extends ErrorHandleRequestListener<Result> {

        public ResultGetAlbumListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // Every indicator is reset and mIsPaging cleared, whatever kind of request ended.
            setEnableLoading(false);
            mSwipeRL.setRefreshing(false);
            getGridView().setIsLoading(false);
            mIsPaging = false;
        }

        @Override
        public void onRequestSuccess(Result result) {
            if (checkResult(result)) {
                if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processImageMessage(getActivity(), (result.responseMessage));
                } else {
                    // updatePhotos reads mIsPaging here, before super.onRequestSuccess is called.
                    updatePhotos(((ResultList<Photo>) result).list, mIsPaging);
                }
            }
            super.onRequestSuccess(result);
        }
    }

    private void updatePhotos(ArrayList<Photo> items, boolean toAdd) {
        if (album.photos == null)
            album.photos = new ArrayList<>();
        if (items == null)
            items = new ArrayList<>();

        // Paging appends only non-empty pages, so an empty page leaves the list as it was, while a
        // refresh replaces the list even with an empty one. mSizePage grows by 30 only while it is
        // at most 100, for example 100 becomes 130 and then stops growing.
        if (toAdd && !items.isEmpty()) {
            album.photos.addAll(items);
            if (mSizePage <= 100)
                mSizePage += 30;
        } else if (!toAdd) {
            album.photos = items;
        }

        // A page of 30 or more photos allows another load; 12, for example, ends paging.
        if (items.size() >= 30)
            getGridView().setHasMoreItems(true);
        else
            getGridView().setHasMoreItems(false);

        // Builds the adapter if it is missing; otherwise the adapter is cleared and refilled from
        // album.photos, which holds both appended and replaced lists.
        if (adapter == null) { //no estaba creado
            fillView();
        } else {
            adapter.clear();
            adapter.addAll(album.photos);
            adapter.notifyDataSetChanged();
        }
        setEmptyTextIfNeeded(album.photos.size(), R.string.photo_empty_list_album_title, R.string.photo_empty_list_album_action);
    }
}
