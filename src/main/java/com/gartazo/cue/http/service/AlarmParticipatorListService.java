/*
 * Retrofit endpoint that POSTs a page size as a form field to /alarmParticipatorList.
 */
package com.gartazo.cue.http.service;

import com.gartazo.cue.bean.AjaxResponseBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit form-encodes the int page size as its decimal text.
 */
public interface AlarmParticipatorListService {
	
	/**
	 * 告警参与成员列表
	 * @param pageSize 当前页面数量
	 */
	@POST("/alarmParticipatorList")
	@FormUrlEncoded
	Call<AjaxResponseBean>alarmParticipatorList(@Field("pageSize")int pageSize);
	
}
