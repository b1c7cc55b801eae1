/*
 * Builds the ordered list of guide steps for this device family, each pairing a tip text, an
 * animation resource and an intent that opens a system settings screen. The auto-start step
 * depends on the installed version of com.iqoo.secure: above 4000 it targets a per-app permission
 * detail screen with this app's package and title as extras, otherwise that package's main screen,
 * and if the package is missing the step is dropped. The whitelist and power-consumption steps are
 * always added. On API 23 and above, a battery-optimization request is appended only while the app
 * is not yet exempt.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:vivo的Service
 *
 */
public class VivoGuideServiceImpl extends BaseGuideService {


    private static final String TAG = "VivoGuideServiceImpl";

    public VivoGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> retList = new ArrayList<>();

        GuideBean vivoGuideBean = new GuideBean();
        vivoGuideBean.setTip("打开凹凹的自启动开关");
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException when com.iqoo.secure is not installed, which skips the
            // whole auto-start step so nothing is added to the list for it.
            PackageInfo packageInfo = pm.getPackageInfo("com.iqoo.secure", 0);
            int versionCode = packageInfo.versionCode;
            Intent autoStartIntent = new Intent();
            // The test is strictly greater, so a versionCode of 4100 takes the detail-screen
            // branch while exactly 4000 falls to the main-screen branch.
            if (versionCode > 4000) {
                // 进入vivo软件管理权限管理页面（相当于点击了手机管家的软件管理）
                ComponentName comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                autoStartIntent.putExtra("packagename", "com.gartazo.cue");
                autoStartIntent.putExtra("title", "凹凹");
                autoStartIntent.setComponent(comp);
                vivoGuideBean.setGifId(R.drawable.vivo_x9_start_gif);
            } else {
                // 进入vivo手机管家页面
                ComponentName comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                autoStartIntent.setComponent(comp);
                vivoGuideBean.setGifId(R.drawable.vivo_start_gif);
            }
            vivoGuideBean.setTargetIntent(autoStartIntent);
            retList.add(vivoGuideBean);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged and the method carries on, so the returned list then
            // starts with the whitelist step.
            Log.e(TAG, "get version of com.iqoo.secure fail", e);
        }


        GuideBean vivoGuideBean2 = new GuideBean();
        vivoGuideBean2.setGifId(R.drawable.vivo_whitelist_gif);
        vivoGuideBean2.setTip("打开凹凹的加速白名单开关");
        // Both an action and an explicit component are set, and the component decides which
        // activity is targeted.
        Intent vivoWL = new Intent("com.iqoo.secure.settingwhitelist");
        ComponentName comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        vivoWL.setComponent(comp);
        vivoGuideBean2.setTargetIntent(vivoWL);
        retList.add(vivoGuideBean2);

        GuideBean vivoGuideBean3 = new GuideBean();
        vivoGuideBean3.setGifId(R.drawable.vivo_battery_gif);
        vivoGuideBean3.setTip("打开凹凹的后台高耗电开关");
        Intent vivoWL2 = new Intent();
        ComponentName comp2 = new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
        vivoWL2.setComponent(comp2);
        vivoGuideBean3.setTargetIntent(vivoWL2);
        retList.add(vivoGuideBean3);

        // Android 6.0 及以上：请求忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the running app's package name, unlike the hard-coded com.gartazo.cue extra in
            // the auto-start step.
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Once the exemption is granted this step is left out, so it disappears on the next
            // call after the user agrees.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action needs a package: URI naming the app to exempt.
                batteryIntent.setData(Uri.parse("package:" + packageName));
                GuideBean batteryGuideBean = new GuideBean();
                batteryGuideBean.setTargetIntent(batteryIntent);
                batteryGuideBean.setGifId(R.drawable.android_m_battery);
                batteryGuideBean.setTip("同意忽略电池优化");
                retList.add(batteryGuideBean);
            }
        }

        // Runs after every step is added, so the base-class check sees the full list, including
        // the optional battery step.
        super.checkGuideBeansIntent(retList);
        return retList;
    }

}
