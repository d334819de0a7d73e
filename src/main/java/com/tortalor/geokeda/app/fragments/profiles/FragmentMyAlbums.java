/*
 * Shows the signed-in user's albums in a paging, pull-to-refresh list and opens an album's screen
 * when a row is tapped. Each new view resets the offset and paging flag. onActivityCreated then
 * builds the adapter and calls getData, which sends a ClientUser.requestMyAlbums request through
 * spiceManager with the user's name, token, province id and an offset. ResultGetAlbumsListener
 * takes the reply and hands the albums to updateData, which replaces or extends mAlbums and
 * refills the adapter. The shared mIsPaging flag links these steps: it is set before a load-more
 * request and, when the reply arrives, decides whether the offset advances and whether rows are
 * appended.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMyAlbum;
import com.tortalor.geokeda.app.adapters.AdapterAlbums;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultMyAlbums;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.app.ws.rsclients.ClientUser;
import com.tortalor.geokeda.content.model.Album;

import java.util.ArrayList;
import java.util.List;

import z.lib.paginglistview.PagingListView;

/**
 * This Fragment Muestra información o contenido del album de un usuario
 */
public class FragmentMyAlbums extends FragmentCustomPagingLV {
    /**
     * Rows currently shown. A first-page load replaces this list and a further page extends it.
     */
    private List<Album> mAlbums;
    private AdapterAlbums mAdapterAlbums;
    private ClientPhotos mClientAlbums;
    /**
     * Pull-to-refresh wrapper. The reply listener re-enables it and stops its spinner.
     */
    private SwipeRefreshLayout mSwipeRL;

    public static FragmentMyAlbums newInstance() {
        return new FragmentMyAlbums();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a screen visit tagged with the current province.
        mDomain.getTracker().sendVisitScreen(getActivity(),mDomain.getProvince(getActivity()),"Mi Perfil - Mi álbum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mAlbums = new ArrayList<>();
        // Cleared here so a recreated view starts again from the first page and does not continue
        // an old offset.
        mIsPaging = false;
        resetPosPagination();
        View view = inflater.inflate(R.layout.g_lv_ptr_paging, container, false);
        inflateView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        getData(true);
    }

    private void inflateView(View v) {
        if (v != null) {
            setListView((PagingListView) v.findViewById(R.id.glistList));
            mSwipeRL = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
            mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
            // A pull resets the offset and reloads the first page without the full loading
            // indicator.
            mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    resetPosPagination();
                    getData(false);
                }
            });
        }
    }

    private void initAdapter() {
        mAdapterAlbums = new AdapterAlbums(getActivity());
        setListAdapter(mAdapterAlbums);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Album rows open the detail screen. The album's name goes in the "title"
                // extra and the album object goes under "album".
                if(parent.getItemAtPosition(position) instanceof Album) {
                    Album album = (Album) parent.getItemAtPosition(position);
                    if (album != null) {
                        startActivity(
                                new Intent(getActivity(), ActivityMyAlbum.class)
                                        .putExtra("title", album.name)
                                        .putExtra("album", album)
                        );
                    }
                }
            }
        });
        getListView().setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The next 15 are asked for and the offset moves only once they arrive; mIsPaging
                // marks the result to be appended rather than replacing the list.
                mIsPaging = true;
                getData(false);
            }
        });
    }

    /**
     * The offset sent is the stored position, plus 15 while paging. For example, with the position
     * at 30, a load-more asks from 45 and any other load asks from 30.
     */
    protected void getData(boolean enableLoading) {
        if(enableLoading) setEnableLoading(true);
        spiceManager.execute(
                ClientUser.requestMyAlbums(
                        mDomain.getUser(getActivity()).username,
                        mDomain.getUser(getActivity()).token,
                        mDomain.getProvince(getActivity()).id,
                        getPosPagination() + (mIsPaging ? 15 : 0)
                ),
                new ResultGetAlbumsListener(getActivity())
        );
    }

    private void updateData(List<Album> data, boolean paging) {
        if (getView() != null) {
            if (mAlbums == null)
                mAlbums = new ArrayList<>();
            if (data == null)
                data = new ArrayList<>();
            // When paging, the new page is appended. Otherwise the received list becomes mAlbums
            // itself, so later appends write into that same list.
            if(paging) mAlbums.addAll(data);
            else if(!paging) mAlbums = data;
            // More pages are offered only while the received list holds at least 10 albums. For
            // example, a first load of 4 groups and 3 events gives 7 and stops paging, while a
            // later page of 12 events keeps it on.
            getListView().setHasMoreItems(data.size() >= 10);
            if (mAdapterAlbums == null) {
                initAdapter();
            } else {
                // Emptied and refilled from mAlbums so the adapter matches the list after either a
                // replace or an append.
                mAdapterAlbums.clear();
                mAdapterAlbums.addAll(mAlbums);
                mAdapterAlbums.notifyDataSetChanged();
            }
            // Passes the album count along with the empty-album message string.
            setEmptyTextIfNeeded(mAlbums.size(),R.string.myalbum_empty,0);
        }
    }

    private final class ResultGetAlbumsListener extends ErrorHandleRequestListener<Result> {
        public ResultGetAlbumsListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // Clears the loading indicators and the paging flag, so the next load is a first-page
            // request unless onLoadMoreItems sets the flag again.
            setEnableLoading(false);
            getListView().setIsLoading(false);
            mIsPaging = false;
            mSwipeRL.setEnabled(true);
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            if (checkResult(result)) {
                // A non-empty response message other than "ok" (compared case-insensitively) is
                // shown to the user, and the list is left unchanged.
                if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equalsIgnoreCase("ok"))
                    ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
                else {
                    // A reply of another type returns here and skips the superclass call at the
                    // end.
                    if (!(result instanceof ResultMyAlbums)) return;
                    // A load-more reply advances the offset by 15 and appends only its event
                    // albums.
                    if(mIsPaging) {
                        increasePosPagination(15);
                        updateData(((ResultMyAlbums) result).albumsEvents, mIsPaging);
                    } else{
                        // A first-page reply lists group albums first, then event albums. The
                        // events are appended into the result's own group list.
                        List<Album> merged = ((ResultMyAlbums) result).albumsGroups;
                        merged.addAll(((ResultMyAlbums) result).albumsEvents);
                        updateData(merged, mIsPaging);
                    }
                }
            }
            super.onRequestSuccess(result);
        }
    }

}
