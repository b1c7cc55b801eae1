// Stand-in for the io.dcloud host runtime (not in any registry): the host's push feature. It hands
// messages to the pages that are open, queues them while none is, and posts notifications.
package io.dcloud.feature.aps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class APSFeatureImpl {

    private static final List<PushMessage> needExecReceiveMessages = new ArrayList<>();
    private static final List<PushMessage> pushMessages = new ArrayList<>();
    private static final AtomicInteger notificationIds = new AtomicInteger(1000);

    /** Fires the push event in every open page; false when no page is there to listen. */
    public static boolean execScript(Context context, String eventType, String message) {
        boolean delivered = false;
        for (IWebview webview : SDK.obtainAllIWebview()) {
            webview.evalJS("plus.push.fire('" + eventType + "'," + message + ")");
            delivered = true;
        }
        return delivered;
    }

    public static synchronized void addNeedExecReceiveMessage(Context context, PushMessage message) {
        needExecReceiveMessages.add(message);
    }

    public static synchronized void addPushMessage(Context context, String appid, PushMessage message) {
        pushMessages.add(message);
    }

    public static void sendCreateNotificationBroadcast(Context context, String appid, PushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (message.sound != null) {
            builder.setSound(Uri.parse(message.sound));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationIds.incrementAndGet(), builder.build());
    }
}
