/*
 * Groups the barrage configuration into two lists of BarrageSettingBean entries, the colour list
 * and the bubble list, each paired with its own version string, plus a String-to-Integer position
 * map. It only stores and returns values, with no checks or copying, so every field holds exactly
 * what the constructor or a setter was last given.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class BarrageConfigInfo {
    private ArrayList<BarrageSettingBean> colorSettingList; //用户名
    private String versionColorStr;
    private ArrayList<BarrageSettingBean> bubbleSettingList; //气泡
    private String versionBubbleStr;
    private HashMap<String, Integer> positionMap;

    /**
     * Stores the given lists and map themselves rather than copies, so later changes the caller
     * makes to them show up through the getters; any argument may be null.
     */
    public BarrageConfigInfo(ArrayList<BarrageSettingBean> colorSettingList, String versionColorStr, ArrayList<BarrageSettingBean> bubbleSettingList, String versionBubbleStr, HashMap<String, Integer> positionMap) {
        this.colorSettingList = colorSettingList;
        this.versionColorStr = versionColorStr;
        this.bubbleSettingList = bubbleSettingList;
        this.versionBubbleStr = versionBubbleStr;
        this.positionMap = positionMap;
    }

    public ArrayList<BarrageSettingBean> getColorSettingList() {
        return colorSettingList;
    }

    public void setColorSettingList(ArrayList<BarrageSettingBean> colorSettingList) {
        this.colorSettingList = colorSettingList;
    }

    public String getVersionColorStr() {
        return versionColorStr;
    }

    public void setVersionColorStr(String versionColorStr) {
        this.versionColorStr = versionColorStr;
    }

    public ArrayList<BarrageSettingBean> getBubbleSettingList() {
        return bubbleSettingList;
    }

    public void setBubbleSettingList(ArrayList<BarrageSettingBean> bubbleSettingList) {
        this.bubbleSettingList = bubbleSettingList;
    }

    public String getVersionBubbleStr() {
        return versionBubbleStr;
    }

    public void setVersionBubbleStr(String versionBubbleStr) {
        this.versionBubbleStr = versionBubbleStr;
    }

    public HashMap<String, Integer> getPositionMap() {
        return positionMap;
    }

    public void setPositionMap(HashMap<String, Integer> positionMap) {
        this.positionMap = positionMap;
    }
}
