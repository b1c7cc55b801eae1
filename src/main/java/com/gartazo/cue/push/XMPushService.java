/*
 * Supplies the Xiaomi push client id to the framework's push feature. onStart broadcasts
 * XMPushRegisterReceiver.ACTION_REGISTER to start registration. On its first call, getClientInfo
 * loads the id from the "clientid_xiaomi" preferences, passes it to saveClientId, and then returns
 * the base class result.
 */
package com.gartazo.cue.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gartazo.cue.receiver.XMPushRegisterReceiver;

import io.dcloud.feature.aps.AbsPushService;

public class XMPushService extends AbsPushService{
	public static final String ID = "Xiaomi";
	private static String TAG = XMPushService.class.getCanonicalName();

	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
		Intent regIntent = new Intent(XMPushRegisterReceiver.ACTION_REGISTER);
		context.sendBroadcast(regIntent);
	}

	@Override
	public String getClientInfo(Context context) {
		if ( clientid == null ) {
			SharedPreferences mSettings = context.getSharedPreferences( "clientid_xiaomi", Context.MODE_PRIVATE);
			clientid = mSettings.getString(PUSH_CLIENT_ID_NAME, clientid);
			saveClientId(context);	
		}
		return super.getClientInfo(context);
	}		
}
