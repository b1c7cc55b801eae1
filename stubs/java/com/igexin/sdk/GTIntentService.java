// Stand-in for the Getui push SDK (not in any registry): the app's intent service base. Each intent
// the SDK sends carries one event in its extras, handed to the matching callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Extras are checked in order and only the first present one is handled: payload beats clientid,
 * and a clientid is also stored for PushManager.getClientid.
 */
public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra("payload")) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra("payload")));
        } else if (intent.hasExtra("clientid")) {
            PushManager.getInstance().clientid = intent.getStringExtra("clientid");
            onReceiveClientId(this, intent.getStringExtra("clientid"));
        } else if (intent.hasExtra("online")) {
            onReceiveOnlineState(this, intent.getBooleanExtra("online", false));
        } else if (intent.hasExtra("pid")) {
            onReceiveServicePid(this, intent.getIntExtra("pid", 0));
        } else if (intent.hasExtra("cmd")) {
            onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra("cmd"));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
