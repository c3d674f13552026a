package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /sdk/sendRoomMessage; data.message is the text as the room got it.
 */
public class RoomMessageBean extends BaseModel<RoomMessageBean.DataBean> {
    public static class DataBean {
        /**
         * This is the room's copy of the text, which can differ from what was sent.
         */
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
