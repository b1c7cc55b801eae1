/*
 * Builds at most two guide steps for one device family: auto-start and, on API 23 and up, a
 * battery optimization exemption while the app is not exempt. Auto-start shares one tip and gif
 * across two ways of opening it. An explicit component with ACTION_VIEW is probed first, and an
 * action-only dashboard intent is used without probing when that probe fails. The base class
 * filters the result.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.ArrayList;
import java.util.List;

public class SamsungGuideServiceImpl extends BaseGuideService {


    public SamsungGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();


        // 自启动(分组件与 action 两种方式)
        GuideBean autoStart = new GuideBean();
        autoStart.setTip("打开凹凹的自启动开关");
        autoStart.setGifId(R.drawable.samsung_start_gif);
        // 组件版
        Intent newAutoStartIntent = new Intent(Intent.ACTION_VIEW);
        // The component version is probed first, and the tip and gif set above apply to either
        // choice.
        ComponentName newAutoStartComp = new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.ram.AutoRunActivity");
        newAutoStartIntent.setComponent(newAutoStartComp);
        if(super.checkIntent(newAutoStartIntent)){
            autoStart.setTargetIntent(newAutoStartIntent);
        } else {
            // action 版
            Intent oldAutoStartIntent = new Intent();
            oldAutoStartIntent.setAction("com.samsung.android.sm.ACTION_DASHBOARD");
            // This intent is chosen without probing, so if no exported activity handles the action
            // the base class removes the step.
            autoStart.setTargetIntent(oldAutoStartIntent);
        }

        guideBeans.add(autoStart);

        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = super.context.getPackageName();
            PowerManager pm = (PowerManager) super.context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            if (!ignoreBatteryOptimization) {
                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + packageName));
                GuideBean battery = new GuideBean();
                battery.setTargetIntent(batteryIntent);
                battery.setGifId(R.drawable.android_m_battery);
                battery.setTip("同意忽略电池优化");
                guideBeans.add(battery);
            }
        }

        // If both steps are removed, the generic tip-only step is returned instead.
        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
