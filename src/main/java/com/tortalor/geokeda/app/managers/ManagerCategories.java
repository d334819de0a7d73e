/*
 * Keeps the app's category set in memory, keyed by category id, built from a raw XML resource with
 * each category's on/off state restored from preferences. init runs at construction and on reset
 * and replaces the whole map each time. fetchSelectionForFilter applies a caller's edited list
 * back into the map and saves the result to preferences. The list getters hand out sorted copies,
 * so callers can change them without touching the map until they pass them back through
 * fetchSelectionForFilter.
 */
package com.tortalor.geokeda.app.managers;

import android.content.Context;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.persistence.Preferences;
import com.tortalor.geokeda.app.ws.parsers.CategoriesXMLReader;
import com.tortalor.geokeda.content.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ManagerCategories {

	/**
	 * Public and replaced wholesale by init, so a reference taken before a reset keeps pointing at
	 * the old map.
	 */
	public HashMap<String,Category> categories = new HashMap<String,Category>();

	/* CATEGORIES */
	
	public ManagerCategories(Context context){
		init(context, null);
	}
	
	/**
	 * Discards any in-memory selection changes and rebuilds the map from the XML and the stored
	 * preferences.
	 */
	public void reset(Context context, String city){
		init(context, city);
	}
	
	private void init(Context context, String city){
		// parse categories from resource XML
		CategoriesXMLReader catReader = new CategoriesXMLReader(context, R.raw.categories);
		categories = catReader.parse(context);

		// fetch & set category selection from preferences
		List<String> idsCategories = getIdList();
		// Seeded with each id's selected value from the XML before the preferences load, so the
		// map handed to the loader already holds every id; the next loop reads the values back
		// after loading.
		HashMap<String, Boolean> categoriesSelection = new HashMap<String, Boolean>();
		for(int i=0;i<idsCategories.size();i++){
			String idCategory = idsCategories.get(i);
			// The ids come from the map's own key set, so this lookup always finds a category.
			categoriesSelection.put(idCategory, categories.get(idCategory).selected);
		}
		Preferences.loadSelectedCategories(context,categoriesSelection);
		
		for(int j=0;j<idsCategories.size();j++){
			String idCategory = idsCategories.get(j);
			Category cat = categories.get(idCategory);
			cat.selected = categoriesSelection.get(idCategory).booleanValue();
			categories.put(idCategory, cat);
		}
	}

    /**
     * Return Size of Categories set
     *
     * @return Size
     */
	public int getSizeCategories(){
		return categories.size();
	}


    /**
     * @param context
     * @param results
     * @return True if data in 'categories' has changed
     */
	public boolean fetchSelectionForFilter(Context context, List<Category> results){
		// The selection is written to preferences on every call, whether or not anything changed;
		// the return value only reports whether the map changed.
		boolean isChanged = false;
		
		// start checking categories on/off
		for (int i = 0; i<results.size(); i++){
			String idCat = results.get(i).id;
			Category cat = categories.get(idCat);
			
			// Ids absent from the map are skipped. Example: map {a:on, b:off} and results [a:off,
			// c:on] turns a off, ignores c and returns true; results that match the map return
			// false.
			if(cat!=null && cat.selected!=results.get(i).selected){
				isChanged = true;
				cat.selected = results.get(i).selected;
				categories.put(results.get(i).id, cat);	
			}
		}
		
		// save categories state to preferences
		Preferences.saveSelectedCategories(context, getSelection());
		
		return isChanged;
	}
	
	/**
	 * Return category selection
	 */
	public HashMap<String, Boolean> getSelection(){
		// Built from getCategoriesList, so it holds one entry per category, mapping id to
		// selected.
		HashMap<String, Boolean> filterCategories = new HashMap<String, Boolean>();
		List<Category> listCategories = getCategoriesList();
		for (int i = 0; i < listCategories.size(); i++){
			filterCategories.put(listCategories.get(i).id, listCategories.get(i).selected);
		}
		return filterCategories;
	}
	
	/**
	 * Return categories list
	 */
	public List<Category> getCategoriesList(){
		List<Category> categoriesList = new ArrayList<Category>();
		List<Category> reflectedList = new ArrayList<Category>(categories.values());
		
		for (int i = 0; i < reflectedList.size(); i++){
			Category cat = reflectedList.get(i);
			// Each entry is a new Category built from the stored fields, so changing selected on
			// the returned list leaves the map untouched until the list goes back through
			// fetchSelectionForFilter.
			categoriesList.add(new Category(cat.id, cat.name, cat.iconResourceMarker, cat.iconResourceRound, cat.selected, cat.parent));
		}
		
		// The order comes from Category.CategoryComparator, not from the HashMap's iteration
		// order.
		Collections.sort(categoriesList, new Category.CategoryComparator());
		return categoriesList;
	}

    /**
     * Return clean categories list
     */
    public List<Category> getCategoriesCleanList(){
        List<Category> categoriesList = new ArrayList<Category>();
        List<Category> reflectedList = new ArrayList<Category>(categories.values());

        for (int i = 0; i < reflectedList.size(); i++){
            Category cat = reflectedList.get(i);
            // The same copy as getCategoriesList, except that every entry starts unselected
            // whatever the stored state.
            categoriesList.add(new Category(cat.id, cat.name, cat.iconResourceMarker, cat.iconResourceRound, false, cat.parent));
        }

        Collections.sort(categoriesList, new Category.CategoryComparator());
        return categoriesList;
    }

	/**
	 * Return identifiers list
	 */
	public List<String> getIdList(){
		List<String> idsList = new ArrayList<String>();
		List<String> reflectedList = new ArrayList<String>(categories.keySet());
		
		for (int i = 0; i < reflectedList.size(); i++){
			String id = reflectedList.get(i);
			// The order follows the HashMap's key set and is not sorted, unlike the category
			// lists.
			idsList.add(new String(id));
		}
		
		return idsList;
	}
}
