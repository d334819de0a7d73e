/*
 * Shows a splash screen, waits one second, and then makes sure provinces, device ID, the ads flag
 * and the province configuration are in place before choosing the next screen. onCreate starts
 * SplashTask and handles push registration. SplashTask.onPostExecute either downloads provinces
 * through ResultProvincesListener, which then calls checkConfig, or calls checkConfig directly.
 * checkConfig uploads the device ID if it has changed and asks the server whether ads are on. That
 * callback then opens ActivityRegions when there is no user, opens ActivityMain when a province
 * configuration exists, or otherwise fetches configurations, whose listener opens main or logs
 * out. Requests through spiceManager need it started in onStart. The steps share state through
 * "App_Preferences" and the Domain singleton.
 */
package com.tortalor.geokeda.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.pushnotification.GCMManager;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.results.ResultProvinces;
import com.tortalor.geokeda.app.ws.rsclients.ClientConfiguration;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.data.SingletonRetrofit;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Province;
import com.tortalor.geokeda.content.rest.ApiInterface;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import z.lib.roboto.widget.RobotoTextView;

public class ActivitySplash extends Activity {
	
	protected Domain mDomain;
	/**
	 * Created eagerly. onStart only builds a new one if this is null, and starts it only if it is
	 * not already running.
	 */
	protected SpiceManager spiceManager = new SpiceManager(CustomOkHttpSpiceService.class);
	
	private Typeface tfLobster;
	
	//Async
	SplashTask splashTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_splash);
		
		//start splash task
        splashTask = new SplashTask(this);
        // The integer argument is ignored by doInBackground, which only sleeps.
        splashTask.execute(0);
        
		mDomain = Domain.Singleton;
        // Push handling runs only for an existing user. A user without a push ID is registered;
        // otherwise the stored ID is checked for an update.
        if (mDomain.existUser(this)) {
            if (!mDomain.getUser(this).hasIdPush) {
                GCMManager.singleton.registerDevice(this, mDomain.getUser(this));
        	}
        	else {
                GCMManager.singleton.checkIfNeedUpdateID(this);
        	}
        }
        // Add actual version
        String version = Utils.getVersionApp(this);
        RobotoTextView tv = (RobotoTextView) findViewById(R.id.splash_version);
        // The label is the "version" string, a single space, and then the version name returned by
        // Utils.getVersionApp.
        tv.setText(getResources().getString(R.string.version).concat(" ").concat(version));
        
        // Change font promo
		try {
			// If the font asset cannot be loaded, the exception is swallowed and the promo text
			// keeps its default typeface.
			tfLobster = Typeface.createFromAsset(getAssets(), "fonts/Lobster.ttf");
			((TextView) findViewById(R.id.splash_promo)).setTypeface(tfLobster);
		} catch (Exception e) {
			//font not found
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (spiceManager==null){
            spiceManager = new SpiceManager(CustomOkHttpSpiceService.class);
        }
        // onStart runs on every return to the foreground, so the manager is only started when it
        // is not already running.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
		
	 // Start Google Analytics Session Tracking
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		// Pairs with the start in onStart. Requests issued while the manager is stopped are not
		// processed.
		spiceManager.shouldStop();

	    // Stop Google Analytics Session Tracking
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling with interruption wakes the sleeping worker, and its InterruptedException is
		// caught. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the province
		// and config chain never starts after back is pressed.
		if (splashTask!=null) {
			splashTask.cancel(true);
		}
	}
	
	public void launchClientGetConfigurations(){
    	// Builds the request from the current user's username and token and the selected province
    	// ID, so a user and a province must already exist. The response goes to
    	// ResultConfigurationListener.
    	spiceManager.execute(ClientConfiguration.requestConfiguration(mDomain.getUser(this).username, mDomain.getUser(this).token, mDomain.getProvince(this).id), new ResultConfigurationListener(this));
    }
	
	public boolean verifyProvinces(){
		HashMap<String,Province> mapProvinces = Province.getProvinces(this);
		// True only when a province map is stored and holds at least one entry. Otherwise
		// provinces are downloaded first.
		return ((mapProvinces!=null&&mapProvinces.size()>0));
	}
	
	private final class ResultConfigurationListener extends ErrorHandleRequestListener<Result> {
		public ResultConfigurationListener(Context context) {
			super(context, false);
		}

		@Override
		protected void commonCodeTask() {
				
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);
			// Only an HTTP status of 200 proceeds. The result is cast to ResultList, and its list
			// replaces and persists the configurations. Any exception while casting or saving is
			// caught and falls through to logout, just like a non-200 result.
			if(result!=null && result.httpstatus == 200) {	
				try {
					mDomain.getManagerConfigurations(ActivitySplash.this).configurations = ((ResultList) result).list;
					mDomain.getManagerConfigurations(ActivitySplash.this).saveConfigurations(ActivitySplash.this);
					ActivitySplash.this.startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
					// Finishing removes the splash from the back stack, and the return skips the
					// logout below.
					ActivitySplash.this.finish();
					return;
				} catch (Exception e2) {
				}
			}
			mDomain.doLogout(ActivitySplash.this);
		}
	}
	
	/**
	 * Declared static, so it holds the activity only through the explicit reference passed to its
	 * constructor.
	 */
	public static class SplashTask extends AsyncTask<Integer,Integer,Integer>{
		
		ActivitySplash activitySplash;
	
		public SplashTask(ActivitySplash _activitySplash) {
			this.activitySplash = _activitySplash;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			//just wait seconds...
			try {
				// A fixed one-second delay. The returned value is ignored by onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);	
			// onPostExecute runs on the main thread, so both branches can start requests and touch
			// views.
			if (!activitySplash.verifyProvinces()) activitySplash.launchClientGetProvinces();
			else activitySplash.checkConfig();
		}
	}
    
    private void launchClientGetProvinces(){
    	spiceManager.execute(ClientConfiguration.requestProvinces(), new ResultProvincesListener(this));
    }
	
	private final class ResultProvincesListener extends ErrorHandleRequestListener<Result> {
		public ResultProvincesListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
				
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);	
		}
		
		@Override
		public void onRequestSuccess(Result result) {
			// A non-empty message other than "ok" (ignoring case), a result that is not
			// ResultProvinces, or a save failure each show a generic error and return, leaving the
			// user on the splash screen. If checkResult fails, the error is shown but flow still
			// continues to checkConfig.
			if (checkResult(result))
			{	
				if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equalsIgnoreCase("ok")) {
					Toast.makeText(ActivitySplash.this, R.string.error_generic,  Toast.LENGTH_LONG).show();
					return;
				} else {
					if (result instanceof ResultProvinces) {
						try {
							PersistenceFile.saveProvinces(ActivitySplash.this, ((ResultProvinces) result).xml);
							SharedPreferences sp = context.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
                            // Alongside the provinces, three server-supplied limits are stored.
                            // "ads_enable" is the value ActivitySettings later reads.
                            editor.putLong("time_to_wait_vote", ((ResultProvinces) result).time_to_wait_vote);
                            editor.putLong("num_max_chars_vote_to_comment", ((ResultProvinces) result).num_max_chars_vote_to_comment);
                            editor.putLong("ads_enable", ((ResultProvinces) result).ads_enable);
                            // apply writes the preferences asynchronously, so later reads in this
                            // process already see the new values.
                            editor.apply();
						} catch (Exception e) {
							Toast.makeText(ActivitySplash.this, R.string.error_generic,  Toast.LENGTH_LONG).show();
							return;
						}
					}
					else {
						Toast.makeText(ActivitySplash.this, R.string.error_generic,  Toast.LENGTH_LONG).show();
						return;
					}
				}
			} else Toast.makeText(ActivitySplash.this, R.string.error_generic,  Toast.LENGTH_LONG).show();
			// Reached after a successful save, or after a failed checkResult.
			checkConfig();
			super.onRequestSuccess(result);
		}
	}

	public void checkConfig() {
		// Both calls are asynchronous and independent. Only the ads request's callback decides
		// which screen comes next.
		checkUniquePsuedoID();
		getStatusAds();
	}

	private void checkUniquePsuedoID(){
		String TAG = getClass().getName();
		final String phseudoID = getUniquePsuedoID();
		SharedPreferences sp = getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
		String pseudoIDpreferences = sp.getString("pseudoID", "");

		// The ID is uploaded only when nothing has been stored yet or the stored value differs
		// from the current device ID.
		if (!pseudoIDpreferences.equals(phseudoID)){

			Map<String, String> params = new ArrayMap<String, String>();
			params.put("username", mDomain.getUser(this).username);
			params.put("phseudoID", phseudoID);

			// The JSON body carries the username and the device ID under the keys the server call
			// expects.
			okhttp3.RequestBody body = okhttp3.RequestBody.create(
					MediaType.parse("application/json; charset=utf-8"),
					(new JSONObject(params)).toString());

			ApiInterface apiService =
					SingletonRetrofit.getClient().create(ApiInterface.class);


			// Sends the province ID with the body and authenticates with HTTP Basic credentials
			// built from the stored username and token.
			Call<Map<String, String>> call = apiService.uniquePsuedoID(body, mDomain.getProvince(this).id, okhttp3.Credentials.basic(mDomain.getUser(getApplicationContext()).username, mDomain.getUser(getApplicationContext()).token));

			call.enqueue(new Callback<Map<String, String>>() {
				@Override
				public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {

					// The ID is stored only on a 200 response, so a failed upload is retried on
					// the next launch because the comparison above still differs.
					if (response.code() == 200) {
						Log.e(TAG, "Id guardado en BBDD");

						SharedPreferences sp = getApplicationContext().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor  =sp.edit();
						editor.putString("pseudoID", phseudoID);
						editor.apply();
					}
				}

				@Override
				public void onFailure(Call<Map<String, String>> call, Throwable t) {
					Log.e(TAG, t.toString());
				}
			});
		}
	}







	/**
	 * Returns the platform ANDROID_ID secure setting for this device.
	 */
	public String getUniquePsuedoID() {
		// Obtiene un identificador unico (ANDROID_ID)
		return Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}




	private void getStatusAds() {



		String TAG = ActivitySplash.class.getSimpleName();

		ApiInterface apiService =
				SingletonRetrofit.getClient().create(ApiInterface.class);

		// Asks the server whether ads are enabled. The result is an integer stored under
		// "ads_enable".
		Call<Integer> call = apiService.adsIsEnabled();
		call.enqueue(new Callback<Integer>() {
			@Override
			public void onResponse(Call<Integer> call, Response<Integer> response) {


				if (response.code() == 200) {

					SharedPreferences sp = getApplicationContext().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor  =sp.edit();
					// The Integer body is unboxed to a long. The interstitial timer is always
					// reset to 3 here.
					editor.putLong("ads_enable", response.body());
					editor.putInt("ads_Interstitial_timer", 3);
					editor.apply();

				}



				// Navigation runs for every HTTP response, including non-200 ones. Only a network
				// failure in onFailure stops the flow.
				Domain mDomain = Domain.Singleton;
				// Cuando el init se resuelve, pedimos al servidor el estado de la information de las configuraciones
				Configuration conf = null;
				String provinceID = mDomain.getProvince(getApplicationContext()).id;
				// The configuration is looked up only when the stored province has an ID.
				// Otherwise conf stays null, which leads to a configuration download for existing
				// users.
				if (provinceID!=null) conf = mDomain.getManagerConfigurations(getApplicationContext()).getConfiguration(getApplicationContext(), provinceID);



				// With no user, the next screen is region selection. With a user and a
				// configuration that has an ID, it is main. Otherwise configurations are fetched,
				// and their listener decides between main and logout.
				if(!mDomain.existUser(getApplicationContext())) {
					startActivity(new Intent(getBaseContext(), ActivityRegions.class));
					finish();
				} else {
					if (conf != null && conf.id != null) {
						startActivity(new Intent(getApplicationContext(), ActivityMain.class));
						finish();
					} else {
						launchClientGetConfigurations();
					}
				}


			}

			@Override
			public void onFailure(Call<Integer> call, Throwable t) {

				Log.e(TAG, t.toString());
				// Shows a server-unreachable message and goes no further, so the user stays on the
				// splash screen.
				Toast.makeText(ActivitySplash.this, "El servidor se encuentra innacesible, inténtelo más tarde", Toast.LENGTH_LONG).show();

			}
		});
	}

}
