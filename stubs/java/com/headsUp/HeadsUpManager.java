// Stand-in for the HeadsUp notification library (not in any registry): shows a heads-up's view over
// the given activity (or over the screen when there is none), posts its notification and rings;
// cancel undoes all of it.
package com.headsUp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.HashMap;

public class HeadsUpManager {

    private final Context context;

    private HeadsUpManager(Context context) {
        this.context = context;
    }

    /** What is shown is kept in each HeadsUp, so any manager can cancel it. */
    public static HeadsUpManager getInstant(Context context) {
        return new HeadsUpManager(context.getApplicationContext());
    }

    public void notify(int id, HeadsUp headsUp, Activity activity, MediaPlayer player, HashMap<String, String> content) {
        headsUp.id = id;
        headsUp.activity = activity;
        headsUp.player = player;
        if (activity != null) {
            activity.addContentView(headsUp.customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            windowManager().addView(headsUp.customView, params);
        }
        notificationManager().notify(id, headsUp.notification);
        if (player != null) {
            try {
                player.prepare();
            } catch (IllegalStateException | IOException e) {
                // MediaPlayer.create gives a player that is prepared already
            }
            player.setLooping(true);
            player.start();
        }
    }

    public void cancel(HeadsUp headsUp) {
        if (headsUp.customView.getParent() != null) {
            if (headsUp.activity != null) {
                ((ViewGroup) headsUp.customView.getParent()).removeView(headsUp.customView);
            } else {
                windowManager().removeView(headsUp.customView);
            }
        }
        if (headsUp.player != null) {
            headsUp.player.stop();
            headsUp.player.release();
            headsUp.player = null;
        }
        notificationManager().cancel(headsUp.id);
        if (headsUp.activity != null) {
            headsUp.activity.finish();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
