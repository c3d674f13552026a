/*
 * Holds one user's chosen barrage colour, bubble and position, keyed by a numeric user ID. Every
 * field starts at its default (uid 0, the others null) until a setter fills it, and nothing here
 * falls back to the BarrageSettingBean defaults.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * 用户配置的弹幕相关设置
 */
public class BarrageUserConfig {
    private long uid;
    private BarrageSettingBean barrageColorSelect;
    private BarrageSettingBean barrageBubbleSelect;
    private BarragePositionInfo barragePositionInfo;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BarrageSettingBean getBarrageColorSelect() {
        return barrageColorSelect;
    }

    public void setBarrageColorSelect(BarrageSettingBean barrageColorSelect) {
        this.barrageColorSelect = barrageColorSelect;
    }

    public BarrageSettingBean getBarrageBubbleSelect() {
        return barrageBubbleSelect;
    }

    public void setBarrageBubbleSelect(BarrageSettingBean barrageBubbleSelect) {
        this.barrageBubbleSelect = barrageBubbleSelect;
    }

    public BarragePositionInfo getBarragePositionInfo() {
        return barragePositionInfo;
    }

    public void setBarragePositionInfo(BarragePositionInfo barragePositionInfo) {
        this.barragePositionInfo = barragePositionInfo;
    }
}
