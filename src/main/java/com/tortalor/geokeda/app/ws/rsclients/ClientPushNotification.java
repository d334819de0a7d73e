/*
 * Registers and removes a device for push notifications on the backend over OkHttp, and returns a
 * parsed Result. A static factory fills the request fields and sets a type code. When the request
 * runs, loadDataFromNetwork calls createRequest, and the chosen builder both creates the HTTP
 * request and assigns the parser, so the parser is ready only after createRequest has run. The
 * Result keeps the HTTP status the parser gave it unless that status is zero, in which case the
 * response code is copied in.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserSuccess;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class ClientPushNotification extends PlusOkHttpSpiceRequest<Result> {

    //---------------DATA
    String idUser;
    /**
     * Sent together with idUser as the credentials of both the registration and the removal call.
     */
    String password;
    String province;
    /**
     * Device identifier, posted as id_device in both calls.
     */
    String gmc;
    /**
     * Posted only by the registration call.
     */
    String uid;

    //---------------attributes
    private static final int REQUEST_SET_PUSH = 0;
    private static final int REQUEST_REMOVE_PUSH = 1;
    /**
     * Selects the builder in createRequest; left at its default of 0 it means REQUEST_SET_PUSH.
     */
    int typeRquest;
    Parser parser;


    public ClientPushNotification(){
        super(Result.class);
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        String result;

        Request request = createRequest();
        Response response = getOkHttpClient().newCall(request).execute();

        result = response.body().string();

        // parser is non-null here only because createRequest, called above, assigned it.
        Result r = parser.parse(result);
        // Example: a parser that leaves httpstatus at 0 on a 200 response ends with httpstatus
        // 200, while a non-zero status set by the parser is kept.
        if(r.httpstatus == 0)
            r.httpstatus = response.code();

        return r;
    }

    Request createRequest(){
        Request r = null;

        // A typeRquest with no matching case leaves r null.
        switch (typeRquest) {
            case REQUEST_SET_PUSH:
                r  = setPush();
                break;
            case REQUEST_REMOVE_PUSH:
                r  = removePush();
                break;
        }

        return r;
    }

    /**
     * The only factory here; it sets every field that the registration request reads.
     */
    public static ClientPushNotification requestSetPush(String id_user_geokeda, String password_geokeda, String prov_geokeda, String idgmc, String uid){
        ClientPushNotification clientPushNotification = new ClientPushNotification();
        clientPushNotification.typeRquest = REQUEST_SET_PUSH;
        clientPushNotification.idUser = id_user_geokeda;
        clientPushNotification.password = password_geokeda;
        clientPushNotification.province = prov_geokeda;
        clientPushNotification.gmc = idgmc;
        clientPushNotification.uid = uid;
        return clientPushNotification;
    }


    private Request setPush() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserSuccess();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v2/notificacion/").concat(province)
                .concat("/").concat("nuevo_dispositivo").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        // Because concat binds before +, the path is built on "/index.php" first and then appended
        // to Constants.URL_BACKEND; for province "28" this gives the backend base followed by
        // /index.php/v2/notificacion/28/nuevo_dispositivo and the key query string. province must
        // be non-null, since String.concat throws NullPointerException on null.
        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("prov", province);
        formBuilder.add("uid", uid);
        formBuilder.add("id_device", gmc);
        // Platform tag, sent as the fixed value AND by both calls.
        formBuilder.add("tipo", "AND");
        formBuilder.add("key", "?key=API_KEY_PLACEHOLDER");

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }


    /**
     * Sets the parser on this instance before delegating, because the static builder below cannot
     * reach instance fields.
     */
    public Request removePush() {

        parser = new ParserSuccess();
        return createRequestRemovePush(idUser, password, province, gmc);
    }


    /**
     * Static, so a removal request can be built without a client instance. It uses the v1 path and
     * posts only id_device and tipo, with no uid or prov field, then attaches the credentials
     * through the static _setCredentials.
     */
    public static Request createRequestRemovePush(String idUser, String password, String idProv, String idgmc){
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v1/notificacion/").concat(idProv)
                .concat("/eliminar_dispositivo").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("id_device", idgmc);
        formBuilder.add("tipo", "AND");

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);


        _setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }
}
