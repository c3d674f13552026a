/*
 * Describes entry effects: whether to show them, the list of effects parsed from the JSON key
 * "entryEffectsList" and the level that unlocks them. Each EffectsBean stores an ID, an active
 * flag, a name and two card background images, one static and one webp.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerkEffectsBean {
    private boolean showEntryEffects;
    @SerializedName("entryEffectsList")
    private List<EffectsBean> effectsBeanList;
    //进场动画解锁等级
    private int entryEffectsUnlockLevel;

    public boolean isShowEntryEffects() {
        return showEntryEffects;
    }

    public void setShowEntryEffects(boolean showEntryEffects) {
        this.showEntryEffects = showEntryEffects;
    }

    public List<EffectsBean> getEffectsBeanList() {
        return effectsBeanList;
    }

    public void setEffectsBeanList(List<EffectsBean> effectsBeanList) {
        this.effectsBeanList = effectsBeanList;
    }

    public int getEntryEffectsUnlockLevel() {
        return entryEffectsUnlockLevel;
    }

    public void setEntryEffectsUnlockLevel(int entryEffectsUnlockLevel) {
        this.entryEffectsUnlockLevel = entryEffectsUnlockLevel;
    }

    public static class EffectsBean {
        //进阶特权文案ID
        private String entryEffectsID;
        /**
         * 是否激活
         */
        private boolean active;
        //进阶特权文案
        private String roleName;
        //进阶特权动画
        //静图
        private String cardBgStatic;
        //动图webp
        private String cardBgWebp;

        /**
         * The roleAnimationStatic and roleAnimationWebp arguments are stored in cardBgStatic and
         * cardBgWebp; the getters and setters use the RoleAnimation names but read and write these
         * same fields.
         */
        public EffectsBean(String entryEffectsID, boolean active, String roleName, String roleAnimationStatic, String roleAnimationWebp) {
            this.entryEffectsID = entryEffectsID;
            this.active = active;
            this.roleName = roleName;
            this.cardBgStatic = roleAnimationStatic;
            this.cardBgWebp = roleAnimationWebp;
        }

        public String getEntryEffectsID() {
            return entryEffectsID;
        }

        public void setEntryEffectsID(String entryEffectsID) {
            this.entryEffectsID = entryEffectsID;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleAnimationStatic() {
            return cardBgStatic;
        }

        public void setRoleAnimationStatic(String roleAnimationStatic) {
            this.cardBgStatic = roleAnimationStatic;
        }

        public String getRoleAnimationWebp() {
            return cardBgWebp;
        }

        public void setRoleAnimationWebp(String roleAnimationWebp) {
            this.cardBgWebp = roleAnimationWebp;
        }
    }
}
