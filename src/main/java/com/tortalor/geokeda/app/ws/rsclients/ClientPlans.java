/*
 * Builds and runs authenticated GET requests to the agenda endpoints of the backend: a filtered,
 * paged list of plans, the detail of one plan, and the plan categories of a province. Static
 * factories set the fields and an operation code; createRequest picks the builder, which also sets
 * the parser. loadDataFromNetwork then executes the request synchronously, parses the body, and
 * fills in httpstatus from the HTTP code when the parser left it at 0.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserPlanDetail;
import com.tortalor.geokeda.app.ws.parsers.ParserPlans;
import com.tortalor.geokeda.app.ws.parsers.ParserPlansCategories;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class ClientPlans extends CustomRetryRetrofitSpiceRequest<Result> {

    public ClientPlans() {
        super(Result.class);
    }

    /**
     * The no-argument constructor leaves typeRquest at 0, so an instance built without a factory
     * requests the plan list.
     */
    private static final int REQUEST_PLANS = 0;

    private static final int REQUEST_PLANS_DETAIL = 1;

    private static final int REQUEST_PLANS_CATEGORIES = 2;

    Parser parser;

    int typeRquest;

    String idUser;

    String password;

    String idPlan;

    String idCat;

    String province;

    /**
     * desde, hasta and dia are sent only when they are greater than 0, so 0 means no filter on
     * that value.
     */
    long desde;

    long hasta;

    long dia;

    /**
     * tam_pag and pos_pag are sent when they are 0 or more; -1 leaves them out.
     */
    int tam_pag;

    int pos_pag;

    @Override
    public Result loadDataFromNetwork() throws Exception {
        Request request = createRequest();
        Response response = getOkHttpClient().newCall(request).execute();

        Result empResult = parser.parse(response.body().string());

        if (empResult.httpstatus == 0)
            empResult.httpstatus = response.code();
        return empResult;
    }

    Request createRequest() {
        Request request = null;
        // A typeRquest value that matches no case leaves request null.
        switch (typeRquest) {
            case REQUEST_PLANS:
                request = initPlan();
                break;
            case REQUEST_PLANS_DETAIL:
                request = initPlanDetail();
                break;
            case REQUEST_PLANS_CATEGORIES:
                request = initPlanCategories();
                break;
        }

        return request;
    }

    public static ClientPlans requestPlans(String idUser, String password, String province,
                                           long desde, long hasta, long dia, String idCat, int tam_pag, int pos_pag) {
        ClientPlans req = new ClientPlans();
        req.typeRquest = REQUEST_PLANS;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.desde = desde;
        req.hasta = hasta;
        req.dia = dia;
        req.idCat = idCat;
        req.tam_pag = tam_pag;
        req.pos_pag = pos_pag;

        return req;
    }

    public static ClientPlans requestPlanDetail(String idUser, String password, String province,
                                                String idPlan) {
        ClientPlans req = new ClientPlans();
        req.typeRquest = REQUEST_PLANS_DETAIL;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        req.idPlan = idPlan;
        return req;
    }

    public static ClientPlans requestPlanCategories(String idUser, String password, String province) {
        ClientPlans req = new ClientPlans();
        req.typeRquest = REQUEST_PLANS_CATEGORIES;
        req.idUser = idUser;
        req.password = password;
        req.province = province;
        return req;
    }

    private Request initPlan() {
        parser = new ParserPlans();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // The province appears in both the path and the prov parameter. Example: province "p1",
        // dia 5, tam_pag 10, pos_pag 0, the other filters at 0 and idCat null give
        // ".../agenda/p1?prov=p1&dia=5&tam_pag=10&pos_pag=0".
        Uri.Builder builder = Uri.parse(baseUrl.concat("/agenda/").concat(province)).buildUpon();
        builder.appendQueryParameter("prov", String.valueOf(province));
        if (desde > 0)
            builder.appendQueryParameter("desde", String.valueOf(desde));
        if (hasta > 0)
            builder.appendQueryParameter("hasta", String.valueOf(hasta));
        if (dia > 0)
            builder.appendQueryParameter("dia", String.valueOf(dia));
        // A null idCat leaves catid out, but an empty string is still sent.
        if (idCat != null)
            builder.appendQueryParameter("catid", String.valueOf(idCat));
        if (tam_pag > -1)
            builder.appendQueryParameter("tam_pag", String.valueOf(tam_pag));//cuantos quiere que se muestren
        if (pos_pag > -1)
            builder.appendQueryParameter("pos_pag", String.valueOf(pos_pag));
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initPlanDetail() {
        parser = new ParserPlanDetail();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        // The plan id also appears twice, as a path segment and as the id parameter, e.g.
        // ".../agenda/p1/7?prov=p1&id=7".
        Uri.Builder builder = Uri.parse(baseUrl.concat("/agenda/").concat(province).concat("/")
                .concat(idPlan)).buildUpon();
        builder.appendQueryParameter("prov", String.valueOf(province));
        builder.appendQueryParameter("id", String.valueOf(idPlan));
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }

    private Request initPlanCategories() {
        parser = new ParserPlansCategories();
        String baseUrl = Constants.URL_BACKEND+"/index.php";
        Uri.Builder builder = Uri.parse(baseUrl.concat("/agenda/").concat(province)
                .concat("/categorias")).buildUpon();
        // Example: province "p1" gives ".../agenda/p1/categorias?prov=p1".
        builder.appendQueryParameter("prov", String.valueOf(province));
        String url = builder.build().toString();
        Request.Builder builderRequest = new Request.Builder();
        builderRequest.url(url);
        setCredentials(builderRequest, idUser, password);
        return builderRequest.build();
    }
}
