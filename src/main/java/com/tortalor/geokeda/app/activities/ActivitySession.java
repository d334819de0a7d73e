/*
 * Base class for session screens that close themselves when a local broadcast on
 * Constants.Finish_Action carries "ACTION.FINISH.LOGIN" in its "Finish" extra. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it listens for the whole life of the
 * activity.
 */
package com.tortalor.geokeda.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tortalor.geokeda.common.Constants;

public abstract class ActivitySession extends ActivityWithAnimations {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(this).registerReceiver(Login_Receiver,new IntentFilter(Constants.Finish_Action));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(Login_Receiver);
    }

    /**
     * The field initializer creates this at construction, so it already exists when onCreate
     * registers it. The action match ignores case.
     */
    private BroadcastReceiver Login_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action_finish = intent.getStringExtra("Finish");
            if(action_finish.equalsIgnoreCase("ACTION.FINISH.LOGIN")){
                finish();
            }
        }
    };
}
