/*
 * Builds and runs one authenticated HTTP call to the messaging endpoints of the backend. It can
 * read one message, list a page of the inbox or outbox, fetch the unread messages, mark a message
 * read, send a message or delete one. A static factory fills the shared fields and stores an
 * operation code in typeRquest. Later, loadDataFromNetwork calls createRequest, whose switch runs
 * one init method that builds the OkHttp request and also assigns the matching parser. The call
 * runs synchronously and its body goes to that parser, so createRequest must run before any
 * parsing happens.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserMessage;
import com.tortalor.geokeda.app.ws.parsers.ParserMessages;
import com.tortalor.geokeda.app.ws.parsers.ParserMessagesNotRead;
import com.tortalor.geokeda.app.ws.parsers.ParserReadMessage;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.parsers.ParserSendMessage;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * The no-argument constructor leaves typeRquest at its default of 0, which is REQUEST_GET_MESSAGE,
 * so a usable instance should come from one of the static factories, which set the code and the
 * fields it needs.
 */
public class ClientMessage extends CustomRetryRetrofitSpiceRequest<Result> {

    public ClientMessage() {
        super(Result.class);
    }

    /**
     * Operation codes stored in typeRquest and matched in createRequest; they must stay distinct,
     * since equal values would give duplicate case labels, which Java rejects at compile time.
     */
    private static final int REQUEST_GET_MESSAGE = 0;

    private static final int REQUEST_GET_MESSAGES = 1;

    private static final int REQUEST_MARK_READ_MESSAGE = 2;

    private static final int REQUEST_SEND_MESSAGE = 3;

    private static final int REQUEST_NON_READ_MESSAGES = 4;

    private static final int REQUEST_REMOVE_MESSAGE = 5;

    private static final int REQUEST_GET_MESSAGES_OUTBOX = 6;

    /**
     * Stays null until createRequest has run one of the init methods, each of which sets the
     * parser that fits its endpoint.
     */
    Parser parser;

    int typeRquest;
    String idUser;
    String password;
    String province;
    String idmensaje;
    String fromid;
    String toid;
    String message;
    String replyid;
    /**
     * Sent as the last path segment of the inbox and outbox listings; status is sent as the
     * "estado" form field when marking a message.
     */
    int prim;
    int status;

    @Override
    public Result loadDataFromNetwork() throws Exception {
        // Must come before parser.parse, because the parser is only assigned while the request is
        // built.
        Request request = createRequest();
        // execute blocks the calling thread and returns normally for HTTP error codes, so error
        // bodies reach the parser too; only transport failures throw.
        Response response = getOkHttpClient().newCall(request)
                .execute();

        Result empResult = parser.parse(response.body().string());
        // A parser may set its own status; only when httpstatus is left at 0 does the HTTP code
        // fill it in, e.g. a 404 reply parsed without a status ends up with httpstatus 404.
        if (empResult.httpstatus == 0)
            empResult.httpstatus = response.code();
        return empResult;
    }

    Request createRequest() {
        Request request = null;
        // A typeRquest value that matches no case leaves request null.
        switch (typeRquest) {
            case REQUEST_GET_MESSAGES:
                request = initREQUEST_GET_MESSAGES();
                break;
            case REQUEST_GET_MESSAGES_OUTBOX:
                request = initREQUEST_GET_MESSAGES_OUTBOX();
                break;
            case REQUEST_GET_MESSAGE:
                request = initREQUEST_GET_MESSAGE();
                break;
            case REQUEST_MARK_READ_MESSAGE:
                request = initREQUEST_MARK_READ_MESSAGE();
                break;
            case REQUEST_NON_READ_MESSAGES:
                request = initREQUEST_NON_READ_MESSAGES();
                break;
            case REQUEST_REMOVE_MESSAGE:
                request = initREQUEST_REMOVE_MESSAGE();
                break;
            case REQUEST_SEND_MESSAGE:
                request = initREQUEST_SEND_MESSAGE();
                break;
        }

        return request;
    }

    /**
     * The message argument is the message id, which initREQUEST_GET_MESSAGE appends as the last
     * path segment.
     */
    public static ClientMessage requestGetMessage(String user, String password, String province,
                                                  String message) {
        ClientMessage req = new ClientMessage();
        req.typeRquest = REQUEST_GET_MESSAGE;
        req.idUser = user;
        req.password = password;
        req.province = province;
        req.idmensaje = message;
        return req;
    }

    public static ClientMessage requestGetMessages(String user, String password, String province,
                                                   int prim, int typeBox) {
        ClientMessage req = new ClientMessage();
        // Only typeBox 1 selects the outbox; any other value, such as 0 or 2, falls through to the
        // inbox listing.
        if (typeBox == 1) {
            req.typeRquest = REQUEST_GET_MESSAGES_OUTBOX;
        } else { // Bandeja de entrada (Recibidos).
            req.typeRquest = REQUEST_GET_MESSAGES;
        }
        req.idUser = user;
        req.password = password;
        req.province = province;
        req.prim = prim;
        return req;
    }

    public static ClientMessage requestMarkReadMessage(String user, String password, String province,
                                                        String idMessage, int status) {
        ClientMessage req = new ClientMessage();
        req.typeRquest = REQUEST_MARK_READ_MESSAGE;
        req.idUser = user;
        req.password = password;
        req.province = province;
        req.idmensaje = idMessage;
        req.status = status;
        return req;
    }

    /**
     * The sender, recipient, reply id and text all go into the POST form body; province only
     * selects the path.
     */
    public static ClientMessage requestSendMessage(String user, String password, String province,
                                                   String fromid, String toid, String replyid,
                                                   String message) {
        ClientMessage req = new ClientMessage();
        req.typeRquest = REQUEST_SEND_MESSAGE;
        req.idUser = user;
        req.password = password;
        req.province = province;
        req.fromid = fromid;
        req.toid = toid;
        req.replyid = replyid;
        req.message = message;
        return req;
    }

    public static ClientMessage requestNonReadMessage(String user, String password, String province) {
        ClientMessage req = new ClientMessage();
        req.typeRquest = REQUEST_NON_READ_MESSAGES;
        req.idUser = user;
        req.password = password;
        req.province = province;
        return req;
    }

    public static ClientMessage requestRemoveMessage(String user, String password, String province,
                                                     String idMessage) {
        ClientMessage req = new ClientMessage();
        req.typeRquest = REQUEST_REMOVE_MESSAGE;
        req.idUser = user;
        req.password = password;
        req.province = province;
        req.idmensaje = idMessage;
        return req;
    }

    /**
     * Inicializar los valores de la petición para un mensaje concreto
     */
    private Request initREQUEST_GET_MESSAGE() {
        // Example: province "p1" and idmensaje "42" give URL_BACKEND +
        // "/index.php/usuario/p1/mensajeprivado/42". String.concat throws NullPointerException on
        // a null argument, so both values must be non-null.
        parser = new ParserMessage();
        String baseUrl = Constants.URL_BACKEND+"/index.php";

        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province).concat("/mensajeprivado")
                .concat("/").concat(idmensaje)).buildUpon();
        String url = builder.build().toString();

        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        // No body is attached, so Request.Builder sends this as a GET.
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para marcar un mensaje como leido (POST).
     */
    private Request initREQUEST_MARK_READ_MESSAGE() {
        parser = new ParserReadMessage();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province)
                .concat("/mensaje_estado")).buildUpon();
        String url = builder.build().toString();
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("id_mens", idmensaje);
        // The status is sent as its decimal text, e.g. 1 becomes "1".
        formBuilder.add("estado", String.valueOf(status));
        RequestBody formBody = formBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para obtener los mensajes recibidos
     */
    private Request initREQUEST_GET_MESSAGES() {
        parser = new ParserMessages();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // Example: prim 20 with province "p1" yields ".../usuario/p1/verMensajes/20".
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province).concat("/verMensajes/")
                .concat(String.valueOf(prim))).buildUpon();
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para obtener los mensajes enviados (bandeja de salida).
     */
    private Request initREQUEST_GET_MESSAGES_OUTBOX() {
        parser = new ParserMessages();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // Same layout as the inbox listing, with the "verMensajes_salida" segment, e.g.
        // ".../usuario/p1/verMensajes_salida/20".
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province)
                .concat("/verMensajes_salida/").concat(String.valueOf(prim))).buildUpon();
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para ver los mensajes no leidos
     */
    private Request initREQUEST_NON_READ_MESSAGES() {
        parser = new ParserMessagesNotRead();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // The trailing slash is kept, giving ".../usuario/p1/noleidos/".
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province)
                .concat("/noleidos/")).buildUpon();
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para enviar un mensaje (POST).
     */
    private Request initREQUEST_SEND_MESSAGE() {
        parser = new ParserSendMessage();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province)
                .concat("/mensaje")).buildUpon();
        String url = builder.build().toString();
        // All four values are sent as form fields of the POST to ".../usuario/<province>/mensaje".
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("fromid", fromid);
        formBuilder.add("toid", toid);
        formBuilder.add("message", message);
        formBuilder.add("replyid", replyid);
        RequestBody formBody = formBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    /**
     * Inicializar los valores de la petición para borrar un mensaje (POST).
     */
    private Request initREQUEST_REMOVE_MESSAGE() {
        // Deletion uses ParserResponse, the same parser the photo removal and report requests use.
        parser = new ParserResponse();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/usuario/").concat(province)
                .concat("/mensaje_borrado")).buildUpon();
        String url = builder.build().toString();
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("id_mens", idmensaje);
        RequestBody formBody = formBuilder.build();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        builderRequest.post(formBody);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }
}
