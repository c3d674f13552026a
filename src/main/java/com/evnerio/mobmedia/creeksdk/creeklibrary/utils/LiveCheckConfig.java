/*
 * Holds the barrage style options parsed from a server JSON config, the current user's saved
 * barrage choices, and a set of feature switches, all in one lazily created singleton.
 * updateBarrageConfigInfo fills the option lists and the latest color and bubble version strings.
 * The getBarrage*Select methods load the per-user choices through AuthCheckConfig, keyed by user
 * id. They accept a saved choice only if the user's VIP level reaches its minLevel and, for colors
 * and bubbles, its version equals the latest parsed version; otherwise they fall back to a tag
 * config or a default. geSelectDanmuStyle merges the three choices into one style object. The
 * switches read the last AuthCheckBean passed in.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageConfigInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarragePositionInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageSettingBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageUserConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCheckConfig {

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object.
     */
    private static volatile LiveCheckConfig sInstance;

    private LiveCheckConfig() {
    }

    public static LiveCheckConfig getInstance() {
        if (sInstance == null) {
            synchronized (LivePlayConfig.class) {
                if (sInstance == null) {
                    sInstance = new LiveCheckConfig();
                }
            }
        }
        return sInstance;
    }


    private BarrageConfigInfo barrageConfigInfo;
    /**
     * Stays null until a config has been parsed; the color and bubble getters compare saved
     * choices against these values with TextUtils.equals.
     */
    private String colorVersion;
    private String bubbleVersion;

    /**
     * Null input leaves the previous config as it was. Each list starts with the default bean, so
     * the default is always the first option. A JSONException from a missing key or wrong type
     * stops parsing and keeps the old barrageConfigInfo. A version string already assigned before
     * the failure stays updated.
     */
    public void updateBarrageConfigInfo(JsonElement jsonElement) {
        if (jsonElement == null) return;
        ArrayList<BarrageSettingBean> barrageColorListInit = new ArrayList<>();
        barrageColorListInit.add(BarrageSettingBean.getDefaultColorBean());
        ArrayList<BarrageSettingBean> barrageBubbleListInit = new ArrayList<>();
        barrageBubbleListInit.add(BarrageSettingBean.getDefaultBubbleBean());
        HashMap<String, Integer> barragePositionInit = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonElement.toString());
            // 解析color部分
            JSONObject colorObject = jsonObject.getJSONObject("color");
            colorVersion = colorObject.getString("v");

            JSONArray colorsArray = colorObject.getJSONArray("colors");
            for (int i = 0; i < colorsArray.length(); i++) {
                JSONObject colorItem = colorsArray.getJSONObject(i);
                String value = colorItem.getString("value");
                int minLevel = colorItem.getInt("minLevel");
                barrageColorListInit.add(new BarrageSettingBean(colorVersion, value, minLevel));
            }

            // 解析position部分
            JSONArray positionArray = jsonObject.getJSONArray("position");
            for (int i = 0; i < positionArray.length(); i++) {
                JSONObject positionItem = positionArray.getJSONObject(i);
                String value = positionItem.getString("value");
                int minLevel = positionItem.getInt("minLevel");
                // Only TOP, BOTTOM and FULL are kept; any other value is dropped. A repeated value
                // overwrites the earlier minLevel.
                if (TextUtils.equals("TOP", value)) {
                    barragePositionInit.put("TOP", minLevel);
                } else if (TextUtils.equals("BOTTOM", value)) {
                    barragePositionInit.put("BOTTOM", minLevel);
                } else if (TextUtils.equals("FULL", value)) {
                    barragePositionInit.put("FULL", minLevel);
                }
            }
            // 解析bubble部分
            JSONObject bubbleObject = jsonObject.getJSONObject("bubble");
            bubbleVersion = bubbleObject.getString("v");
            JSONArray bubblesArray = bubbleObject.getJSONArray("bubbles");
            for (int i = 0; i < bubblesArray.length(); i++) {
                JSONObject bubbleItem = bubblesArray.getJSONObject(i);
                String type = bubbleItem.getString("type");
                // Bubble entries whose type is not COLOR are skipped entirely.
                if (TextUtils.equals(type, "COLOR")) {
                    String value = bubbleItem.getString("value");
                    String textColor = bubbleItem.getString("textColor");
                    int minLevel = bubbleItem.getInt("minLevel");
                    barrageBubbleListInit.add(new BarrageSettingBean(bubbleVersion, type, value, textColor, minLevel));
                }
            }
            barrageConfigInfo = new BarrageConfigInfo(barrageColorListInit, colorVersion, barrageBubbleListInit, bubbleVersion, barragePositionInit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BarrageConfigInfo getBarrageConfigInfo() {
        return barrageConfigInfo;
    }

    /**
     * 弹幕用户设置部分
     */
    private BarrageUserConfig barrageUserConfig;

    /**
     * Reloads the cached config when nothing is cached or when the logged-in user's suid differs
     * from the cached uid. Example: the cache holds uid 100 and the user becomes 200, so the JSON
     * stored under "200" is parsed; if none is stored, a fresh empty config is used. With no user,
     * the existing cache is kept as it is.
     */
    private BarrageUserConfig getCurrentUserBarrageConfig(Context context) {
        UserInfoBean userInfo = GSSLib.getUserInfo();
        if (barrageUserConfig == null || ((userInfo != null) && (userInfo.getSuid() != barrageUserConfig.getUid()))) {
            if (userInfo != null && userInfo.getSuid() != 0) {
                String gss_barrage_config_json = AuthCheckConfig.getInstance(context).getGssBarrageConfigJson(String.valueOf(userInfo.getSuid()));
                barrageUserConfig = null;
                if (!TextUtils.isEmpty(gss_barrage_config_json)) {
                    barrageUserConfig = GsonUtils.json2Bean(gss_barrage_config_json, BarrageUserConfig.class);
                }
            }
        }
        if (barrageUserConfig == null) {
            barrageUserConfig = new BarrageUserConfig();
        }
        return barrageUserConfig;
    }

    /**
     * Writes only for a logged-in user with a non-zero suid. It stamps that uid on the config so
     * the uid check in getCurrentUserBarrageConfig matches on later calls.
     */
    private void saveCurrentUserBarrageConfig(Context context) {

        UserInfoBean userInfo = GSSLib.getUserInfo();
        if (userInfo != null && userInfo.getSuid() != 0 && barrageUserConfig != null) {
            barrageUserConfig.setUid(userInfo.getSuid());
            AuthCheckConfig.getInstance(context).saveGssBarrageConfig(String.valueOf(userInfo.getSuid()), GsonUtils.bean2Json(barrageUserConfig));
        }
    }

    public void saveBarrageColorSelect(Context context, BarrageSettingBean barrageColorSelect) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        config.setBarrageColorSelect(barrageColorSelect);
        saveCurrentUserBarrageConfig(context);
    }

    /**
     * Resolution order: the user's saved choice, then the tag config from AuthCheckConfig, then
     * the default. Only the default is written back as the user's choice. Example: a user at VIP 2
     * with a saved color of minLevel 3 is rejected. A tag color with minLevel 0 and the current
     * version is then returned without being saved.
     */
    public BarrageSettingBean getBarrageColorSelect(Context context) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        BarrageSettingBean barrageColorSelect = config.getBarrageColorSelect();
        if (barrageColorSelect != null && isPermission(barrageColorSelect.getMinLevel()) && TextUtils.equals(colorVersion, barrageColorSelect.getVersion())) {
            //个人用户设置内存缓存是有效的
            return barrageColorSelect;
        } else {
            String tagGssBarrageColorConfigJson = AuthCheckConfig.getInstance(context).getTagGssBarrageColorConfigJson();
            if (!TextUtils.isEmpty(tagGssBarrageColorConfigJson)) {
                BarrageSettingBean json2Bean = GsonUtils.json2Bean(tagGssBarrageColorConfigJson, BarrageSettingBean.class);
                if (json2Bean != null && isPermission(json2Bean.getMinLevel()) && TextUtils.equals(colorVersion, json2Bean.getVersion())) {
                    //个人用户设置内存缓存没有，走配置
                    return json2Bean;
                }
            }
        }
        BarrageSettingBean defaultColorBean = BarrageSettingBean.getDefaultColorBean();
        //配置没有，走默认，并保存到设置中
        saveBarrageColorSelect(context, defaultColorBean);
        return defaultColorBean;
    }

    /**
     * With no user the level is 0, so only items with minLevel 0 or below pass.
     */
    private boolean isPermission(int barrageColorLevel) {
        UserInfoBean userInfo = GSSLib.getUserInfo();
        int userLevel = 0;
        if (userInfo != null) {
            userLevel = userInfo.getIgsVipLevel();
        }
        return userLevel >= barrageColorLevel;
    }

    public void saveBarrageBubbleSelect(Context context, BarrageSettingBean barrageBubbleSelect) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        config.setBarrageBubbleSelect(barrageBubbleSelect);
        saveCurrentUserBarrageConfig(context);
    }

    /**
     * Same resolution order as colors, checked against bubbleVersion; the default bubble is saved
     * as the user's choice when nothing else qualifies.
     */
    public BarrageSettingBean getBarrageBubbleSelect(Context context) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        BarrageSettingBean barrageBubbleSelect = config.getBarrageBubbleSelect();
        if (barrageBubbleSelect != null && isPermission(barrageBubbleSelect.getMinLevel()) && TextUtils.equals(bubbleVersion, barrageBubbleSelect.getVersion())) {
            //个人用户设置内存缓存是有效的
            return barrageBubbleSelect;
        } else {
            String tagGssBarrageBubbleConfigJson = AuthCheckConfig.getInstance(context).getTagGssBarrageBubbleConfigJson();
            if (!TextUtils.isEmpty(tagGssBarrageBubbleConfigJson)) {
                BarrageSettingBean json2Bean = GsonUtils.json2Bean(tagGssBarrageBubbleConfigJson, BarrageSettingBean.class);
                if (json2Bean != null && isPermission(json2Bean.getMinLevel()) && TextUtils.equals(bubbleVersion, json2Bean.getVersion())) {
                    //个人用户设置内存缓存没有，走配置
                    return json2Bean;
                }
            }
        }
        BarrageSettingBean defaultColorBean = BarrageSettingBean.getDefaultBubbleBean();
        //配置没有，走默认，并保存到设置中
        saveBarrageBubbleSelect(context, defaultColorBean);
        return defaultColorBean;
    }

    public void saveBarragePositionSelect(Context context, BarragePositionInfo barragePosition) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        config.setBarragePositionInfo(barragePosition);
        saveCurrentUserBarrageConfig(context);
    }

    /**
     * Positions have no version check, only the level check. A missing or too-high saved position
     * yields BarragePositionInfo.getDefault().
     */
    public BarragePositionInfo getBarragePositionSelect(Context context) {
        BarrageUserConfig config = getCurrentUserBarrageConfig(context);
        BarragePositionInfo barragePositionSelect = config.getBarragePositionInfo();
        if (barragePositionSelect != null && isPermission(barragePositionSelect.getMinLevel())) {
            //个人用户设置内存缓存是有效的
            return barragePositionSelect;
        } else {
            //得到默认位置
            BarragePositionInfo defaultInfo = BarragePositionInfo.getDefault();
            //配置没有，走默认，并保存到设置中
            saveCurrentUserBarrageConfig(context);
            return defaultInfo;
        }
    }


    /**
     * Each of the three getters may persist a default as a side effect. A forbidden bubble is sent
     * as a null bubble rather than an empty one.
     */
    public RTMChatAttrBean.StyleBean geSelectDanmuStyle(Context context) {
        RTMChatAttrBean.StyleBean styleBean = new RTMChatAttrBean.StyleBean();


        BarragePositionInfo barragePositionInfo = getBarragePositionSelect(context);
        styleBean.setBarragePosition(barragePositionInfo.getPosition());


        BarrageSettingBean barrageColorSelect = getBarrageColorSelect(context);
        String value = barrageColorSelect.getValue();
        styleBean.setColor(value);

        RTMChatAttrBean.BubbleStyleBean bubbleStyleBean = new RTMChatAttrBean.BubbleStyleBean();
        BarrageSettingBean barrageBubbleSelect = getBarrageBubbleSelect(context);
        if (barrageBubbleSelect.isForbid()) {
            styleBean.setBubble(null);
        } else {
            String textColor = barrageBubbleSelect.getTextColor();
            String build = barrageBubbleSelect.getValue();
            String type = barrageBubbleSelect.getType();
            bubbleStyleBean.setType(type);
            bubbleStyleBean.setColor(build);
            bubbleStyleBean.setTextColor(textColor);
            styleBean.setBubble(bubbleStyleBean);
        }

        //获取用户中心样式设置
        return styleBean;
    }



    //管理开关
    private AuthCheckBean authCheckBean;
    /**
     * Until this is called the switches return their defaults: true for the unlock tips, settings
     * and mini streamer switches, false for picture-in-picture.
     */
    public void updateCheckDataInfo(AuthCheckBean authCheckBean){
        this.authCheckBean = authCheckBean;
    }
    public boolean isPrivilegeUnlockTipsFunctionOnoff(){
        if(authCheckBean != null)
           return authCheckBean.isPrivilegeUnlockTipsFunctionOnoff();
        return true;
    }

    public boolean isPrivilegeSettingsFunctionOnoff(){
        if(authCheckBean != null)
            return authCheckBean.isPrivilegeSettingsFunctionOnoff();
        return true;
    }


    public boolean isMiniStreamerFunctionOnoff(){
        if(authCheckBean != null)
            return authCheckBean.isMiniStreamerFunctionOnoff();
        return true;
    }

    public boolean isPipLiveFunctionOnoff(){
        if(authCheckBean != null)
            return authCheckBean.isPipLiveFunctionOnoff();
        return false;
    }
}
