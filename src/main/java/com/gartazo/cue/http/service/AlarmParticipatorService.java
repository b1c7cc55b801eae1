/*
 * Declares the Retrofit form-POST calls for alarm participators: one fetches a list sized by
 * pageSize, and two mark a participator as answered or alarming by its id. Each returns a Call of
 * AjaxResponseBean that still has to be executed.
 */
package com.gartazo.cue.http.service;

import com.gartazo.cue.bean.AjaxResponseBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AlarmParticipatorService {
    @FormUrlEncoded
    @POST("/alarmParticipatorList")
    Call<AjaxResponseBean> alarmParticipatorList(@Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("/alarmParticipatorAnswered")
    Call<AjaxResponseBean> alarmParticipatorAnswered(@Field("alarmParticipatorId") String alarmParticipatorId);

    @FormUrlEncoded
    @POST("/alarmParticipatorAlarming")
    Call<AjaxResponseBean> alarmParticipatorAlarming(@Field("alarmParticipatorId") String alarmParticipatorId);

}
