/*
 * Downloads images from URLs off the main thread and hands each decoded Bitmap to a
 * caller-supplied listener. getImage starts one AsyncTask per request. Its background step fetches
 * and decodes the stream, and onPostExecute delivers the result.
 */
package com.tortalor.geokeda.app.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ManagerImages {

    /**
     * Shared instance, created eagerly when the class loads.
     */
    public static ManagerImages Singleton = new ManagerImages();

    public interface ListenerOnLoadedImage {
        void onLoaded(Bitmap image);
    }

    public void getImage(String url, ListenerOnLoadedImage listener){
        //NOTES: de esta forma la carga de imagenes es secuencial, y no en paralelo
        new GetImageFromURL(listener).execute(url);
    }

    private class GetImageFromURL extends AsyncTask<String, Void, Bitmap> {

        ListenerOnLoadedImage listener;

        public GetImageFromURL(ListenerOnLoadedImage listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return executeThread(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread. The listener receives null when the download or the decode
            // failed.
            listener.onLoaded(bitmap);
        }

        synchronized private Bitmap executeThread(String url){
            final Bitmap img = getBitmapFromURL(url);
            return img;
        }
    }

    private Bitmap getBitmapFromURL(String urlString) {
        Bitmap mIcon11 = null;
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        // Keeps the image at its source pixel size, with no density scaling or dithering, decoded
        // at 4 bytes per pixel.
        opciones.inScaled = false;
        opciones.inDither=false;
        opciones.inPreferredConfig = Bitmap.Config.ARGB_8888;

        InputStream in = null;
        try {
            URL url = new URL(urlString);
            URLConnection connect = url.openConnection();
            in = connect.getInputStream();
            // decodeStream yields null for undecodable data. Any exception from the URL or the
            // connection is swallowed, leaving the result null.
            mIcon11 = BitmapFactory.decodeStream(in, null, opciones);
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        return mIcon11;
    }
}
