/*
 * Base fragment for screens that call web services. A RoboSpice SpiceManager is started in onStart
 * and asked to stop in onStop, so subclasses run their requests between those two calls.
 * checkResult reads the status code of a finished result and posts a message to mHandler, which
 * turns it into a toast. It offers three loading indicators: a progress DialogFragment under the
 * tag "progressDialog", a ProgressHUD, and an inline loading view.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.dialogs.ProgressDialogFragment;
import com.tortalor.geokeda.app.view.ProgressHUD;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.app.ws.results.Result;
import com.octo.android.robospice.SpiceManager;

public abstract class FragmentRequestClient extends FragmentParent implements DialogInterface.OnCancelListener {


    /**
     * The single HUD this fragment tracks; each call to showProgressVoidDialog replaces it, and
     * onDestroy closes it.
     */
    ProgressHUD mProgressHUD;
    /**
     * Message code whose arg1 holds a string resource id to toast; 77 differs from every status
     * code the handler also switches on.
     */
    protected static final int SHOW_ERROR = 77;
    /**
     * Found and cached by setEnableLoading on first use; stays null while the layout has no
     * includeLoading view.
     */
    protected View vLoading;

    protected SpiceManager spiceManager = new SpiceManager(CustomOkHttpSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so checkResult can post from a
     * request callback and the toasts still show on that thread.
     */
    final public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view is destroyed are dropped, including the logout
            // on 401.
            if (getView() != null) {
                switch (msg.what) {
                    case 800:
                        Toast.makeText(getActivity(), R.string.errorparsing, Toast.LENGTH_SHORT).show();
                        break;
                    case 500:
                        Toast.makeText(getActivity(), R.string.errornoresponse, Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(getActivity(), R.string.errornotauthorized, Toast.LENGTH_SHORT).show();
                        mDomain.doLogout(getActivity());
                        break;
                    case 404:
                        Toast.makeText(getActivity(), R.string.errorcannotconnect, Toast.LENGTH_LONG).show();
                        break;
                    case 400:
                        Toast.makeText(getActivity(), R.string.errorbadrequest, Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_ERROR:
                        Toast.makeText(getActivity(), msg.arg1, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Returns true only for a non-null result, while attached, with httpstatus below 400. The
     * specific codes are tested before the >= 400 catch-all, so 800 gets its own toast rather than
     * being tracked. Example: 503 sends an Analytics exception "HTTPstatus not expected: 503",
     * toasts errornoresponse and returns false. A null result or a detached fragment returns false
     * with no toast.
     */
    protected boolean checkResult(Result result) {
        boolean succes = false;
        if (result != null && getActivity() != null) {
            if (result.httpstatus == 500)
                mHandler.sendEmptyMessage(500);
            else if (result.httpstatus == 800)
                mHandler.sendEmptyMessage(800);
            else if (result.httpstatus == 401)
                mHandler.sendEmptyMessage(401);
            else if (result.httpstatus == 400)
                mHandler.sendEmptyMessage(400);
            else if (result.httpstatus == 404)
                mHandler.sendEmptyMessage(404);
            else if (result.httpstatus >= 400) {
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
                easyTracker.send(MapBuilder.createException("HTTPstatus not expected: " + result.httpstatus, true).build());
                Message msg = new Message();
                msg.what = SHOW_ERROR;
                msg.arg1 = R.string.errornoresponse;
                mHandler.sendMessage(msg);
            } else
                succes = true;
        }
        return succes;
    }

    /**
     * Removes any dialog already under the tag in the same transaction, so only one is on screen;
     * the tag must match the one dismissProgressDialog looks up.
     */
    public void showProgressDialog(int message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("progressDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        DialogFragment newFragment = ProgressDialogFragment.newInstance(message);
        newFragment.show(ft, "progressDialog");


    }


    /**
     * Does nothing while detached. dismissAllowingStateLoss lets this run even after the activity
     * has saved its state.
     */
    public void dismissProgressDialog() {
        if(getFragmentManager()!=null) {
            // Pending shows and dismissals of other pages run first, so the lookup sees the dialog
            // that is on screen.
            getFragmentManager().executePendingTransactions();
            Fragment prev = getFragmentManager().findFragmentByTag("progressDialog");
            if (prev != null) {
                ((DialogFragment) prev).dismissAllowingStateLoss();
            }
        }
    }


    /**
     * No-op when there is no view or no includeLoading view; while vLoading is still null, the
     * lookup is retried on later calls.
     */
    protected void setEnableLoading(boolean enable) {
        if (getView() != null) {
            if (vLoading == null) {
                vLoading = getView().findViewById(R.id.includeLoading);
                if (vLoading == null)
                    return;
            }

            if (enable)
                vLoading.setVisibility(View.VISIBLE);
            else
                vLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        dismissProgressVoidDialog();
        super.onDestroy();
    }


    /**
     * Closes the previous HUD first so it is not left orphaned. This fragment is passed as the
     * cancel listener, so onCancel runs when a cancelable HUD is cancelled.
     */
    public void showProgressVoidDialog(String mensaje, boolean cancelable) {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        mProgressHUD = ProgressHUD.show(getActivity(), mensaje, true, cancelable, this);

    }


    public void dismissProgressVoidDialog() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }

    }

    /**
     * Empty by default; subclasses override it to react to a cancelled HUD.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
