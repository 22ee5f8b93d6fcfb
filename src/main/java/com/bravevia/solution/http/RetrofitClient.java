/*
 * Builds one shared Retrofit instance on an OkHttp client with long timeouts and a cookie jar kept
 * in shared preferences. Callers get the singleton through getInstance and then call
 * getRetrofitApi.
 */
package com.bravevia.solution.http;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Read only when the first getInstance call builds Retrofit, so assigning a new value later
     * does not change where requests go.
     */
    public static String BASE_URL = "https://backend.example";
    
    private static RetrofitClient retrofitClient;
    private static Retrofit retrofit;
    
    private RetrofitClient(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        // Cookies are persisted so the server session survives app restarts
        httpClient.connectTimeout(1, TimeUnit.MINUTES).readTimeout(20, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)));
        // setLenient lets Gson accept loosely formed JSON, such as unquoted names, instead of
        // failing the parse.
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }
    
    /**
     * Synchronized so two threads cannot both see null and build two clients. The context is used
     * only on the first call; later arguments are ignored.
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        if (retrofitClient == null) {
            retrofitClient = new RetrofitClient(context);
        }
        return retrofitClient;
    }
    
    public RetrofitApi getRetrofitApi() {
        return retrofit.create(RetrofitApi.class);
    }
}
