/*
 * Declares one Retrofit endpoint that posts credentials to Auth/token and returns an RxJava
 * Single.
 */
package vn.alleren.ioffice.service;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiServiceIOC {
    @POST("Auth/token")
    Single<ResponseBody> getTokenIOC(@Body DataBody dataBody);
}
