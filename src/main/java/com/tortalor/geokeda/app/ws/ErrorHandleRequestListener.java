/*
 * Base RoboSpice listener that shows a short toast on network failures. It gives subclasses one
 * hook, commonCodeTask, which runs after both success and failure. Subclasses call checkResult on
 * a parsed Result to turn its HTTP status into pass or fail, and a 401 status also logs the user
 * out.
 */
package com.tortalor.geokeda.app.ws;

import android.content.Context;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.content.data.Domain;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

public abstract class ErrorHandleRequestListener<RESULT> implements RequestListener<RESULT> {

	protected Context context;
	boolean showErrors;

	public ErrorHandleRequestListener(Context c) {
		this.context = c;
		// Errors are shown by default; the two-argument constructor lets callers turn them off.
		showErrors = true;
	}

	public ErrorHandleRequestListener(Context c, boolean showErrors) {
		this.context = c;
		this.showErrors = showErrors;
	}

	@Override
	public void onRequestSuccess(RESULT result) {
		commonCodeTask();
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// Only failures caused by an IOException raise the no-response toast. Other causes reach
		// commonCodeTask with no message shown.
		Throwable t = spiceException.getCause();
		if (t instanceof IOException) {
			if (showErrors && context != null)
				Toast.makeText(context,
						context.getResources().getString(R.string.errornoresponse),
						Toast.LENGTH_SHORT).show();
		}
		commonCodeTask();
	}

	protected boolean checkResult(Result r) {
		return checkErrorConnection(r.httpstatus);
	}

	/**
	 * Returns true only for 2xx codes. For example, 204 passes; 401 shows the not-authorized toast
	 * and logs out whatever showErrors says; 404 or 302 show the no-response toast when showErrors
	 * is on and a context exists.
	 */
	boolean checkErrorConnection(int code) {
		boolean returned = false;
		if (code >= 200 && code < 300) {
			returned = true;
		} else if (code == 401) {
			Toast.makeText(context, R.string.errornotauthorized, Toast.LENGTH_SHORT).show();
			Domain.Singleton.doLogout(context);
		} else if (code >= 400) {
			if (showErrors && context != null)
				Toast.makeText(context,
						context.getResources().getString(R.string.errornoresponse),
						Toast.LENGTH_SHORT).show();
		} else {
			if (showErrors && context != null)
				Toast.makeText(context,
						context.getResources().getString(R.string.errornoresponse),
						Toast.LENGTH_SHORT).show();
		}
		return returned;
	}

	protected abstract void commonCodeTask();
}
