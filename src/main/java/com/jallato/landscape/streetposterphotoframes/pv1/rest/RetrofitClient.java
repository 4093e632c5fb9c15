/*
 * Builds one Retrofit instance lazily and shares it. Its OkHttp interceptor reads the server
 * property on every request, so setting or clearing the property takes effect without rebuilding
 * the client.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit singleton for ApiInterface. When the app's own server setting (system property
 * SERVER_PROPERTY, "host:port") is given, every call, https ones included, is sent to that server instead.
 */
public class RetrofitClient {
    private static final String BASE_URL = "http://apps.example/";
    public static final String SERVER_PROPERTY = "com.jallato.landscape.streetposterphotoframes.pv1.server";
    private static Retrofit retrofit;

    /**
     * Synchronized so that two callers arriving at the same time cannot build two clients.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                // Null means there is no override, and the request goes out unchanged.
                String server = System.getProperty(SERVER_PROPERTY);
                if (server == null) {
                    return chain.proceed(chain.request());
                }
                // Parsed as an http URL so that host and port can be read from it; a value without
                // a port gets 80.
                HttpUrl target = HttpUrl.parse("http://" + server + "/");
                HttpUrl url = chain.request().url().newBuilder().scheme("http").host(target.host()).port(target.port()).build();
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
