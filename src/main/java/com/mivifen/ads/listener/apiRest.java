package com.mivifen.ads.listener;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit calls of MonitorApp: the IP lookup and the post to the maker's server.
 */
public interface apiRest {

    /** GET of a full address. */
    @GET
    Call<ResponseBody> getResultAppDataAsJSON(@Url String url);

    /** Posts the monitor fields as a form, relative to the server address. */
    @FormUrlEncoded
    @POST("monitor")
    Call<ResponseBody> postDataApp(@FieldMap Map<String, String> fields);
}
