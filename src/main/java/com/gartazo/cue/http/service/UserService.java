/*
 * Declares one Retrofit call that form-posts the user's latitude and longitude to
 * /userLocationUpdate, returning an unexecuted Call of AjaxResponseBean.
 */
package com.gartazo.cue.http.service;

import com.gartazo.cue.bean.AjaxResponseBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    @FormUrlEncoded
    @POST("/userLocationUpdate")
    Call<AjaxResponseBean> userLocationUpdate(@Field("latitude") double latitude, @Field("longitude") double longitude);
}
