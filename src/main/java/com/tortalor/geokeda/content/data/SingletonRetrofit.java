/*
 * Keeps one shared Retrofit client for the backend, with Gson converting JSON bodies. It rebuilds
 * the client whenever the current backend address no longer matches the base URL the cached client
 * was built with.
 */
package com.tortalor.geokeda.content.data;

import com.tortalor.geokeda.common.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Cliente Retrofit unico de la app, sobre la direccion del backend.
 */
public class SingletonRetrofit {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // Retrofit requires a base URL that ends in a slash, so relative endpoint paths resolve
        // under index.php.
        String baseUrl = Constants.URL_BACKEND + "/index.php/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
