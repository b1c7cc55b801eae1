/*
 * Supplies the Huawei push token to the framework's push feature. onStart asks the Huawei
 * PushManager for a token, which HWPushReceiver.onToken stores in the "clientid_huawei"
 * preferences. getClientInfo reads it from there on its first call while clientid is still null.
 */
package com.gartazo.cue.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.huawei.android.pushagent.PushManager;

import io.dcloud.feature.aps.AbsPushService;

public class HWPushService extends AbsPushService{
	public static final String ID = "HUAWEI";

	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
		PushManager.requestToken(context);
	}	
	
	@Override
	public String getClientInfo(Context context) {
		if ( clientid == null ) {
			SharedPreferences mSettings = context.getSharedPreferences( "clientid_huawei", Context.MODE_PRIVATE);
			clientid = mSettings.getString(PUSH_CLIENT_ID_NAME, clientid);
			saveClientId(context);	
		}
		return super.getClientInfo(context);
	}	
	
	
}
