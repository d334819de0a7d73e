/*
 * Sends one request, built by ClientPushNotification from the username, password, province and gmc
 * values, on its own thread with a new OkHttpClient. The response is ignored, and an IOException
 * is only printed.
 */
package com.tortalor.geokeda.app.ws;

import com.tortalor.geokeda.app.ws.rsclients.ClientPushNotification;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ThreadRemovePush extends Thread {
	String username, password, province, gmc;

	public ThreadRemovePush(String username, String password, String province, String gmc) {
		this.province = province;
		this.username = username;
		this.password = password;
		this.gmc = gmc;
	}

	@Override
	public void run() {
		super.run();
		OkHttpClient client = new OkHttpClient();
		Request request = ClientPushNotification.createRequestRemovePush(username, password, province, gmc);
		try {
			// execute blocks until the response arrives, so the thread has to be started with
			// start() for the call to stay off the caller's thread.
			client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
