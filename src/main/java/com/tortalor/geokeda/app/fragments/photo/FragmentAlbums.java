/*
 * Shows a group's albums in a pull-to-refresh list and keeps that list in step with the upload and
 * album screens it starts. The group id comes from the intent extras or the saved "gid". getData
 * fetches the albums through ClientPhotos, and ResultGetAlbumsListener replaces the adapter
 * contents, moving the general album (empty event id) to the top. onActivityResult updates photo
 * counts, covers or albums in place from the data those screens return, keyed by request code,
 * instead of fetching again.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityAlbum;
import com.tortalor.geokeda.app.activities.ActivityAlbumUploadPhoto;
import com.tortalor.geokeda.app.adapters.AdapterAlbums;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.Photo;

import java.util.ArrayList;

/**
 * List of albums of a group
 */
public class FragmentAlbums extends FragmentCustomLV {
    /**
     * Request code for the add-photo menu; its reply carries "photo" and "album" extras.
     */
    public static final int REQUEST_UPLOAD_PHOTO = 12445;

    //Views
    SwipeRefreshLayout mSwipeRL;

    //Data
    AdapterAlbums adapter;
    /**
     * Group whose albums are listed; it is also passed as "gid" to the upload screen and set on
     * every fetched album.
     */
    String group_id;
    ClientPhotos clientAlbums;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Listado \u00e1lbumes");
        adapter = new AdapterAlbums(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the group id is saved; the albums are fetched again when the view is recreated.
        outState.putString("gid", group_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.g_list_ptr, container, false);
        inflateView(view);
        fillView();
        // The fetch runs every time the view is created.
        getData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 115 is the code the 117 branch below uses for an upload to an event's album. The
        // returned photo is stamped with the current user's id and added to the album found by
        // getAlbumGeneric, whose count grows by one.
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getParcelableExtra("photo") != null) {
                Photo photo = data.getExtras().getParcelable("photo");
                photo.user_id = mDomain.getUser(getActivity()).id;
                Album a = getAlbumGeneric();
                if (a != null) {
                    a.photos.add(photo);
                    a.numPhotos++;
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == REQUEST_UPLOAD_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("photo");
                Album album = data.getParcelableExtra("album");

                if (album != null) {
                    boolean albumExists = false;
                    Album auxAlbum;

                    // Finds the album the photo went to. Take adapter items [general (event_id
                    // null), event "7"] and a returned album for event "7". The first item is
                    // skipped because only one side is null, and the second matches, so its count
                    // goes from, say, 3 to 4. Two null event ids also match; that is the general
                    // album.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        auxAlbum = adapter.getItem(i);

                        if (album.event_id == null && auxAlbum.event_id == null) { // album general
                            auxAlbum.numPhotos++;
                            albumExists = true;
                            break;
                        } else if (album.event_id != null && auxAlbum.event_id != null && album.event_id.equals(auxAlbum.event_id)) { // cualquier album
                            auxAlbum.numPhotos++;
                            albumExists = true;
                            break;
                        }
                    }

                    // When no listed album matches, the returned one is added with one photo and,
                    // if present, the uploaded photo's thumbnail as its cover. A general album is
                    // named with the general-album string and inserted at position 0; an event
                    // album is appended to the end without re-sorting.
                    if (!albumExists) { //album doesn't exists
                        if (album.event_id == null) { // general album. Aways is on top
                            album.numPhotos = 1;
                            album.name = getString(R.string.photo_general_group_album);
                            if (photo != null)
                                album.url_cover = photo.url_photo_thumbnail;

                            adapter.insert(album, 0);
                        } else { //Its created a new album so, we add it
                            album.numPhotos = 1;
                            if (photo != null)
                                album.url_cover = photo.url_photo_thumbnail;

                            adapter.add(album); //To save time we add it without sort and add this album
                        }
                    }

                    // Updates the empty-list message now that the adapter may hold a new album.
                    setEmptyTextIfNeeded(adapter.getCount(), R.string.photo_empty_list_albums, 0);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra("name_album") != null && data.getIntExtra("numPhotos", -1) != -1) {
                String nameToCompare = data.getStringExtra("name_album");
                Album a;

                for (int i = 0, len = adapter.getCount(); i < len; i++) {
                    a = adapter.getItem(i);
                    if (Utils.isNotNullOrEmpty(a.name) && a.name.equalsIgnoreCase(nameToCompare)) {
                        a.numPhotos = data.getIntExtra("numPhotos", -1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            // A 117 reply carries a chosen Event. An album built from the event's id and category
            // is sent to the upload screen under 115, so the upload outcome is handled by the 115
            // branch.
            if (data != null && data.getParcelableExtra("event") != null) {
                Event e = data.getParcelableExtra("event");
                if (e != null) {
                    Album album = new Album(e.id, e.category);
                    startActivityForResult(new Intent(getActivity(), ActivityAlbumUploadPhoto.class)
                                    .putExtra("album", album),
                            115
                    );
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_album, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        switch (item.getItemId()) {
            case R.id.menuAddPhoto:
                // We upload photo out of the album
                Intent intent = new Intent(getActivity(), ActivityAlbumUploadPhoto.class)
                        .putExtra("chooseAlbum", true) // Choose album
                        .putExtra("gid", group_id); // group id
                // Because "chooseAlbum" is true, the upload screen lets the user pick an event;
                // with no event picked it uses an album holding just this group id.
                startActivityForResult(intent, REQUEST_UPLOAD_PHOTO);
                ok = true;
                break;

            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    void inflateView(View view) {
        mListView = (ListView) view.findViewById(R.id.glistList);
        mSwipeRL = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    void fillView() {
        // Pull-to-refresh stays disabled until the first load finishes, when
        // ResultGetAlbumsListener's commonCodeTask enables it; refreshing simply calls getData
        // again.
        setEnableLoading(true);
        mSwipeRL.setEnabled(false);
        mListView.setAdapter(adapter);
        mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);

        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // item listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the tapped album under code 116 so the photo count it returns can be
                // applied here.
                Album album = (Album) parent.getItemAtPosition(position);
                if (album != null) {
                    startActivityForResult(new Intent(getActivity(), ActivityAlbum.class)
                                    .putExtra("title", album.name)
                                    .putExtra("album", album),
                            116
                    );
                }
            }
        });
    }

    /**
     * The reply goes to ResultGetAlbumsListener, which replaces the whole list, so repeated calls
     * do not duplicate albums.
     */
    protected void getData() {
        spiceManager.execute(ClientPhotos.requestGetAlbums(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, group_id), new ResultGetAlbumsListener(getActivity()));
    }

    ////
    // aux
    ////
    private Album getAlbumGeneric() {
        // Scans from the top and stops at the first album whose event_id is null or empty.
        // Otherwise the loop ends on the last item, which is returned; with an empty adapter the
        // result is null.
        int len = adapter.getCount();
        Album a = null;
        for (int i = 0; i < len; i++) {
            a = adapter.getItem(i);
            if (Utils.isNullOrEmpty(a.event_id)) {
                break;
            }
        }
        return a;
    }

    /**
     * Uses the same pattern as the upload fragment: without saved state it recurses on the intent
     * extras, so either way only "gid" is read.
     */
    void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getActivity().getIntent().getExtras() != null)
                readArguments(getActivity().getIntent().getExtras());
        } else
            group_id = savedInstanceState.getString("gid");
    }

    ////
    // Inner Classes
    ////
    private final class ResultGetAlbumsListener extends ErrorHandleRequestListener<Result> {

        public ResultGetAlbumsListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // Ends the loading state and the swipe spinner, and enables the pull-to-refresh that
            // fillView disabled.
            setEnableLoading(false);
            mSwipeRL.setEnabled(true);
            mSwipeRL.setRefreshing(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            if (checkResult(result)) {
                // A non-empty message other than "ok" is not a list. "Grupo sin albumes" only
                // shows the empty text and leaves the current items; any other message goes to
                // processImageMessage. An empty message or "ok" is handled as a list.
                if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equals("ok")) {
                    if (result.responseMessage.equals("Grupo sin albumes"))
                        setEmptyTextIfNeeded(0, R.string.photo_empty_list_albums, 0);
                    else {
                        ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
                    }
                } else {
                    ArrayList<Album> albums = ((ResultList<Album>) result).list;
                    //First, we set the group id in all albums
                    for (Album album : albums) {
                        album.setGroupID(group_id);
                        if (TextUtils.isEmpty(album.event_id)) {
                            album.name = getResources().getString(R.string.photo_general_group_album);
                        }
                    }

                    //Then, fo all albums find the Album where event_id == null. Move it on head.
                    // Aways, this group must be in top
                    for (int i = 0; i < albums.size(); i++) {
                        if (TextUtils.isEmpty(albums.get(i).event_id)) {
                            Album album = albums.remove(i);
                            albums.add(0, album);
                        }
                    }

                    // The adapter is cleared before adding, so a refresh replaces the list rather
                    // than appending to it.
                    adapter.clear();
                    adapter.addAll(albums);
                    adapter.notifyDataSetChanged();
                    setEmptyTextIfNeeded(albums.size(), R.string.photo_empty_list_albums, 0);

                }
            }
        }
    }
}
