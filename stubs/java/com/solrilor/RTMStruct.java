// Stand-in for the real-time messaging SDK's data structures (not served by any registry).
package com.solrilor;

import com.fpnn.sdk.ErrorCode;

public class RTMStruct {

    public static class RTMAnswer {
        public int errorCode;
        public String errorMsg = "";

        public RTMAnswer(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String getErrInfo() {
            if (errorCode == ErrorCode.FPNN_EC_OK.value()) {
                return "ok";
            }
            return "errorCode: " + errorCode + ", errorMsg: " + errorMsg;
        }
    }

    public static class RTMMessage {
        public long fromUid;
        public long toId;
        public byte messageType;
        public long messageId;
        public String stringMessage;
        public byte[] binaryMessage;
        public String attrs;
        public long modifiedTime;
        public String translatedInfo = "";

        /** The message as one JSON object. */
        public String getInfo() {
            try {
                return new org.json.JSONObject().put("fromUid", fromUid).put("toId", toId)
                        .put("messageType", messageType).put("messageId", messageId)
                        .put("message", stringMessage).put("attrs", attrs).put("modifiedTime", modifiedTime).toString();
            } catch (org.json.JSONException e) {
                return "{}";
            }
        }
    }
}
