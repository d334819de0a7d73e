/*
 * Shows the participants of one event on top of the shared user-list base. The event id comes from
 * the arguments on first creation and from saved state afterwards, and onSaveInstanceState stores
 * it again. onActivityCreated always builds a new adapter; it then either requests the list behind
 * a progress dialog or, when the base already holds users, redraws from them without contacting
 * the server. The request listener stores the whole result, turns pagination off and leaves
 * display and the empty state to updateUserList.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterPagination;
import com.tortalor.geokeda.app.adapters.AdapterParticipants;
import com.tortalor.geokeda.app.fragments.generic.FragmentGeneralUserList;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;

import java.util.ArrayList;

/**
 * Lista de los que asisten (o quizas asisten) a un evento. El servidor los devuelve todos de una
 * vez, sin paginacion.
 */
public class FragmentEventParticipants extends FragmentGeneralUserList {

	/**
	 * Read from and saved under the bundle key "eid".
	 */
	String mIDEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.title_event_participants);

		// Saved state takes precedence over the arguments, so the id survives recreation.
		if (savedInstanceState != null) {
			mIDEvent = savedInstanceState.getString("eid");
		} else {
			mIDEvent = getArguments().getString("eid");
		}

		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Eventos - Participantes");

		View v = inflater.inflate(R.layout.g_lv, container, false);
		setListView((ListView) v.findViewById(R.id.glistList));
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sin paginacion: la fila de "cargar mas" no se muestra nunca.
		adapterList = new AdapterParticipants(getActivity(), new AdapterPagination.ListenerAdapterAutoPagination() {
			@Override
			public void onPaginationViewed() {
			}
		});
		setListAdapter(adapterList);

		// A non-empty usersList already held by the base is drawn again as it is, so no second
		// request is sent.
		if (usersList == null || usersList.isEmpty()) {
			showProgressDialog(R.string.loading);
			spiceManager.execute(ClientEvent.requestEventParticipants(
					mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token,
					mDomain.getProvince(getActivity()).id, mIDEvent),
					new ResultEventParticipantsListener(getActivity()));
		} else {
			updateUserList(R.string.empty_event_participants_title, R.string.empty_event_participants_action);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id that the restore branch of onCreateView reads back.
		outState.putString("eid", mIDEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home in the action bar closes the whole host activity.
			case android.R.id.home:
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private final class ResultEventParticipantsListener extends ErrorHandleRequestListener<Result> {

		public ResultEventParticipantsListener(Context context) {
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
				// Success means a null message or exactly "ok" (letter case matters); any other
				// message goes to the messages manager.
				if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
				} else {
					// A new list each time, so a repeated response replaces the old users instead
					// of adding to them.
					usersList = new ArrayList<>();
					usersList.addAll(((ResultList) result).list);
					// Every participant arrives in one response, so the "load more" row stays off.
					showAutoPagination = false;
					updateUserList(R.string.empty_event_participants_title, R.string.empty_event_participants_action);
				}
			}
		}
	}
}
