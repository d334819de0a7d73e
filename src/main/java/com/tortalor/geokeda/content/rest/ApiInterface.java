/*
 * Retrofit declarations for two REST calls. One posts the pseudoId body with the province as a
 * path segment and an Authorization header and gets back a map of strings. The other fetches an
 * integer for whether ads are enabled.
 */
package com.tortalor.geokeda.content.rest;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {

    @POST("usuario/{prov}/uniquepsuedoidand")
    Call<Map<String, String>> uniquePsuedoID(@Body RequestBody pseudoId, @Path("prov") String province, @Header("Authorization") String auth);

    @GET("ads/enabled")
    Call<Integer> adsIsEnabled();
}
