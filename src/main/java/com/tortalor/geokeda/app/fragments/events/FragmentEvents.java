/*
 * Base for event pages. getData asks the server for the events between the limits of the day or
 * week at index, using the current category selection. On success the listener keeps the raw list,
 * then filters it by distance from the last known location within the user's radius and sorts it.
 * It records the navigation state if the page is visible and finally calls updateEvents.
 * commonCodeTask calls finishRefresh, and subclasses supply refresh, updateEvents and
 * finishRefresh.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.content.Context;

import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsNavigationEvents;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.UserPersistence;

import io.nlopez.smartlocation.SmartLocation;

import java.util.Collections;
import java.util.List;

/**
 * Base de la lista y el mapa de eventos: pide los eventos del dia o la semana "index" (desplazamiento
 * desde hoy) con las categorias seleccionadas y los filtra por distancia.
 */
public abstract class FragmentEvents extends FragmentRequestClient {

	/** Eventos que se muestran: los del servidor filtrados por distancia y ordenados. */
	protected List<Event> filteredEvents;
	/** Eventos tal como llegan del servidor. */
	protected List<Event> originalListEvents;
	/** Dia o semana desde hoy (puede ser negativo); lo fija el contenedor para cada pagina. */
	protected int index;

	protected void getData() {
		Context ctx = getActivity();
		// With no activity nothing is sent, so finishRefresh is not called for this attempt.
		if (ctx == null) {
			return;
		}
		UserPersistence user = mDomain.getUser(ctx);
		// Limites en segundos; unidad 0 = semanas, 1 = dias
		long[] l = UtilsNavigationEvents.getLimitsOfTimeUnit(mDomain.getEventsNavigation().getUnitTimeEvents(ctx),
				Utils.getCurrentTimeInMillis(), index);
		// l[0] and l[1] are the start and end of the period at index, and they go to the server
		// together with the selected categories.
		spiceManager.execute(ClientEvent.requestEvents(user.username, user.token, mDomain.getProvince(ctx).id,
				l[0], l[1], mDomain.getManagerCategories(ctx).getSelection()),
				new EventsRequestListener(ctx));
	}

	protected abstract void refresh();

	protected abstract void updateEvents();

	protected abstract void finishRefresh();

	private final class EventsRequestListener extends ErrorHandleRequestListener<Result> {

		public EventsRequestListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			finishRefresh();
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onRequestSuccess(Result result) {
			// These checks skip responses that arrive after the page lost its view or activity.
			// super.onRequestSuccess still runs last in every case.
			if (getView() != null && getActivity() != null && checkResult(result)) {
				// Success means a null message or exactly "ok"; any other message is passed to the
				// messages manager.
				if (result.responseMessage == null || result.responseMessage.equals("ok")) {
					originalListEvents = ((ResultList<Event>) result).list;
					filteredEvents = Event.filterEventByDistance(originalListEvents,
							SmartLocation.with(getActivity()).location().getLastLocation(),
							mDomain.getUser(getActivity()).filterDistanceMeters);
					// Collections.sort sorts in place with EventsCompFL, so the list returned by
					// filterEventByDistance has to be modifiable.
					Collections.sort(filteredEvents, new Event.EventsCompFL());
					// Solo la pagina que se ve guarda el estado, no sus vecinas del paginador
					if (getUserVisibleHint())
						mDomain.getEventsNavigation().setStateOfNavigation(filteredEvents, index);
					updateEvents();
				} else {
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
				}
			}
			super.onRequestSuccess(result);
		}
	}
}
