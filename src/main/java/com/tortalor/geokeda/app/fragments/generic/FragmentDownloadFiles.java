/*
 * Downloads an image from a URL into the public Pictures folder, under a subfolder named after the
 * app, then asks the media scanner to index it when the system reports a finished download.
 * donwloadFile queues the request with DownloadManager and records the file name. The receiver is
 * registered only between onStart and onStop, and it reacts to any completion broadcast by
 * scanning the recorded name. That name is carried through recreation in the saved instance state.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.tortalor.geokeda.R;

import java.io.File;

abstract public class FragmentDownloadFiles extends FragmentRequestClient{
    public String file_name_downloaded;
    MediaScannerConnection mediaScannerConnection;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            file_name_downloaded = savedInstanceState.getString("file_name_downloaded");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file_name_downloaded != null){
            outState.putString("file_name_downloaded", file_name_downloaded);
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intent = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		getActivity().registerReceiver(onComplete, intent);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Unregistering a receiver that is not registered throws an exception, so any failure here
		// is ignored instead of crashing onStop.
		try{
			getActivity().unregisterReceiver(onComplete);
		}catch(Exception e){}
	}
	
	// When a download finishes, scan the file so it shows up in the gallery
	BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
        		if (file_name_downloaded != null) {
                    // The field is assigned before connect() because the client's callbacks reach
                    // the connection through mediaScannerConnection, and they run only after the
                    // connection is made.
                    mediaScannerConnection = new MediaScannerConnection(getActivity(), new CustomMediaScannerConnectionClient(file_name_downloaded) {
                    });
                    mediaScannerConnection.connect();
                }

        	}
        }
    };
	
	public void donwloadFile(Context context, String url) { 
		// The folder is created up front because the download destination below writes into it.
		File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES.concat(File.separator).concat(getString(R.string.app_name)));

        if (!direct.exists()) {
            direct.mkdirs();
        }

        // A URL with no slash gives a null name, which falls back to photo.jpg.
        String name = getNameUrlFile(url);

        if (name == null){
            name = "photo.jpg";
        }

		DownloadManager mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		// The download may use Wi-Fi or mobile data but not roaming. The destination
		// Pictures/<app_name>/<name> is the same path that the scanner client rebuilds.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI 
				| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false)
				.setTitle(name)
                .setMimeType("image/jpeg")
				.setDescription(context.getResources().getString(R.string.photo_downloading))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,File.separator.concat(getString(R.string.app_name).concat(File.separator).concat(name)));
		mgr.enqueue(request);
        // The name is recorded after enqueue so the completion receiver knows which file to scan.
        file_name_downloaded = name;
	}

    public String getNameUrlFile(String url) {
        int pos = url.lastIndexOf('/');
        return pos == -1 ? null : url.substring(pos + 1);
    }

    class CustomMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        String file;
        public CustomMediaScannerConnectionClient(String file_name){
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES.concat(File.separator).concat(getString(R.string.app_name)));
            file = direct.getAbsolutePath().concat(File.separator).concat(file_name);
        }

        @Override
        public void onMediaScannerConnected() {
            mediaScannerConnection.scanFile(file, "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects only when the scan that finished is this client's file.
            if (path.equals(file)){
                mediaScannerConnection.disconnect();
            }
        }
    }
}
