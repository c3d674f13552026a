/*
 * Holds the account screen's shared state (game settings, social bindings, KG accounts, current KG
 * account, role list data and UI status) and broadcasts changes to observers. Getters create empty
 * lists or objects on first use and keep them, so callers may add to what they get back and the
 * change stays. getAccountStatus combines a KG account with the LorlaBex social entry to pick one
 * of the five status codes. Callers update the lists and then call notifyUpdate, which rebuilds
 * the current account from the KG list and sends observers a snapshot of the UI status before
 * resetting it.
 */
package com.lorlabex.ui.account.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class KGUIAccountUserData extends Observable {

    /**
     * 这个KG账号未登录
     */
    public static final int KG_ACCOUNT_STATUS_0 = 0;
    /**
     * 本地无登录账号，需要做登录操作，绑定这第一个账号
     */
    public static final int KG_ACCOUNT_STATUS_1 = 1;
    /**
     * 这个KG账号已登录,但不是当前账号
     */
    public static final int KG_ACCOUNT_STATUS_2 = 2;
    /**
     * 当前账号有绑定，要求切号
     */
    public static final int KG_ACCOUNT_STATUS_3 = 3;
    /**
     * KG为当前账号
     */
    public static final int KG_ACCOUNT_STATUS_4 = 4;

    private String                      gameId;
    private String                      pkgChannel;
    private String                      baseUrl;
    private String                      lang;

    /**
     * One entry per SocialType is expected; getSocialUserDataByType appends any missing type, and
     * when a type appears twice it returns the last one.
     */
    private List<SocialUserData>        mSocialList;
    /**
     * The list notifyUpdate picks the current account from: the first entry flagged current, else
     * the first entry.
     */
    private List<LorlaBexUserData>    mKingsGroups;

    /**
     * 当前登录的KG账号，可能为空
     */
    private LorlaBexUserData mCurrentKGAccount;
    private CurrentRoleListData         mCurrentRoleListData;
    private List<SocialType>            mSupportSocialType;
    /**
     * Shared with observers through notifyUpdate, which hands out a copy and then resets this
     * instance.
     */
    private KGUIStatus mKGUIStatus;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public KGUIStatus getKGUIStatus() {
        if (mKGUIStatus == null) {
            mKGUIStatus = new KGUIStatus();
        }

        return mKGUIStatus;
    }



    public void setSocialList(List<SocialUserData> mSocialList) {
        this.mSocialList = mSocialList;
    }

    public List<SocialUserData> getSocialList() {
        // A null list is replaced by a new empty list that is stored, so items added to the
        // returned list stay in this object.
        if (mSocialList == null) {
            mSocialList = new ArrayList<>();
        }

        return mSocialList;
    }

    public void setKingsGroupsList(List<LorlaBexUserData> data) {
        mKingsGroups = data;
    }

    public List<LorlaBexUserData> getKingsGroupsList() {
        if (mKingsGroups == null) {
            mKingsGroups = new ArrayList<>();
        }
        return mKingsGroups;
    }

    public CurrentRoleListData getCurrentRoleListData() {
        if (mCurrentRoleListData == null) {
            mCurrentRoleListData = new CurrentRoleListData();
        }
        return mCurrentRoleListData;
    }



    public void setSupportSocialType(List<SocialType> mSupportSocialType) {
        this.mSupportSocialType = mSupportSocialType;
    }

    public List<SocialType> getSupportSocialType() {
        // An empty list counts as unset: both null and empty are replaced by a default of
        // Facebook, Google and Wechat, which is stored and so persists.
        if (mSupportSocialType == null || mSupportSocialType.isEmpty()) {
            mSupportSocialType = new ArrayList<>();
            mSupportSocialType.add(SocialType.Facebook);
            mSupportSocialType.add(SocialType.Google);
            mSupportSocialType.add(SocialType.Wechat);
        }
        return mSupportSocialType;
    }

    /**
     * 设置当前KG账号
     * @param kgUserData kg账号
     */
    public void setLorlaBexUserData(LorlaBexUserData kgUserData) {
        mCurrentKGAccount = kgUserData;
    }

    /**
     * 获取当前登录的KG账号
     * @return 当前登录的KG账号
     */
    public LorlaBexUserData getCurrentKGAccount() {
        return mCurrentKGAccount;
    }

    /**
     * 获取当前登录的KG账号，没有标记为当前的则取列表第一个，列表为空时返回null
     * @return 当前登录的KG账号
     */
    private LorlaBexUserData getCurrentLoginKGAccount() {
        LorlaBexUserData current = null;

        if (mKingsGroups != null && !mKingsGroups.isEmpty()) {
            for (int i = 0; i < mKingsGroups.size(); i++) {
                LorlaBexUserData obj = mKingsGroups.get(i);
                if (obj.isCurrent()) {
                    current = obj;
                    break;
                }
            }
            if (current == null) {
                current = mKingsGroups.get(0);
            }
        }

        return current;
    }

    /**
     * 获取kg账号状态
     * @param kg kg账号
     * @return kg账号状态
     */
    public int getAccountStatus(LorlaBexUserData kg) {
        // Every branch below assigns a status, so -1 is never returned; for example kg null with a
        // bound LorlaBex entry gives 1, and kg set with an unbound entry gives 2.
        int status = -1;
        // This call adds an unbound LorlaBex entry to the social list if none exists, so reading
        // the status can change the list.
        SocialUserData socialData = getSocialUserDataByType(SocialType.LorlaBex);
        if (kg == null) {//没有账号信息
            if (socialData.isBinding()) {//有绑定
                status = KG_ACCOUNT_STATUS_1;
            } else {//没有绑定
                status = KG_ACCOUNT_STATUS_0;
            }
        } else {//有账号信息
            if (socialData.isBinding()) {//有绑定
                // Throws if kg has a null uid. A bound LorlaBex entry whose id differs from kg
                // gives status 3, a match gives status 4.
                if (kg.getUid().equals(socialData.getSocialId())) {//有则是当前
                    status = KG_ACCOUNT_STATUS_4;
                } else {//无则是其他
                    status = KG_ACCOUNT_STATUS_3;
                }
            } else {//没有绑定
                status = KG_ACCOUNT_STATUS_2;
            }
        }
        return status;
    }

    public SocialUserData getSocialUserDataByType(SocialType type) {
        if (mSocialList == null) {
            mSocialList = new ArrayList<>();
        }
        SocialUserData targetData = null;
        // The loop does not break, so with duplicate types the last match wins.
        for (int i = 0; i < mSocialList.size(); i++) {
            SocialUserData obj = mSocialList.get(i);
            if (obj.getType() == type) {
                targetData = obj;
            }
        }
        // A missing type is added as a fresh SocialUserData, so this method never returns null and
        // grows the list by at most one entry.
        if (targetData == null) {
            targetData = new SocialUserData(type);
            mSocialList.add(targetData);
        }
        return targetData;
    }

    /**
     * 检测当前是否绑定了账号
     * @return true：绑定了，false：未绑定
     */
    public boolean isBindAccount() {
        boolean isBinding = false;
        // True if any one social entry is bound, not only the LorlaBex entry.
        if (mSocialList != null && !mSocialList.isEmpty()) {
            for (SocialUserData socialData : mSocialList) {
                if (socialData.isBinding()) {//如果有某一个绑定了则表示当前账号已经绑定
                    isBinding = true;
                    break;
                }
            }
        }
        return isBinding;
    }

    /**
     * Entries are reset in place, not removed, so the list keeps its size and types.
     */
    public void resetSocialList() {
        if (mSocialList != null && !mSocialList.isEmpty()) {
            for (SocialUserData obj : mSocialList) {
                obj.reset();
            }
        }
    }

    /**
     * 触发更新状态
     */
    public synchronized void notifyUpdate() {
        // Observable.notifyObservers sends nothing unless setChanged was called first.
        setChanged();
        if (mKGUIStatus == null) {
            mKGUIStatus = new KGUIStatus();
        }
        // Observers receive this copy taken before the reset, so they see the status as it was
        // while the shared object starts clean for the next round.
        KGUIStatus tmp = new KGUIStatus(mKGUIStatus);
        mKGUIStatus.reset();
        // The current account is rebuilt from the list on every notify, which replaces whatever
        // setLorlaBexUserData stored.
        mCurrentKGAccount = getCurrentLoginKGAccount();
        notifyObservers(tmp);
    }
}
