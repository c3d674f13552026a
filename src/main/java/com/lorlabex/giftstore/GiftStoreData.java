/*
 * Holds one user's gift store state: parsed tabs with their gift groups, popup items, red-dot
 * records, countdown tips and a server clock. Subclasses implement the parse methods that fill
 * this state from JSON. The lookup methods walk from tabs to groups to gifts and build
 * GiftWindowData results. Readiness needs both markReady and onResourceReady, which also cancel
 * the load and refresh tasks registered through the Cancelable setters. Popup flags and the
 * purchase log are kept in SPUtil storage, with popup keys prefixed by the gameUid read from the
 * config's userId JSON.
 */
package com.lorlabex.giftstore;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.CouponClaimState;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.data.RedDotInfo;
import com.lorlabex.giftstore.data.TipsInfo;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GiftStoreData {
    public String userId;
    private String storeKey;
    private String packageName;
    private String channel;
    public String channelName;
    /**
     * CDN prefix of the store images (cdn_path_image); ResourceUrlCache puts it before relative paths.
     */
    public String title;
    public String extra;
    private String payloadKey;
    /**
     * Server timestamp paired with the elapsedRealtime reading in elapsedBaseTime; getServerTime
     * extrapolates from the pair.
     */
    private long   baseServerTime;
    private long   elapsedBaseTime;
    public int    pageCount;
    public String subject;
    public boolean isLoaded;
    public boolean initialized;
    private boolean ready = false;
    public int selectedIndex = -1;
    private String goldCount;
    public GiftStoreImages            images;
    public InitRetryTask              requestTask;
    private Cancelable                refreshCanceler;
    private Cancelable                loadCanceler;
    public List<RedDotInfo>           records;
    public List<RedDotInfo>           cachedRecords;
    public TipsInfo countdown;
    public RedDotInfo         currentRecord;
    private List<BaseWindow>   tabs;
    public List< IconInfo>    items;
    /**
     * 1: free
     * otherwise: paid
     */
    private int                       state = 0;
    public  int[]                     counts    = new int[1];
    public  boolean                   hasPendingData;
    /**
     * Priority over "state"
     */
    public boolean                   forceFull;
    public long                      currentServerTime;
    public long                      refreshInterval;
    public String                    storeId;
    /**
     * Read from storage once, when the object is created, with "0" as the default.
     */
    public String                    resourceVersion = SPUtil.getStr(KGTools.getActivity(), "kg_gift_resource_version_v1", "0");
    public String                    resourcePackageId = SPUtil.getStr(KGTools.getAppContext(), "kg_gift_resource_package_id", "0");
    public CouponClaimState          stateHolder = new CouponClaimState();
    @Deprecated
    public CouponInfo                legacyState;
    public  int                      index      = 0;
    public  List<String>             tabKeys;
    public  boolean                 paused     = false;
    public  float                   zoomScale  ;
    /**
     * Reports init data only once a current record exists.
     */
    public  Runnable                initCallback  = new Runnable() {
        @Override
        public void run() {
            if (currentRecord != null) {
                KGGiftStore.get().callbackInitData();
            }
        }
    };
    /**
     * Each run uses up one of countdown.count and works out the seconds left until lastTime. If at
     * least 60 remain, it sends the tips JSON to the store callback. It runs again after tipsTimes
     * + timeout seconds while count is still positive.
     */
    public  Runnable        countdownTask = new Runnable() {
        @Override
        public void run() {
            final TipsInfo countdown = GiftStoreData.this.countdown;
            if (countdown == null) return;
            // A used-up count or empty tips ends the countdown for good by setting count to zero.
            if (countdown.count <= 0 || TextUtils.isEmpty(countdown.tips)) {
                countdown.count = 0;
                return;
            }

            countdown.count -= 1;
            // A lastTime of 0 is replaced by Integer.MAX_VALUE seconds in ms, computed as a long,
            // so remain stays huge. Example: lastTime 1,000,000 ms and server time 880,000 ms give
            // a remain of 120 s.
            final long remain = ((countdown.lastTime == 0 ? Integer.MAX_VALUE * 1000L : countdown.lastTime) - GiftStoreData.this.getServerTime()) / 1000;
            if (remain < 60) { // cancel if less than 60s
                countdown.count = 0;
            } else {
                // When fewer seconds remain than the tip interval, this tip is the last one. For
                // example, remain 90 with tipsTimes 300 sets tipsTimes to 90 and count to 0 before
                // the JSON is built.
                if (remain < countdown.tipsTimes) {
                    countdown.count = 0;
                    countdown.tipsTimes = remain;
                }

                final JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");
                JsonUtil.put(json, "data", countdown.toJson());
                KGGiftStore.get().getCallback().onGiftStoreCallback(json);
            }

            if (countdown.count > 0) {
                // The delay is in ms: tipsTimes 300 with timeout 5 reschedules after 305,000 ms.
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1_000L * (countdown.tipsTimes + countdown.timeout));
            }
        }
    };

    public abstract String[] parseArray(String str);

    public abstract void parseExtraJson(JSONObject json);

    public abstract void parseItems(JSONObject json);

    public abstract void parseJson(JSONObject json) throws JSONException;

    public abstract void parseTabs(JSONObject json);

    /**
     * Finds a saved order again in the current tabs. The tab must match type and id, and an
     * activity window must also match activityId and activityType. The group id must match, and
     * the gift's package id must match with times above 0 or equal to -1. The result is built
     * fresh with the current indices and the input's actionFrom. It is null for a null input or
     * when nothing matches.
     */
    public GiftWindowData matchOrder(GiftWindowData into) {
        if (into == null)
            return null;
        List<BaseWindow> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final BaseWindow tab = tabs.get(i);
            if (tab.windowType == into.getWindowType() && tab.windowId.equals(into.getWindowId())) {
                if (into.isActivityWindow() && tab instanceof ActivityInfo2) {
                    final ActivityInfo2 activity = ((ActivityInfo2) tab);
                    if (!into.getActivityId().equals(activity.activityId)
                            || !into.getActivityType().equals(activity.activityType)) {
                        // A tab with the same type and id but a different activity is skipped, and
                        // the search goes on to later tabs.
                        continue;
                    }
                }

                final List<PackageGroup> chains = tab.groupData;
                for (int j = 0; j < chains.size(); j++) {
                    final PackageGroup group = chains.get(j);
                    if (into.getChainGroupId().equals(group.groupId)) {
                        for (int k = 0; k < group.gifts.size(); k++) {
                            final GiftPackage gift = group.gifts.get(k);
                            if (into.getGiftPkg().packageId.equals(gift.packageId) && (gift.times > 0 || gift.times == -1)) {
                                return new GiftWindowData()
                                        .setWindow(tab)
                                        .setGroup(group).setChainIndex(j)
                                        .setGiftPackage(gift).setGiftPkgIndex(k)
                                        .setActionFrom(into.getActionFrom());
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the purchased gift by its iap id (the package id sent with the pay callback) in the
     * current tabs; null if no tab holds it.
     */
    public GiftWindowData getGiftByIapId(String iapId) {
        List<BaseWindow> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final BaseWindow tab = tabs.get(i);
            for (int j = 0; j < tab.groupData.size(); j++) {
                final PackageGroup group = tab.groupData.get(j);
                for (int k = 0; k < group.gifts.size(); k++) {
                    final GiftPackage gift = group.gifts.get(k);
                    // The first match in tab, group, gift order wins. Unlike matchOrder, this
                    // checks neither the window type nor the remaining times, and it sets no
                    // actionFrom.
                    if (gift.packageId.equals(iapId)) {
                        return new GiftWindowData().setWindow(tab).setGroup(group).setChainIndex(j)
                                .setGiftPackage(gift).setGiftPkgIndex(k);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The gift the chain of the given one now offers (its group's default gift); null if the
     * group is gone.
     */
    public GiftWindowData getNextGift(GiftWindowData current) {
        List<BaseWindow> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final BaseWindow tab = tabs.get(i);
            for (int j = 0; j < tab.groupData.size(); j++) {
                final PackageGroup group = tab.groupData.get(j);
                // A matching group with a negative defaultIndex is passed over, and the search
                // goes on through later groups and tabs.
                if (group.groupId.equals(current.getChainGroupId()) && group.defaultIndex >= 0) {
                    return new GiftWindowData().setWindow(tab).setGroup(group).setChainIndex(j)
                            .setGiftPackage(group.gifts.get(group.defaultIndex)).setGiftPkgIndex(group.defaultIndex)
                            .setActionFrom(current.getActionFrom());
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored "buy_gift_pkg_log" JSON, whose keys are game uids, and removes this uid's
     * entry. It writes the rest back and parses the removed entry into the result. A second call
     * with the same uid returns null.
     */
    public GiftWindowData consumeBuyLog(String gameUid) {
        if (TextUtils.isEmpty(gameUid)) return null;

        final String buyLog = SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log");
        if (TextUtils.isEmpty(buyLog)) return null;
        final JSONObject json = JsonUtil.buildJSONObject(buyLog);
        final JSONObject data = json.optJSONObject(gameUid);
        if (data == null) return null;
        json.remove(gameUid);
        // When the last entry is gone, the key is removed instead of storing an empty object.
        if (json.length() > 0) {
            SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", json.toString());
        } else {
            SPUtil.remove(KGTools.getActivity(), "buy_gift_pkg_log");
        }
        final GiftWindowData into = new GiftWindowData();
        into.parseJson(data);
        return into;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRefreshInterval(long period) {
        // Negative periods are ignored and keep the previous interval; zero is accepted.
        if (period >= 0) {
            refreshInterval = period;
        }
    }

    public void setBaseTimes(long base, long elapsedBase) {
        elapsedBaseTime = elapsedBase;
        baseServerTime = base;
    }

    public synchronized void setLoadCanceler(Cancelable loader) {
        loadCanceler = loader;
    }

    /**
     * Copies the server clock, pages, images, current record, records and countdown by reference.
     * userId, storeKey, channel and state are not copied.
     */
    void copyFrom(GiftStoreData from) {
        baseServerTime = from.baseServerTime;
        elapsedBaseTime = from.elapsedBaseTime;
        currentServerTime = from.currentServerTime;
        pageCount = from.pageCount;
        subject = from.subject;
        packageName = from.packageName;
        images = from.images;
        currentRecord = from.currentRecord;
        // An empty incoming payload key leaves the current one in place.
        if (!TextUtils.isEmpty(from.payloadKey)) {
            payloadKey = from.payloadKey;
        }
        records = from.records;
        countdown = from.countdown;

        // Clearing and refilling keeps this object's own list instance, so holders of getTabs()
        // see the new contents.
        getTabs().clear();
        getTabs().addAll(from.getTabs());
    }

    public void clearRecordFlag(BaseWindow window) {
        if (records == null || records.isEmpty())
            return;
        for (int i = 0; i < records.size(); i++) {
            final RedDotInfo record = records.get(i);
            // The record id is turned into a string to compare with the window id, and only the
            // first matching record is cleared.
            if (window.windowId.equals(record.windowId + "")) {
                record.dot = false;
                break;
            }
        }
    }

    /**
     * If onResourceReady has already run, a refresh task registered later is cancelled at once.
     */
    public synchronized void setRefreshCanceler(Cancelable refreshCanceler) {
        this.refreshCanceler = refreshCanceler;
        if (initialized) {
            cancelRefreshTask();
        }
    }

    public String getPayloadKey() {
        return payloadKey;
    }

    /**
     * The key is the gameUid from the config's userId JSON followed by the given id, so gameUid
     * "g1" with "e9" gives "g1e9". The stored flag defaults to true, so popups stay enabled until
     * disablePopup writes false for the same key.
     */
    public boolean isPopupEnabled(String gameUid) {
        final JSONObject json = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userId);
        String gid = json.optString("gameUid", "");
        String key = gid + gameUid;
        final Activity activity = KGTools.getActivity();
        return TextUtils.isEmpty(key) || SPUtil.getBool(activity, key, true);
    }

    public IconInfo getSelectedItem() {
        if (items == null || items.isEmpty())
            return null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPop)
                return items.get(i);
        }
        return null;
    }

    void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    /**
     * @return all items sharing the event id of the first item with the popup flag (isPop),
     * or an empty list if there is none
     */
    public List< IconInfo> getItemsInSameGroup() {
        List<IconInfo> result = new ArrayList<>();
        if (items == null || items.isEmpty())
            return result;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPop) {
                String eventId = items.get(i).eventId;
                // This scans the whole list, the popup item included, so the result always
                // contains it.
                for (IconInfo chainInfo : items) {
                    if (chainInfo.eventId.equals(eventId)) {
                        result.add(chainInfo);
                    }
                }
                break;
            }
        }
        return result;
    }

    void setPayloadKey(String value) {
        // The value is stored after ResourceUrlCache.resolveUrl, not as given.
        payloadKey = ResourceUrlCache.resolveUrl(value);
    }

    /**
     * Returns the first tab with isRecommend == 1, or null; unlike getDefaultTabIndex, it does not
     * fall back to the first tab.
     */
    public BaseWindow getDefaultTab() {
        List<BaseWindow> tabs = getTabs();
        int selectPos = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isRecommend == 1) {
                selectPos = i;
                break;
            }
        }

        if (selectPos >= 0 && selectPos < getTabs().size()) {
            return getTabs().get(selectPos);
        }
        return null;
    }

    public void setGoldCount(String goldCount) {
        this.goldCount = goldCount;
        final BaseGiftStoreView view = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        if (view != null)
            view.updateGoldCount();
    }

    public String getStoreKey() {
        if (TextUtils.isEmpty(storeKey)) {
            // Built on first use as the md5 of userId followed by the package name, then cached; a
            // null userId joins as "null".
            return (storeKey = KGTools.md5(userId + KGTools.pkgName));
        }
        return storeKey;
    }

    void onPayloadChanged(String payloadKey) {
    }

    /**
     * -1: no tabs
     * otherwise the stored selectedIndex if it is set and differs,
     * else the first recommended tab, or 0 if none is recommended
     */
    public int getDefaultTabIndex() {
        if (tabs == null || tabs.isEmpty()) return -1;
        int selectPos = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isRecommend == 1) {
                selectPos = i;
                break;
            }
        }
        if (selectPos < 0) selectPos = 0;
        // Example: with three tabs, tab 2 recommended and selectedIndex -1, the result is 2; with
        // selectedIndex 0, it is 0.
        if (selectPos != selectedIndex && selectedIndex >= 0) {
            selectPos = selectedIndex;
        }
        return selectPos;
    }

    public void setChannel(String s) {
        if (!TextUtils.isEmpty(s)) {
            channel = s;
        }
    }

    public int getState() {
        // forceFull overrides the stored state and reports 1.
        return forceFull ? 1 : state;
    }

    public void disablePopup(String eventId) {
        final JSONObject json = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userId);
        String gameId = json.optString("gameUid", "");
        String key = gameId + eventId;
        // Stores false under the same key that isPopupEnabled reads.
        SPUtil.putBool(KGTools.getActivity(), key, false);
    }

    public String getChannel() {
        return channel;
    }

    public void setPackageName(String pkg) {
        packageName = pkg;
    }

    public String getGoldCount() {
        // A null or empty count is shown as "0".
        return TextUtils.isEmpty(goldCount) ? "0" : goldCount;
    }

    /**
     * Resets the selection to the first recommended tab, else to 0, or to -1 with no tabs,
     * replacing any earlier choice. The getTabs() call makes sure the field used by the loop is
     * not null.
     */
    public void updateSelectedIndex() {
        if (getTabs().isEmpty()) {
            selectedIndex = -1;
            return;
        }
        int selectPos = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isRecommend == 1) {
                selectPos = i;
                break;
            }
        }

        if (selectPos < 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = selectPos;
        }
    }

    /**
     * Both markReady and onResourceReady must have been called.
     */
    public synchronized boolean isReady() {
        return ready && initialized;
    }

    public boolean isFree() {
        return forceFull || state == 1;
    }

    /**
     * Data is in, so the pending load task is cancelled.
     */
    void markReady() {
        ready = true;
        cancelLoadTask();
    }

    /**
     * Marks resources done and cancels both tasks; refresh tasks registered after this are
     * cancelled by setRefreshCanceler.
     */
    public synchronized void onResourceReady() {
        initialized = true;
        cancelRefreshTask();
        cancelLoadTask();
    }

    public long getServerTime() {
        // Example: base 1,000,000 and elapsedBase 50,000, with elapsedRealtime now at 53,500, give
        // 1,003,500, which is also cached in currentServerTime.
        return currentServerTime = baseServerTime + (SystemClock.elapsedRealtime() - elapsedBaseTime);
    }

    public List<BaseWindow> getTabs() {
        if (tabs == null)
            tabs = new ArrayList<>();
        return tabs;
    }

    public String getPackageName() {
        return packageName;
    }

    private synchronized void cancelRefreshTask() {
        // Nulling after cancel makes a repeat call do nothing.
        if (refreshCanceler != null) {
            refreshCanceler.cancel();
            refreshCanceler = null;
        }
    }

    private synchronized void cancelLoadTask() {
        if (loadCanceler != null) {
            loadCanceler.cancel();
            loadCanceler = null;
        }
    }

    /**
     * Asks the store to request init again, passing true and the key the task was built with.
     */
    public class InitRetryTask implements Runnable {
        private String key;

        InitRetryTask(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            KGGiftStore.get().requestInit(true, key);
        }
    }

    public interface Cancelable {
        void cancel();
    }
}
