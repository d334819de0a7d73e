package com.tortalor.geokeda.app.managers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.CustomOkHttpSpiceService;
import com.tortalor.geokeda.app.ws.rsclients.ClientPhotos;
import com.tortalor.geokeda.common.UtilsView;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.octo.android.robospice.SpiceManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * Servicio para subir fotos a segundo plano y mostrando una notificación de progreso
 *
 */
public class ServiceUploadPhotos extends IntentService {

    // VARIABLES DE INSTANCIA
    protected SpiceManager spiceManager = new SpiceManager(CustomOkHttpSpiceService.class);

    /**
     * Fields are reloaded from each intent in onHandleIntent; IntentService handles intents one at
     * a time, so one upload's values never mix with another's.
     */
    private String mIdUser;
    private String mPass;
    private String mProvince;

    private String mIdEvent;
    private String mIdCat;
    private String mIdGroup;
    private String mTitle;
    private String mDescription;

    private List<FileToUpload> mFilesToUpload;

    private String mMessageUploading;
    private String mMessageUploaded;
    /**
     * Set by doJob and read by finishJob to choose the final notification.
     */
    private boolean mIsFailed;

    // CONSTRUCTOR


    public ServiceUploadPhotos() {
        super("com.tortalor.geokeda.app.manager.ServiceUploadPhotos");
    }

    /**
     * spiceManager is started here but the upload in doJob uses OkHttp directly.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        spiceManager.start(this);
    }

    // MÉTODOS PRIVADOS
    @Override
    protected void onHandleIntent(Intent workIntent){
        // Recogemos los parámetros que nos metieron por el intent

        mIdUser = workIntent.getStringExtra("mIdUser");
        mPass = workIntent.getStringExtra("mPass");
        mProvince = workIntent.getStringExtra("mProvince");

        mIdEvent = workIntent.getStringExtra("mIdEvent");
        mIdCat = workIntent.getStringExtra("mIdCat");
        mIdGroup = workIntent.getStringExtra("mIdGroup");
        mTitle = workIntent.getStringExtra("mTitle");
        mDescription = workIntent.getStringExtra("mDescription");

        // A null or empty list skips all work and no notification is shown.
        mFilesToUpload = workIntent.getParcelableArrayListExtra("mFilesToUpload");

        if(mFilesToUpload != null && !mFilesToUpload.isEmpty()){

            // Exactly one file picks the singular texts; two or more pick the plural ones.
            if(mFilesToUpload.size() == 1){
                mMessageUploading = this.getResources().getString(R.string.photo_uploading_photo);
                mMessageUploaded = this.getResources().getString(R.string.photo_upload_done);
            } else {
                mMessageUploading = this.getResources().getString(R.string.photo_uploading_photos);
                mMessageUploaded = this.getResources().getString(R.string.photos_upload_done);
            }

            // Inicializamos notificación
            initNotification(this);
            // Hacemos el trabajo
            doJob(this);
            // Actualizamos notificación indicando que hemos terminado
            finishJob(this);
        }


    }

    /**
     * Inicializa la notificación al iniciar la tarea de subir las fotos
     * @param c contexto
     */
    private void initNotification(Context c){
        // Both notifications use R.string.app_name as id, so the final status replaces this
        // progress one instead of adding a second.
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);

        // setProgress(0, 0, true) shows an indeterminate bar, since no per-byte progress is
        // reported.
        builder.setContentTitle(mMessageUploading)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setTicker(mMessageUploading)
                .setProgress(0,0,true);

        // Build the notification object and issue it to the OS
        notificationManager.notify(R.string.app_name, builder.build());
    }

    /**
     * Realiza el trabajo de subir realmente las fotos
     * @param c contexto
     */
    private void doJob(Context c){
        // Redimensionamos todas las fotos antes de subirlas
        int len = mFilesToUpload.size();

        // Each path is replaced in place by the resized copy, so the request below sends the
        // resized files, not the originals.
        for (int i = 0; i < len ; i++) {
            String uriResized = UtilsView.resizeImageFromFile(mFilesToUpload.get(i).path,
                    1024,
                    1024,
                    PersistenceFile.getDirForSaveTempUploads(c));
            mFilesToUpload.get(i).path = uriResized;
        }

        // Subimos las fotos con OkHttp
        OkHttpClient client = new OkHttpClient();

        // All files go in one request, so the result is all-or-nothing: one status code covers
        // every photo.
        Request request = ClientPhotos.uploadPhoto(mIdUser, mPass, mProvince,
                mIdCat, mIdGroup, mIdEvent, mTitle, mDescription, mFilesToUpload);

        try {
            Response response = client.newCall(request).execute();

            if (response != null){
                int code = response.code();

                // Only 200 counts as success; any other code, including other 2xx, is reported as
                // an error.
                if(code == 200){
                    // la foto se subió correctamente
                    mIsFailed = false;
                } else {
                    mIsFailed = true;
                }
            } else {
                mIsFailed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mIsFailed = true;
        }
    }

    /**
     * Indica en una notificación si la tarea de subir una foto ha sido realizada correctamente
     * o ha habido algún error grave que no se puede corregir
     * @param c contexto
     */
    private void finishJob(Context c){
        // No progress bar is set, which clears the indeterminate bar from the earlier notification
        // with the same id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        String notificationDesctiption = mMessageUploaded;
        if(mIsFailed){
            notificationDesctiption = c.getResources().getString(R.string.error_generic);
            builder.setSmallIcon(R.drawable.ic_cross);
        } else {
            builder.setSmallIcon(R.drawable.ic_action_accept);
        }
        builder.setContentTitle(notificationDesctiption)
                .setTicker(notificationDesctiption);
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(R.string.app_name, builder.build());
    }
}
