/*
 * Retrofit interface whose endpoints each take a full or relative URL through @Url plus header
 * maps, and return the response body as a String. GET requests encode queryMap as query
 * parameters, while POST requests send paramsMap as a form-urlencoded body. Each verb comes in two
 * forms: a Call for direct execution and an RxJava Observable for reactive chains.
 */
package com.privetor.api2;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<String> getCall(@Url String path, @QueryMap Map<String, String> queryMap, @HeaderMap Map<String, String> headerMap);

    @GET
    Observable<String> getObservable(@Url String path, @QueryMap Map<String, String> queryMap, @HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST
    Call<String> postCall(@Url String path, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST
    Observable<String> postObservable(@Url String path, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

}
