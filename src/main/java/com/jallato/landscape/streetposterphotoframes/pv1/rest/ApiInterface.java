package com.jallato.landscape.streetposterphotoframes.pv1.rest;

import d.c.b.m;

import f.d0;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Every call returns the raw response body as d0, so callers do the parsing themselves and get no
 * typed model from Retrofit.
 */
public interface ApiInterface {
    @POST
    Call<d0> getUrlData(@Url String url,@Body m body);
    @FormUrlEncoded
    @POST("appServices/getQuckcodeAds.php")
    Call<d0> getHomeAdsData(@Field("pkgname") String pkgName);
    @GET("appServices/getAppsHub.php")
    Call<d0> getStoreAdsData();
    @GET
    Call<d0> getVersionDataFromServer(@Url String url);
}
