/*
 * Builds and runs one authenticated call to the image endpoints of the backend. It can upload one
 * or more photos as a multipart form, fetch a page of an album, list the albums of a group, remove
 * a photo or report one. Static factories set the fields and an operation code;
 * loadDataFromNetwork then calls createRequest, whose switch runs one builder method that assigns
 * the parser and returns the OkHttp request. The body is then fetched synchronously and parsed.
 * The multipart upload builder is also public and static, so a caller can get the upload request
 * without an instance, and in that case no parser is set.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserAlbum;
import com.tortalor.geokeda.app.ws.parsers.ParserAlbums;
import com.tortalor.geokeda.app.ws.parsers.ParserPhoto;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument constructor leaves typeRquest at 0, which is REQUEST_UPLOAD_PHOTO, so instances
 * should come from the static factories.
 */
public class ClientPhotos extends CustomRetryRetrofitSpiceRequest<Result> {

    public ClientPhotos() {
        super(Result.class);
    }

    private static final int REQUEST_UPLOAD_PHOTO = 0;

    private static final int REQUEST_GET_ALBUM = 1;

    private static final int REQUEST_GET_ALBUMS = 2;
    
    private static final int REQUEST_REMOVE_PHOTO = 3;

    private static final int REQUEST_REPORT_PHOTO = 4;

    /**
     * Assigned inside the builder method that createRequest picks, and null before that.
     */
    Parser parser;

    int typeRquest;

    String idUser;

    String password;

    String eventId;

    String catId;

    String groupId;

    String img_id;

    String title;

    String url_photo;

    String description;

    String province;

    String cause;

    String explication;

    /**
     * Both values are sent as the tam_pag and pos_pag query parameters of getAlbum only when they
     * are 0 or more; -1 leaves them out.
     */
    int tamPag;

    int posPag;

    /**
     * Each entry becomes a rotacion[i] part and an img[i] part of the upload, in list order.
     */
    List<FileToUpload> file;

    @Override
    public Result loadDataFromNetwork() throws Exception {
        Request request = createRequest();
        Response response = getOkHttpClient().newCall(request).execute();

        // Parsing depends on createRequest having just set parser.
        Result empResult = parser.parse(response.body().string());

        // The HTTP code is used only when the parser left httpstatus at 0.
        if (empResult.httpstatus == 0)
            empResult.httpstatus = response.code();
        return empResult;
    }

    Request createRequest() {
        Request request = null;
        // A typeRquest value that matches no case leaves request null.
        switch (typeRquest) {
            case REQUEST_UPLOAD_PHOTO:
                request = uploadPhoto();
                break;
            case REQUEST_GET_ALBUM:
                request = getAlbum();
                break;
            case REQUEST_GET_ALBUMS:
                request = getAlbums();
                break;
            case REQUEST_REMOVE_PHOTO:
                request = removePhoto();
                break;
            case REQUEST_REPORT_PHOTO:
                request = reportPhoto();
                break;
        }

        return request;
    }

    public static ClientPhotos requesTuploadPhoto(String idUser, String password, String province,
                                                  String catId, String groupId, String eventId,
                                                  String title, String descripcion,
                                                  FileToUpload file) {

        List<FileToUpload> file_list = new ArrayList<>();
        // With a null file this factory returns null rather than a request, so callers must check
        // for null. Otherwise the file is wrapped in a one-element list.
        if (file == null) {
            return null;
        } else {
            file_list.add(file);
        }
        // Overload resolution picks the List variant because file_list is typed as a List.
        return ClientPhotos.requesTuploadPhoto(idUser, password, province, catId, groupId, eventId, title,
                descripcion, file_list);
    }

    public static ClientPhotos requesTuploadPhoto(String idUser, String password, String province,
                                                  String catId, String groupId, String eventId,
                                                  String title, String descripcion,
                                                  List<FileToUpload> file_list) {

        ClientPhotos req = new ClientPhotos();
        req.typeRquest = REQUEST_UPLOAD_PHOTO;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.catId = catId;
        req.groupId = groupId;
        req.eventId = eventId;
        req.title = title;
        req.description = descripcion;
        // The caller's list reference is stored, not copied, so later changes to that list show up
        // in the upload.
        req.file = file_list;
        return req;
    }

    public static ClientPhotos requestGetAlbumGroup(String idUser, String password, String province, String groupId,
                                             int tamPag, int posPag) {
        // Passing null for catId and eventId makes getAlbum take its group_id branch.
        return ClientPhotos.requestGetAlbum(idUser, password, province, null, groupId, null, tamPag, posPag);
    }

    public static ClientPhotos requestGetAlbum(String idUser, String password, String province, String catId,
                                               String groupId, String eventId, int tamPag, int posPag) {
        ClientPhotos req = new ClientPhotos();
        req.typeRquest = REQUEST_GET_ALBUM;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.catId = catId;
        req.groupId = groupId;
        req.eventId = eventId;
        req.tamPag = tamPag;
        req.posPag = posPag;

        return req;
    }

    public static ClientPhotos requestGetAlbums(String idUser, String password, String province, String groupId) {
        ClientPhotos req = new ClientPhotos();
        req.typeRquest = REQUEST_GET_ALBUMS;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.groupId = groupId;
        return req;
    }

    public static ClientPhotos requestRemovePhoto(String idUser, String password, String province,
                                                  String catId, String groupId, String eventId,
                                                  String img_id, String url_photo) {
        ClientPhotos req = new ClientPhotos();
        req.typeRquest = REQUEST_REMOVE_PHOTO;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.catId = catId;
        req.groupId = groupId;
        req.eventId = eventId;
        req.img_id = img_id;
        req.url_photo = url_photo;
        return req;
    }

    public static ClientPhotos requestReportPhoto(String idUser, String password, String province,
                                                  String img_id, String cause, String explication) {
        ClientPhotos req = new ClientPhotos();
        req.typeRquest = REQUEST_REPORT_PHOTO;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.cause = cause;
        req.explication = explication;
        req.img_id = img_id;
        return req;
    }

    private Request getAlbum() {
        parser = new ParserAlbum();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/v1/imagenes/").concat(province).concat("/imagenes"))
                .buildUpon();
        // Example: catId "3" with eventId "9" adds catid=3&eid=9 and ignores groupId. If eventId
        // is empty, the code falls through to the group branch, which adds group_id whenever
        // groupId is non-null, even when it is empty.
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(catId)) {
            builder.appendQueryParameter("catid", catId);
            builder.appendQueryParameter("eid", eventId);
        } else if (groupId != null) {
            builder.appendQueryParameter("group_id", groupId);
        }
        // A page size of 0 is still sent; only negative values are omitted.
        if (tamPag > -1)
            builder.appendQueryParameter("tam_pag", String.valueOf(tamPag));
        if (posPag > -1)
            builder.appendQueryParameter("pos_pag", String.valueOf(posPag));
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request getAlbums() {
        parser = new ParserAlbums();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/v1/imagenes/").concat(province).concat("/albumes"))
                .buildUpon();
        // group_id is added even when groupId is null or empty.
        builder.appendQueryParameter("group_id", groupId);
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Info : "/v1/imagenes/" +  prov +  "/eliminar",METODO POST
     * URL_IMG, ID_IMG, GROUP_ID, CATID, EID
     */
    private Request removePhoto() {
        parser = new ParserResponse();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/v1/imagenes/").concat(province).concat("/eliminar"))
                .buildUpon();
        String url = builder.build().toString();

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // url_img and id_img are always sent; the group, category and event fields are added only
        // when non-empty.
        formBuilder.add("url_img", url_photo);
        formBuilder.add("id_img", img_id);
        if (!TextUtils.isEmpty(groupId))
            formBuilder.add("group_id", groupId);
        if (!TextUtils.isEmpty(catId))
            formBuilder.add("catid", catId);
        if (!TextUtils.isEmpty(eventId))
            formBuilder.add("eid", eventId);

        RequestBody formBody = formBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Info : "/v1/imagenes/" + prov + "/img_reporte",METODO POST
     * ID_IMG, CAUSE, EXPLICATION
     */
    private Request reportPhoto() {
        parser = new ParserResponse();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/v1/imagenes/").concat(province).concat("/img_reporte"))
                .buildUpon();
        String url = builder.build().toString();
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // The POST goes to ".../v1/imagenes/<province>/img_reporte" with these three fields.
        formBuilder.add("cause", cause);
        formBuilder.add("id_img", img_id);
        formBuilder.add("explication", explication);
        RequestBody formBody = formBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request uploadPhoto() {
        // Only this instance path sets a parser; the static overload below builds the request
        // alone.
        parser = new ParserPhoto();

        return uploadPhoto(idUser, password, province, catId, groupId, eventId, title, description, file);
    }

    /**
     * Info : "/v1/imagenes/" + prov + "/imagen",METODO POST (multipart)
     * IMG, ROTACION, CATID, EID, GROUP_ID, TITLE, DESCRIPTION
     */
    public static Request uploadPhoto(String idUser, String password, String province, String catId,
                                      String groupId, String eventId, String title, String description,
                                      List<FileToUpload> file) {
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // The URL is joined as a plain string without Uri.Builder, e.g. province "p1" gives
        // URL_BACKEND + "/index.php/v1/imagenes/p1/imagen"; a null province makes concat throw
        // NullPointerException.
        String url = baseUrl.concat("/v1/imagenes/").concat(province).concat("/imagen");
        MultipartBuilder mMultipartBuilder = new MultipartBuilder();
        mMultipartBuilder.type(MultipartBuilder.FORM);
        // The text parts are checked only for null, so empty strings are still sent, unlike
        // removePhoto, which checks for empty.
        if (catId != null) mMultipartBuilder.addFormDataPart("catid", catId);
        if (groupId != null) mMultipartBuilder.addFormDataPart("group_id", groupId);
        if (eventId != null) mMultipartBuilder.addFormDataPart("eid", eventId);
        if (description != null) mMultipartBuilder.addFormDataPart("description", description);
        if (title != null) mMultipartBuilder.addFormDataPart("title", title);
        if (file != null) {
            // Parts are indexed by list position: two files give rotacion[0], img[0], rotacion[1],
            // img[1], and each rotacion value is the file's exif field as text.
            for (int i = 0; i < file.size(); i++) {
                mMultipartBuilder.addFormDataPart(String.format("rotacion[%s]", String.valueOf(i)), String.valueOf(file.get(i).exif));

                try {
                    MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(file.get(i).path, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                }

                // The part's file name is the last path segment. RequestBody.create with a File
                // reads the file when the body is written, so the file must still exist at send
                // time; the media type comes from getSecureMimeTypeForImage on the path.
                File Fichero = new File(file.get(i).path);
                mMultipartBuilder.addFormDataPart(String.format("img[%s]", String.valueOf(i)),
                        Fichero.getName(), RequestBody.create(MediaType.parse(getSecureMimeTypeForImage(file.get(i).path)),
                                Fichero));
            }
        }
        RequestBody requestBody = mMultipartBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.addHeader("Content-Type", "multipart/form-data");
        builderRequest.url(url);
        builderRequest.post(requestBody);
        // This method uses _setCredentials, which must be static because it is called from this
        // static method.
        _setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }
}
