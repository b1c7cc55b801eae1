// Stand-in for the io.dcloud host runtime (not in any registry): one push message as the host
// keeps it. A JSON message gives its title, content and payload; plain text is its own content.
package io.dcloud.feature.aps;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    public String sound;
    final String appid;
    final String title;
    final String content;
    final Object payload;
    private final boolean structured;

    public PushMessage(String message, String appid, String appName) {
        this.appid = appid;
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            // plain text
        }
        structured = json != null && json.has("title") && json.has("content");
        title = structured ? json.optString("title") : appName;
        content = structured ? json.optString("content") : message;
        payload = json != null && json.has("payload") ? json.opt("payload") : message;
    }

    /** A message with a title and a content is shown as a notification; other ones go to the page. */
    public boolean needCreateNotifcation() {
        return structured;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
            json.put("payload", payload);
            json.put("appid", appid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
