package com.lorlabex.ui.account.user;

/**
 * One game role of a KG account, from the role list API.
 */
public class RoleData {

    private String kingdom;
    private String cityLevel;
    private String fpid;
    private String playerName;
    private String playerIcon;
    private int isNow;
    private int isSelect;

    public String getKingdom() {
        return kingdom;
    }

    public void setKingdom(String kingdom) {
        this.kingdom = kingdom;
    }

    public String getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(String cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerIcon() {
        return playerIcon;
    }

    public void setPlayerIcon(String playerIcon) {
        this.playerIcon = playerIcon;
    }

    /**
     * 1 marks the role the player is logged in with.
     */
    public boolean isNow() {
        return isNow == 1;
    }

    public void setIsNow(int isNow) {
        this.isNow = isNow;
    }


    public boolean IsSelect() {
        return isSelect == 1;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
