/*
 * Shows the terms for creating events. Once the activity is created, it asks the server for the
 * terms text and renders it as HTML. It falls back to built-in text with a province link when the
 * reply is empty or cannot be read as a string.
 */
package com.tortalor.geokeda.app.fragments.createevents;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.parsers.HtmlTagHandler;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.app.ws.rsclients.ClientInfo;
import com.tortalor.geokeda.common.Utils;

import es.tortalor.lib.util.LinkCheckMovementMethod;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentTerms extends FragmentRequestClient {
	
	RobotoTextView tvTerms;
	
	private int mTypeTerms;
	
	/**
	 * Value that `FragmentCreateEventStep4` sends as the "type_terms" extra when opening the
	 * terms.
	 */
	public static final int TERM_CREATEEVENTS = 1;
	
	public static FragmentTerms newInstance(int typeTerms) {
		FragmentTerms f = new FragmentTerms();
		f.mTypeTerms = typeTerms;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Crear eventos - Términos");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_help_tous, container, false);
		tvTerms = (RobotoTextView) view.findViewById(R.id.helptousText);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requested here, after `onCreateView` has bound `tvTerms`.
		getTermsOfCreateEvents();
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// PRIVATE METHODS
	//
	// //////////////////////////////////////////////////////////////////////////
	private void setStaticTermsForCreateEvents() {
		if (tvTerms != null) {
			// The province id fills both placeholders, once as the subdomain and once in the path.
			String url = String.format("http://%s.geokeda.es/index.php/agenda-geokeda-%s/list",
					mDomain.getProvince(getActivity()).id, mDomain.getProvince(getActivity()).id);
			// The link is inserted into the `conditions_new_event` string, and `HtmlTagHandler`
			// handles tags that `Html.fromHtml` does not support itself.
			tvTerms.setText(
					Html.fromHtml(getResources().getString(R.string.conditions_new_event, url), null, new HtmlTagHandler()));
			// Makes the links in the text respond to taps.
			tvTerms.setMovementMethod(LinkCheckMovementMethod.getInstance(getActivity()));
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Get Info About Create Event
	//
	// //////////////////////////////////////////////////////////////////////////
	private void getTermsOfCreateEvents() {
		// Loading is switched off again in the listener's `commonCodeTask`.
		setEnableLoading(true);
		spiceManager.execute(ClientInfo.requestTermsCreateEvents(mDomain.getUser(getActivity()).username,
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
			try {
				// A result that is not a `ResultObject`, or whose object is not a `String`, throws
				// on the cast and falls back to the static text. A null or empty text also falls
				// back.
				String text = (String) ((ResultObject) result).object;
				if (!Utils.isNullOrEmpty(text)) {
					tvTerms.setText(Html.fromHtml(text));
				}
				else {
					setStaticTermsForCreateEvents();
				}
			}
			catch (Exception e) {
				setStaticTermsForCreateEvents();
			}
		}
	}
}
