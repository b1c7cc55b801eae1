// Stand-in for the Getui push SDK (not in any registry): records how the app starts it. The client
// id is the one the SDK last handed to the app's intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<?> pushIntentService;
    String clientid;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the app's push service, which hosts the SDK. */
    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> userIntentServiceClass) {
        pushIntentService = userIntentServiceClass;
    }

    public String getClientid(Context context) {
        return clientid;
    }

    /** The record: the intent service that receives the messages. */
    public Class<?> getPushIntentService() {
        return pushIntentService;
    }
}
