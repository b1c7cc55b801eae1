package com.gartazo.cue.core.guide.bean;

import android.content.Intent;

/**
 * One settings step: the tip shown, the animation that shows how, and the screen it opens.
 */
public class GuideBean {

    private String tip;
    private int gifId;
    private Intent targetIntent;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getGifId() {
        return gifId;
    }

    public void setGifId(int gifId) {
        this.gifId = gifId;
    }

    public Intent getTargetIntent() {
        return targetIntent;
    }

    public void setTargetIntent(Intent targetIntent) {
        this.targetIntent = targetIntent;
    }
}
