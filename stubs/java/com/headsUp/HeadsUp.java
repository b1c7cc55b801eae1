// Stand-in for the HeadsUp notification library (not in any registry): a notification with a
// custom view that HeadsUpManager shows over the app.
package com.headsUp;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

/**
 * Builder wraps a max-priority Notification.Builder; buildHeadUp builds it into a HeadsUp whose
 * id, activity and player stay unset until HeadsUpManager.notify fills them.
 */
public class HeadsUp {

    final Notification notification;
    View customView;
    // set while HeadsUpManager shows it
    int id;
    Activity activity;
    MediaPlayer player;

    private HeadsUp(Notification notification) {
        this.notification = notification;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_MAX);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public HeadsUp buildHeadUp() {
            return new HeadsUp(builder.build());
        }
    }
}
