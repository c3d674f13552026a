/*
 * Holds flags, version bounds, a URL, params and a tree of buttons parsed from JSON, and lets the
 * whole tree be stored with Java serialization. Gson fills most fields by their own names because
 * few are annotated; Button nests sub-buttons, position, size and two localized title types, and
 * Version holds ios and android strings for minVersion and maxVersion. Both the box and each
 * Button keep a JsonObject params, which writeObject and readObject turn into JSON text after the
 * default fields and back again. The nested classes are inner, not static, so a serialized Button
 * or Version also writes the object that encloses it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.List;

public class RTMGameBoxBean implements Serializable {
    /**
     * Gson reads this from the key isLoadBackground, the field name, while the setter drops the is
     * prefix as setLoadBackground.
     */
    private boolean isLoadBackground;

    public boolean isLoadBackground() {
        return isLoadBackground;
    }

    public void setLoadBackground(boolean loadBackground) {
        isLoadBackground = loadBackground;
    }

    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * JsonObject is not Serializable, so params is written and read as its JSON text by
     * writeObject and readObject.
     */
    private JsonObject params;

    public JsonObject getParams() {
        return params;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * ObjectOutputStream calls this hook when writing. params is set to null only for the
     * defaultWriteObject call, so the default write never meets the JsonObject, and the finally
     * block puts it back even when the write throws, leaving the live object unchanged. The JSON
     * text, or null, is then written as one extra object after the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonObject p = params;
        params = null;
        try {
            out.defaultWriteObject();
        } finally {
            params = p;
        }
        // For example, params {"a":1} is written as the string {"a":1}, and a null params writes a
        // null reference.
        out.writeObject(p == null ? null : p.toString());
    }

    /**
     * Mirrors writeObject and must read in the same order: the default fields first, then the
     * single extra object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String p;
        try {
            p = (String) in.readObject();
        } catch (OptionalDataException e) {
            // OptionalDataException means the next item is primitive data or the end of this
            // object's custom data, so a stream without the extra object leaves params null
            // instead of failing.
            p = null;
        }
        // Parsing builds a new JsonObject with the same content as the one written. Malformed text
        // makes parse throw, and text that is valid JSON but not an object makes getAsJsonObject
        // throw IllegalStateException.
        params = p == null ? null : new JsonParser().parse(p).getAsJsonObject();
    }

    /**
     * Typed as the inner Version class; together with maxVersion it holds ios and android strings
     * that this class stores but does not compare itself.
     */
    private Version minVersion;

    public Version getMinVersion() {
        return minVersion;
    }

    private boolean needH5Cache;

    public boolean isNeedH5Cache() {
        return needH5Cache;
    }

    public void setNeedH5Cache(boolean needH5Cache) {
        this.needH5Cache = needH5Cache;
    }

    public void setMinVersion(Version minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * A primitive int, so a missing key reads as 0.
     */
    private int groupActionType;

    public int getGroupActionType() {
        return groupActionType;
    }

    public void setGroupActionType(int groupActionType) {
        this.groupActionType = groupActionType;
    }

    private Version maxVersion;

    public Version getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(Version maxVersion) {
        this.maxVersion = maxVersion;
    }

    private String androidGameVersion;

    public String getAndroidGameVersion() {
        return androidGameVersion;
    }

    public void setAndroidGameVersion(String androidGameVersion) {
        this.androidGameVersion = androidGameVersion;
    }

    private boolean randDelay;

    public boolean isRandDelay() {
        return randDelay;
    }

    public void setRandDelay(boolean randDelay) {
        this.randDelay = randDelay;
    }

    private boolean countDownGroup;

    public boolean isCountDownGroup() {
        return countDownGroup;
    }

    public void setCountDownGroup(boolean countDownGroup) {
        this.countDownGroup = countDownGroup;
    }

    /**
     * 当前主播在线状态
     */
    private String liveStatus;

    private boolean ignoreCountDown;

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }


    private long channelId;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Gson reads this from the key isRTM, the field name; the accessors are isRTM and setRTM.
     */
    private boolean isRTM;

    public boolean isRTM() {
        return isRTM;
    }

    public void setRTM(boolean RTM) {
        isRTM = RTM;
    }

    private String openUrl;

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * A Button may hold subButtons of the same type, so the list can nest to any depth. Default
     * serialization walks the whole tree, and each Button handles its own params through its own
     * hooks.
     */
    private List<Button> buttons;

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    /**
     * Inner class: Java serialization of a Button also writes its enclosing RTMGameBoxBean through
     * the hidden outer reference, and code can only construct a Button through an existing
     * RTMGameBoxBean instance.
     */
    public class Button implements Serializable {
        private String id;
        private String switchIconUrl;
        /**
         * switch_local_title and local_title use separate types with the same three keys, en,
         * zh-CN and zh-TW; their own JSON keys are these field names.
         */
        private SwitchParams switch_local_title;
        private String flow_switch_icon;
        private String title;
        private String icon;
        private String descprition;
        private String action;
        private String htmlUrl;
        /**
         * Treated like the outer params: writeObject and readObject below store it as JSON text.
         */
        private JsonObject params;
        /**
         * delay, delay2, countDown, countDown2, close and the two animation values are primitive
         * ints, so a missing key reads as 0.
         */
        private int delay;
        private int delay2;
        private String onclick;
        private LocalParams local_title;
        /**
         * Separate from the box-level needH5Cache; setting one does not change the other.
         */
        private boolean needH5Cache;

        public GameBtPosition getPosition() {
            return position;
        }

        public void setPosition(GameBtPosition position) {
            this.position = position;
        }

        private GameBtPosition position;

        public GameBtnSize getSize() {
            return size;
        }

        public void setSize(GameBtnSize size) {
            this.size = size;
        }

        private GameBtnSize size;

        public boolean isNeedH5Cache() {
            return needH5Cache;
        }

        public void setNeedH5Cache(boolean needH5Cache) {
            this.needH5Cache = needH5Cache;
        }

        public String getSwitchIconUrl() {
            return switchIconUrl;
        }

        public void setSwitchIconUrl(String switchIconUrl) {
            this.switchIconUrl = switchIconUrl;
        }

        public int getCountDown2() {
            return countDown2;
        }

        public void setCountDown2(int countDown2) {
            this.countDown2 = countDown2;
        }

        public int getDelay2() {
            return delay2;
        }

        public void setDelay2(int delay2) {
            this.delay2 = delay2;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFlow_switch_icon() {
            return flow_switch_icon;
        }

        public void setFlow_switch_icon(String flow_switch_icon) {
            this.flow_switch_icon = flow_switch_icon;
        }

        public SwitchParams getSwitch_local_title() {
            return switch_local_title;
        }

        public void setSwitch_local_title(SwitchParams switch_local_title) {
            this.switch_local_title = switch_local_title;
        }

        public LocalParams getLocal_title() {
            return local_title;
        }

        public void setLocal_title(LocalParams local_title) {
            this.local_title = local_title;
        }

        public String getOnclick() {
            return onclick;
        }

        public void setOnclick(String onclick) {
            this.onclick = onclick;
        }

        private int appearAnimation;
        private int appearedAnimation;

        public int getAppearAnimation() {
            return appearAnimation;
        }

        public void setAppearAnimation(int appearAnimation) {
            this.appearAnimation = appearAnimation;
        }

        public int getAppearedAnimation() {
            return appearedAnimation;
        }

        public void setAppearedAnimation(int appearedAnimation) {
            this.appearedAnimation = appearedAnimation;
        }

        public int getClose() {
            return close;
        }

        public void setClose(int close) {
            this.close = close;
        }

        private int close;

        private int countDown;

        private List<Button> subButtons;

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        private int countDown2;

        public void setSubButtons(List<Button> subButtons) {
            this.subButtons = subButtons;
        }

        public List<Button> getSubButtons() {
            return subButtons;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDescprition() {
            return descprition;
        }

        public void setDescprition(String descprition) {
            this.descprition = descprition;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlUrl = htmlUrl;
        }

        public JsonObject getParams() {
            return params;
        }

        public void setParams(JsonObject params) {
            this.params = params;
        }

        /**
         * Works like the outer writeObject: params is nulled only around defaultWriteObject and
         * restored in finally, then written as JSON text. The default write also covers
         * subButtons, so each nested Button runs this hook for its own params.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            JsonObject p = params;
            params = null;
            try {
                out.defaultWriteObject();
            } finally {
                params = p;
            }
            out.writeObject(p == null ? null : p.toString());
        }

        /**
         * Reads the default fields, then the extra params text. A missing extra object yields null
         * params through the OptionalDataException catch, and text that is not a JSON object
         * throws.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String p;
            try {
                p = (String) in.readObject();
            } catch (OptionalDataException e) {
                p = null;
            }
            params = p == null ? null : new JsonParser().parse(p).getAsJsonObject();
        }

        /**
         * Holds float x and y that read as 0 when absent; as an inner class of Button, code can
         * only construct it from a Button instance, and serializing it also writes that Button.
         */
        public class GameBtPosition implements Serializable {
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public void setX(float x) {
                this.x = x;
            }

            public float getY() {
                return y;
            }

            public void setY(float y) {
                this.y = y;
            }
        }

        /**
         * The zh-CN and zh-TW keys contain hyphens, which Java field names cannot hold, so
         * annotations map them to zh_CN and zh_TW; en needs no annotation.
         */
        public class SwitchParams implements Serializable {

            private String en;
            @SerializedName("zh-CN")
            private String zh_CN;
            @SerializedName("zh-TW")
            private String zh_TW;

            public String getEn() {
                return en;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(String zh_CN) {
                this.zh_CN = zh_CN;
            }

            public String getZh_TW() {
                return zh_TW;
            }

            public void setZh_TW(String zh_TW) {
                this.zh_TW = zh_TW;
            }
        }

        /**
         * w and h are floats and scale is kept as text, so a missing key leaves 0 or null.
         */
        public class GameBtnSize implements Serializable {
            private float w;
            private float h;
            private String scale;

            public float getW() {
                return w;
            }

            public void setW(float w) {
                this.w = w;
            }

            public float getH() {
                return h;
            }

            public void setH(float h) {
                this.h = h;
            }

            public String getScale() {
                return scale;
            }

            public void setScale(String scale) {
                this.scale = scale;
            }
        }


        /**
         * Same shape and key mapping as SwitchParams but used for local_title; the two types
         * cannot be assigned to each other.
         */
        public class LocalParams implements Serializable {

            private String en;
            @SerializedName("zh-CN")
            private String zh_CN;
            @SerializedName("zh-TW")
            private String zh_TW;

            public String getEn() {
                return en;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(String zh_CN) {
                this.zh_CN = zh_CN;
            }

            public String getZh_TW() {
                return zh_TW;
            }

            public void setZh_TW(String zh_TW) {
                this.zh_TW = zh_TW;
            }
        }
    }

    /**
     * Used for both minVersion and maxVersion. Unlike the static RTMGameAttrBean.MinVersion, a
     * Version carries a hidden reference to its RTMGameBoxBean, which Java serialization also
     * writes.
     */
    public class Version implements Serializable {

        private String ios;
        private String android;

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }
}
