/*
 * Shared base for device-specific guide services: it captures the device model and OS version at
 * construction and offers two helpers. Subclasses build their step list and then pass it to
 * checkGuideBeansIntent. That method uses checkIntent to drop steps whose target screen cannot be
 * launched, and it inserts a single tip-only step when nothing survives.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.gartazo.cue.core.guide.bean.GuideBean;
import com.gartazo.cue.core.guide.service.GuideService;

import java.util.Iterator;
import java.util.List;

/**
 * 定制安卓系统的Guide服务
 */
public abstract class BaseGuideService implements  GuideService {

    protected Context context;
    protected String mode;
    protected int sdkVersion;
    protected String releaseVersion;

    /**
     * The Build values are read once here, and subclasses see them through the protected fields.
     */
    public BaseGuideService(Context context){
        this.context = context;
        this.mode = Build.MODEL;
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.releaseVersion = Build.VERSION.RELEASE;
    }

    /**
     * 检查Intent是否可用
     */
    protected boolean checkIntent(Intent intent){
        final PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfoItem : resolveInfo){
            final ActivityInfo activityInfo = resolveInfoItem.activityInfo;
            // A match counts only if the activity is exported, since another app's screen can be
            // started only then; an empty query result gives false.
            if(activityInfo.exported){
                return true;
            }
        }
        return false;
    }

    /**
     * 遍历guideBeans获取真正可用的列表
     */
    protected void checkGuideBeansIntent(List<GuideBean> guideBeans){
        // 遍历guideBeans获取真正可用的列表
        Iterator<GuideBean> iterator = guideBeans.iterator();
        while (iterator.hasNext()){
            GuideBean guideBean = iterator.next();
            // Beans with this action skip the launch check and are always kept.
            if(!"com.gartazo.cue.action.JustGifAction".equals(guideBean.getTargetIntent().getAction())){
                if(!this.checkIntent(guideBean.getTargetIntent())){
                    iterator.remove();
                }
            }
        }

        // 如果都不可用, 添加默认提醒
        if(guideBeans.isEmpty()){
            GuideBean guideBean = new GuideBean();
            guideBean.setTip("请在手机设置中，允许\"凹凹伙伴闹钟\"自启动，并打开后台保护");
            guideBeans.add(guideBean);
        }
    }
}
