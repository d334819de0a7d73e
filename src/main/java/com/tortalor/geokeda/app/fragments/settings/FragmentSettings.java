/*
 * Shows and edits the user's notification settings for the current province, keeping an in-memory
 * Configuration in sync with the server. The screen first looks up the cached configuration
 * through the domain's configuration manager; if none with an id exists, it fetches the full list
 * from the server and only then binds the check boxes. Each check box toggle writes one flag into
 * confEdited, hands it back to the manager and sends the settings value to the server. Two buttons
 * open ActivityFilter to pick categories or groups, and the picks return through onActivityResult.
 * Successful saves write the manager's whole configuration list to file.
 */
package com.tortalor.geokeda.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientConfiguration;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;

public class FragmentSettings extends FragmentRequestClient{

	public static FragmentSettings newInstance() {
		return new FragmentSettings();
	}
	public FragmentSettings(){
		
	}
	
	
	CheckBox cbImages;
	
	CheckBox checkBoxtodas_notificaciones,checkBoxmensajes_privados,checkBoxmis_eventos,checkcambio_ciudad;
    View action_create_events,action_mensajes_muro;
	/**
	 * Working copy of the province's configuration. It is replaced on load, after a fetch and at
	 * the start of each filter result, and every edit goes through it before being handed to the
	 * manager.
	 */
	Configuration confEdited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a screen visit to the tracker for the current province each time the fragment is
		// created.
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Ajustes notificaciones");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		final View view = inflater.inflate(R.layout.f_settings, container, false);
		
		checkBoxtodas_notificaciones = (CheckBox)view.findViewById(R.id.checkBoxtodas_notificaciones);
		checkBoxmensajes_privados = (CheckBox) view.findViewById(R.id.checkBoxmensajes_privados);
        checkBoxmis_eventos = (CheckBox) view.findViewById(R.id.checkBoxmis_eventos);
		checkcambio_ciudad = (CheckBox) view.findViewById(R.id.checkcambio_ciudad);

        action_create_events = (View) view.findViewById(R.id.action_create_events); 
        action_mensajes_muro = (View) view.findViewById(R.id.action_mensajes_muro);
        
        cbImages = (CheckBox) view.findViewById(R.id.settingsNewImagesCB);
        
        // Read here so onActivityCreated can choose between binding at once and fetching; the
        // result may be null or lack an id.
        confEdited = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);


        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null configuration, or one with a null or empty id, counts as not loaded. In that case
		// the server list is requested and a progress dialog shown, and fillView runs later from
		// the success listener.
		if(confEdited==null || confEdited.id==null || confEdited.id.equals("")){
			launchClientGetConfigurations();
			showProgressDialog(R.string.loading);
		}else{
			fillView();
		}

	}
	
	/**
	 * Copies the stored flags into the check boxes and only then attaches the listeners, so the
	 * initial setChecked calls do not trigger a save. It must run with confEdited non-null, since
	 * every listener dereferences it.
	 */
	void fillView(){
		
		// Setting flags: 1 all notifications, 8 private messages, 4 events, 32 city change, 2 images
		checkBoxtodas_notificaciones.setChecked(confEdited.getAjuste(1));
		checkBoxmensajes_privados.setChecked(confEdited.getAjuste(8));		
        checkBoxmis_eventos.setChecked(confEdited.getAjuste(4));		
		checkcambio_ciudad.setChecked(confEdited.getAjuste(32));
		cbImages.setChecked(confEdited.getAjuste(2));
			
		action_create_events.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 110 with filter 1 marks a category pick, which onActivityResult
				// matches to send categories.
				startActivityForResult(
						new Intent(getActivity(), ActivityFilter.class)
								.putExtra("filter", 1)
								.putExtra("disableNewsCat", false),
						110);
			}
		});
		action_mensajes_muro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 111 with filter 2 marks a group pick, which onActivityResult
				// matches to send groups.
				startActivityForResult(
						new Intent(getActivity(), ActivityFilter.class)
								.putExtra("filter", 2),
						111);
			}
		});
		
		checkBoxtodas_notificaciones.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle updates one flag and immediately sends the whole settings value, so
				// several quick toggles issue one request apiece.
				confEdited.enableConfiguration(1, isChecked);
				launchClientConfiNot();	
			}
		});
		
		checkBoxmensajes_privados.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				confEdited.enableConfiguration(8, isChecked);
				launchClientConfiNot();
			}
		});
		
        checkBoxmis_eventos.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confEdited.enableConfiguration(4, isChecked);
				launchClientConfiNot();
			}
		});
		
		checkcambio_ciudad.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				confEdited.enableConfiguration(32, isChecked);
				launchClientConfiNot();
			}
		});
        cbImages.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				confEdited.enableConfiguration(2, isChecked);
				launchClientConfiNot();
			}
		});
		
	}
	
	/**
	 * Asks the server for the user's configurations, passing username, token and province id;
	 * ResultConfigurationListener puts the result into the manager's list.
	 */
	void launchClientGetConfigurations(){
		spiceManager.execute(ClientConfiguration.requestConfiguration(	mDomain.getUser(getActivity()).username,
																		mDomain.getUser(getActivity()).token, 
																		mDomain.getProvince(getActivity()).id),
				new ResultConfigurationListener(getActivity()));
	}
	
	void launchClientConfiNot(){
		// The configuration is handed to the manager before the request, whatever its outcome; the
		// listener writes the file only when the response has HTTP 200.
		mDomain.getManagerConfigurations(getActivity()).setConfiguration(confEdited);
		spiceManager.execute(ClientConfiguration.requestConfigurationNotif(	mDomain.getUser(getActivity()).username, 
																				mDomain.getUser(getActivity()).token, 
																				mDomain.getProvince(getActivity()).id,
																				mDomain.getUser(getActivity()).id,
																				confEdited.ajustes),
				new ResultConfigurationGroupCategoriesListener(getActivity()));
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation closes the host activity rather than popping the fragment.
            getActivity().finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a confirmed category pick is handled. A cancelled pick, or a null or empty list,
    	// sends nothing and leaves confEdited as it was.
    	if(requestCode==110 && resultCode==Activity.RESULT_OK){
			ArrayList<Category> list_selected_categories = data.getParcelableArrayListExtra("categories");
			if(list_selected_categories==null || list_selected_categories.isEmpty()){
				return;
			}
			// The configuration is read again from the manager before the selection is applied,
			// and its category field is sent with the label categorias.
			confEdited = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
			confEdited.setAjusteCategories(list_selected_categories);
			mDomain.getManagerConfigurations(getActivity()).setConfiguration(confEdited);
			spiceManager.execute(ClientConfiguration.requestConfigurationGruposCategories(mDomain.getUser(getActivity()).username,
																						mDomain.getUser(getActivity()).token, 
																						mDomain.getProvince(getActivity()).id,
																						confEdited.categorias,
																						"categorias"),
																new ResultConfigurationGroupCategoriesListener(getActivity()));
		}
    	if(requestCode==111 && resultCode==Activity.RESULT_OK){
			ArrayList<Group> list_selected_groups = data.getParcelableArrayListExtra("groups");
			if(list_selected_groups==null || list_selected_groups.isEmpty()){
				return;
			}
			// Same flow as for categories, but the groups field is sent with the label grupos.
			confEdited = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
			confEdited.setAjusteGrupos(list_selected_groups);
			mDomain.getManagerConfigurations(getActivity()).setConfiguration(confEdited);
			spiceManager.execute(ClientConfiguration.requestConfigurationGruposCategories(mDomain.getUser(getActivity()).username,
					mDomain.getUser(getActivity()).token, 
					mDomain.getProvince(getActivity()).id,
					confEdited.grupos,
					"grupos"),
					new ResultConfigurationGroupCategoriesListener(getActivity()));
    	}
    }

	/**
	 * Handles the initial configuration fetch started in onActivityCreated.
	 */
	private final class ResultConfigurationListener extends ErrorHandleRequestListener<Result> {
		public ResultConfigurationListener(Context context) {
			super(context);
		}
		@Override
		protected void commonCodeTask() {
			// Closes the progress dialog opened alongside the fetch in onActivityCreated.
			dismissProgressDialog();
		}
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if(checkResult(result)){
				// When checkResult accepts the response, it is treated as a ResultList. That list
				// replaces the manager's whole list and is saved before the province entry is
				// looked up again.
				mDomain.getManagerConfigurations(getActivity()).configurations = ((ResultList) result).list;
				mDomain.getManagerConfigurations(getActivity()).saveConfigurations(getActivity());
				confEdited = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);		
				// fillView runs only when the fresh list holds a configuration for the current
				// province.
				if(confEdited!=null){
					fillView();
				}
			}
		}
		
	}

	/**
	 * Listener for every save request, both flag toggles and category or group picks. It shows no
	 * dialog, so commonCodeTask has nothing to close.
	 */
	private final class ResultConfigurationGroupCategoriesListener extends ErrorHandleRequestListener<Result> {
		public ResultConfigurationGroupCategoriesListener(Context context) {
			super(context, false);
		}
		@Override
		protected void commonCodeTask() {			
		}
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			if(result.httpstatus==200){
				// Persists the manager's full configuration list, not just the edited entry, once
				// the server answers with status 200.
				PersistenceFile.saveConfiguration(getActivity(), mDomain.getManagerConfigurations(getActivity()).configurations);
			}
		}
		
	}

	private final class ResultConfigurationNotifListener extends ErrorHandleRequestListener<Result> {
        public ResultConfigurationNotifListener(Context context) {
            super(context, false);
        }
        @Override
        protected void commonCodeTask() {           
        }
        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            if(result.httpstatus==200){
            	PersistenceFile.saveConfiguration(getActivity(), mDomain.getManagerConfigurations(getActivity()).configurations);
			}
        }       
    }

	private final Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (getView() != null) {
                switch (msg.what) {


					case 1:
						dismissProgressDialog();
						break;

                }
            }
        }

    };

}
