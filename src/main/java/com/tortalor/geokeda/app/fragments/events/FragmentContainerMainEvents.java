/*
 * Hosts a pager of 1001 event pages centred on today and keeps the date bar in step with the
 * visible page. Each page is put into the domain's shared map under its adapter position when it
 * is created or restored, and removed when destroyed; getPage and reloadPages work only through
 * that map. A page is refreshed when it is selected. A change of unit or of filter marks every
 * registered page and refreshes the visible one. Filter results come back through onActivityResult
 * with request code 110.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.DialogUnitTime;
import com.tortalor.geokeda.app.fragments.generic.FragmentParent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsNavigationEvents;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.UserPersistence;

import java.util.ArrayList;

import z.lib.roboto.widget.RobotoTextView;

/**
 * Seccion de eventos de la pantalla principal: una barra de fecha y un paginador con una pagina
 * FragmentMainEvents por dia o semana (index = desplazamiento desde hoy). El aviso "info_events"
 * lo muestra ActivityMain al abrir la seccion.
 */
public class FragmentContainerMainEvents extends FragmentParent {

	/** Paginas a cada lado de hoy. */
	private static final int PAGES_EACH_SIDE = 500;
	/**
	 * 500 pages on each side plus today gives 1001 pages. Position p shows index p - 500, so
	 * position 499 is the previous day or week.
	 */
	private static final int NUM_PAGES = PAGES_EACH_SIDE * 2 + 1;

	private ViewPager mPager;
	private RobotoTextView tvDatedd;
	private RobotoTextView tvDateEEEE;
	private RobotoTextView tvDateMMMM;

	public static FragmentContainerMainEvents newInstance() {
		return new FragmentContainerMainEvents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_container_mainevents, container, false);

		tvDatedd = (RobotoTextView) view.findViewById(R.id.eventbarDateddTV);
		tvDateEEEE = (RobotoTextView) view.findViewById(R.id.eventbarDateEEEETV);
		tvDateMMMM = (RobotoTextView) view.findViewById(R.id.eventbarDateMMMMTV);

		// The map is cleared before the new adapter fills it, so no entry from an earlier view
		// points at a page that no longer exists.
		mDomain.getMapOfFragmentsMainEvents().clear();
		mPager = (ViewPager) view.findViewById(R.id.maineventsPager);
		mPager.setAdapter(new PagerAdapterMainEvents(getChildFragmentManager()));
		// Reopens on the saved index; for example, a stored index of -2 gives position 498.
		mPager.setCurrentItem(PAGES_EACH_SIDE + mDomain.getEventsNavigation().getStateOfNavigationOnlyIndex(), false);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The date bar updates first, then the page refreshes only if it needs to.
				// Positions without a registered page are skipped.
				setDate();
				FragmentMainEvents f = getPage(position);
				if (f != null) {
					f.refreshIfNeeded();
				}
			}
		});

		view.findViewById(R.id.eventbarLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		});
		view.findViewById(R.id.eventbarToday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.Today, Toast.LENGTH_SHORT).show();
				// Position 500 is index 0, which is today.
				mPager.setCurrentItem(PAGES_EACH_SIDE);
			}
		});
		view.findViewById(R.id.eventbarRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});
		view.findViewById(R.id.eventbarTypeViewFAB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DialogUnitTime guarda la unidad; aqui solo se vuelve a leer
				DialogFragment dialog = DialogUnitTime.newInstance(R.string.view_events,
						getResources().getStringArray(R.array.array_time_units),
						mDomain.getEventsNavigation().getUnitTimeEvents(getActivity()), new AlertDialogListener() {
							@Override
							public void doButton(int selectedPosition) {
								// The dialog has already saved the unit, so setDate reads the new
								// one, and every page is forced to reload because its period has
								// changed.
								setDate();
								reloadPages(true, false);
							}
						});
				dialog.show(getActivity().getSupportFragmentManager(), "UnitTime");
			}
		});
		view.findViewById(R.id.eventbarFilterCatFAB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the filter screen as filter 0 with the news category disabled; 110 is the
				// request code checked in onActivityResult.
				startActivityForResult(new Intent(getActivity(), ActivityFilter.class).putExtra("filter", 0).putExtra("disableNewsCat", true), 110);
			}
		});

		setDate();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data leave everything as it was.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK && data != null) {
			UserPersistence user = mDomain.getUser(getActivity());
			ArrayList<Category> categories = data.getParcelableArrayListExtra("categories");
			// A missing distance extra defaults to the current value, which keeps distanceChanged
			// false.
			float filterDistance = data.getFloatExtra("filterDistance", user.filterDistanceMeters);

			// Any difference counts as a change and is saved on the user at once, before the pages
			// are touched.
			boolean distanceChanged = filterDistance != user.filterDistanceMeters;
			if (distanceChanged) {
				user.filterDistanceMeters = filterDistance;
				user.saveUser(getActivity());
			}
			// A null category list skips the selection check. A category change forces a full
			// reload, which takes priority over a distance change; a distance change alone sets
			// only the second flag.
			boolean hasChanged = categories != null && mDomain.getManagerCategories(getActivity()).fetchSelectionForFilter(getActivity(), categories);
			if (hasChanged) {
				reloadPages(true, false);
			} else if (distanceChanged) {
				reloadPages(false, true);
			}
		}
	}

	/**
	 * Lo llama cada pagina al terminar su carga.
	 */
	public void finishRefreshing() {
		setDate();
	}

	/** Marca todas las paginas para recargar o refiltrar y actualiza la visible. */
	private void reloadPages(boolean forceRefresh, boolean forceFilterRefresh) {
		// Only pages held in the map right now are flagged. The visible one is refreshed here, and
		// the others when onPageSelected reaches them.
		SparseArray<Fragment> pages = mDomain.getMapOfFragmentsMainEvents();
		for (int i = 0; i < pages.size(); i++) {
			((FragmentMainEvents) pages.valueAt(i)).setForceRefresh(forceRefresh, forceFilterRefresh);
		}
		FragmentMainEvents current = getPage(mPager.getCurrentItem());
		if (current != null) {
			current.refreshIfNeeded();
		}
	}

	private FragmentMainEvents getPage(int position) {
		// Returns null for a position whose page is not currently in the map.
		return (FragmentMainEvents) mDomain.getMapOfFragmentsMainEvents().get(position);
	}

	private int getCurrentIndex() {
		// Before the pager exists this gives 0, which is today.
		return mPager == null ? 0 : mPager.getCurrentItem() - PAGES_EACH_SIDE;
	}

	/** Barra de fecha del dia o la semana de la pagina visible (como la del mapa). */
	private void setDate() {
		// Pages and dialogs also call this, so it returns when the views or the activity are
		// already gone.
		if (tvDatedd == null || getActivity() == null) {
			return;
		}
		int index = getCurrentIndex();
		long now = Utils.getCurrentTimeInMillis();
		// Unit 1 is days, which shows the day number, weekday and month. Otherwise the unit is
		// weeks: the day number is hidden and the two other fields show the limits of the week.
		if (mDomain.getEventsNavigation().getUnitTimeEvents(getActivity()) == 1) {
			tvDatedd.setVisibility(View.VISIBLE);
			tvDatedd.setText(UtilsNavigationEvents.getDayForDisplayByIndex(getActivity(), now, index));
			tvDateEEEE.setText(UtilsNavigationEvents.getDayOfWeekForDisplayByIndex(getActivity(), now, index));
			tvDateMMMM.setText(UtilsNavigationEvents.getMonthForDisplayByIndex(getActivity(), now, index));
		} else {
			tvDatedd.setVisibility(View.GONE);
			tvDateEEEE.setText(UtilsNavigationEvents.getLimitsOfweekForDisplayDateDay(now, index));
			tvDateMMMM.setText(UtilsNavigationEvents.getLimitsOfweekForDisplayMonths(now, index));
		}
	}

	private class PagerAdapterMainEvents extends FragmentStatePagerAdapter {

		PagerAdapterMainEvents(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page gets the container so it can call back, for example through
			// finishRefreshing.
			FragmentMainEvents f = FragmentMainEvents.newInstance(FragmentContainerMainEvents.this);
			f.index = position - PAGES_EACH_SIDE;
			mDomain.getMapOfFragmentsMainEvents().put(position, f);
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Una pagina restaurada por el adaptador tambien queda en el mapa
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// getItem is not called for a page the adapter restores, so the index and the
			// container link are set again here.
			if (f instanceof FragmentMainEvents) {
				((FragmentMainEvents) f).index = position - PAGES_EACH_SIDE;
				((FragmentMainEvents) f).mFragmentContainer = FragmentContainerMainEvents.this;
				mDomain.getMapOfFragmentsMainEvents().put(position, f);
			}
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed before super, so the map never holds a page the adapter has
			// already let go.
			mDomain.getMapOfFragmentsMainEvents().remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
