// Stand-in for the io.dcloud host runtime (not in any registry): the base of a push channel that
// the host starts; it keeps the channel's ids and reports them to the web part.
package io.dcloud.feature.aps;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsPushService {

    public static final String PUSH_CLIENT_ID_NAME = "clientid";
    /** Where the host and the push receivers keep their push settings. */
    static final String PUSH_DB_NAME = "push_db_name";

    protected String clientid;
    protected String appid;
    protected String appkey;
    protected String appsecret;

    public abstract void onStart(Context context, Bundle bundle, String[] args);

    /** The ids as the web part's push API reports them. */
    public String getClientInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("clientid", clientid == null ? "" : clientid);
            info.put("appid", appid == null ? "" : appid);
            info.put("appkey", appkey == null ? "" : appkey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    protected void saveClientId(Context context) {
        context.getSharedPreferences(PUSH_DB_NAME, Context.MODE_PRIVATE).edit()
                .putString(PUSH_CLIENT_ID_NAME, clientid).commit();
    }

    /** Whether the host shows a notification for a message, as the receivers last set it. */
    public static boolean getAutoNotification(Context context, String appid, String pushId) {
        return context.getSharedPreferences(PUSH_DB_NAME, Context.MODE_PRIVATE)
                .getBoolean("auto_notification", true);
    }
}
