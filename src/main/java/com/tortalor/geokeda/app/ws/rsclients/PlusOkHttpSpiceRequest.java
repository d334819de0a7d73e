/*
 * Shared base for the app's OkHttp requests, adding helpers for Basic authentication and for
 * choosing an upload MIME type from a file name.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Request;

/**
 * Base de las peticiones okhttp de la app: credenciales HTTP Basic (usuario y token) y tipo MIME
 * de las imagenes que se suben.
 */
public abstract class PlusOkHttpSpiceRequest<T> extends OkHttpSpiceRequest<T> {

    public PlusOkHttpSpiceRequest(Class<T> clazz) {
        super(clazz);
    }

    protected void setCredentials(Request.Builder builder, String user, String pass) {
        // Delegates to the static form so static code can add the same header.
        _setCredentials(builder, user, pass);
    }

    protected static void _setCredentials(Request.Builder builder, String user, String pass) {
        // header replaces any Authorization header already set on the builder; Credentials.basic
        // encodes user and pass as a Basic value.
        builder.header("Authorization", Credentials.basic(user, pass));
    }

    /**
     * Recibe un nombre de fichero o una ruta completa.
     */
    protected static String getSecureMimeTypeForImage(String file) {
        // Lower-casing makes the match case-insensitive, so FOTO.PNG gives image/png. Null and any
        // other ending, such as .webp, give image/jpeg.
        String name = file == null ? "" : file.toLowerCase();
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".gif"))
            return "image/gif";
        return "image/jpeg";
    }
}
