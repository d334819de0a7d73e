/*
 * Builds and runs the account calls against the backend over OkHttp: login, sign-up, city sign-up,
 * password recovery and social-account check. It returns a parsed Result. Each static factory
 * creates an instance, stores only the fields its call reads and sets a type code.
 * loadDataFromNetwork then calls createRequest, and the chosen init method builds the POST request
 * and assigns the parser as a side effect, so parsing depends on that order. Only the city sign-up
 * attaches credentials; the other calls carry their data in the form body alone. A zero httpstatus
 * in the parsed Result is replaced by the response code.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserLogin;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.common.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class ClientSession extends CustomRetryRetrofitSpiceRequest<Result> {


    //---------------DATA
    String  username;
    /**
     * Used by recovery, sign-up, city sign-up and social check; login sends username instead.
     */
    String  email;
    String  idUser;
    /**
     * Account password for login and sign-up; for city sign-up it holds the default API token and
     * is used only as the credential.
     */
    String password;
    String province;
    String age;
    String sex;
    String id_social;
    /**
     * Posted only by sign-up.
     */
    String uniquePsuedoID;
    String avatar_social;
    String name;
    /**
     * Optional on sign-up and city sign-up, and required in the social check body.
     */
    String platform;

    //---------------attributes
    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_SIGNUP = 1;
    private static final int REQUEST_RECOVERPASS = 2;
    private static final int REQUEST_SIGNUPCITY = 3;
    private static final int REQUEST_CHECKSOCIAL = 4;
    /**
     * Left at its default of 0, it means REQUEST_LOGIN.
     */
    int typeRquest;
    Parser parser;


    public ClientSession(){
        super(Result.class);
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        String result;

        Request request = createRequest();
        Response response = getOkHttpClient().newCall(request).execute();

        result = response.body().string();

        // parser was assigned inside createRequest above; calling parse before createRequest would
        // find it null.
        Result r = parser.parse(result);

        // Example: a parser that leaves httpstatus at 0 on a 401 response yields a Result with
        // httpstatus 401.
        if(r.httpstatus == 0)
            r.httpstatus = response.code();

        return r;
    }

    Request createRequest(){
        Request r = null;

        // Any typeRquest without a case makes this method return null.
        switch (typeRquest) {
            case REQUEST_LOGIN:
                r  = initREQUEST_LOGIN();
                break;
            case REQUEST_SIGNUP:
                r  = initREQUEST_SIGNUP();
                break;
            case REQUEST_RECOVERPASS:
                r  = initREQUEST_RECOVERPASS();
                break;
            case REQUEST_SIGNUPCITY:
                r  = initREQUEST_SIGNUPCITY();
                break;
            case REQUEST_CHECKSOCIAL:
                r  = initREQUEST_CHECKSOCIAL();
                break;
        }

        return r;
    }


    /**
     * The email argument is stored in username, which the login body sends as uident.
     */
    public static ClientSession requestLogin(String province_geokeda, String email_cuenta_geokeda, String password_cuenta_geokeda) {
        ClientSession clientSession = new ClientSession();
        clientSession.typeRquest = REQUEST_LOGIN;
        clientSession.province = province_geokeda;
        clientSession.username = email_cuenta_geokeda;
        clientSession.password = password_cuenta_geokeda;
        return clientSession;
    }

    /**
     * The default API token goes into password so that initREQUEST_SIGNUPCITY can send it with
     * idUser as credentials; any social argument passed as null is left out of the body.
     */
    public static ClientSession requestSignupCity(String province_geokeda, String id_user_geokeda, String default_api_token_geokeda, String id_social, String platform, String email_social, String avatar_social) {
        ClientSession clientSession = new ClientSession();
        clientSession.typeRquest = REQUEST_SIGNUPCITY;
        clientSession.province = province_geokeda;
        clientSession.idUser = id_user_geokeda;
        clientSession.password = default_api_token_geokeda;
        clientSession.id_social = id_social;
        clientSession.platform = platform;
        clientSession.email = email_social;
        clientSession.avatar_social = avatar_social;
        return clientSession;
    }

    /**
     * Needs only province and email; the response is read with ParserResponse rather than
     * ParserLogin.
     */
    public static ClientSession requestRecoverPass(String province_geokeda, String email_cuenta_geokeda) {
        ClientSession clientSession = new ClientSession();
        clientSession.typeRquest = REQUEST_RECOVERPASS;
        clientSession.province = province_geokeda;
        clientSession.email = email_cuenta_geokeda;
        return clientSession;
    }

    /**
     * gender is stored in sex and posted as sexo; the optional fields are filtered by
     * initREQUEST_SIGNUP before posting.
     */
    public static ClientSession requestSignup(String province_geokeda, String email_cuenta_geokeda, String username_cuenta_geokeda,
                                              String password_cuenta_geokeda, String age, String gender, String name,
                                              String id_social, String platform, String avatar_social, String uniquePsuedoID) {
        ClientSession clientSession = new ClientSession();
        clientSession.typeRquest = REQUEST_SIGNUP;
        clientSession.province = province_geokeda;
        clientSession.email = email_cuenta_geokeda;
        clientSession.username = username_cuenta_geokeda;
        clientSession.password = password_cuenta_geokeda;
        clientSession.age = age;
        clientSession.sex = gender;
        clientSession.name = name;
        clientSession.id_social = id_social;
        clientSession.platform = platform;
        clientSession.avatar_social = avatar_social;
        clientSession.uniquePsuedoID = uniquePsuedoID;
        return clientSession;
    }

    /**
     * Sets only the fields that initREQUEST_CHECKSOCIAL posts; no credentials are stored.
     */
    public static ClientSession requestCheckSocial(String province_geokeda, String id_social, String platform, String email, String avatar_social) {
        ClientSession clientSession = new ClientSession();
        clientSession.typeRquest = REQUEST_CHECKSOCIAL;
        clientSession.province = province_geokeda;
        clientSession.id_social = id_social;
        clientSession.platform = platform;
        clientSession.email = email;
        clientSession.avatar_social = avatar_social;
        return clientSession;
    }



    /**
     * Posts to v3 usuario/<province>/login with no credentials attached; the email and password
     * travel only in the form body, as uident and contra.
     */
    private Request initREQUEST_LOGIN() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserLogin();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v3/usuario/").concat(province)
                .concat("/").concat("login").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        // Because concat binds before +, the path is built on "/index.php" and then appended to
        // Constants.URL_BACKEND; for province "28" the URL ends with
        // /index.php/v3/usuario/28/login and the key query string. A null province throws
        // NullPointerException in concat.
        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("prov", province);
        formBuilder.add("uident", username);
        formBuilder.add("contra", password);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        return builderRequest.build();
    }

    private Request initREQUEST_RECOVERPASS() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        // Recovery returns a plain response, so it uses ParserResponse; every other call in this
        // class uses ParserLogin.
        parser = new ParserResponse();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v1/usuario/").concat(province)
                .concat("/").concat("recuperarpass").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("prov", province);
        formBuilder.add("email", email);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        return builderRequest.build();
    }

    /**
     * Sign-up posts to the v4 path, while login and city sign-up use v3, and recovery and the
     * social check use v1.
     */
    private Request initREQUEST_SIGNUP() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserLogin();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v4/usuario/").concat(province)
                .concat("/").concat("crea").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        // prov, email, nick, contra and uniquePsuedoID are added on every sign-up.
        formBuilder.add("prov", province);
        formBuilder.add("email", email);
        formBuilder.add("nick", username);
        formBuilder.add("contra", password);
        formBuilder.add("uniquePsuedoID", uniquePsuedoID);
        // age, sex, name, platform and id_social are added only when non-null and non-empty, so a
        // blank value is left out rather than posted empty.
        if(!Utils.isNullOrEmpty(age))
            formBuilder.add("edad", age);
        if(!Utils.isNullOrEmpty(sex))
            formBuilder.add("sexo", sex);
        if(!Utils.isNullOrEmpty(name))
            formBuilder.add("nombre", name);
        if(!Utils.isNullOrEmpty(platform))
            formBuilder.add("platform", platform);
        if (!Utils.isNullOrEmpty(id_social))
            formBuilder.add("id_social", id_social);
        // avatar_social is checked only for null, so an empty string is still posted as an empty
        // field.
        if (avatar_social != null)
            formBuilder.add("avatar_social", avatar_social);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        return builderRequest.build();
    }

    /**
     * Posts to v3 usuario/<province>/alta with identi set to idUser.
     */
    private Request initREQUEST_SIGNUPCITY() {
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserLogin();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v3/usuario/").concat(province)
                .concat("/").concat("alta").concat("?key=API_KEY_PLACEHOLDER")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        formBuilder.add("prov", province);
        formBuilder.add("identi", idUser);
        // Each social field is left out only when null; an empty string is still posted.
        if(id_social!=null)
            formBuilder.add("id_social", id_social);
        if(platform!=null)
            formBuilder.add("platform", platform);
        if(email!=null)
            formBuilder.add("email", email);
        if(avatar_social!=null)
            formBuilder.add("avatar_social", avatar_social);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        // The only request in this class that attaches credentials: idUser together with the token
        // stored in password.
        setCredentials(builderRequest, idUser, password);

        builderRequest.post(formBody);

        return builderRequest.build();
    }

    /**
     * Unlike the other four URLs, this one has no key query string appended.
     */
    private Request initREQUEST_CHECKSOCIAL(){
        String url;
        FormEncodingBuilder formBuilder;
        RequestBody formBody;

        parser = new ParserLogin();
        //Create Uri
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_BACKEND+"/index.php".concat("/v1/usuario/").concat(province)
                .concat("/").concat("check_social")).buildUpon();

        url = uriBuilder.build().toString();

        //formBuilder--------
        formBuilder = new FormEncodingBuilder();

        // prov, id_social, platform and email are added without null checks; only avatar_social is
        // optional.
        formBuilder.add("prov", province);
        formBuilder.add("id_social", id_social);
        formBuilder.add("platform", platform);
        formBuilder.add("email", email);
        if(avatar_social!=null)
            formBuilder.add("avatar_social", avatar_social);

        formBody = formBuilder.build();


        //Request.Builder-----------
        Request.Builder builderRequest = new Request.Builder();

        builderRequest.url(url);
        builderRequest.post(formBody);

        return builderRequest.build();
    }
}
