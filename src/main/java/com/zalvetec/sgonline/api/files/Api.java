/*
 * A Retrofit interface in which each method maps one backend endpoint, relative to the base URL of
 * the Retrofit instance that creates it. POST methods send their arguments as url-encoded form
 * fields under the @Field names, and the GETs take no arguments. Each Call comes back unstarted,
 * for the caller to execute or enqueue.
 */
package com.zalvetec.sgonline.api.files;

import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.api.response.KgGames;
import com.zalvetec.sgonline.api.response.UserLogin;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The backend's calls, relative to the API base. */
public interface Api {

    /**
     * The shown callers pass "1" when developer options are on, else "0".
     */
    @FormUrlEncoded
    @POST("getVer")
    Call<GetUPI> getVer(@Field("device_id") String device_id, @Field("dev_option") String dev_option);

    @FormUrlEncoded
    @POST("usrLogin")
    Call<UserLogin> usrLogin(@Field("mobile") String mobile, @Field("password") String password,
                             @Field("token") String token, @Field("sessid") String sessid,
                             @Field("imei") String imei, @Field("ver") String ver);

    @GET("getAdmin")
    Call<Admin> getAdmin();

    /** Sends a one-time key to the mobile. */
    @FormUrlEncoded
    @POST("createKey")
    Call<AddMoney> createKey(@Field("mobile") String mobile);

    /** Checks the one-time key sent by {@link #createKey}. */
    @FormUrlEncoded
    @POST("dcreateKey")
    Call<AddMoney> dcreateKey(@Field("mobile") String mobile, @Field("otp") String otp);

    /**
     * The reply is a JSON array, which Gson turns into a list of games.
     */
    @GET("getKgGames")
    Call<List<KgGames>> getKgGames();
}
