/*
 * Describes one selectable barrage setting, such as a colour or a bubble, with a version, type,
 * value, text colour, minimum level and a forbid flag. Two static factories build the fallback
 * colour and bubble entries, and equalsBean compares entries on value and level only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.TextUtils;

public class BarrageSettingBean {

    public static final String BUBBLE_COLOR_TYPE = "COLOR"; //气泡背景色
    //设置的版本号
    private String version;
    //设置类型
    private String type;
    //设置值
    private String value;
    //字体色
    private String textColor;
    //权限等级
    private int minLevel;
    //权限等级不够是否显示权限提示的弹窗
    private boolean isForbid;

    /**
     * Leaves type and textColor null and isForbid false; the default colour entry is built with
     * this form.
     */
    public BarrageSettingBean(String version, String value, int minLevel) {
        this.version = version;
        this.value = value;
        this.minLevel = minLevel;
    }

    public BarrageSettingBean(String version, String type, String value, String textColor, int minLevel) {
        this.version = version;
        this.type = type;
        this.value = value;
        this.textColor = textColor;
        this.minLevel = minLevel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public boolean isForbid() {
        return isForbid;
    }

    public void setForbid(boolean forbid) {
        isForbid = forbid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Matches on value and minLevel only, so entries that differ in version, type, textColor or
     * isForbid still count as equal; TextUtils.equals treats two null values as equal, and a null
     * argument throws NullPointerException.
     */
    public boolean equalsBean(BarrageSettingBean barrageSettingBean) {
        return TextUtils.equals(value, barrageSettingBean.value) && minLevel == barrageSettingBean.minLevel;
    }

    /**
     * Returns a new white entry with level 0, null version, null type and null textColor, and
     * isForbid left false.
     */
    public static BarrageSettingBean getDefaultColorBean() {
        return new BarrageSettingBean(null, "#FFFFFF", 0);
    }

    /**
     * Returns a new COLOR-type bubble with background "#3F3F3F", white text and level 0; unlike
     * the colour default, it sets isForbid to true.
     */
    public static BarrageSettingBean getDefaultBubbleBean() {
        BarrageSettingBean bean = new BarrageSettingBean(null, BUBBLE_COLOR_TYPE, "#3F3F3F", "#FFFFFF", 0);
        bean.isForbid = true;
        return bean;
    }
}
