/*
 * Builds this device family's guide steps in a fixed order: auto-start, background restriction,
 * the lock-screen, background-popup and overlay permissions, and a task-lock step. Each step has a
 * tip, an animation resource and a target intent. Some target screens have more than one activity
 * path, so candidate intents are passed to the base class checkIntent in turn. The first candidate
 * it accepts is used, with a last fallback that is set without a check. The finished list is
 * passed to checkGuideBeansIntent before it is returned.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.powerkeeper.provider.UserConfigureHelper;
import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:小米的Service
 *
 */
public class XiaomiGuideServiceImpl extends BaseGuideService {

    public XiaomiGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> mGuideList = new ArrayList<>();

        GuideBean mXiaomiGuideBean = new GuideBean();
        mXiaomiGuideBean.setTip("打开凹凹的自启动开关");
        mXiaomiGuideBean.setGifId(R.drawable.xiaomi_start_gif);
        Intent xiaomiStart = new Intent();
        ComponentName comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        xiaomiStart.setComponent(comp);
        mXiaomiGuideBean.setTargetIntent(xiaomiStart);
        mGuideList.add(mXiaomiGuideBean);


        GuideBean mXiaomiGuideBean2 = new GuideBean();
        mXiaomiGuideBean2.setGifId(R.drawable.xiaomi_invisible_gif);
        mXiaomiGuideBean2.setTip("将凹凹设置为后台无限制");
        Intent xiaomiStart2 = new Intent();

        // The extras carry this app's package name and label plus a fresh UserConfigureHelper,
        // which must be Serializable for putSerializable to accept it.
        Bundle extras = new Bundle();

        // 当前应用的包名
        extras.putString("package_name", "com.gartazo.cue");
        // 当前应用名称
        extras.putString("package_label", "凹凹");

        // PowerKeeper 的省电策略配置对象
        extras.putSerializable("user_config", new UserConfigureHelper());
        // The extras are added to the intent before any component is chosen, so both candidate
        // components below receive the same extras.
        xiaomiStart2.putExtras(extras);
        ComponentName comp2 = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.appscontainer.HiddenAppsConfigActivity");
        xiaomiStart2.setComponent(comp2);
        // If the appscontainer activity is not accepted, the same intent is retargeted to the
        // shorter ui path without a second check, so this step is always added.
        if (super.checkIntent(xiaomiStart2)) {
            mXiaomiGuideBean2.setTargetIntent(xiaomiStart2);
        } else {
            comp2 = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
            xiaomiStart2.setComponent(comp2);
            mXiaomiGuideBean2.setTargetIntent(xiaomiStart2);
        }

        mGuideList.add(mXiaomiGuideBean2);


        // 锁屏显示、后台弹出界面、悬浮窗权限
        GuideBean xiaomiGuideBeanLock = new GuideBean();
        xiaomiGuideBeanLock.setTip("「允许锁屏显示」 「允许后台弹出界面」 「允许显示悬浮窗」");
        xiaomiGuideBeanLock.setGifId(R.drawable.xiaomi_alert);
        // Candidates are tried in this order: PermissionsEditorActivity, then
        // AppPermissionsEditorActivity, each carrying the app's package as extra_pkgname. The
        // first one that checkIntent accepts is used.
        Intent xiaomiStartLockMIUI8 = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        xiaomiStartLockMIUI8.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        xiaomiStartLockMIUI8.putExtra("extra_pkgname", "com.gartazo.cue");
        if (super.checkIntent(xiaomiStartLockMIUI8)) {//8
            xiaomiGuideBeanLock.setTargetIntent(xiaomiStartLockMIUI8);
        } else {
            //判定有没有MIUI7的设置界面
            Intent xiaomiStartLockMIUI7 = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
            xiaomiStartLockMIUI7.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            xiaomiStartLockMIUI7.putExtra("extra_pkgname", "com.gartazo.cue");
            if (super.checkIntent(xiaomiStartLockMIUI7)) {//7
                xiaomiGuideBeanLock.setTargetIntent(xiaomiStartLockMIUI7);
            } else {
                //跳转到普通的设置界面
                Intent xiaomiStartLockCommon = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds the URI "package:com.gartazo.cue".
                xiaomiStartLockCommon.setData(Uri.fromParts("package", "com.gartazo.cue", null));
                // The standard application details screen is the last resort, so this step always
                // ends up with a target intent.
                xiaomiGuideBeanLock.setTargetIntent(xiaomiStartLockCommon);
            }

        }
        mGuideList.add(xiaomiGuideBeanLock);


        GuideBean mXiaomiGuideBean3 = new GuideBean();
        mXiaomiGuideBean3.setTip("打开凹凹的任务保护锁");
        mXiaomiGuideBean3.setGifId(R.drawable.xiaomi_recent);
        Intent lockIntent = new Intent();
        // Only a custom action is set and no component, so the target depends on resolving this
        // action alone.
        lockIntent.setAction("com.gartazo.cue.action.JustGifAction");
        mXiaomiGuideBean3.setTargetIntent(lockIntent);
        mGuideList.add(mXiaomiGuideBean3);

        // Runs after all four steps are in the list, so it sees every chosen target, including the
        // unchecked fallbacks.
        super.checkGuideBeansIntent(mGuideList);
        return mGuideList;
    }
}
