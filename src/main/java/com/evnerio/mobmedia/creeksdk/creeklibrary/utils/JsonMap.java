/*
 * Holds the key names and subtype numbers used with RTM messages. It also has two helpers: one
 * turns JSON text into a Map of its top-level fields, and the other turns a JSON array of objects
 * into a list of such maps. getList reuses getMap on each element, and getMap logs any text it
 * cannot parse through LoganHelper.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMap {
    //RTM Message key
    public static final String RTM_MSG_KEY_66_SENDER = "sender";
    /**
     * Holds "color", the same string as RTM_MSG_KEY_66_STYLE_COLOR, so both constants read the
     * same field.
     */
    public static final String RTM_MSG_KEY_66_STYLE_size = "color";
    public static final String RTM_MSG_KEY_66_SENDER_NAME = "name";
    public static final String RTM_MSG_KEY_66_SENDER_AVATAR = "avatar";

    public static final String RTM_MSG_KEY_66_STYLE = "style";
    public static final String RTM_MSG_KEY_66_STYLE_COLOR = "color";
    public static final String RTM_MSG_KEY_66_STYLE_FONT = "font";

    public static final String RTM_MSG_KEY_M = "m";
    public static final String RTM_MSG_KEY_99_SUBTYPE = "subtype";

    public static final String RTM_MSG_KEY_M_SUB1_TYPE = "type";
    public static final String RTM_MSG_KEY_M_SUB1_NAME = "name";

    //  4
    public static final String RTM_MSG_KEY_M_SUB4_CHANNELID = "channelID";
    public static final String RTM_MSG_KEY_M_SUB4_VIEW = "viewers";

    //5
    public static final String RTM_MSG_KEY_M_SUB5_CHANNELID = "channelID";
    public static final String RTM_MSG_KEY_M_SUB5_STREAMID = "streamID";
    public static final String RTM_MSG_KEY_M_SUB5_LIVEURL = "streamUrl";
    public static final String RTM_MSG_KEY_M_SUB5_STREAMSTATE = "streamState";

    //6
    public static final String RTM_MSG_KEY_M_SUB6_CHANNELID = "channelID";
    public static final String RTM_MSG_KEY_M_SUB6_STREAMID = "streamID";
    public static final String RTM_MSG_KEY_M_SUB6_STREAMSTATE = "streamState";
    public static final String RTM_MSG_KEY_M_SUB6_STREAMSTATE_VALUE_ON ="ON";
    public static final String RTM_MSG_KEY_M_SUB6_STREAMSTATE_VALUE_OFF ="OFF";

    //20
    public static final String RTM_MSG_KEY_M_SUB20_VALIDTIME = "validTime";
    public static final String RTM_MSG_KEY_M_SUB20_DELAY = "delay";
    public static final String RTM_MSG_KEY_M_SUB20_REWARDID = "rewardID";
    public static final String RTM_MSG_KEY_M_SUB20_REWARDNAME = "rewardName";
    public static final String RTM_MSG_KEY_M_SUB20_REWARDICON = "rewardIcon";

    //40
    public static final String RTM_MSG_KEY_M_SUB40_REGION_ID = "regionID";

    public static final String RTM_MSG_KEY_M_SUB40_CHAT_FUNCTION_ON_OFF = "chatFunctionOnoff";
    public static final String RTM_MSG_KEY_M_SUB40_GAME_ID = "gameID";
    public static final String RTM_MSG_KEY_M_SUB40_TIPS_FUNCTION_ON_OFF = "tipsFunctionOnoff";
    public static final String RTM_MSG_KEY_M_SUB40_ALL_FUNCTION_ON_OFF = "allFunctionOnoff";

    /**下载的弹幕文件所需的版本信息 */
    public static final String BARRAGE_VERSION_STRING = "1.2.1";


    /**RTM Message Sub type*/
    //进入房间事件
    public static final int RTM_MSG_KEY_M_SUBTYPE_1_ENTER_ROOM = 1;
    //弹幕显示
    public static final int RTM_MSG_KEY_M_SUBTYPE_2_POPUP_BANNER = 2;
    //在线人数同步
    public static final int RTM_MSG_KEY_M_SUBTYPE_4_SYN_UP = 4;
    //左右切换线
    public static final int RTM_MSG_KEY_M_SUBTYPE_5_ANCHOR_SWITCH = 5;
    //关播或直播
    public static final int RTM_MSG_KEY_M_SUBTYPE_6_STATE_SWITCH = 6;
    //禁言
    public static final int RTM_MSG_KEY_M_SUBTYPE_7_CHAT_BAN = 7;


    //宝箱广播
    public static final int RTM_MSG_KEY_M_SUBTYPE_20_TREASURE_BOX = 20;
    //预约开播通知
    public static final int RTM_MSG_KEY_M_SUBTYPE_30_SUBSCRIBE_NOTIFICATION = 30;

    public static final int RTM_MSG_KEY_M_SUBTYPE_40_LIVE_CONF = 40;
    public static final String RTM_MSG_KEY_M_SUBTYPE_40_LIVE_CONF_VALUE_ALL_REGION = "ALL_REGIONS";

    //换线
    public static final int RTM_MSG_KEY_M_SUBTYPE_41_CHANNEL_OFF = 41;
    //维护模式
    public static final int RTM_MSG_KEY_M_SUBTYPE_42_MAINTENANCE_MODE = 42;

    public static final int RTM_MSG_KEY_M_SUBTYPE_70_PM = 70;
    public static final int RTM_MSG_KEY_M_SUBTYPE_71_DIALOG = 71;
    public static final int RTM_MSG_KEY_M_SUBTYPE_72_TOAST = 72;
    public static final int RTM_MSG_KEY_M_SUBTYPE_73_H5_PAGE = 73;
    //消息

    public static final int RTM_MSG_KEY_M_SUBTYPE_80_USER_INFO = 80;
    public static final int RTM_MSG_KEY_M_SUBTYPE_81_SYSTEM_INFO = 81;
    //分段的txt
    public static final int RTM_MSG_KEY_M_SUBTYPE_90_FRAGMENT = 90;


    //跳去头像页面
    public static final String OPEN_USER_PROFILE = "gss://user/profile";
    //打开定制的alert
    public static final String OPEN_COMMON_ALERT = "gss://common/alert";



    /**
     * Copies each top-level key into a new HashMap with its value as org.json returned it, so
     * nested objects stay JSONObject, arrays stay JSONArray and JSON null stays JSONObject.NULL.
     * For example, {"subtype":2,"m":{...}} maps subtype to the number 2 and m to a JSONObject.
     */
    public static Map<String, Object> getMap(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + jsonString);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a JSON array of objects into a list of maps by serialising each element and parsing it
     * again with getMap.
     */
    public static List<Map<String, Object>> getList(String jsonString) {
        List<Map<String, Object>> list = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jsonObject;
            // The list is created only after the array parses, so text that is not an array
            // returns null, while "[]" returns an empty list.
            list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, and the catch below
                // then returns the maps collected so far; for example, [{"a":1},2] gives a
                // one-element list.
                jsonObject = jsonArray.getJSONObject(i);
                list.add(getMap(jsonObject.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
