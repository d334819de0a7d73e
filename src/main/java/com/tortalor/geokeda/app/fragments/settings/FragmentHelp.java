/*
 * Shows help content. It first loads a web page into a WebView with JavaScript enabled. When the
 * page finishes, the loading state is switched off and the WebView is made visible. If loading
 * fails, it falls back to a web-service request made with the user's name, token and province, and
 * renders the returned HTML in a text view. mInfo keeps the last fetched text across recreation.
 */
package com.tortalor.geokeda.app.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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

public class FragmentHelp extends FragmentRequestClient{
	/**
	 * This holds the last help text from the web service. It is saved in onSaveInstanceState and
	 * read back in onCreateView.
	 */
	String mInfo;
	
	private RobotoTextView tvHelp;
	private WebView mWebView;
	
	public static FragmentHelp newInstance() {
		return new FragmentHelp();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Ayuda");			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (savedInstanceState != null) {
			mInfo = savedInstanceState.getString("mInfo");
		}
		
		View view = inflater.inflate(R.layout.f_help_tous, container, false);
		
		tvHelp = (RobotoTextView) view.findViewById(R.id.helptousText);
		// This is assigned before the WebView starts loading, because its callbacks call
		// setEnableLoading.
		vLoading = view.findViewById(R.id.includeLoading);
		mWebView = (WebView) view.findViewById(R.id.helpWebView);
		
        setHelpWebView();
		return view;
	}
	
	private void setHelpWebView() {
		mWebView.setWebViewClient(new WebViewClient() { 
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView only becomes visible after a page has finished loading.
                setEnableLoading(false);
                mWebView.setVisibility(View.VISIBLE);
            }
            // Fall back to requesting the help text from the web service
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                getHelp();
            }
        });
        // JavaScript is enabled before loadUrl so that the first load already runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("http://portal.example/index.php?option=com_content&view=article&id=52&Itemid=449&catid=36");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("mInfo", mInfo);
	}
	
	private void getHelp() {
		// The loading state switched on here is switched off in ResultInfoListener.commonCodeTask.
		setEnableLoading(true);
		// This needs a stored user, since its username and token are sent with the request.
		spiceManager.execute(ClientInfo.requestInfoHelp(mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id), new ResultInfoListener(getActivity()));
	}
	
	/**
	 * RESULT LISTENER
	 * 
	 */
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
					// If the object is not a String, or the result is not a ResultObject, the cast
					// throws and the server's message is shown instead. A null or empty text
					// leaves tvHelp unchanged.
					mInfo = (String) ((ResultObject) result).object;
					if(!Utils.isNullOrEmpty(mInfo)) {
                        tvHelp.setText(Html.fromHtml(mInfo));
                    }
				} catch (Exception e) {
					ManagerClientMessages.processUsersMessage(getActivity(), result.responseMessage);
				}
			}
		}
	}
	
}
