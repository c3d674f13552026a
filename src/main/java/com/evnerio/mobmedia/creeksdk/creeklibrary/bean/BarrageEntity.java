/*
 * Holds one barrage message to display: its styled text, a creation time in milliseconds, a type
 * code and extra fields such as the streamer ID, gift stage, raw chat text, a repetition flag, a
 * URL and a style.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.SpannableStringBuilder;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;

public class BarrageEntity {
    /** 文本消息 */
    public SpannableStringBuilder text;

    /**
     * Set once when the object is created and never updated by this class, so it records creation
     * time rather than send or display time.
     */
    public long date = System.currentTimeMillis();

    public String streamerId;

    public int type;

    public int giftStage;

    public String chatText;

    public boolean isRepetitionChatMsg;

    public String url;

    public RTMChatAttrBean.StyleBean style;

    /**
     * Leaves text null; callers that render the text must set it later or handle null.
     */
    public BarrageEntity(int type) {
        this.type = type;
    }

    public BarrageEntity(SpannableStringBuilder text, int type) {
        this.text = text;
        this.type = type;
    }
}
