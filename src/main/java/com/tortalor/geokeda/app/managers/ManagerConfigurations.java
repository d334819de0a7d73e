package com.tortalor.geokeda.app.managers;

import android.content.Context;

import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer in memory for define the categories/groups preferred by province
 * 
 *
 */
public class ManagerConfigurations {

	/**
	 * Value returned by PersistenceFile.readConfiguration, set only when the list is first loaded.
	 */
	public int version;
	
	/** Configuration for every province */
	public ArrayList<Configuration> configurations;

	/**
	 * Read the stored configurations and keep them in memory
	 * @param context
	 */
	public void init(Context context){
		// Loads from storage only once. Later calls keep the in-memory list, including edits not
		// yet saved.
		if (configurations==null){
			configurations = new ArrayList<Configuration>();
			version = PersistenceFile.readConfiguration(context, configurations);
		}
	}
	
	/**
	 * Loads lazily, as init does. The result is never null. For an unknown province it returns a
	 * new empty Configuration that is not added to the list, so edits to it stay unstored unless
	 * passed to setConfiguration.
	 */
	public Configuration getConfiguration(Context context, String prov){
		if (configurations==null){
			configurations = new ArrayList<Configuration>();
			version = PersistenceFile.readConfiguration(context, configurations);
		}

		Configuration configuration;
		for (int i = 0; i < configurations.size(); i++) {
			if (configurations.get(i).prov.equals(prov)){
				configuration = configurations.get(i);
				return configuration;
			}
		}
		configuration = new Configuration();
		return configuration;
	}
	
	/**
	 * Update the Configurations
	 * @param context
	 */
	public void saveConfigurations(Context context){
		if (configurations!=null){
			PersistenceFile.saveConfiguration(context, configurations);
		}
	}

	/**
	 * Enable categories by configuration of a Province
	 *
     * @param context
	 * @param categories
	 */
	public void markCategoriesForConfiguration(Context context, List<Category> categories, String prov){
		Configuration conf = getConfiguration(context, prov);
		if(conf!=null){
			ArrayList<String> confCategorias = conf.getListCategorias();
			// Only sets selected to true. Categories missing from the configuration keep their
			// current flag.
			for (String cat : confCategorias) {
				for (int i = 0; i < categories.size(); i++) {
					if (cat.equals(categories.get(i).id)){
						categories.get(i).selected = true;
					}
				}
			}
		}
	}

    /**
     * Enable groups by configuration of a Province
	 *
	 * @param context
     * @param groups
     */
	public void markGroupsForConfiguration(Context context, List<Group> groups, String prov){

		Configuration conf = getConfiguration(context, prov);
		if(conf!=null){
			ArrayList<String> confGroup = conf.getListGrupos();
			for (String g : confGroup) {
				for (int i = 0; i < groups.size(); i++) {
					if (g.equals(groups.get(i).id)){
						groups.get(i).selected = true;
					}
				}
			}
		}

	}
	
	/**
	 * Set a Configuration, replacing the one of the same province
	 * @param conf
	 */
	public void setConfiguration(Configuration conf){
		// Removes at most one entry for the province, then appends, so the replacement moves to
		// the end of the list. init or getConfiguration must have run first so that configurations
		// is non-null.
		for (int i = 0; i < configurations.size(); i++) {
			if (configurations.get(i).prov.equals(conf.prov)){
				configurations.remove(i);
				break;
			}
		}
		configurations.add(conf);
	}
	
}
