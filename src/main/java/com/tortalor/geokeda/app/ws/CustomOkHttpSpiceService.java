/*
 * Runs RoboSpice requests over OkHttp, handing the service a newly created CacheManager with no
 * persisters added in place of the one the base class would build.
 */
package com.tortalor.geokeda.app.ws;

import android.app.Application;

import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class CustomOkHttpSpiceService extends OkHttpSpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		return new CacheManager();
	}
}
