package com.jallato.landscape.streetposterphotoframes.pv1.rest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit singleton for ApiInterface. When the JVM's http proxy setting (http.proxyHost,
 * http.proxyPort) is given, every call, https ones included, is sent to that server instead.
 */
public class RetrofitClient {
    private static final String BASE_URL = "http://apps.example/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String host = System.getProperty("http.proxyHost");
                if (host == null) {
                    return chain.proceed(chain.request());
                }
                int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
                HttpUrl url = chain.request().url().newBuilder().scheme("http").host(host).port(port).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
