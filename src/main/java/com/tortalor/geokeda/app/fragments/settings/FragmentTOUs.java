/*
 * Shows the terms of use: the text is fetched from the info web service and rendered as HTML into
 * a text view, while a help page loads into a WebView at the same time. Both paths share one
 * loading indicator. It is turned on before the fetch and turned off again by the request listener
 * and by the WebView when its page finishes. The fetched text is kept in mInfo and saved in the
 * instance state.
 */
package com.tortalor.geokeda.app.fragments.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientInfo;
import com.tortalor.geokeda.common.Utils;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentTOUs extends FragmentRequestClient {

    /**
     * Raw HTML of the terms as last received; restored from the saved state in onCreateView.
     */
    String mInfo;
    private WebView mWebView;
    private RobotoTextView tvTOUs;

	public static FragmentTOUs newInstance() {
		return new FragmentTOUs();
	}
	
	public FragmentTOUs(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Condiciones uso");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(savedInstanceState!=null){
			mInfo = savedInstanceState.getString("mInfo");
		}
		View view = inflater.inflate(R.layout.f_help_tous, container, false);
		
		tvTOUs = (RobotoTextView) view.findViewById(R.id.helptousText);	
		vLoading=view.findViewById(R.id.includeLoading);
		mWebView = (WebView) view.findViewById(R.id.helpWebView);
		setHelpWebView();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request runs only when the text view shows nothing, so text already in the view is
		// not fetched again.
		if(tvTOUs.getText()==null || Utils.isNullOrEmpty(tvTOUs.getText().toString())){
			getTOUs();
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mInfo", mInfo);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
    private void getTOUs(){
		// Either ResultInfoListener's commonCodeTask or the WebView's onPageFinished turns the
		// indicator off, so whichever of them runs first hides it.
		setEnableLoading(true);
    	spiceManager.execute(ClientInfo.requestTOUS(
    			mDomain.getUser(getActivity()).username,
    			mDomain.getUser(getActivity()).token,
    			mDomain.getProvince(getActivity()).id),
    			new ResultInfoListener(getActivity()));
	}
    
    private final class ResultInfoListener extends ErrorHandleRequestListener<Result> {
        public ResultInfoListener(Context context) {
            super(context);
        }
        @Override
        protected void commonCodeTask() {
    		setEnableLoading(false);
        }
        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            if(checkResult(result)){
				try {
					// The payload is expected to be a String. A failed cast or any other exception
					// while rendering shows the server's response message instead, and an empty
					// string leaves the text view unchanged.
					mInfo = (String)((ResultObject) result).object;
					if(!Utils.isNullOrEmpty(mInfo)){
						// From API 24 the fromHtml overload that takes flags is used with legacy
						// mode; older releases only have the single-argument form.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							tvTOUs.setText(Html.fromHtml(mInfo, Html.FROM_HTML_MODE_LEGACY));
						} else {
							tvTOUs.setText(Html.fromHtml(mInfo));
						}
					}
				}catch(Exception e){
            		ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
            }
        }
        
    }

    private void setHelpWebView(){
        // onPageFinished both hides the shared loading indicator and makes the WebView visible.
        mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setEnableLoading(false);
				mWebView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://help.example/index.php?option=com_content&view=article&id=55&Itemid=577&catid=60");
    }
}
