/*
 * Builds and runs the HTTP calls for events against the backend: fetching, listing, creating,
 * editing, commenting, attending, following, rating and unpublishing. A static factory picks the
 * kind of call, stores it in typeRquest and fills only the fields that kind needs. When the
 * request runs, loadDataFromNetwork calls createRequest, which dispatches to one init method. That
 * method builds the URL and body from the fields and installs the matching parser. The response
 * body is parsed into a Result, and the HTTP status code fills in for any status the parser left
 * at zero.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;
import android.text.TextUtils;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserComment;
import com.tortalor.geokeda.app.ws.parsers.ParserCreateEvent;
import com.tortalor.geokeda.app.ws.parsers.ParserEditEvent;
import com.tortalor.geokeda.app.ws.parsers.ParserEventAssist;
import com.tortalor.geokeda.app.ws.parsers.ParserEventDetail;
import com.tortalor.geokeda.app.ws.parsers.ParserEventParticipants;
import com.tortalor.geokeda.app.ws.parsers.ParserEvents;
import com.tortalor.geokeda.app.ws.parsers.ParserEventsRatings;
import com.tortalor.geokeda.app.ws.parsers.ParserEventsRecommended;
import com.tortalor.geokeda.app.ws.parsers.ParserProfileEvents;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.HashMap;

/**
 * One instance describes one call; the fields act as a shared parameter bag, and each init method
 * reads only the subset its factory set, so the rest keep Java defaults (null, 0, false).
 */
public class ClientEvent extends CustomRetryRetrofitSpiceRequest<Result> {
    /**
     * Selectors for createRequest; each value maps to exactly one init method, and a new call kind
     * needs a constant, a case there and a factory that sets it.
     */
    private static final int REQUEST_EVENT_DETAIL = 0;
    private static final int REQUEST_EVENTS_0 = 1;
    private static final int REQUEST_EVENTS_1 = 2;
    private static final int REQUEST_EVENTS_FOR_USER = 3;
    private static final int REQUEST_CREATE_EVENT = 4;
    private static final int REQUEST_EDIT_EVENT = 5;
    private static final int REQUEST_COMMENT = 6;
    private static final int REQUEST_ASSIST = 7;
    private static final int REQUEST_FOLLOW = 8;
    private static final int REQUEST_EVENTS_RECOMMENDED = 9;
    private static final int REQUEST_EVENTS_PARTICIPANTS = 10;
    private static final int REQUEST_COMMENT_EDIT = 11;
    private static final int REQUEST_COMMENT_REMOVE = 12;
    private static final int REQUEST_EVENTS_RATINGS = 13;
    private static final int REQUEST_EVENTS_RATE = 14;
    private static final int REQUEST_EVENTS_UNPUBLISH = 15;

    /**
     * Assigned by the init method chosen in createRequest, so it is null until a request has been
     * built and must not be used before that.
     */
    Parser parser;
    /**
     * Defaults to 0, which is REQUEST_EVENT_DETAIL, so an instance made with the bare constructor
     * behaves as an event-detail call unless a factory sets this.
     */
    int typeRquest;

    /**
     * Used directly as URL path segments by most init methods via String.concat, which throws
     * NullPointerException on null, so the factories for those calls must receive non-null values.
     */
    String idEvent;
    String province;
    String idUser;
    String password;
    String idUserOfEvents;
    String title;
    String idComment;
    String descript;
    String place;
    String latitude;
    String longitude;
    String comment;
    /**
     * Sent as the desde and hasta query values by both event-list calls, written with
     * String.valueOf, so 1000 becomes "1000".
     */
    long from;
    long until;
    String idCat;
    /**
     * Not sent to the server; it is handed to ParserEvents, so any filtering by category happens
     * while parsing the list response.
     */
    HashMap<String, Boolean> filterCategories;
    long dateAndTime;
    String meetingPoint;
    int participants;
    boolean commentByEmail;
    String level;
    String age;
    String id_creator;
    /**
     * Sent as the pos query parameter of the per-user history call only when greater than zero; 0
     * and negative values leave it out.
     */
    int pos;
    FileToUpload file;
    int status;
    boolean seguir;
    /**
     * Paging values for the ratings list; either one is sent only when it is 0 or more, so -1
     * means let the server decide.
     */
    int tamPag;
    int posPag;
    int commentPosition;
    double rating;

    /**
     * Registers Result as the result class with the request superclass; callers are expected to
     * use the static factories, which also set typeRquest.
     */
    public ClientEvent() {
        super(Result.class);
    }

    /**
     * Runs the whole call: build the request, execute it synchronously on the OkHttp client from
     * getOkHttpClient, then parse the body text with the parser that building the request
     * installed.
     */
    @Override
    public Result loadDataFromNetwork() throws Exception {
        // Must run before parsing, because createRequest is what assigns parser; reversing these
        // steps would leave parser null.
        final Request request = createRequest();
        final OkHttpClient okHttpClient = getOkHttpClient();
        final Response response = okHttpClient.newCall(request).execute();
        // The whole body is read into one String before parsing, so the parser never sees the
        // response stream.
        Result result = parser.parse(response.body().string());
        // A status set by the parser takes precedence; only a zero is replaced with the HTTP code,
        // e.g. a parser leaving 0 on a 404 response yields httpstatus 404.
        if (result.httpstatus == 0) result.httpstatus = response.code();
        return result;
    }

    /**
     * Maps typeRquest to its init method; each init method both returns the request and sets
     * parser as a side effect.
     */
    Request createRequest() {
        final Request request;

        switch (typeRquest) {
            case REQUEST_EVENT_DETAIL:
                request = initForEventDetail();
                break;
            case REQUEST_EVENTS_0:
                request = initREQUEST_EVENTS_0();
                break;
            case REQUEST_EVENTS_1:
                request = initREQUEST_EVENTS_1();
                break;
            case REQUEST_EVENTS_FOR_USER:
                request = initEventForUser();
                break;
            case REQUEST_CREATE_EVENT:
                request = initForCreate();
                break;
            case REQUEST_EDIT_EVENT:
                request = initForEdit();
                break;
            case REQUEST_COMMENT:
                request = initForComment();
                break;
            case REQUEST_ASSIST:
                request = initForAssist();
                break;
            case REQUEST_FOLLOW:
                request = initForFollow();
                break;
            case REQUEST_EVENTS_RECOMMENDED:
                request = initForRecommended();
                break;
            case REQUEST_EVENTS_PARTICIPANTS:
                request = initForParticipants();
                break;
            case REQUEST_COMMENT_EDIT:
                request = initForCommentEdit();
                break;
            case REQUEST_COMMENT_REMOVE:
                request = initForCommentRemove();
                break;
            case REQUEST_EVENTS_RATINGS:
                request = initForEventsRatings();
                break;
            case REQUEST_EVENTS_RATE:
                request = initForEventsRate();
                break;
            case REQUEST_EVENTS_UNPUBLISH:
                request = initForEventsUnpublish();
                break;
            // A typeRquest outside 0..15 produces a null request, and no parser is assigned.
            default:
                request = null;
                break;
        }

        return request;
    }

    /**
     * Detail of one event; commentPosition becomes the pos query parameter, so the caller picks
     * where the comment list starts.
     */
    public static ClientEvent requestEventDetail(String idUser, String password, String province, String idEvent, int commentPosition) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENT_DETAIL;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        client.commentPosition = commentPosition;
        return client;
    }

    /**
     * Participants of an event; it shares its URL with requestAssist but is sent as GET with no
     * body, while assist is a POST.
     */
    public static ClientEvent requestEventParticipants(String idUser, String password, String province, String idEvent) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_PARTICIPANTS;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        return client;
    }

    /**
     * Recommendations related to one event; all four query values, including catr and id_creator,
     * are appended even when empty.
     */
    public static ClientEvent requestEventRecommended(String idUser, String password, String province, String id_evento, String id_creator, String catr) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_RECOMMENDED;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = id_evento;
        client.idCat = catr;
        client.id_creator = id_creator;
        return client;
    }

    /**
     * Follow or unfollow an event; seguir true sends "1" and false sends "0" to the notification
     * endpoint.
     */
    public static ClientEvent requestFollow(String idUser, String password, String province, String id_evento, boolean seguir) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_FOLLOW;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = id_evento;
        client.seguir = seguir;
        return client;
    }

    /**
     * Sets the caller's attendance on an event; status is sent as its decimal string, with no
     * range check here.
     */
    public static ClientEvent requestAssist(String idUser, String password, String province, String idEvent, int status) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_ASSIST;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        client.status = status;
        return client;
    }

    /**
     * Event list in a date range, with category filtering applied by ParserEvents; calling either
     * requestEvents overload with a bare null last argument is ambiguous at compile time, so such
     * callers need a cast.
     */
    public static ClientEvent requestEvents(String idUser, String password, String province,
                                            long from, long until, HashMap<String, Boolean> filterCategories) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_0;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.from = from;
        client.until = until;
        client.filterCategories = filterCategories;
        return client;
    }

    /**
     * Event list in a date range filtered on the server by idCat; an empty or null idCat omits
     * catid, giving the full range.
     */
    public static ClientEvent requestEvents(String idUser, String password, String province,
                                            long from, long until, String idCat) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_1;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.from = from;
        client.until = until;
        client.idCat = idCat;
        return client;
    }

    /**
     * Event history of another user (idUserOfEvents) as seen by the caller; idCat and pos are
     * optional filters dropped when empty or not positive.
     */
    public static ClientEvent requestEventsForUser(String idUser, String password, String province, String idUserOfEvents, String idCat, int pos) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_FOR_USER;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idUserOfEvents = idUserOfEvents;
        client.pos = pos;
        client.idCat = idCat;
        return client;
    }

    /**
     * Collects the form fields for a new event; no id is set, and the server is expected to return
     * the new event through ParserCreateEvent.
     */
    public static ClientEvent requestCreateEvent(String idUser, String password,
                                                 String province, String title,
                                                 String catID, String descript,
                                                 String place, String latitude, String longitude,
                                                 long dateAndTime,
                                                 int participants,
                                                 boolean commentByEmail,
                                                 String level,
                                                 String age,
                                                 String meetingPoint) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_CREATE_EVENT;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.title = title;
        client.descript = descript;
        client.idCat = catID;
        client.place = place;
        client.latitude = latitude;
        client.longitude = longitude;
        client.dateAndTime = dateAndTime;
        client.participants = participants;
        client.commentByEmail = commentByEmail;
        client.level = level;
        client.age = age;
        client.meetingPoint = meetingPoint;
        return client;
    }

    /**
     * Same fields as requestCreateEvent plus idEvent, which becomes both a URL segment and the id
     * form field.
     */
    public static ClientEvent requestEditEvent(String idUser,
                                               String password,
                                               String province,
                                               String idEvent,
                                               String title,
                                               String catID, String descript,
                                               String place, String latitude, String longitude,
                                               long dateAndTime, int participants,
                                               boolean allowComments,
                                               String level,
                                               String age,
                                               String meetingPoint) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EDIT_EVENT;
        client.idEvent = idEvent;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.title = title;
        client.descript = descript;
        client.idCat = catID;
        client.place = place;
        client.latitude = latitude;
        client.longitude = longitude;
        client.dateAndTime = dateAndTime;
        client.participants = participants;
        // allowComments is stored in commentByEmail, which initForEdit sends as
        // comment_emailowner.
        client.commentByEmail = allowComments;
        client.level = level;
        client.age = age;
        client.meetingPoint = meetingPoint;
        return client;
    }

    /**
     * Creates a comment on an event, optionally with an image and a location.
     *
     * @param catID (Optional)
     * @param file  (Optional) image to attach
     */
    public static ClientEvent requestComment(String idUser,
                                             String password,
                                             String province,
                                             String eid,
                                             String comment, String catID,
                                             FileToUpload file,
                                             String latitude,
                                             String longitude

    ) {
        // Parameters that are null or empty simply drop their form parts in initForComment, except
        // the comment text and ids, which are always sent.
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_COMMENT;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = eid;
        client.comment = comment;
        client.idCat = catID;
        client.file = file;
        client.latitude = latitude;
        client.longitude = longitude;
        return client;
    }

    /**
     * Edits a comment by idComment; latitude and longitude are sent only when both are non-empty,
     * so passing one of them alone changes nothing.
     */
    public static ClientEvent requestCommentEdit(String idUser, String password, String province, String idComment, String comment, String latitude, String longitude) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_COMMENT_EDIT;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idComment = idComment;
        client.comment = comment;
        client.latitude = latitude;
        client.longitude = longitude;
        return client;
    }

    /**
     * Deletes a comment by idComment; the event id is not needed because the comment id is the URL
     * segment.
     */
    public static ClientEvent requestCommentRemove(String idUser, String password, String province, String idComment) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_COMMENT_REMOVE;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idComment = idComment;
        return client;
    }

    /**
     * Paged list of users' ratings for an event; pass -1 for tamPag or posPag to leave that
     * parameter out.
     */
    public static ClientEvent requestForEventsRatings(String idUser, String password, String province, String idEvent, final int tamPag, final int posPag) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_RATINGS;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        client.tamPag = tamPag;
        client.posPag = posPag;
        return client;
    }

    /**
     * Submits the caller's rating for an event; rating goes out through String.valueOf(double), so
     * 4 becomes "4.0".
     */
    public static ClientEvent requestForEventsRate(String idUser, String password, String province, String idEvent, double rating, String comment) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_RATE;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        client.rating = rating;
        client.comment = comment;
        return client;
    }

    /**
     * Unpublishes an event; unlike most calls the event id travels in the form body as eid, not in
     * the URL path.
     */
    public static ClientEvent requestForEventsUnpublish(final String idUser, final String password, final String province, final String idEvent) {
        ClientEvent client = new ClientEvent();
        client.typeRquest = REQUEST_EVENTS_UNPUBLISH;
        client.idUser = idUser;
        client.password = password;
        client.province = province;
        client.idEvent = idEvent;
        return client;
    }

    ///// INITIALISER.

    private Request initForEventDetail() {
        // The concat chain binds to the "/index.php" literal before the + joins URL_BACKEND, which
        // gives the same string in order; e.g. province "p1", idEvent "42", commentPosition 0
        // gives URL_BACKEND/index.php/v2/eventos/p1/42?pos=0.
        parser = new ParserEventDetail();
        String url = Constants.URL_BACKEND+"/index.php".concat("/v2/eventos").concat("/").concat(province).concat("/").concat(idEvent);
        // Uri.Builder encodes the query value and appends it after the path, so the path built by
        // concat is kept as is.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("pos", String.valueOf(commentPosition));
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Plain GET for a date range; the category map goes only to the parser, so the server receives
     * no category filter here.
     */
    private Request initREQUEST_EVENTS_0() {
        parser = new ParserEvents(filterCategories);
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/").concat(province);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // With from 1000 and until 2000 the URL ends in /eventos/<province>?desde=1000&hasta=2000.
        builder.appendQueryParameter("desde", String.valueOf(from));
        builder.appendQueryParameter("hasta", String.valueOf(until));
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initREQUEST_EVENTS_1() {
        // No filter map is passed here, because filtering for this variant happens on the server
        // through catid.
        parser = new ParserEvents(null);
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/").concat(province);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("desde", String.valueOf(from));
        builder.appendQueryParameter("hasta", String.valueOf(until));
        // TextUtils.isEmpty treats null and "" alike, so either one omits the catid parameter.
        if (!TextUtils.isEmpty(idCat)) builder.appendQueryParameter("catid", idCat);
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * GET on /eventos/<province>/historial_ev; the user whose history is wanted goes in otherid,
     * while the caller's credentials go through setCredentials.
     */
    private Request initEventForUser() {
        parser = new ParserProfileEvents();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat("historial_ev");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Always appended, even when idUserOfEvents is null or empty.
        builder.appendQueryParameter("otherid", idUserOfEvents);
        if (!TextUtils.isEmpty(idCat)) builder.appendQueryParameter("catid", idCat);
        // With pos 20 the URL ends ...historial_ev?otherid=<id>&pos=20; with pos 0 the parameter
        // is omitted entirely.
        if (pos > 0) builder.appendQueryParameter("pos", String.valueOf(pos));
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForCreate() {
        // POSTs a URL-encoded form to /eventos/<province>; fields not taken from the factory are
        // fixed values, such as rsvp_allow "1", comment_allow "1", lid and linked "0", and an
        // empty rsvp_date.
        parser = new ParserCreateEvent();
        RequestBody formBody = new FormEncodingBuilder()
                .add("title", title)
                .add("catid", idCat)
                .add("event_start", String.valueOf(dateAndTime))
                .add("location", place)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("lid", "0")
                .add("content", descript)
                .add("linked", "0")
                .add("rsvp_allow", "1")
                .add("rsvp_date", "")
                .add("rsvp_max", String.valueOf(participants))
                .add("rsvp_max_qty", "0")
                .add("comment_allow", "1")
                .add("comment_emailowner", String.valueOf(Utils.booleanToInt(commentByEmail)))
                .add("moreinfo_nivel", level)
                .add("moreinfo_edad", age)
                .add("moreinfo_punto_de_encuentro", meetingPoint)
                .build();

        final Request.Builder builderRequest = new Request.Builder();
        // No event id in the path; the create endpoint differs from the edit one only by lacking
        // /<id>/editar.
        final String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/").concat(province);
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForEdit() {
        // Sends the same fixed fields and layout as initForCreate plus id, so a field added to one
        // form usually belongs in the other too.
        parser = new ParserEditEvent();
        RequestBody formBody = new FormEncodingBuilder()
                .add("id", idEvent)
                .add("title", title)
                .add("catid", idCat)
                .add("event_start", String.valueOf(dateAndTime))
                .add("location", place)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("lid", "0")
                .add("content", descript)
                .add("linked", "0")
                .add("rsvp_allow", "1")
                .add("rsvp_date", "")
                .add("rsvp_max", String.valueOf(participants))
                .add("rsvp_max_qty", "0")
                .add("comment_allow", "1")
                .add("comment_emailowner", String.valueOf(Utils.booleanToInt(commentByEmail)))
                .add("moreinfo_nivel", level)
                .add("moreinfo_edad", age)
                .add("moreinfo_punto_de_encuentro", meetingPoint)
                .build();

        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        // With province "p1" and idEvent "42" the path is /index.php/eventos/p1/42/editar.
        url = url.concat(province).concat("/").concat(idEvent).concat("/editar");
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForComment() {
        // Multipart POST because a comment may carry an image; the form parts are added in this
        // order: eid, user, comment, optional catid, optional rotation and image, optional
        // position.
        parser = new ParserComment();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idEvent).concat("/comentario");

        final MultipartBuilder mMultipartBuilder = new MultipartBuilder();
        mMultipartBuilder.type(MultipartBuilder.FORM);
        mMultipartBuilder.addFormDataPart("eid", idEvent);
        mMultipartBuilder.addFormDataPart("user", idUser);
        mMultipartBuilder.addFormDataPart("comment", comment);
        // Only a null idCat drops catid; unlike the TextUtils checks elsewhere, an empty string is
        // still sent.
        if (idCat != null) mMultipartBuilder.addFormDataPart("catid", idCat);
        if (file != null) {
            // image rotation is sent alongside the image itself
            mMultipartBuilder.addFormDataPart("rotacion[0]", String.valueOf(file.exif));
            // file.path must name a readable file; the body is read from disk when OkHttp writes
            // the request, not here.
            File fileToUpload = new File(file.path);
            // The media type comes from getSecureMimeTypeForImage using only the file name, so the
            // extension decides what the server is told.
            final RequestBody fileBody = RequestBody.create(MediaType.parse(getSecureMimeTypeForImage(fileToUpload.getName())), fileToUpload);
            mMultipartBuilder.addFormDataPart("img[0]", fileToUpload.getName(), fileBody);
        }
        // Both coordinates must be present; one non-empty value alone sends neither.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            mMultipartBuilder.addFormDataPart("latitude", latitude);
            mMultipartBuilder.addFormDataPart("longitude", longitude);
        }
        RequestBody requestBody = mMultipartBuilder.build();
        final Request.Builder builderRequest = new Request.Builder();
        // Added by hand beside the multipart body, which carries its own content type and
        // boundary.
        builderRequest.addHeader("Content-Type", "multipart/form-data");
        builderRequest.url(url);
        builderRequest.post(requestBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * POST to /eventos/<province>/<idComment>/comentario_editar; the comment id appears both in
     * the path and as id_comentario in the form.
     */
    private Request initForCommentEdit() {
        parser = new ParserResponse();
        final FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        formBodyBuilder.add("id_comentario", idComment);
        formBodyBuilder.add("comment", comment);
        // Same both-or-neither rule as in initForComment, so editing never sends a half position.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            formBodyBuilder.add("latitude", latitude);
            formBodyBuilder.add("longitude", longitude);
        }
        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idComment).concat("/comentario_editar");
        builderRequest.url(url);
        final RequestBody formBody = formBodyBuilder.build();
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Same URL shape as editing but ending in comentario_borrar, with only id_comentario in the
     * form.
     */
    private Request initForCommentRemove() {
        parser = new ParserResponse();
        final FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        formBodyBuilder.add("id_comentario", idComment);
        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idComment).concat("/comentario_borrar");
        builderRequest.url(url);
        final RequestBody formBody = formBodyBuilder.build();
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * POST to /eventos/<province>/<idEvent>/asistir, with province, event and user repeated in the
     * form as prov, id and user.
     */
    private Request initForAssist() {
        parser = new ParserEventAssist();
        RequestBody formBody = new FormEncodingBuilder()
                .add("prov", province)
                .add("id", idEvent)
                .add("user", idUser)
                .add("status", String.valueOf(status))
                .build();

        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idEvent).concat("/asistir");
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForFollow() {
        // The only call here under /notificacion instead of /eventos; the event goes in the form
        // as id_evento.
        parser = new ParserResponse();
        final FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        formBodyBuilder.add("id_evento", idEvent);
        if (seguir) formBodyBuilder.add("seguir", "1");
        else formBodyBuilder.add("seguir", "0");
        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/notificacion").concat("/");
        url = url.concat(province).concat("/").concat("seguir_evento");
        builderRequest.url(url);
        final RequestBody formBody = formBodyBuilder.build();
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * GET on /eventos/<province>/ev_recomendacion carrying eid, user, catid and idcreador as query
     * parameters.
     */
    private Request initForRecommended() {
        parser = new ParserEventsRecommended();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat("ev_recomendacion");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("eid", idEvent);
        builder.appendQueryParameter("user", idUser);
        // Appended without an emptiness check, unlike the list calls, so a null catr still adds a
        // catid key.
        builder.appendQueryParameter("catid", idCat);
        builder.appendQueryParameter("idcreador", id_creator);
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * The Uri round trip adds no parameters; a GET here lists participants, while initForAssist
     * POSTs to the same path.
     */
    private Request initForParticipants() {
        parser = new ParserEventParticipants();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idEvent).concat("/asistir");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * GET on /eventos/<province>/<idEvent>/rating_users with optional paging.
     */
    private Request initForEventsRatings() {
        parser = new ParserEventsRatings();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idEvent).concat("/rating_users");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // With tamPag 10 and posPag 0 both are sent (?tam_pag=10&pos_pag=0); with -1 either one is
        // left out.
        if (tamPag > -1) builder.appendQueryParameter("tam_pag", String.valueOf(tamPag));
        if (posPag > -1) builder.appendQueryParameter("pos_pag", String.valueOf(posPag));
        url = builder.build().toString();
        final Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForEventsRate() {
        // POST to /eventos/<province>/<idEvent>/votar_evento; the reply is read by the generic
        // ParserResponse.
        parser = new ParserResponse();
        RequestBody formBody = new FormEncodingBuilder()
                .add("prov", province)
                .add("id", idEvent)
                .add("user", idUser)
                .add("rating", String.valueOf(rating))
                .add("comment", comment)
                .add("debug", String.valueOf(false))
                .build();

        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        url = url.concat(province).concat("/").concat(idEvent).concat("/votar_evento");
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initForEventsUnpublish() {
        // Only prov and eid go in the form; the caller is identified by setCredentials alone.
        parser = new ParserResponse();
        RequestBody formBody = new FormEncodingBuilder()
                .add("prov", province)
                .add("eid", idEvent)
                .build();

        final Request.Builder builderRequest = new Request.Builder();
        String url = Constants.URL_BACKEND+"/index.php".concat("/eventos").concat("/");
        // With province "p1" the path is /index.php/eventos/p1/cancelar; the event id is not part
        // of it.
        url = url.concat(province).concat("/cancelar");
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }
}
