/*
 * Attrs of a chat message, holding the sender's profile and a style made of a color, a barrage
 * position and a bubble.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.google.gson.annotations.SerializedName;

/**
 * Attrs of a chat message (RTM type 66): who sent it and its barrage style.
 */
public class RTMChatAttrBean {
    @SerializedName("userInfo")
    private UserInfoBean userInfo;
    /**
     * Null when the message has no "style" key.
     */
    @SerializedName("style")
    private StyleBean style;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public StyleBean getStyle() {
        return style;
    }

    public void setStyle(StyleBean style) {
        this.style = style;
    }

    /**
     * Barrage style of one chat message; all its fields are strings or a nested object that may be
     * null.
     */
    public static class StyleBean {
        /**
         * Raw color string; no parsing happens here.
         */
        @SerializedName("color")
        private String color;
        /**
         * Position kept as a plain string rather than an enum, so any value the server sends is
         * accepted.
         */
        @SerializedName("barragePosition")
        private String barragePosition;
        /**
         * Null when no bubble is given.
         */
        @SerializedName("bubble")
        private BubbleStyleBean bubble;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getBarragePosition() {
            return barragePosition;
        }

        public void setBarragePosition(String barragePosition) {
            this.barragePosition = barragePosition;
        }

        public BubbleStyleBean getBubble() {
            return bubble;
        }

        public void setBubble(BubbleStyleBean bubble) {
            this.bubble = bubble;
        }
    }

    /**
     * Bubble look of a chat line: its type, color, image and text color, all raw strings.
     */
    public static class BubbleStyleBean {
        @SerializedName("type")
        private String type;
        @SerializedName("color")
        private String color;
        /**
         * Has a getter but no setter, so only a constructor or Gson sets it.
         */
        @SerializedName("image")
        private String image;
        @SerializedName("textColor")
        private String textColor;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getImage() {
            return image;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        /**
         * Needed explicitly because declaring the four-argument constructor removes the implicit
         * one, and Gson uses a no-argument constructor when one exists.
         */
        public BubbleStyleBean() {
        }

        /**
         * Builds a bubble in one step, with all four values stored as given and null accepted.
         */
        public BubbleStyleBean(String type, String color, String image, String textColor) {
            this.type = type;
            this.color = color;
            this.image = image;
            this.textColor = textColor;
        }
    }
}
