/*
 * Shows a paginated list of the user's private messages for one box, inbox or outbox.
 * onActivityCreated builds the adapter and fetches the first page, unless messages are already
 * held. Each page goes through ResultGetMessagesListener, which appends and sorts the messages,
 * advances the pagination pointer, stores the page and calls updateMessages to refresh the
 * adapter. The adapter's pagination callback fetches further pages, with processingPagination
 * allowing only one request at a time. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, prepends newly sent messages to the outbox, and results from
 * ActivityMessage update a message's read flag or remove the message.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityMessage;
import com.tortalor.geokeda.app.adapters.AdapterMessages;
import com.tortalor.geokeda.app.adapters.AdapterPagination;
import com.tortalor.geokeda.app.fragments.generic.FragmentPagination2;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientMessage;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.content.model.MessageUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.lib.fabs.FloatingActionButton;

public class FragmentMessages extends FragmentPagination2 {

    /**
     * Box type passed to both the request and the adapter; OUTBOX also decides whether the update
     * broadcast is applied.
     */
    public static final int INBOX = 0;
    public static final int OUTBOX = 1;

    /**
     * Holds every page loaded so far and stays null until the first successful page; the listener,
     * the receiver and onActivityResult all change it.
     */
    List<MessageUser> messages;
    /**
     * Last page received; updateMessages reads its list size, so it must be set before
     * updateMessages runs.
     */
    ResultList<MessageUser> result;
    AdapterMessages adapterMessages;

    private MessageUser mMessageAux;
    private int mTypeBox;

    FloatingActionButton fabWrite;

    /**
     * The box type is kept in a field and in arguments, so a fragment recreated by the
     * system keeps its box.
     */
    public static FragmentMessages newInstance(int typeBox) {
        FragmentMessages f = new FragmentMessages();
        f.mTypeBox = typeBox;
        Bundle args = new Bundle();
        args.putInt("typeBox", typeBox);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument wins, and the field set in newInstance is only the fallback when the key is
        // absent.
        if (getArguments() != null)
            mTypeBox = getArguments().getInt("typeBox", mTypeBox);
        // The host is cast to ActionBarActivity, and the title is set only when it has a support
        // action bar.
        if (getActivity() != null && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_messages);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle("");
        }

        if (mTypeBox == OUTBOX) mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mensajes salida");
        else mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mensajes entrada");

        // Both boxes register the receiver, but onReceive acts only for the outbox.
        getActivity().registerReceiver(mReceiverForUpdateMessages, new IntentFilter(Constants.ACTION_MESSAGES_OUTBOX_UPDATE));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.g_lv, container, false);

        //You need to inflate  the listview
        setListView((ListView)view.findViewById(R.id.glistList));
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transparent cache hint keeps the list from drawing a solid colour behind rows while
        // scrolling.
        getListView().setCacheColorHint(getResources().getColor(R.color.color_transparent));
        getListView().setBackgroundColor(getResources().getColor(R.color.color_transparent));

        // The adapter must exist before any page arrives, because updateMessages and the click
        // listener use it.
        initAdapter();

        // Messages kept from an earlier view of this instance are shown again without a new
        // request; a first load shows the full loading indicator and uses paginationPointer as the
        // offset.
        if (messages == null || messages.isEmpty()) {
            setEnableLoading(true);
            spiceManager.execute(ClientMessage.requestGetMessages(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, paginationPointer, mTypeBox), new ResultGetMessagesListener(getActivity()));
        } else {
            updateMessages();
        }

    }

    private void initAdapter() {
        adapterMessages = new AdapterMessages(getActivity(), mTypeBox, new AdapterPagination.ListenerAdapterAutoPagination() {
            @Override
            public void onPaginationViewed() {
                // Ignores the callback while a page request is in flight; commonCodeTask clears
                // the flag when the request ends.
                if (!processingPagination) {
                    processingPagination = true;
                    spiceManager.execute(ClientMessage.requestGetMessages(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, paginationPointer, mTypeBox), new ResultGetMessagesListener(getActivity()));
                }
            }
        });

        setListAdapter(adapterMessages);

        // Request code 107 is matched in onActivityResult to apply what ActivityMessage did to the
        // message.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageUser message = adapterMessages.getMessageUser(position);
                if (message != null)
                    startActivityForResult(new Intent(getActivity(), ActivityMessage.class).putExtra("IDMessage", message.id).putExtra("message", message), 107);
            }
        });
    }

    public BroadcastReceiver mReceiverForUpdateMessages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only typeUpdate 1 in the outbox is handled; the message goes to index 0 so the
                // newest sent one is on top, and it is dropped if no page has loaded yet.
                int typeUpdate = intent.getIntExtra("typeUpdate", -1);
                if (typeUpdate == 1 && mTypeBox == OUTBOX) {
                    MessageUser msg = intent.getParcelableExtra("message");
                    if (msg != null && messages != null) {
                        messages.add(0, msg);
                        updateMessages();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is swallowed.
        try {
            getActivity().unregisterReceiver(mReceiverForUpdateMessages);
        } catch (IllegalArgumentException e) {

        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 103 copies the read flag (default false) onto the matching message; result 121
        // below removes it. Both refresh the host's adapter first and stop at the first id match.
        if (requestCode == 107 && resultCode == 103) {
            if (getActivity() instanceof ActivityMain)
                ((ActivityMain) getActivity()).updateAdapter();

            String idMEssage = data.getStringExtra("IDMessage");
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    // Each held message needs a non-null id, since equals is called on it.
                    if (messages.get(i).id.equals(idMEssage)) {
                        messages.get(i).read = data.getBooleanExtra("read",false);
                        updateMessages();
                        return;
                    }
                }

            }
        } else if (requestCode == 107 && resultCode == 121) {
            if (getActivity() instanceof ActivityMain)
                ((ActivityMain) getActivity()).updateAdapter();

            String idMessage = data.getStringExtra("IDMessage");
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).id.equals(idMessage)) {
                        messages.remove(i);
                        updateMessages();
                        return;
                    }
                }

            }
        }
    }


    /**
     * Actualiza el listView con los mensajes cargados
     */
    private void updateMessages() {
        // Recreates the adapter if the list is refreshed before onActivityCreated built it.
        if (adapterMessages == null)
            initAdapter();

        adapterMessages.setData(messages);
        // A last page with fewer than 10 items, for example 7, hides the auto-pagination row; a
        // page of 10 or more shows it.
        if (result.list.size() < 10)
            adapterMessages.showAutoPagination = false;
        else
            adapterMessages.showAutoPagination = true;

        adapterMessages.notifyDataSetChanged();
        setEmptyTextIfNeeded(messages.size(), R.string.empty_list_private_message_title, R.string.empty_list_private_message_action);
    }

    private final class ResultGetMessagesListener extends ErrorHandleRequestListener<Result> {

        public ResultGetMessagesListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            // A pagination request never turned on the full loading indicator, so it is turned off
            // only for other requests; the flag is cleared afterwards in every case.
            if (!processingPagination)
                setEnableLoading(false);
            processingPagination = false;
        }

        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);

            if (checkResult(result)) {

                // A response message other than "ok" is shown to the user instead of data; a null
                // message or "ok" means the page holds messages.
                if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
                    ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
                } else {
                    if (messages == null)
                        messages = new ArrayList<>();

                    messages.addAll(((ResultList<MessageUser>) result).list);
                    // The whole list is re-sorted after each page, so order follows the comparator
                    // rather than arrival.
                    Collections.sort(messages, new MessageUser.MessageUserComparator());

                    // The pointer moves by the number of items received, for example 10 items
                    // gives 10 more, and this is the offset of the next request.
                    increasePointer(((ResultList<MessageUser>) result).list.size());

                    // Stored before updateMessages, which reads its size.
                    FragmentMessages.this.result = (ResultList<MessageUser>) result;

                    updateMessages();
                }
            }
        }
    }

    private void setFABWriteMessage(View view) {
        if (view != null) {
            // The button is set up only when the view has the listFAB id; it is made visible and
            // attached to the list view.
            fabWrite = (FloatingActionButton) view.findViewById(R.id.listFAB);
            if (fabWrite != null) {
                fabWrite.setVisibility(View.VISIBLE);
                fabWrite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                fabWrite.attachToListView(getListView());
            }
        }
    }


}
