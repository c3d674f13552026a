/*
 * Holds boolean flags, numeric intervals, strings and a raw JSON tree that Gson fills from the
 * keys named in each annotation. Gson reads and writes the fields directly, so the accessors only
 * serve callers. Four getter and setter pairs are second names for existing fields, so a write
 * through either name shows through both. Primitive fields fall back to false or 0 when a key is
 * missing. The boxed Boolean, Long, Integer and Double fields fall back to null, so callers must
 * test them before unboxing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AuthCheckBean {

    /**
     * As a primitive boolean, a missing key, an explicit false and a JSON null all leave false, so
     * absence cannot be detected.
     */
    @SerializedName("miniStreamerFunctionOnoff")
    private boolean miniStreamerFunctionOnoff;

    @SerializedName("pipLiveFunctionOnoff")
    private boolean pipLiveFunctionOnoff;

    public boolean isPipLiveFunctionOnoff() {
        return pipLiveFunctionOnoff;
    }

    public void setPipLiveFunctionOnoff(boolean pipLiveFunctionOnoff) {
        this.pipLiveFunctionOnoff = pipLiveFunctionOnoff;
    }

    @SerializedName("privilegeSettingsFunctionOnoff")
    private boolean privilegeSettingsFunctionOnoff;

    @SerializedName("privilegeUnlockTipsFunctionOnoff")
    private boolean privilegeUnlockTipsFunctionOnoff;

    @SerializedName("guideToFollowFunctionOnoff")
    private boolean guideToFollowFunctionOnoff;

    @SerializedName("stickerFunctionOnoff")
    private boolean stickerFunctionOnoff;

    @SerializedName("chatMonitorOnoff")
    private boolean chatMonitorOnoff;

    /**
     * channelTickInterval and checkLiveStatusInterval are primitive longs, so an absent key yields
     * 0, which cannot be told apart from a sent 0.
     */
    @SerializedName("channelTickInterval")
    private long channelTickInterval;

    @SerializedName("checkLiveStatusInterval")
    private long checkLiveStatusInterval;

    @SerializedName("videoFunctionOnoff")
    private boolean videoFunctionOnoff;

    /**
     * Boxed, unlike most neighbouring flags: it stays null when the key is missing. Unboxing
     * getSerialsFunctionOnoff() in a condition then throws NullPointerException.
     */
    @SerializedName("serialsFunctionOnoff")
    private Boolean serialsFunctionOnoff;

    @SerializedName("chatFunctionOnoff")
    private boolean chatFunctionOnoff;

    @SerializedName("chatBarrageOnoff")
    private boolean chatBarrageOnoff;

    /**
     * This boxed Long is shared by getChatMinInterval/setChatMinInterval and by the alias pair
     * getChatInterval/setChatInterval.
     */
    @SerializedName("chatMinInterval")
    private Long chatMinInterval;

    @SerializedName("tipsFunctionOnoff")
    private boolean tipsFunctionOnoff;

    @SerializedName("tipsEffectOnoff")
    private boolean tipsEffectOnoff;

    /**
     * Boxed Boolean that stays null when absent, so a direct if (getScheduleOnoff()) throws on a
     * missing key.
     */
    @SerializedName("scheduleOnoff")
    private Boolean scheduleOnoff;

    /**
     * A fractional or out-of-range number under gameID makes Gson fail the whole parse, not just
     * this field.
     */
    @SerializedName("gameID")
    private long gameID;

    /**
     * Boxed, so null when absent.
     */
    @SerializedName("silverExchangeOnoff")
    private Boolean silverExchangeOnoff;

    @SerializedName("gameCurrencyIcon")
    private String gameCurrencyIcon;

    @SerializedName("gameCurrencyName")
    private String gameCurrencyName;

    @SerializedName("systemMsg")
    private String systemMsg;

    @SerializedName("goldIcon")
    private String goldIcon;

    @SerializedName("goldName")
    private String goldName;

    @SerializedName("silverIcon")
    private String silverIcon;

    @SerializedName("silverName")
    private String silverName;

    /**
     * Null when the key is absent, so any arithmetic with the rate must check it first.
     */
    @SerializedName("silverExchangeRate")
    private Double silverExchangeRate;

    @SerializedName("silversIcon")
    private String silversIcon;

    @SerializedName("goldsIcon")
    private String goldsIcon;

    @SerializedName("gameCurrenciesIcon")
    private String gameCurrenciesIcon;

    @SerializedName("regionID")
    private String regionID;

    @SerializedName("tipsEntranceIcon")
    private String tipsEntranceIcon;

    @SerializedName("tipsCoinsGuideImg")
    private String tipsCoinsGuideImg;

    /**
     * Boxed Integer that stays null when the key is missing.
     */
    @SerializedName("goldRechargeMode")
    private Integer goldRechargeMode;

    @SerializedName("clientRankingIconGuide")
    private String clientRankingIconGuide;

    @SerializedName("tipsEntranceWebp")
    private String tipsEntranceWebp;

    @SerializedName("appendComment")
    private String appendComment;

    /**
     * Boxed Long that stays null when the key is absent, unlike the primitive interval fields
     * above.
     */
    @SerializedName("guideToFollowWatchDuration")
    private Long guideToFollowWatchDuration;

    /**
     * Kept as an unparsed Gson tree, so any JSON shape under barrageConfig (object, array or
     * primitive) is accepted. Callers must inspect its kind before converting it.
     */
    @SerializedName("barrageConfig")
    private JsonElement barrageConfig;

    public String getTipsEntranceWebp() {
        return tipsEntranceWebp;
    }

    public void setTipsEntranceWebp(String tipsEntranceWebp) {
        this.tipsEntranceWebp = tipsEntranceWebp;
    }

    public String getClientRankingIconGuide() {
        return clientRankingIconGuide;
    }

    public void setClientRankingIconGuide(String clientRankingIconGuide) {
        this.clientRankingIconGuide = clientRankingIconGuide;
    }

    public Integer getGoldRechargeMode() {
        return goldRechargeMode;
    }

    public void setGoldRechargeMode(Integer goldRechargeMode) {
        this.goldRechargeMode = goldRechargeMode;
    }

    public String getTipsCoinsGuideImg() {
        return tipsCoinsGuideImg;
    }

    public void setTipsCoinsGuideImg(String tipsCoinsGuideImg) {
        this.tipsCoinsGuideImg = tipsCoinsGuideImg;
    }

    public String getTipsEntranceIcon() {
        return tipsEntranceIcon;
    }

    public void setTipsEntranceIcon(String tipsEntranceIcon) {
        this.tipsEntranceIcon = tipsEntranceIcon;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public String getGoldIcon() {
        return goldIcon;
    }

    public void setGoldIcon(String goldIcon) {
        this.goldIcon = goldIcon;
    }

    public String getGoldName() {
        return goldName;
    }

    public void setGoldName(String goldName) {
        this.goldName = goldName;
    }

    public String getSilverIcon() {
        return silverIcon;
    }

    public void setSilverIcon(String silverIcon) {
        this.silverIcon = silverIcon;
    }

    public String getSilverName() {
        return silverName;
    }

    public void setSilverName(String silverName) {
        this.silverName = silverName;
    }

    public Double getSilverExchangeRate() {
        return silverExchangeRate;
    }

    public void setSilverExchangeRate(Double silverExchangeRate) {
        this.silverExchangeRate = silverExchangeRate;
    }

    public String getSilversIcon() {
        return silversIcon;
    }

    public void setSilversIcon(String silversIcon) {
        this.silversIcon = silversIcon;
    }

    public String getGoldsIcon() {
        return goldsIcon;
    }

    public void setGoldsIcon(String goldsIcon) {
        this.goldsIcon = goldsIcon;
    }

    public String getGameCurrenciesIcon() {
        return gameCurrenciesIcon;
    }

    public void setGameCurrenciesIcon(String gameCurrenciesIcon) {
        this.gameCurrenciesIcon = gameCurrenciesIcon;
    }

    public Boolean getSilverExchangeOnoff() {
        return silverExchangeOnoff;
    }

    public void setSilverExchangeOnoff(Boolean silverExchangeOnoff) {
        this.silverExchangeOnoff = silverExchangeOnoff;
    }

    public String getGameCurrencyIcon() {
        return gameCurrencyIcon;
    }

    public void setGameCurrencyIcon(String gameCurrencyIcon) {
        this.gameCurrencyIcon = gameCurrencyIcon;
    }

    public String getGameCurrencyName() {
        return gameCurrencyName;
    }

    public void setGameCurrencyName(String gameCurrencyName) {
        this.gameCurrencyName = gameCurrencyName;
    }


    public boolean isChatFunctionOnoff() {
        return chatFunctionOnoff;
    }

    public void setChatFunctionOnoff(boolean chatFunctionOnoff) {
        this.chatFunctionOnoff = chatFunctionOnoff;
    }

    public boolean isChatBarrageOnoff() {
        return chatBarrageOnoff;
    }

    public void setChatBarrageOnoff(boolean chatBarrageOnoff) {
        this.chatBarrageOnoff = chatBarrageOnoff;
    }

    public Long getChatMinInterval() {
        return chatMinInterval;
    }

    public void setChatMinInterval(Long chatMinInterval) {
        this.chatMinInterval = chatMinInterval;
    }

    public boolean isTipsFunctionOnoff() {
        return tipsFunctionOnoff;
    }

    public void setTipsFunctionOnoff(boolean tipsFunctionOnoff) {
        this.tipsFunctionOnoff = tipsFunctionOnoff;
    }

    public boolean isTipsEffectOnoff() {
        return tipsEffectOnoff;
    }

    public void setTipsEffectOnoff(boolean tipsEffectOnoff) {
        this.tipsEffectOnoff = tipsEffectOnoff;
    }

    public Boolean getScheduleOnoff() {
        return scheduleOnoff;
    }

    public void setScheduleOnoff(Boolean scheduleOnoff) {
        this.scheduleOnoff = scheduleOnoff;
    }

    public boolean isChatMonitorOnoff() {
        return chatMonitorOnoff;
    }

    public void setChatMonitorOnoff(boolean chatMonitorOnoff) {
        this.chatMonitorOnoff = chatMonitorOnoff;
    }

    public long getGameID() {
        return gameID;
    }

    public void setGameID(long gameID) {
        this.gameID = gameID;
    }

    public String getSystemMsg() {
        return systemMsg;
    }

    public void setSystemMsg(String systemMsg) {
        this.systemMsg = systemMsg;
    }

    /**
     * Alias of isTipsEffectOnoff: both read the same tipsEffectOnoff field, so they always agree.
     */
    public boolean getGiftEffectSwitch() {
        return tipsEffectOnoff;
    }

    /**
     * Writes tipsEffectOnoff, so a later setTipsEffectOnoff overwrites it and the reverse. The
     * JSON key stays tipsEffectOnoff.
     */
    public void setGiftEffectSwitch(boolean giftEffectSwitch) {
        this.tipsEffectOnoff = giftEffectSwitch;
    }

    /**
     * Alias of isChatBarrageOnoff, reading the same chatBarrageOnoff field.
     */
    public boolean getChatEffectSwitch() {
        return chatBarrageOnoff;
    }

    /**
     * Writes chatBarrageOnoff, the field setChatBarrageOnoff also sets.
     */
    public void setChatEffectSwitch(boolean chatEffectSwitch) {
        this.chatBarrageOnoff = chatEffectSwitch;
    }

    /**
     * Alias of getChatMinInterval. It returns null when the chatMinInterval key was absent.
     */
    public Long getChatInterval() {
        return chatMinInterval;
    }

    /**
     * Stores into chatMinInterval. Passing null clears it, and Gson's default settings then omit
     * the key on output.
     */
    public void setChatInterval(Long chatInterval) {
        this.chatMinInterval = chatInterval;
    }

    /**
     * Alias of isChatFunctionOnoff, reading chatFunctionOnoff.
     */
    public boolean getChatSwitch() {
        return chatFunctionOnoff;
    }

    /**
     * Writes chatFunctionOnoff, the field shared with setChatFunctionOnoff.
     */
    public void setChatSwitch(boolean chatSwitch) {
        this.chatFunctionOnoff = chatSwitch;
    }

    public long getChannelTickInterval() {
        return channelTickInterval;
    }

    public void setChannelTickInterval(long channelTickInterval) {
        this.channelTickInterval = channelTickInterval;
    }

    public long getCheckLiveStatusInterval() {
        return checkLiveStatusInterval;
    }

    public void setCheckLiveStatusInterval(long checkLiveStatusInterval) {
        this.checkLiveStatusInterval = checkLiveStatusInterval;
    }

    public boolean isVideoFunctionOnoff() {
        return videoFunctionOnoff;
    }

    public void setVideoFunctionOnoff(boolean videoFunctionOnoff) {
        this.videoFunctionOnoff = videoFunctionOnoff;
    }

    /**
     * Can return null; see the boxed field.
     */
    public Boolean getSerialsFunctionOnoff() {
        return serialsFunctionOnoff;
    }

    public void setSerialsFunctionOnoff(Boolean serialsFunctionOnoff) {
        this.serialsFunctionOnoff = serialsFunctionOnoff;
    }

    public String getAppendComment() {
        return appendComment;
    }

    public void setAppendComment(String appendComment) {
        this.appendComment = appendComment;
    }

    public boolean isStickerFunctionOnoff() {
        return stickerFunctionOnoff;
    }

    public void setStickerFunctionOnoff(boolean stickerFunctionOnoff) {
        this.stickerFunctionOnoff = stickerFunctionOnoff;
    }

    public boolean isGuideToFollowFunctionOnoff() {
        return guideToFollowFunctionOnoff;
    }

    public void setGuideToFollowFunctionOnoff(boolean guideToFollowFunctionOnoff) {
        this.guideToFollowFunctionOnoff = guideToFollowFunctionOnoff;
    }

    public Long getGuideToFollowWatchDuration() {
        return guideToFollowWatchDuration;
    }

    public void setGuideToFollowWatchDuration(Long guideToFollowWatchDuration) {
        this.guideToFollowWatchDuration = guideToFollowWatchDuration;
    }

    public boolean isPrivilegeUnlockTipsFunctionOnoff() {
        return privilegeUnlockTipsFunctionOnoff;
    }

    public void setPrivilegeUnlockTipsFunctionOnoff(boolean privilegeUnlockTipsFunctionOnoff) {
        this.privilegeUnlockTipsFunctionOnoff = privilegeUnlockTipsFunctionOnoff;
    }

    /**
     * Returns whatever JSON kind was sent, or null if the key was missing.
     */
    public JsonElement getBarrageConfig() {
        return barrageConfig;
    }

    public void setBarrageConfig(JsonElement barrageConfig) {
        this.barrageConfig = barrageConfig;
    }

    public boolean isPrivilegeSettingsFunctionOnoff() {
        return privilegeSettingsFunctionOnoff;
    }

    public void setPrivilegeSettingsFunctionOnoff(boolean privilegeSettingsFunctionOnoff) {
        this.privilegeSettingsFunctionOnoff = privilegeSettingsFunctionOnoff;
    }

    public boolean isMiniStreamerFunctionOnoff() {
        return miniStreamerFunctionOnoff;
    }

    public void setMiniStreamerFunctionOnoff(boolean miniStreamerFunctionOnoff) {
        this.miniStreamerFunctionOnoff = miniStreamerFunctionOnoff;
    }
}
