/*
 * Retrofit endpoint that POSTs one alarm participator ID as a form field to
 * /alarmParticipatorAlarming.
 */
package com.gartazo.cue.http.service;

import com.gartazo.cue.bean.AjaxResponseBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * No request is sent until the returned Call is executed or enqueued.
 */
public interface AlarmParticipatorAlarmingService {

	/**
	 * 根据告警参与人ID调用告警接口
	 * @param alarmParticipatorId 告警参与人ID
	 */
	@POST("/alarmParticipatorAlarming")
	@FormUrlEncoded
	Call<AjaxResponseBean>alarmParticipatorAlarming(@Field("alarmParticipatorId")String alarmParticipatorId);
	
}
