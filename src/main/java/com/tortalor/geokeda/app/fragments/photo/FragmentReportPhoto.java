/*
 * Lets the user report a photo by picking a cause from a radio group and writing an explanation,
 * then sends both to the server with the user's name, token and province id. The report button
 * validates the form and then calls performReport, which shows a progress dialog and runs the
 * request through spiceManager. ResultReportPhotoListener closes that dialog and reacts to the
 * server's message. The photo must be supplied through newInstance.
 */
package com.tortalor.geokeda.app.fragments.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Photo;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoEditText;

public class FragmentReportPhoto extends FragmentRequestClient {
	
	private ClientPhotos mClientReport;
	private Photo mPhoto;
	
	private RobotoEditText etExplain;
	private RadioGroup rgCause;
	private RobotoButton btReport;

	/**
	 * The photo is kept only in a field, not in the arguments bundle, so an instance created
	 * without this factory has mPhoto null and takes the error branch in onCreateView.
	 */
	public static FragmentReportPhoto newInstance(Photo photo) {
		FragmentReportPhoto f = new FragmentReportPhoto();
		f.mPhoto = photo;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Reportar imagen");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		// With no photo there is nothing to report, so the user sees a generic error and the
		// activity is finished; the method then returns a null view and setupView is skipped.
		if(mPhoto == null) {
			Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
			view = inflater.inflate(R.layout.f_report_photo, container, false);
			setupView(view);
		}
		return view;
	}
	
	private void setupView(View view) {
		if(view != null) {
			rgCause = (RadioGroup) view.findViewById(R.id.reportphotoCauseRG);
			
			etExplain = (RobotoEditText) view.findViewById(R.id.reportphotoExplainEt);
			
			btReport = (RobotoButton) view.findViewById(R.id.reportphotoReportBt);
			btReport.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Utils.hideSoftKeyboard(getActivity());
					fetchParams();
				}
			});
		}
	}
	
	/**
	 * Maps the checked radio button to the cause string sent in the request. When no button is
	 * checked, no case matches and null is returned, which fetchParams treats as an incomplete
	 * form.
	 */
	private String getCauseInForm() {
		String cause = null;
		switch (rgCause.getCheckedRadioButtonId()) {
		case R.id.reportphotoInappropriateRB:
			cause = "inappropiate";
			break;
		case R.id.reportphotoNoTagMeRB:
			cause = "no_tagme";
			break;
		case R.id.reportphotoOther:
			cause = "others";
			break;
		}
		return cause;
	}
	
	private void fetchParams() {
		// Both an explanation and a cause are required; otherwise only the fill-fields toast is
		// shown and no request is sent.
		if(Utils.checkText(etExplain) && getCauseInForm() != null)
			performReport(true, mPhoto.id, getCauseInForm(), etExplain.getText().toString());
		else
			Toast.makeText(getActivity(), R.string.fill_fields, Toast.LENGTH_LONG).show();
	}
	
	private void performReport(boolean enableLoading, String idPhoto, String cause, String explication) {
		// fetchParams always passes true, so the dialog is shown here and dismissed later in the
		// listener's commonCodeTask.
		if(enableLoading) showProgressVoidDialog(null, false);
		
		spiceManager.execute(ClientPhotos.requestReportPhoto(mDomain.getUser(getActivity()).username, 
				mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id, idPhoto, cause, explication), 
				new ResultReportPhotoListener(getActivity()));
	}
	
	private final class ResultReportPhotoListener extends ErrorHandleRequestListener<Result> {

		public ResultReportPhotoListener(Context context) {
			super(context);
		}

		@Override
		protected void commonCodeTask() {
			dismissProgressVoidDialog();
		};

		@Override
		public void onRequestSuccess(Result result) {
			super.onRequestSuccess(result);

			if (checkResult(result)){
				// Only the exact strings "ok" and "Imagen ya reportada" close the screen; any
				// other message goes to ManagerClientMessages and the user stays on the form.
				if (result.responseMessage.equals("ok")) {
						Toast.makeText(getActivity(), R.string.photo_report_done, Toast.LENGTH_LONG).show();
						getActivity().finish();
				} else if(result.responseMessage.equals("Imagen ya reportada")) {
					Toast.makeText(getActivity(), R.string.photo_report_already, Toast.LENGTH_LONG).show();
					getActivity().finish();
				} else
					ManagerClientMessages.processImageMessage(getActivity(), result.responseMessage);
			}
		}
	}
}
