/*
 * Builds up to three guide steps for one device family. The first is an app permissions screen
 * whose tip and gif depend on the installed security app's version, followed by a power management
 * screen and a background whitelist screen. Unlike the other services it adds no battery
 * optimization step. The base class then removes steps that don't resolve.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.ArrayList;
import java.util.List;

public class MeizuGuideServiceImpl extends BaseGuideService {

    private final static String TAG = "MeizuGuideServiceImpl";

    public MeizuGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();

        GuideBean autoStart = new GuideBean();
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks only for basic package info, which is enough to read versionCode.
            PackageInfo info = packageManager.getPackageInfo("com.meizu.safe", 0);
            // 按 com.meizu.safe 的版本号选择提示与动图
            if (info.versionCode > 4000000) {
                // A versionCode above 4000000, for example 4000001, gets this tip and gif, while
                // 4000000 or lower gets the else branch.
                autoStart.setTip("「允许桌面悬浮窗」 「允许后台运行」 「允许锁屏下显示界面」");
                autoStart.setGifId(R.drawable.meizu_background_gif);
            } else {
                autoStart.setTip("打开凹凹的自启动开关");
                autoStart.setGifId(R.drawable.meizu_start_gif);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package is absent the error is logged and the step gets no tip or gif; it is
            // still added and left to the base class filtering.
            Log.e(TAG, "get version of com.meizu.safe fail", e);
        }

        Intent autoStartIntent = new Intent();
        autoStartIntent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        // The package name is a literal here, unlike the battery steps elsewhere that read it from
        // the context.
        autoStartIntent.putExtra("packageName", "com.gartazo.cue");
        autoStart.setTargetIntent(autoStartIntent);
        guideBeans.add(autoStart);

        // 高耗电管理
        GuideBean power = new GuideBean();
        power.setGifId(R.drawable.meizu_battery_gif);
        power.setTip("打开凹凹的高耗电开关");
        Intent powerIntent = new Intent();
        powerIntent.setAction("com.meizu.power.PowerAppKilledNotification");
        power.setTargetIntent(powerIntent);
        guideBeans.add(power);

        // 后台应用白名单
        GuideBean appProtect = new GuideBean();
        appProtect.setGifId(R.drawable.meizu_whitelist);
        appProtect.setTip("将凹凹加入白名单");
        Intent appProtectIntent = new Intent();
        ComponentName appProtectComp =
                new ComponentName("com.meizu.safe", "com.meizu.safe.ramcleaner.RAMCleanerActivity");
        appProtectIntent.setComponent(appProtectComp);
        appProtect.setTargetIntent(appProtectIntent);
        guideBeans.add(appProtect);

        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
