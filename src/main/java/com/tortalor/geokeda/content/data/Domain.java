/*
 * Holds app-wide state behind one static instance, named Singleton. Each getter creates its object
 * on first call and reuses it afterwards: the managers, the user, the province, image-loader
 * options, the HTTP connection manager, RenderScript and several shared collections. The user and
 * the current province also load from, and save to, persistent storage. Logout stops push delivery
 * and clears stored user data, preferences and configurations. It then drops some cached fields,
 * so the matching getters build fresh objects on their next call, and it moves the app to the
 * regions screen.
 */
package com.tortalor.geokeda.content.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v8.renderscript.RenderScript;
import android.util.SparseArray;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityRegions;
import com.tortalor.geokeda.app.managers.ManagerCategories;
import com.tortalor.geokeda.app.managers.ManagerConfigurations;
import com.tortalor.geokeda.app.managers.ManagerGoogleAnalytics;
import com.tortalor.geokeda.app.managers.ManagerGroups;
import com.tortalor.geokeda.app.persistence.Preferences;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.social.facebook.ManagerFacebook;
import com.tortalor.geokeda.app.view.CircularBitmapDisplayer;
import com.tortalor.geokeda.app.view.RoundedAvatarDrawable;
import com.tortalor.geokeda.app.ws.ThreadRemovePush;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.EventsNavigation;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.tortalor.geokeda.content.model.Province;
import com.tortalor.geokeda.content.model.UserPersistence;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.twitter.sdk.android.Twitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class Domain {
	/********************************************************************
	/*		     	ATTRIBUTES	 	
	/********************************************************************/
	
	//Variables de comunicacion
	ManagerConfigurations managerConfigurations;
	/**
	 * Created on first call to getTracker and never cleared, so one tracker lasts for the whole
	 * process.
	 */
	ManagerGoogleAnalytics mTracker ;
	/**
	 * Built by getConnManager and set to null on logout, so the next call after logout builds a
	 * new connection manager.
	 */
	ThreadSafeClientConnManager mConnManager;
	private ActivityMain mActivityMain;
	/*
	 * estado inicial siempre false
	 */
	private boolean mShowAlertConfirmSignup=false;
	/*
	 *Referencias al gestor de ocio  
	 */
	private ManagerCategories managerCategories;
	/**
	 * Unlike managerCategories, this manager is not reset on logout, so the same instance is
	 * reused by the next user.
	 */
	ManagerGroups managerGroups;
	/**
	 * Cleared on logout and recreated empty by getMapOfFragmentsMainEvents when it is next asked
	 * for.
	 */
	SparseArray<Fragment> mMapOfFragmentPages;
	public EventFull eventAux;
	
	/*
	 * Helpers
	 */
	private RenderScript mRenderScript;
	
	/*
	 *Datos del usuario 
	 */
	private UserPersistence user;
	/**
	 * Stays null until setMyGroups is called. While it is null, adding to or removing from the
	 * list does nothing.
	 */
	private List<String> mMyGroups;
	private boolean needToUpdateMyGroups = false;
	
	
	/**
	 * Hilo que da de baja la notificacion push al hacer logout
	 */
	ThreadRemovePush mThreadRemovePush;
	
	/*
	 * Map provinces
	 */
	Province mCurrentProvince;
	/**
	 * Loaded once from Province.getProvinces and kept across logout. A null result is stored too,
	 * so the load is tried again on the next lookup.
	 */
	private HashMap<String, Province> mMapProvinces;
	
	
	/*******************************************************************
	 * SINGLETON
	 ********************************************************************/
	public static Domain Singleton = new Domain(); 
	
	/**
	 * The context is used only to build the manager on first call. Any context passed later is
	 * ignored.
	 */
	public ManagerCategories getManagerCategories(Context c) {
		if (managerCategories == null) {
			managerCategories = new ManagerCategories(c);
		}
		return managerCategories;
	}
	
	public ManagerGroups getManagerGroups(Context context) {
		if (managerGroups == null) {
			managerGroups = new ManagerGroups(context);
		}
		return managerGroups;
	}
	
	/**
	 * init runs only once, with the context of the first call. Later calls return the already
	 * initialised instance.
	 */
	public ManagerConfigurations getManagerConfigurations(Context context) {
		if (managerConfigurations == null) {
			managerConfigurations = new ManagerConfigurations();
			managerConfigurations.init(context);
		}
		return managerConfigurations;
	}
	
	private EventsNavigation eventsNavigation;
	public EventsNavigation getEventsNavigation(){
		if (eventsNavigation==null)
			eventsNavigation = new EventsNavigation();
		return eventsNavigation;
	}
	
	/*********************************************************************
	 *                  USUARIO REGISTRADO EN LA APP
	 **********************************************************************/
	
	public UserPersistence getUser(Context c){
		// With a null context and no cached user, no load is possible and null is returned.
		// Callers such as existUser then dereference the result.
		if (user==null && c!=null){
			user = new UserPersistence();
			user.loadUser(c);
		}		
		return user;
	}
	
	public void setUser(Context c, UserPersistence u){
		user = u;
		
		// The user is always held in memory, but it is written to storage only when it has a
		// non-empty id. An unidentified user therefore lasts only until the process ends.
		if (!Utils.isNullOrEmpty(u.id))
			u.saveUser(c);		
	}
	
	public boolean existUser(Context c){
		// This can trigger the lazy load, so the first call reads the stored user.
		return !Utils.isNullOrEmpty(this.getUser(c).id);
	}
	
	public boolean isUserOfThisApp(Context c, String id){
		return getUser(c).id.equals(id);
	}
	
	/*
	 * Remove Domains from Logout action
	 */
	private void removeDomain(){
		// Only these fields are dropped. The current province, the province map, the group
		// manager, the configuration manager and the borderless avatar options survive logout.
		user = null;
		managerCategories = null;
		eventsNavigation = null;
		mMyGroups = null;
		mConnManager = null;
		mLoadAvatarImageOptions = null;
		mLoadMediaImageOptions = null;
		mMapOfFragmentPages = null;
	}
	
	 /*
     * This method logout of the App
     * Pre: -Context c
     * Post: -Erase all Persistence info (user and preferences)
     * Post: -Erase all data from UI
     * Post: Finish ActivityMain
     * Post: Show ActivityRegions
     */	
    public void doLogout(Context context) {
    	// The push-removal thread is started only when a notification id exists. It is built
    	// before removeUser and removeDomain because it reads the username, token and province id
    	// from the still-loaded user.
    	String gmc = GCMManager.getNotificationID(context);
		if (gmc != null) {
			mThreadRemovePush = new ThreadRemovePush(getUser(context).username, getUser(context).token, getProvince(context).id, gmc);
			mThreadRemovePush.start();
		}
    	// The configuration list is emptied and then saved, so the stored copy is emptied as well,
    	// not just the one in memory.
    	getManagerConfigurations(context).configurations = new ArrayList<Configuration>();
    	getManagerConfigurations(context).saveConfigurations(context);
		getUser(context).removeUser(context);
		ManagerFacebook.logout(context);
		Twitter.logOut();
		Preferences.removeAppPreferences(context);
		Preferences.removeWhatsInfoPreferences(context);
		// Must run after the persistence removals above. After it, getUser would lazily reload
		// from storage, which is already cleared by this point.
		removeDomain();
		context.startActivity(new Intent(context, ActivityRegions.class));
		// Broadcast locally so that other screens listening for Constants.Finish_Action can close
		// themselves.
		Intent i_finish = new Intent(Constants.Finish_Action);
		i_finish.putExtra("Finish", "ACTION.FINISH.LOGOUT");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i_finish);
		if (context instanceof Activity)
			((Activity)context).finish();
    }
    
    

    /*********************************************************************
	 *                  Gestion de provincias
	 **********************************************************************/
	/*
     * This method returns the current Province
     */
    public Province getProvince(Context c) {
    	// Resolves the province only once. It reads the id stored under "ciudadActual" and looks
    	// it up in the province map.
    	if (mCurrentProvince==null && c!=null){
			String idProv = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE).getString("ciudadActual", null);
			HashMap<String, Province> mapProv = getProvinces(c);
			if (mapProv !=null){
				Province aux = mapProv.get(idProv);
				if (aux != null)
					mCurrentProvince = aux;
			}
			// Fallback example: with stored id "M" missing from the map, the result is
			// Province("M", "M", 0.0, 0.0, ""). If no id was ever stored, idProv is null and the
			// fallback carries null.
			if (mCurrentProvince == null){ //Si no me puedo descargar el listado de provincia, para continuar, doy valores por defecto
				mCurrentProvince = new Province(idProv, idProv, 0.0, 0.0, "");
			}
		}
    	return mCurrentProvince;
    }
    
    /**
     * Persists p.id, so the next cold start resolves this province through getProvince.
     */
    public void setProvince(Context c, Province p) {
    	mCurrentProvince = p;
    	SharedPreferences.Editor editor = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE).edit();
    	editor.putString("ciudadActual", p.id);
    	editor.apply();
    }
    
    /**
     * Resolves the id against the map, using the same fallback as getProvince. The raw id is
     * persisted even when no matching province is found.
     */
    public void setProvince(Context c, String idProv) {
    	mCurrentProvince = null;
    	HashMap<String, Province> mapProv = getProvinces(c);
        if (mapProv !=null){
           	Province aux = mapProv.get(idProv);
      		if (aux != null)
      			mCurrentProvince = aux;
		}
		if (mCurrentProvince == null){ //Si no me puedo descargar el listado de provincia, para continuar, doy valores por defecto
				mCurrentProvince = new Province(idProv, idProv, 0.0, 0.0, "");
		}
    	SharedPreferences.Editor editor = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE).edit();
    	editor.putString("ciudadActual", idProv);
    	editor.apply();
    }
    
    private HashMap<String, Province> getProvinces(Context context) {
		if (mMapProvinces == null)
			mMapProvinces = Province.getProvinces(context);
		return mMapProvinces;
	}
    
    
    /**
     * Only stores the flag. Nothing here clears it, so callers must reset it after refreshing.
     */
    public void haveToUpdateMyGroups(boolean b) {
    	needToUpdateMyGroups = b;
    }
    
    public boolean isNecesaryToUpdateMyGroups(){
    	return needToUpdateMyGroups;
    }
    
    
	/**
	 * Switches province first, then overwrites the cached user's id and avatar with the
	 * configuration's values and saves the user.
	 */
	public void changeCity(Context context, Configuration conf) {
		setProvince(context, conf.prov);
		getUser(context).id = conf.id;
		getUser(context).avatar = conf.avatar;
		getUser(context).saveUser(context);
	}
    

	
	/*
	 * GETTERS AND SETTERS
	 */
	public List<String> getMyGroups() {
		return mMyGroups;
	}

	public void setMyGroups(List<String> mMyGroups) {
		this.mMyGroups = mMyGroups;
	}
	
	/**
	 * Search and removes idGroup in listOfMyGroups;
	 * @param id Id of Group
	 */
	public void removeIdOfMyGroups(String id){
		// A null or empty list is left untouched, so removing from an unset list is harmless.
		if (mMyGroups == null || mMyGroups.isEmpty())
			return;
		
		int len = mMyGroups.size();
		for (int i = 0 ; i < len ; i++){
			if (mMyGroups.get(i).equals(id)){
				// Only the first match is removed. The break also stops the loop before the
				// shrunken list is indexed at the old length.
				mMyGroups.remove(i);
				break;
			}
		}		
	}
	
	/**
	 * Add idGroup in listOfMyGroups;
	 * @param id Id of Group
	 */
	public void addIdsToMyGroups(String id){
		// When the list has not been set, the id is silently dropped rather than starting a new
		// list.
		if (mMyGroups != null)
			mMyGroups.add(id);
	}
	
	/*
	 * Metodos que establecen y obtienen la referencia al Activity padre.
	 */
	public ActivityMain getActivityMain() {
		return mActivityMain;
	}

	public void setActivityMain(ActivityMain mActivityMain) {
		this.mActivityMain = mActivityMain;
	}
	
	/**
	 * Registers an https scheme on port 443 on the client's scheme registry, then builds a
	 * thread-safe manager from the client's params and that registry.
	 */
	public ThreadSafeClientConnManager getConnManager() {
		if (mConnManager == null) {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			ClientConnectionManager mgr = httpclient.getConnectionManager();
			httpclient.getParams();

			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			SchemeRegistry registry = mgr.getSchemeRegistry();

			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);

			registry.register(new Scheme("https", socketFactory, 443));
			mConnManager = new ThreadSafeClientConnManager(httpclient.getParams(), registry);

			// Set verifier
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		}
		return mConnManager;
	}
	private DisplayImageOptions mLoadAvatarNoBorderImageOptions;
	public DisplayImageOptions getLoadAvatarImageOptions() {
		// These options show the no_photo_rounded placeholder and display through
		// CircularBitmapDisplayer(0). They are not reset on logout.
		if(mLoadAvatarNoBorderImageOptions==null){
			mLoadAvatarNoBorderImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true) //Para no tener imagenes en memoria cache inMemory(false)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.no_photo_rounded)
					.showImageOnFail(R.drawable.no_photo_rounded)
					.showImageForEmptyUri(R.drawable.no_photo_rounded)
					.displayer(new CircularBitmapDisplayer(0))
					.build();
		}		
		return mLoadAvatarNoBorderImageOptions;
	}

	private DisplayImageOptions mLoadAvatarImageOptions;
	public DisplayImageOptions getLoadAvatarImageOptions(Context c, int cornerRadius) {
		// cornerRadius and the context are used only on the first call. For example, a call with
		// 10 and then one with 20 both get the placeholder rounded with 10.
		if (mLoadAvatarImageOptions == null) {
			Drawable d = new RoundedAvatarDrawable(
					BitmapFactory.decodeResource(
							c.getResources(), 
							R.drawable.no_photo_rounded) 
							, cornerRadius);
			
			mLoadAvatarImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true) //Para no tener imagenes en memoria cache inMemory(false)
					.cacheOnDisk(true)
					.showImageOnLoading(d)
					.showImageOnFail(d)
					.showImageForEmptyUri(d)
					.displayer(new CircularBitmapDisplayer(3))
					.build();
		}		
		return mLoadAvatarImageOptions;
	}
	
	private DisplayImageOptions mLoadMediaImageOptions;

	/**
	 * Media images use the empty drawable as their placeholder and a plain displayer. These
	 * options are cleared on logout and rebuilt on the next call.
	 */
	public DisplayImageOptions getLoadMediaImageOptions() {
		if (mLoadMediaImageOptions == null) {

			mLoadMediaImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true) //Para no tener imagenes en memoria cache inMemory(false)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.empty)
					.showImageOnFail(R.drawable.empty)
					.showImageForEmptyUri(R.drawable.empty)
					.displayer(new SimpleBitmapDisplayer())
					.build();
		}		
		return mLoadMediaImageOptions;
	}
	

	public RenderScript getRenderScript(Context c) {
		if (mRenderScript == null) {
			// Created with the first caller's context and then shared. It is never destroyed or
			// reset here.
			mRenderScript = RenderScript.create(c);
		}		
		return mRenderScript;
	}
	

	public SparseArray<Fragment> getMapOfFragmentsMainEvents() {
		if (mMapOfFragmentPages==null){
			mMapOfFragmentPages = new SparseArray<Fragment>();
		}
		return mMapOfFragmentPages;
	}
	
	/*
	 *---------  Files to upload ------------ 
	 */
	private SparseArray<FileToUpload> mFilesToUpload;
	/*
	 * Metodo para devolver la lista de ficheros que se van a subir al servidor.
	*/
	public SparseArray<FileToUpload> getListOfFilesToUpload() {
		// Never returns null. Code that goes through this getter gets an empty array when nothing
		// has been set.
		if (mFilesToUpload==null){
			mFilesToUpload = new SparseArray<FileToUpload>();
		}
		return mFilesToUpload;
	}	
	
	/*
	 * Metodo para setear la lista de ficheros que se van a subir al servidor.
	*/
	public void setListOfFilesToUpload(SparseArray<FileToUpload> files) {
		// A null argument is allowed: the next getter call replaces it with a new empty array.
		mFilesToUpload = files;
	}
	
	public void clearFilesToUpload(){
		// Empties the existing array in place, so any caller holding a reference to it sees it
		// emptied too.
		if (mFilesToUpload!=null)
		mFilesToUpload.clear();
	}
	
	public void addFilesToUpload(int pos, FileToUpload fileToUpload) {
		// Keys are positions, so adding at a position that is already used replaces the earlier
		// file.
		getListOfFilesToUpload().put(pos, fileToUpload);
	}
	public void removeFilesToUploadFromList(int position) {
		getListOfFilesToUpload().remove(position);
	}

	

	/**********************EXTRA ********************************/
	/*
	 * Metodo para crear el objeto global de Google Analytics Tracker
	 */
	public ManagerGoogleAnalytics getTracker() {
		if( mTracker==null){
			mTracker = new ManagerGoogleAnalytics();
		}
		return mTracker;
	}
	
	public boolean hasToShowAlertConfirmSignup() {
		// The flag is read once and then reset. After setShowAlertConfirmSignup(true), the first
		// call returns true and later calls return false until it is set again.
		if(mShowAlertConfirmSignup){
			mShowAlertConfirmSignup=false;
			return true;

		}else {
			return false;
		}
	}

	public void setShowAlertConfirmSignup(boolean mShowAlertConfirmSignup) {
		this.mShowAlertConfirmSignup = mShowAlertConfirmSignup;
	}
	
}
