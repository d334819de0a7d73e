/*
 * Builds and runs the user calls against the backend over OkHttp: reading and editing a profile,
 * listing groups, uploading an avatar, paging albums and notifications, and blocking or unblocking
 * users. It returns a parsed Result. Each static factory sets idUser, password, province, a type
 * code and the fields its own call reads. loadDataFromNetwork calls createRequest, and the chosen
 * init method builds the request, assigns the matching parser and attaches idUser and password
 * through setCredentials. The profile, group and notification reads are GET requests with query
 * parameters, while edits, uploads, album pages and block changes are POSTs. A zero httpstatus in
 * the parsed Result is replaced by the response code.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;
import android.text.TextUtils;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserAlbum;
import com.tortalor.geokeda.app.ws.parsers.ParserGroups;
import com.tortalor.geokeda.app.ws.parsers.ParserMyAlbums;
import com.tortalor.geokeda.app.ws.parsers.ParserMyGroupsOnlyIds;
import com.tortalor.geokeda.app.ws.parsers.ParserNotifications;
import com.tortalor.geokeda.app.ws.parsers.ParserProfile;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

public class ClientUser extends CustomRetryRetrofitSpiceRequest<Result> {


    //---------------DATA
    String idUser;
    String password;
    String province;
    /**
     * Profile to read, sent as the otherid query parameter; idUser is the caller.
     */
    String uid;
    /**
     * sexo, edad, localidad, deportes and ocios are posted together by the profile edit, all five
     * on every edit.
     */
    String sexo;
    String edad;
    String localidad;
    String deportes;
    String ocios;
    /**
     * User whose groups are listed; when null or empty the otherid parameter is left out.
     */
    String idOfUser;
    /**
     * Avatar image to upload; must be non-null, because its name is read while the request is
     * built.
     */
    File file;
    /**
     * Paging position for the album and notification calls, sent as text in the "pos" field.
     */
    int posPag;

    /**
     * Posted as blocker and blocked by both the block and the unblock call.
     */
    String blocker_un;
    String blocked_un;
    /**
     * Album filters for initREQUEST_GET_MY_ALBUM; when both are set, only the event id is sent.
     */
    String idEvent;
    String idGroup;

    //---------------attributes
    private static final int REQUEST_GET_PROFILE = 0;
    private static final int REQUEST_EDIT_PROFILE = 1;
    private static final int REQUEST_GET_GROUP_USER = 3;
    private static final int REQUEST_UPLOAD_AVATAR = 4;
    private static final int REQUEST_GET_MY_GROUPS_IDS = 5;
    private static final int REQUEST_GET_MY_ALBUMS = 6;
    private static final int REQUEST_GET_MY_ALBUM = 7;
    private static final int REQUEST_BLOCK = 8;
    private static final int REQUEST_UNBLOCK = 9;
    private static final int REQUEST_GET_NOTIFICATIONS = 10;
    /**
     * A value without a case, such as 2, makes createRequest return null; the default of 0 means
     * REQUEST_GET_PROFILE.
     */
    int typeRquest;
    /**
     * Assigned by the init method that createRequest selects, and read afterwards in
     * loadDataFromNetwork.
     */
    Parser parser;



    public ClientUser(){
        super(Result.class);
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        String result;

        Request request = createRequest();
        Response response = getOkHttpClient().newCall(request).execute();

        result = response.body().string();

        // Safe to dereference parser only because createRequest ran just before and set it.
        Result r = parser.parse(result);
        // Example: a parser that leaves httpstatus at 0 on a 404 response yields a Result with
        // httpstatus 404, while a non-zero status set by the parser is kept.
        if(r.httpstatus == 0)
            r.httpstatus = response.code();

        return r;
    }

    Request createRequest(){
        Request r = null;

        // Each case calls exactly one init method, so the order of the cases has no effect.
        switch (typeRquest) {
            case REQUEST_GET_PROFILE:
                r  = initREQUEST_GET_PROFILE();
                break;
            case REQUEST_EDIT_PROFILE:
                r  = initREQUEST_EDIT_PROFILE();
                break;
            case REQUEST_GET_GROUP_USER:
                r  = initREQUEST_GET_GROUP_USER();
                break;
            case REQUEST_UPLOAD_AVATAR:
                r  = initREQUEST_UPLOAD_AVATAR();
                break;
            case REQUEST_GET_MY_ALBUMS:
                r  = initREQUEST_GET_MY_ALBUMS();
                break;
            case REQUEST_GET_MY_ALBUM:
                r  = initREQUEST_GET_MY_ALBUM();
                break;
            case REQUEST_GET_MY_GROUPS_IDS:
                r  = initREQUEST_GET_MY_GROUPS_IDS();
                break;
            case REQUEST_BLOCK:
                r  = initREQUEST_BLOCK();
                break;
            case REQUEST_UNBLOCK:
                r  = initREQUEST_UNBLOCK();
                break;
            case REQUEST_GET_NOTIFICATIONS:
                r  = initREQUEST_GET_NOTIFICATIONS();
                break;
        }

        return r;
    }

    public static ClientUser requestGetProfile(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, String uid) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_PROFILE;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.uid = uid;
        return clientUser;
    }

    public static ClientUser requestEditProfile(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, String sexo, String edad, String localidad, String deportes, String ocios) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_EDIT_PROFILE;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.sexo = sexo;
        clientUser.edad = edad;
        clientUser.localidad = localidad;
        clientUser.deportes = deportes;
        clientUser.ocios = ocios;
        return clientUser;
    }

    public static ClientUser requestMyGroupsIds(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda){
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_MY_GROUPS_IDS;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        return clientUser;
    }

    /**
     * Pass a null or empty otherIdUser to send the group request without otherid.
     */
    public static ClientUser requestGroupUser(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, String otherIdUser) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_GROUP_USER;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.idOfUser = otherIdUser;
        return clientUser;
    }

    /**
     * The file is read only later, when initREQUEST_UPLOAD_AVATAR builds the multipart body.
     */
    public static ClientUser requestUploadAvatar(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, File f) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_UPLOAD_AVATAR;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.file = f;
        return clientUser;
    }

    /**
     * pos is stored in posPag and posted as the pos form field.
     */
    public static ClientUser requestMyAlbums(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, int pos) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_MY_ALBUMS;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.posPag = pos;
        return clientUser;
    }

    /**
     * When eid is non-null, group_id is ignored in the request body.
     */
    public static ClientUser requestMyAlbum(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, int pos, String eid, String group_id) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_MY_ALBUM;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.posPag = pos;
        clientUser.idEvent = eid;
        clientUser.idGroup = group_id;
        return clientUser;
    }

    /**
     * Apart from the type code, this factory sets the same fields as requestUnblock.
     */
    public static ClientUser requestBlock(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, String blocker_username, String blocked_username) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_BLOCK;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.blocker_un = blocker_username;
        clientUser.blocked_un = blocked_username;
        return clientUser;
    }

    public static ClientUser requestUnblock(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, String blocker_username, String blocked_username) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_UNBLOCK;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.blocker_un = blocker_username;
        clientUser.blocked_un = blocked_username;
        return clientUser;
    }

    /**
     * pos is stored in posPag and sent as a query parameter, not in a form body.
     */
    public static ClientUser requestNotifications(String idUser_geokeda, String password_cuenta_geokeda, String province_geokeda, int pos) {
        ClientUser clientUser = new ClientUser();
        clientUser.typeRquest = REQUEST_GET_NOTIFICATIONS;
        clientUser.idUser = idUser_geokeda;
        clientUser.password = password_cuenta_geokeda;
        clientUser.province = province_geokeda;
        clientUser.posPag = pos;
        return clientUser;
    }


    /**
     * A GET request to usuario/<province> with no version segment and no key query string, unlike
     * the calls in the session and push clients.
     */
    private Request initREQUEST_GET_PROFILE() {
        String url;

        parser = new ParserProfile();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province))
                .buildUpon();
        // String.valueOf turns a null uid into the text null instead of leaving the parameter out.
        uriBuilder.appendQueryParameter("otherid", String.valueOf(uid));

        url = uriBuilder.build().toString();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    /**
     * POSTs to usuario/<province>/editar with all five profile fields.
     */
    private Request initREQUEST_EDIT_PROFILE() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserResponse();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/editar")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("edad", edad);
        formBuilder.add("sexo", sexo);
        formBuilder.add("localidad", localidad);
        formBuilder.add("deportes", deportes);
        formBuilder.add("ocios", ocios);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    private Request initREQUEST_GET_GROUP_USER() {
        String url;

        parser = new ParserGroups();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/grupo/").concat(province)
                .concat("/misgrupos")).buildUpon();
        // TextUtils.isEmpty is true for both null and "", so either value leaves the query
        // parameter off.
        if (!TextUtils.isEmpty(idOfUser)) {
            uriBuilder.appendQueryParameter("otherid", idOfUser);
        }

        url = uriBuilder.build().toString();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    private Request initREQUEST_GET_MY_GROUPS_IDS() {
        String url;

        // The ids=1 query is written into the path literal; Uri.parse splits it off as the query,
        // so the URL ends with /grupo/<province>/misgrupos?ids=1.
        parser = new ParserMyGroupsOnlyIds();
        //Create Uri
        url = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/grupo/").concat(province)
                .concat("/misgrupos?ids=1")).buildUpon().build().toString();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }


    /**
     * A multipart POST to usuario/<province>/avatar; the URL is a plain concatenated string that
     * does not pass through Uri.
     */
    private Request initREQUEST_UPLOAD_AVATAR(){

        String url;
        MultipartBuilder mMultipartBuilder;
        RequestBody requestBody;

        parser = new ParserResponse();
        //Create Uri
        url = Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province).concat("/avatar");


        //requestBody--------
        mMultipartBuilder = new MultipartBuilder();
        mMultipartBuilder.type(MultipartBuilder.FORM);
        // The single part is named avatar and carries the file's bytes under the file's own name,
        // with a media type that getSecureMimeTypeForImage picks from that name; for a file me.jpg
        // the part's filename is me.jpg.
        mMultipartBuilder.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse(getSecureMimeTypeForImage(file.getName())), file));
        requestBody = mMultipartBuilder.build();

        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.addHeader("Content-Type", "multipart/form-data");

        builderRequest.url(url);
        builderRequest.post(requestBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();

    }

    /**
     * Albums and a single album POST to the same mialbum URL; they differ only in the parser and
     * in the optional filter fields.
     */
    private Request initREQUEST_GET_MY_ALBUMS() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserMyAlbums();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/mialbum")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();
        // posPag is sent as text; for example, page position 20 is posted as pos=20.
        formBuilder.add("pos", String.valueOf(posPag));

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    private Request initREQUEST_GET_MY_ALBUM() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserAlbum();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/mialbum")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();
        formBuilder.add("pos", String.valueOf(posPag));
        // The event id takes precedence: with eid "5" and group_id "9" the body is pos plus eid=5
        // only, and when both are null only pos is sent.
        if (idEvent != null) {
            formBuilder.add("eid", idEvent);
        } else if (idGroup != null) {
            formBuilder.add("group_id", idGroup);
        }

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    /**
     * Block and unblock post the same two fields and differ only in the bloqueo or desbloqueo path
     * segment.
     */
    private Request initREQUEST_BLOCK() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserResponse();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/bloqueo")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("blocker", blocker_un);
        formBuilder.add("blocked", blocked_un);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    /**
     * Mirror of initREQUEST_BLOCK, posting to the desbloqueo path.
     */
    private Request initREQUEST_UNBLOCK() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserResponse();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/desbloqueo")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("blocker", blocker_un);
        formBuilder.add("blocked", blocked_un);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }

    /**
     * A GET request whose page position goes in the query string, for example ?pos=10, whereas the
     * album calls post pos in the form body.
     */
    private Request initREQUEST_GET_NOTIFICATIONS() {
        String url;

        parser = new ParserNotifications();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/usuario/").concat(province)
                .concat("/notificaciones")).buildUpon();
        uriBuilder.appendQueryParameter("pos", String.valueOf(posPag));

        url = uriBuilder.build().toString();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);

        setCredentials(builderRequest, idUser, password);

        return builderRequest.build();
    }
}
