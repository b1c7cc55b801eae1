/*
 * Contract for supplying the ordered list of setup guide steps.
 */
package com.gartazo.cue.core.guide.service;

import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.List;

public interface GuideService {


    /**
     * 获取引导配置
     */
    List<GuideBean> getGuideBeans();
}
