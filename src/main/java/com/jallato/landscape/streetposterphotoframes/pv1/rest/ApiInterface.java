package com.jallato.landscape.streetposterphotoframes.pv1.rest;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Every call returns the raw response body as ResponseBody, so callers do the parsing themselves and get no
 * typed model from Retrofit.
 */
public interface ApiInterface {
    @POST
    Call<ResponseBody> getUrlData(@Url String url,@Body JsonObject body);
    @FormUrlEncoded
    @POST("appServices/getQuckcodeAds.php")
    Call<ResponseBody> getHomeAdsData(@Field("pkgname") String pkgName);
    @GET("appServices/getAppsHub.php")
    Call<ResponseBody> getStoreAdsData();
    @GET
    Call<ResponseBody> getVersionDataFromServer(@Url String url);
}
