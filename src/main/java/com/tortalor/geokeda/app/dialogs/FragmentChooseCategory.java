/*
 * Shows the cleaned category list, leaving out category "44" unless the argument allows it, and
 * returns the tapped category as the activity result. The filtered list is kept in a field so the
 * click handler maps a row position to the same object the adapter shows.
 */
package com.tortalor.geokeda.app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.AdapterSpinnerCategories;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.content.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Eleccion de una categoria para el evento que se crea. Se muestra en ActivityFilter (una
 * FragmentActivity simple) y devuelve la categoria en el extra "category".
 */
public class FragmentChooseCategory extends FragmentRequestClient {

	private boolean mEnableGeoKedaCat;
	private List<Category> mCategories;

	public static FragmentChooseCategory newInstance(boolean enableGeoKedaCat) {
		FragmentChooseCategory f = new FragmentChooseCategory();
		Bundle args = new Bundle();
		args.putBoolean("enableGeoKedaCat", enableGeoKedaCat);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments count as false, so category "44" is hidden by default.
		mEnableGeoKedaCat = getArguments() != null && getArguments().getBoolean("enableGeoKedaCat");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_choose_category, container, false);

		// Rebuilt on every view creation, so the list reflects the current categories each time
		// the view is made again.
		mCategories = new ArrayList<Category>();
		for (Category cat : mDomain.getManagerCategories(getActivity()).getCategoriesCleanList()) {
			// La categoria propia de la app (id "44") solo se ofrece con permiso_evento_geokeda.
			if (!mEnableGeoKedaCat && cat.id.equals("44"))
				continue;
			mCategories.add(cat);
		}

		ListView lv = (ListView) v.findViewById(R.id.chooseCategoryList);
		lv.setAdapter(new AdapterSpinnerCategories(getActivity(), R.layout.row_spinnercategories, mCategories));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mCategories, which is the same list the adapter was given, so
				// skipped categories never shift the index. Calling finish right after setResult
				// ends the host with RESULT_OK and the chosen category.
				getActivity().setResult(Activity.RESULT_OK,
						new Intent().putExtra("category", mCategories.get(position)));
				getActivity().finish();
			}
		});
		return v;
	}
}
