/*
 * Builds analytics events for gift-store UI actions and hands each one to the host's
 * OnGiftStoreCallback, read from KGGiftStore on every call. A report method checks for a callback,
 * fills a JSONObject with an event or action name and fields taken from windows, package groups
 * and packages, then passes it through wrapPayload or wrapPayloadV2. Those wrappers nest the event
 * under a code/message/data envelope and stamp it with a type and the store's track_key. Most card
 * events encode each card as a "||"-joined string (window id, window key, group id, recommend
 * flag, package id, md5Code, index, free flag, algorithm name) keyed by card position, plus an
 * activity_message string describing the activity window. The only state held here is the lazily
 * created singleton; config and callback come fresh from KGGiftStore each time.
 */
package com.lorlabex.giftstore.event;

import android.text.TextUtils;

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.data.TaskItem;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stateless reporter; every method builds its event from its arguments and the current KGGiftStore
 * config, so calls need no particular order.
 */
public class StoreEventReporter {
    /**
     * The one shared reporter, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static StoreEventReporter instance;

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner check inside the lock stops two racing threads from each creating one.
     */
    public static StoreEventReporter getInstance() {
        if (null == instance) {
            synchronized (StoreEventReporter.class) {
                if (null == instance) {
                    instance = new StoreEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Reports a golden-crit click with the crit multiplier and the scaled package contents; every
     * step sits in a try block, so any exception (empty groups, empty gifts, bad numbers) silently
     * drops the event instead of reaching the caller.
     */
    public void reportGoldenCrit(ActivityInfo2 task, TaskItem item, List<TaskItem> tasks) {
        try {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

            // taskCrit stays 0 unless the clicked task is found among the finished tasks; allCrit
            // starts at 1 so the base reward counts once before bonuses.
            BigDecimal taskCrit = new BigDecimal(0);
            BigDecimal allCrit = new BigDecimal(1);

            // Example: status-2 tasks with probabilities 0.2 and 0.5, item matching the 0.5 one,
            // give allCrit 1.7 and taskCrit 0.5.
            for (TaskItem temp : tasks) {
                // Only tasks with status 2 add to the total; tasks in any other status are ignored
                // for both values.
                if (temp.status == 2) {
                    allCrit = allCrit.add(temp.probability);

                    // Matching is by activityTaskId; item.activityTaskId must be non-null or the
                    // call throws and is swallowed by the catch.
                    if (item.activityTaskId.equals(temp.activityTaskId)) {
                        taskCrit = temp.probability;
                    }
                }
            }

            JSONObject message = new JSONObject();

            JsonUtil.put(message, "dataform", "SDK");
            JsonUtil.put(message, "action", "golden_crit");
            JsonUtil.put(message, "position", "click_crit");

            // Any failure here, like any other in this block, ends the method with nothing sent.
            JsonUtil.put(message, "task_group", Integer.valueOf(item.activityId));
            JsonUtil.put(message, "task_id", item.activityTaskId);
            JsonUtil.put(message, "activity_type", task.rewardType);

            // BigDecimal keeps the sums exact; they become doubles only at the point of writing
            // into the JSON.
            JsonUtil.put(message, "task_crit", Double.valueOf(taskCrit.doubleValue()));
            JsonUtil.put(message, "all_crit", Double.valueOf(allCrit.doubleValue()));

            // The reward shown is always the first package of the first group; empty groupData or
            // gifts throws and drops the event.
            GiftPackage pack = task.groupData.get(0).gifts.get(0);

            List<GiftPackageItem> items = pack.items;

            // Non-gold rewards list every item, keyed by itemId, with its count times allCrit;
            // gold rewards report only the gold amount times allCrit under goldNum.
            if (!"gold".equals(task.rewardType)) {
                JSONObject temp = new JSONObject();

                if (items != null) {
                    for (GiftPackageItem packageItem : items) {
                        // Items with an empty or null itemId are left out, since they would have
                        // no key.
                        if (!TextUtils.isEmpty(packageItem.itemId)) {
                            // Example: nums 100 with allCrit 1.7 gives 170, which
                            // DecimalUtil.formatPlain turns into the string stored for that item.
                            String result = DecimalUtil.formatPlain(allCrit.multiply(new BigDecimal(packageItem.nums)));

                            JsonUtil.put(temp, packageItem.itemId, result);
                        }
                    }
                }

                // A null items list still yields an empty package_crit object rather than no
                // field.
                JsonUtil.put(message, "package_crit", temp);
            } else {
                // Example: gold 50 with allCrit 1.7 scales to 85 before formatting.
                String result = DecimalUtil.formatPlain(allCrit.multiply(new BigDecimal(pack.gold)));

                JSONObject temp = new JSONObject();

                JsonUtil.put(temp, "goldNum", result);
                JsonUtil.put(message, "package_crit", temp);
            }

            // The callback is checked only here, so the whole message is built even when no
            // callback is set.
            if (callback != null) {
                // Uses the V2 envelope, which tags the event type bi_2 instead of bi.
                callback.onGiftStoreCallback(wrapPayloadV2(message));
            }
        } catch (Exception e) { }
    }

    /**
     * Reports the start of a payment for an activity, listing every task group as a card and the
     * activity as a brace-wrapped descriptor; does nothing when no callback is registered.
     */
    public void reportGoToPay(ActivityInfo2 activity, String fromWhere) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JSONObject message = new JSONObject();

        StringBuilder sb = new StringBuilder();

        JsonUtil.put(data, "event", "go_to_pay");

        // Cards come from the activity's task items, not from its groupData.
        List<PackageGroup> tasks = activity.getTaskItems();

        for (int i = 0; i < tasks.size(); i++) {
            PackageGroup task = tasks.get(i);

            // One builder is reused for every card, so it is cleared before each card is written.
            sb.setLength(0);

            sb.append(activity.windowId);
            sb.append("||");
            sb.append(activity.windowKey);
            sb.append("||");
            sb.append(task.groupId);
            sb.append("||");
            // Recommend flag comes from the group here, while the popup and window reports use the
            // window's flag.
            sb.append(task.isRecommend);
            sb.append("||");
            // Each group needs at least one gift: get(0) on an empty gifts list throws
            // IndexOutOfBoundsException and nothing is reported.
            sb.append(task.gifts.get(0).packageId);
            sb.append("||");
            sb.append(task.gifts.get(0).md5Code);
            sb.append("||");
            // The package-index slot is written as a literal 0, matching the choice of the first
            // gift above.
            sb.append(0);
            sb.append("||");

            // Free flag slot: "1" for a free package, "0" otherwise, the same convention used by
            // the other card builders.
            if (task.gifts.get(0).isFreePackage()) {
                sb.append("1");
            } else {
                sb.append("0");
            }

            sb.append("||");
            sb.append(nullIfEmpty(task.algorithmName));

            // Cards are keyed by their position in the task list, so keys run 0, 1, 2 with no
            // gaps.
            JsonUtil.put(message, Integer.toString(i), sb.toString());
        }

        // The builder is cleared again and reused for the activity descriptor.
        sb.setLength(0);

        // The descriptor is a plain string in braces with "||" separators, not a JSON object;
        // empty filter id, filter group and label key become the text "null".
        sb.append("{").append(activity.windowId);
        sb.append("||").append(activity.windowKey);
        sb.append("||").append(activity.activityId);
        sb.append("||").append(activity.activityType);
        sb.append("||").append(nullIfEmpty(activity.filterId));
        sb.append("||").append(nullIfEmpty(activity.filterGroup)).append('}');

        // The card map is stored as serialized JSON text, so the receiver gets a string field, not
        // a nested object.
        JsonUtil.put(data, "message", message.toString());
        JsonUtil.put(data, "activity_message", sb.toString());
        JsonUtil.put(data, "label_key", nullIfEmpty(activity.labelKey));
        JsonUtil.put(data, "action_type", fromWhere);

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a popup opening for one group: it scans the configured tabs for the first group
     * whose groupId equals current.groupId and reports only that card plus, for activity tabs,
     * that tab's descriptor.
     */
    public void reportOpenStorePopup(PackageGroup current) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        // A null group or missing callback sends nothing.
        if (callback == null || current == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action_type", "popup");
        JsonUtil.put(data, "event", "open_store");

        JSONObject message = new JSONObject();

        StringBuilder sb = new StringBuilder();
        StringBuilder activityMessage = new StringBuilder();

        activityMessage.append('{');

        List<BaseWindow> tabs = KGGiftStore.get().getConfig().getTabs();

        // The label lets the match below leave both the tab loop and the group loop in one step.
        REVEALER:
        for (int i = 0; i < tabs.size(); i++) {
            BaseWindow tab = tabs.get(i);

            List<PackageGroup> gPks = tab.groupData;
            List<PackageGroup> tasks = new ArrayList<PackageGroup>();

            // Window type 2 marks an ActivityInfo2; the cast relies on that, and only such tabs
            // supply task items.
            if (tab.windowType == 2) {
                ActivityInfo2 info2 = (ActivityInfo2) tab;
                tasks = info2.getTaskItems();
            }

            // windows without their own groups fall back to the task items
            if (isListEmpty(gPks)) {
                gPks = tasks;
            }

            // gPks may be the task list here, so a tab without groups can still match by its task
            // groups.
            for (int j = 0; j < gPks.size(); j++) {
                PackageGroup group = gPks.get(j);

                // current.groupId must be non-null, since equals is called on it.
                if (current.groupId.equals(group.groupId)) {
                    sb.setLength(0);

                    // A matching group with no gifts still ends the search but adds no card,
                    // leaving message as "{}".
                    if (!isListEmpty(group.gifts)) {
                        sb.append(tab.windowId);
                        sb.append("||");
                        sb.append(tab.windowKey);
                        sb.append("||");
                        sb.append(group.groupId);
                        sb.append("||");
                        // Uses the tab's recommend flag rather than the group's.
                        sb.append(tab.isRecommend);
                        sb.append("||");
                        // The reported package is the one at selectedIndex, which must be a valid
                        // index into gifts.
                        sb.append(group.gifts.get(group.selectedIndex).packageId);
                        sb.append("||");
                        sb.append(group.gifts.get(group.selectedIndex).md5Code);
                        sb.append("||");
                        sb.append(group.selectedIndex);
                        sb.append("||");

                        if (group.gifts.get(group.selectedIndex).isFreePackage()) {
                            sb.append("1");
                        } else {
                            sb.append("0");
                        }

                        sb.append("||");
                        // algorithmName is appended directly, so a null prints "null" but an empty
                        // string prints nothing, unlike the nullIfEmpty paths elsewhere.
                        sb.append(group.algorithmName);

                        // Key is the group's position inside its own tab, not a store-wide count.
                        JsonUtil.put(message, Integer.toString(j), sb.toString());
                    }

                    if (tab.windowType == 2) {
                        ActivityInfo2 temp = (ActivityInfo2) tabs.get(i);

                        // The descriptor is wrapped in quotes and followed by a comma; the
                        // trailing comma is trimmed after the loop.
                        activityMessage.append('"');
                        activityMessage.append(tab.windowId);
                        activityMessage.append("||");
                        activityMessage.append(tab.windowKey);
                        activityMessage.append("||");
                        activityMessage.append(temp.activityId);
                        activityMessage.append("||");
                        activityMessage.append(temp.activityType);
                        activityMessage.append("||");

                        // Empty filter fields are written as "Null" with a capital N in this
                        // descriptor.
                        if (TextUtils.isEmpty(tab.filterId)) {
                            activityMessage.append("Null");
                        } else {
                            activityMessage.append(tab.filterId);
                        }

                        activityMessage.append("||");

                        if (TextUtils.isEmpty(tab.filterGroup)) {
                            activityMessage.append("Null");
                        } else {
                            activityMessage.append(tab.filterGroup);
                        }

                        activityMessage.append("||");
                        // Fixed final slot written as the literal "null".
                        activityMessage.append("null");

                        activityMessage.append('"');
                        activityMessage.append(',');
                    }

                    // Only the first match is reported; later tabs holding the same groupId are
                    // never visited.
                    break REVEALER;
                }
            }
        }

        JsonUtil.put(data, "message", message.toString());

        // Length above 1 means a descriptor was written after the opening brace, so its trailing
        // comma is removed; example: {"w||k||a||t||Null||Null||null", becomes
        // {"w||k||a||t||Null||Null||null" before the closing brace.
        if (activityMessage.length() > 1) {
            activityMessage.setLength(activityMessage.length() - 1);
        }

        JsonUtil.put(data, "activity_message", activityMessage.append('}').toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a "get" click for one package described by GiftWindowData, as a single card plus an
     * activity descriptor that also carries icon and chain-event fields.
     */
    public void reportClickGet(GiftWindowData data) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "action_type", data.getActionFrom());
        JsonUtil.put(dataJson, "event", "click_get");

        JSONObject messageJson = new JSONObject();

        StringBuilder message = new StringBuilder();

        // Window id, key and group id go through nullIfEmpty so empty values print as "null"
        // rather than leaving a blank slot.
        message.append(nullIfEmpty(data.getWindowId()));
        message.append("||");
        message.append(nullIfEmpty(data.getWindowKey()));
        message.append("||");
        message.append(nullIfEmpty(data.getChainGroupId()));
        message.append("||");
        // The recommend value and the package id and md5Code below are appended as they are, so a
        // null prints "null" and an empty string prints nothing.
        message.append(data.getChainRecommend());
        message.append("||");
        message.append(data.getGiftPkg().packageId);
        message.append("||");
        message.append(data.getGiftPkg().md5Code);
        message.append("||");
        message.append(data.getGiftPkgIndex());
        message.append("||");

        if (data.getGiftPkg().isFreePackage()) {
            message.append("1");
        } else {
            message.append("0");
        }

        message.append("||");
        message.append(nullIfEmpty(data.getChainAlgorithmName()));

        // The single card is keyed by its chain index, so the key can be any number, not just 0.
        JsonUtil.put(messageJson, Integer.toString(data.getChainIndex()), message.toString());

        // The builder is reused for the descriptor after its card text has been copied out by
        // toString.
        message.setLength(0);
        message.append('{').append(nullIfEmpty(data.getWindowId()));
        message.append("||").append(nullIfEmpty(data.getWindowKey()));
        message.append("||").append(nullIfEmpty(data.getActivityId()));
        message.append("||").append(nullIfEmpty(data.getActivityType()));
        message.append("||").append(nullIfEmpty(data.getFilterId()));
        message.append("||").append(nullIfEmpty(data.getFilterGroup()));
        message.append("||").append(nullIfEmpty(data.getIconKey()));
        // Last slot joins the literal "null__null__" prefix with the chain event id and value
        // separated by "_"; example: id "e1" with an empty value gives null__null__e1_null.
        message.append("||").append("null__null__").append(nullIfEmpty(data.getChainEventId()));
        message.append("_").append(nullIfEmpty(data.getChainEventValue())).append('}');

        JsonUtil.put(dataJson, "message", messageJson.toString());
        JsonUtil.put(dataJson, "activity_message", message.toString());
        // special carries the tab index from GiftWindowData.
        JsonUtil.put(dataJson, "special", data.tabIndex);

        callback.onGiftStoreCallback(wrapPayload(dataJson));
    }

    /**
     * Reports the result of a payment check with the given status text, using the same card layout
     * as reportClickGet but without the chain-event slot in the descriptor.
     */
    public void reportPayCheck(GiftWindowData data, String status) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "event", "pay_check");
        JsonUtil.put(dataJson, "status", status);

        JSONObject messageJson = new JSONObject();

        StringBuilder message = new StringBuilder();

        // Unlike reportClickGet, window id, key and group id are appended raw here, so an empty
        // value leaves a blank slot between separators.
        message.append(data.getWindowId());
        message.append("||");
        message.append(data.getWindowKey());
        message.append("||");
        message.append(data.getChainGroupId());
        message.append("||");
        message.append(data.getChainRecommend());
        message.append("||");
        message.append(data.getGiftPkg().packageId);
        message.append("||");
        message.append(data.getGiftPkg().md5Code);
        message.append("||");
        message.append(data.getGiftPkgIndex());
        message.append("||");

        if (data.getGiftPkg().isFreePackage()) {
            message.append("1");
        } else {
            message.append("0");
        }

        message.append("||");
        message.append(nullIfEmpty(data.getChainAlgorithmName()));

        JsonUtil.put(messageJson, Integer.toString(data.getChainIndex()), message.toString());

        message.setLength(0);
        // The descriptor has seven slots, ending with the icon key; there is no event slot in this
        // event.
        message.append("{").append(nullIfEmpty(data.getWindowId()));
        message.append("||").append(nullIfEmpty(data.getWindowKey()));
        message.append("||").append(nullIfEmpty(data.getActivityId()));
        message.append("||").append(nullIfEmpty(data.getActivityType()));
        message.append("||").append(nullIfEmpty(data.getFilterId()));
        message.append("||").append(nullIfEmpty(data.getFilterGroup()));
        message.append("||").append(nullIfEmpty(data.getIconKey())).append('}');

        // label_key comes from the activity link, with empty text written as "null".
        JsonUtil.put(dataJson, "label_key", nullIfEmpty(data.getActivityLink()));
        JsonUtil.put(dataJson, "message", messageJson.toString());
        JsonUtil.put(dataJson, "activity_message", message.toString());
        // The action source goes under showtype here, where other events use action_type.
        JsonUtil.put(dataJson, "showtype", data.getActionFrom());
        JsonUtil.put(dataJson, "special", data.tabIndex);

        callback.onGiftStoreCallback(wrapPayload(dataJson));
    }

    /**
     * Reports a store window opening, listing every card of one window by hand-built JSON text
     * and, for activity windows, one descriptor.
     */
    public void reportOpenStoreWindow(BaseWindow window) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null || window == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action_type", "popup");
        JsonUtil.put(data, "event", "open_store");

        StringBuilder sb = new StringBuilder();
        StringBuilder activityMessage = new StringBuilder();

        StringBuilder message = new StringBuilder();

        // message is built as JSON text directly: each card is written as "i":"card", with a
        // trailing comma that is turned into the closing brace at the end.
        message.append('{');
        activityMessage.append('{');

        // Only activity windows get a descriptor; other windows end with activity_message "{}".
        if (window.windowType == 2) {
            ActivityInfo2 temp = (ActivityInfo2) window;

            activityMessage.append('"');
            activityMessage.append(temp.windowId);
            activityMessage.append("||");
            activityMessage.append(temp.windowKey);
            activityMessage.append("||");
            activityMessage.append(temp.activityId);
            activityMessage.append("||");
            activityMessage.append(temp.activityType);
            activityMessage.append("||");
            activityMessage.append(nullIfEmpty(window.filterId));
            activityMessage.append("||");
            activityMessage.append(nullIfEmpty(window.filterGroup));
            activityMessage.append("||");
            activityMessage.append("null");
            activityMessage.append('"');
            activityMessage.append(',');
        }

        // Windows with no groups of their own fall back to their task items; non-activity windows
        // fall back to an empty list and report no cards.
        List<PackageGroup> gift2s = window.groupData;
        List<PackageGroup> tasks = new ArrayList<PackageGroup>();

        if (window.windowType == 2) {
            ActivityInfo2 data2 = (ActivityInfo2) window;
            tasks = data2.getTaskItems();
        }

        if (isListEmpty(gift2s)) {
            gift2s = tasks;
        }

        for (int i = 0; i < gift2s.size(); i++) {
            sb.setLength(0);

            PackageGroup group = gift2s.get(i);

            // Groups without gifts are skipped, leaving gaps in the keys; example: groups 0 and 2
            // with gifts and group 1 empty give keys "0" and "2" only.
            if (!isListEmpty(group.gifts)) {
                sb.append(window.windowId);
                sb.append("||");
                sb.append(window.windowKey);
                sb.append("||");
                sb.append(group.groupId);
                sb.append("||");
                // Recommend flag comes from the window, not the group.
                sb.append(window.isRecommend);
                sb.append("||");
                sb.append(group.gifts.get(group.selectedIndex).packageId);
                sb.append("||");
                sb.append(group.gifts.get(group.selectedIndex).md5Code);
                sb.append("||");
                sb.append(group.selectedIndex);
                sb.append("||");

                if (group.gifts.get(group.selectedIndex).isFreePackage()) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }

                sb.append("||");
                sb.append(nullIfEmpty(group.algorithmName));

                // The key is the group's position i within the chosen list.
                message.append("\"");
                message.append(i);
                message.append("\":\"");
                message.append(sb);
                message.append("\",");
            }

        }

        // With at least one card the final comma becomes the closing brace, e.g. {"0":"a","1":"b",
        // turns into {"0":"a","1":"b"}; with none, the lone "{" gets its "}" appended to form
        // "{}".
        if (message.length() > 1) {
            message.setCharAt(message.length() - 1, '}');
        } else {
            message.append('}');
        }

        JsonUtil.put(data, "message", message.toString());

        // Drops the descriptor's trailing comma when a descriptor was written, the same trim used
        // in reportOpenStorePopup.
        if (activityMessage.length() > 1) {
            activityMessage.setLength(activityMessage.length() - 1);
        }

        JsonUtil.put(data, "activity_message", activityMessage.append('}').toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a click on an in-app purchase list entry, naming the window, the group and the
     * group's default package, under the V2 envelope.
     */
    public void reportIapListClick(BaseWindow window, int groupPos) {
        // Runs before the callback check, so an out-of-range groupPos or defaultIndex throws even
        // when no callback is set.
        GiftPackage pkg = window.groupData.get(groupPos).gifts.get(window.groupData.get(groupPos).defaultIndex);

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action", "iap_list_click");
        JsonUtil.put(data, "window_id_show", window.windowId);
        JsonUtil.put(data, "rid", pkg.packageId);
        JsonUtil.put(data, "rid_group", window.groupData.get(groupPos).groupId);

        if (callback != null) {
            callback.onGiftStoreCallback(wrapPayloadV2(data));
        }
    }

    /**
     * Reports the cards from cardStart to lastCard when the store is closed.
     */
    public void reportShowOnClose(BaseWindow window, int cardStart, int lastCard, String actionType) {
        // The range must sit inside window.groupData: cardStart 1 and lastCard 3 need at least 4
        // groups; a reversed or negative range, or a null window, sends nothing.
        if (null == window || cardStart < 0 || lastCard < 0 || cardStart > lastCard || window.groupData.size() <= lastCard) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject data = new JSONObject();

        JsonUtil.put(data, "event", "show_on_close");
        JsonUtil.put(data, "action_type", actionType);

        JSONObject gifts = new JSONObject();

        StringBuilder sb = new StringBuilder();

        List<PackageGroup> list = window.groupData;
        List<PackageGroup> tasks = new ArrayList<PackageGroup>();

        // The activity check here is an instanceof test rather than windowType 2, so task items
        // come from any ActivityInfo2.
        if (window instanceof ActivityInfo2) {
            ActivityInfo2 data2 = ((ActivityInfo2) window);
            tasks = data2.getTaskItems();
        }

        if (isListEmpty(list)) {
            list = tasks;
        }

        PackageGroup card;

        // The range is inclusive at both ends; example: cardStart 1, lastCard 3 reports cards 1, 2
        // and 3.
        for (int i = cardStart; i <= lastCard; i++) {
            card = list.get(i);

            sb.setLength(0);

            if (!isListEmpty(card.gifts)) {
                sb.append(window.windowId);
                sb.append("||");
                sb.append(window.windowKey);
                sb.append("||");
                sb.append(card.groupId);
                sb.append("||");
                // Recommend flag is the group's own.
                sb.append(card.isRecommend);
                sb.append("||");
                // Cards here report the package at defaultIndex, not selectedIndex, so the shown
                // default is reported whatever the user picked.
                sb.append(card.gifts.get(card.defaultIndex).packageId);
                sb.append("||");
                sb.append(card.gifts.get(card.defaultIndex).md5Code);
                sb.append("||");
                sb.append(card.defaultIndex);
                sb.append("||");

                if (card.gifts.get(card.defaultIndex).isFreePackage()) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }

                sb.append("||");
                sb.append(nullIfEmpty(card.algorithmName));

                // Keys are the absolute card positions, so a range starting at 2 begins with key
                // "2".
                JsonUtil.put(gifts, Integer.toString(i), sb.toString());
            }
        }

        sb.setLength(0);

        sb.append('{');

        // Only activity windows fill the descriptor; others give activity_message "{}" and no
        // label_key.
        if (window.windowType == 2) {
            ActivityInfo2 task = (ActivityInfo2) window;

            JsonUtil.put(data, "label_key", nullIfEmpty(task.labelKey));

            // This descriptor has no surrounding quotes and no trailing placeholder slot, unlike
            // the popup and browse descriptors.
            sb.append(window.windowId);
            sb.append("||");
            sb.append(window.windowKey);
            sb.append("||");
            sb.append(task.activityId);
            sb.append("||");
            sb.append(task.activityType);
            sb.append("||");

            if (TextUtils.isEmpty(window.filterId)) {
                sb.append("Null");
            } else {
                sb.append(window.filterId);
            }

            sb.append("||");

            if (TextUtils.isEmpty(window.filterGroup)) {
                sb.append("Null");
            } else {
                sb.append(window.filterGroup);
            }
        }

        JsonUtil.put(data, "message", gifts.toString());
        JsonUtil.put(data, "activity_message", sb.append('}').toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports which cards of a chain window were browsed, from the first card through lastCard,
     * with the activity descriptor for activity windows.
     */
    public void reportGiftPackageChainBrowse(BaseWindow window, int lastCard, String actionType) {
        if (null == window) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        if (window instanceof ActivityInfo2) {
            ActivityInfo2 temp = (ActivityInfo2) window;

            // Activities of type optional_package or accumulated_spend_n are never reported by
            // this event.
            if ("optional_package".equals(temp.activityType)) {
                return;
            }

            if ("accumulated_spend_n".equals(temp.activityType)) {
                return;
            }
        }

        JSONObject data = new JSONObject();

        JsonUtil.put(data, "event", "gift_package_chain_browse");

        JsonUtil.put(data, "action_type", actionType);

        StringBuilder sb = new StringBuilder();

        sb.append('{');

        // Only activity windows get a descriptor and label_key; others report activity_message
        // "{}".
        if (window.windowType == 2) {
            ActivityInfo2 task = (ActivityInfo2) window;

            JsonUtil.put(data, "label_key", nullIfEmpty(task.labelKey));

            sb.append('"');
            sb.append(task.windowId);
            sb.append("||");
            sb.append(task.windowKey);
            sb.append("||");
            sb.append(task.activityId);
            sb.append("||");
            sb.append(task.activityType);
            sb.append("||");

            if (TextUtils.isEmpty(window.filterId)) {
                sb.append("Null");
            } else {
                sb.append(window.filterId);
            }

            sb.append("||");

            if (TextUtils.isEmpty(window.filterGroup)) {
                sb.append("Null");
            } else {
                sb.append(window.filterGroup);
            }

            sb.append("||");
            // Fixed placeholder for the four event fields that this event never fills.
            sb.append("null__null__null_null");
            sb.append('"');
        }

        sb.append('}');

        JSONObject gifts = new JSONObject();

        StringBuilder card = new StringBuilder();

        List<PackageGroup> list;

        // Growth-fund groups take priority over groupData whenever there are any; growthFundGroups
        // must be non-null since isEmpty is called on it.
        if (!window.growthFundGroups.isEmpty()) {
            list = window.growthFundGroups;
        } else {
            list = window.groupData;
        }

        PackageGroup temp;

        // lastCard turns into an exclusive bound, clamped to the list size. For example, lastCard
        // 4 on a 3-item list covers indices 0 to 2. A negative lastCard or no list gives no cards.
        lastCard = list == null ? 0 : Math.min(list.size(), lastCard + 1);

        // Counts from card 0 up to the clamped bound, so every card before lastCard is included,
        // not just a window of them.
        for (int i = 0; i < lastCard; i++) {
            temp = list.get(i);

            card.setLength(0);

            // Cards without gifts are skipped, leaving gaps in the keys.
            if (!isListEmpty(temp.gifts)) {
                card.append(window.windowId);
                card.append("||");
                card.append(window.windowKey);
                card.append("||");
                card.append(temp.groupId);
                card.append("||");
                card.append(temp.isRecommend);
                card.append("||");
                // Reports the package at selectedIndex, which must be a valid gifts index for each
                // reported card.
                card.append(temp.gifts.get(temp.selectedIndex).packageId);
                card.append("||");
                card.append(temp.gifts.get(temp.selectedIndex).md5Code);
                card.append("||");
                card.append(temp.selectedIndex);
                card.append("||");

                if (temp.gifts.get(temp.selectedIndex).isFreePackage()) {
                    card.append("1");
                } else {
                    card.append("0");
                }

                card.append("||");
                card.append(nullIfEmpty(temp.algorithmName));

                JsonUtil.put(gifts, Integer.toString(i), card.toString());
            }
        }

        JsonUtil.put(data, "message", gifts.toString());
        JsonUtil.put(data, "activity_message", sb.toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a set of browsed card indices for an activity window; non-activity windows, a
     * missing callback or a null set send nothing.
     */
    public void reportChainBrowseSet(BaseWindow window, Set<Integer> set, String actionType) {
        if (window == null || window.windowType != 2) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        if (null == set) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "gift_package_chain_browse");
        JsonUtil.put(data, "action_type", actionType);

        StringBuilder sb = new StringBuilder();
        // The descriptor is quoted inside braces and ends with the fixed four-field placeholder,
        // the same shape as reportGiftPackageChainBrowse.
        sb.append('{').append('"').append(window.windowId);
        sb.append("||").append(window.windowKey);

        ActivityInfo2 temp = (ActivityInfo2) window;

        sb.append("||").append(temp.activityId);
        sb.append("||").append(temp.activityType);
        sb.append("||");

        if (TextUtils.isEmpty(window.filterId)) {
            sb.append("Null");
        } else {
            sb.append(window.filterId);
        }

        sb.append("||");

        if (TextUtils.isEmpty(window.filterGroup)) {
            sb.append("Null");
        } else {
            sb.append(window.filterGroup);
        }

        sb.append("||");
        sb.append("null__null__null_null");

        sb.append('"');
        sb.append('}');

        JsonUtil.put(data, "label_key", nullIfEmpty(((ActivityInfo2) window).labelKey));

        JSONObject gifts = new JSONObject();

        StringBuilder card = new StringBuilder();

        PackageGroup group;

        List<PackageGroup> list;

        // Cards come from the growth-fund items when the window has growth-fund groups, otherwise
        // from the task items, not from groupData.
        if (!window.growthFundGroups.isEmpty()) {
            list = ((ActivityInfo2) window).getGrowthFundItems();
        } else {
            list = ((ActivityInfo2) window).getTaskItems();
        }

        int sizeMax = list.size();

        // The set is copied to a list for indexed access; the keys written are the card indices
        // themselves, so the set's iteration order affects only key order in the output.
        List<Integer> tmpList = new ArrayList<Integer>(set);
        Integer index;

        for (int i = 0; i < set.size(); i++) {
            index = tmpList.get(i);

            // Indices at or beyond the list size are ignored; indices must be non-negative and
            // non-null, since a negative one makes get throw and a null one fails on unboxing.
            if (index < sizeMax) {
                group = list.get(index);

                card.setLength(0);

                if (!isListEmpty(group.gifts)) {
                    card.append(window.windowId);
                    card.append("||");
                    card.append(window.windowKey);
                    card.append("||");
                    card.append(group.groupId);
                    card.append("||");
                    card.append(group.isRecommend);
                    card.append("||");
                    card.append(group.gifts.get(group.selectedIndex).packageId);
                    card.append("||");
                    card.append(group.gifts.get(group.selectedIndex).md5Code);
                    card.append("||");
                    card.append(group.selectedIndex);
                    card.append("||");

                    if (group.gifts.get(group.selectedIndex).isFreePackage()) {
                        card.append("1");
                    } else {
                        card.append("0");
                    }

                    card.append("||");
                    card.append(nullIfEmpty(group.algorithmName));

                    // Key is the card's index within the chosen list, so a set {0, 5} gives keys
                    // "0" and "5".
                    JsonUtil.put(gifts, Integer.toString(index), card.toString());
                }
            }
        }

        JsonUtil.put(data, "message", gifts.toString());
        JsonUtil.put(data, "activity_message", sb.toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a tab being opened, listing every card of the window and a descriptor; isFirstTime
     * true gives action_type click, false gives click_default.
     */
    public void reportClickTab(BaseWindow window, boolean isFirstTime) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "click_tab_window");
        JsonUtil.put(data, "action_type", isFirstTime ? "click" : "click_default");

        StringBuilder sb = new StringBuilder();

        sb.append('{').append('"').append(window.windowId);
        sb.append("||").append(window.windowKey);
        // Non-activity windows leave the activity id and type slots empty rather than writing
        // "null".
        sb.append("||").append(window.windowType == 2 ? ((ActivityInfo2) window).activityId : "");
        sb.append("||").append(window.windowType == 2 ? ((ActivityInfo2) window).activityType : "");
        sb.append("||");

        if (TextUtils.isEmpty(window.filterId)) {
            sb.append("Null");
        } else {
            sb.append(window.filterId);
        }

        sb.append("||");

        if (TextUtils.isEmpty(window.filterGroup)) {
            sb.append("Null");
        } else {
            sb.append(window.filterGroup);
        }

        sb.append("||");
        sb.append("null__null__null_null");
        sb.append('"');
        sb.append('}');

        JSONObject gifts = new JSONObject();
        StringBuilder group = new StringBuilder();

        List<PackageGroup> gPks = window.groupData;
        List<PackageGroup> gf2s = window.growthFundGroups;
        List<PackageGroup> tasks = new ArrayList<PackageGroup>();

        List<PackageGroup> list = null;

        PackageGroup card = null;

        {
            // For activity windows the fallback list is the growth-fund items when growth-fund
            // groups exist, otherwise the task items.
            if (window.windowType == 2) {
                if (!gf2s.isEmpty()) {
                    ActivityInfo2 temp = (ActivityInfo2) window;
                    tasks = temp.getGrowthFundItems();
                } else {
                    ActivityInfo2 data1 = (ActivityInfo2) window;
                    tasks = data1.getTaskItems();
                }
            }

            // With growth-fund groups present the inner check always finds them non-empty, so they
            // are the list used.
            if (!gf2s.isEmpty()) {
                if (!isListEmpty(gf2s)) {
                    list = gf2s;
                } else {
                    list = tasks;
                }
            } else {
                // Without growth-fund groups, groupData is used unless it is null or empty, in
                // which case the fallback list is used.
                if (isListEmpty(gPks)) {
                    list = tasks;
                } else {
                    list = gPks;
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            card = list.get(i);

            group.setLength(0);

            // Cards without gifts still get a key below, holding an empty string, because the put
            // sits outside this check.
            if (!isListEmpty(card.gifts)) {
                group.append(window.windowId);
                group.append("||");
                group.append(window.windowKey);
                group.append("||");
                group.append(card.groupId);
                group.append("||");
                group.append(card.isRecommend);
                group.append("||");
                group.append(card.gifts.get(card.selectedIndex).packageId);
                group.append("||");
                group.append(card.gifts.get(card.selectedIndex).md5Code);
                group.append("||");
                group.append(card.selectedIndex);
                group.append("||");

                if (card.gifts.get(card.selectedIndex).isFreePackage()) {
                    group.append("1");
                } else {
                    group.append("0");
                }

                group.append("||");
                group.append(nullIfEmpty(card.algorithmName));
            }

            // Keys cover every position in the list with no gaps, unlike the browse reports.
            JsonUtil.put(gifts, Integer.toString(i), group.toString());
        }

        JsonUtil.put(data, "message", gifts.toString());
        JsonUtil.put(data, "activity_message", sb.toString());

        // window_id_show repeats the window id as its own field.
        JsonUtil.put(data, "window_id_show", window.windowId);

        if (window instanceof ActivityInfo2) {
            ActivityInfo2 temp = (ActivityInfo2) window;

            // Only mystery_store activities add is_read, 1 when discountRead is set and 0
            // otherwise.
            if ("mystery_store".equals(temp.activityType)) {
                JsonUtil.put(data, "is_read", Integer.valueOf(temp.discountRead ? 1 : 0));
            }
        }

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports the store opening from an icon popup, using the icon's position in the config item
     * list as the card key.
     */
    public void reportOpenStoreAlt(IconInfo info) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        List<IconInfo> items = KGGiftStore.get().getConfig().items;

        int index = 0;

        // The key defaults to 0 when the icon is not found or the list is null or empty.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                // info.triggerId is turned into a string before comparing, so the match holds
                // whatever its type; each listed item's triggerId must be non-null.
                if (items.get(i).triggerId.equals(String.valueOf(info.triggerId))) {
                    index = i;
                    break;
                }
            }
        }

        PackageGroup group = info.groupData;
        // The reported package is always the first one of the icon's group; an empty gifts list
        // throws.
        GiftPackage pack = group.gifts.get(0);

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action_type", "popup");
        JsonUtil.put(data, "event", "open_store");

        // The message is one hand-built string; most slots are the literal "null" because an icon
        // popup has no window id, key, package index or algorithm name.
        JsonUtil.put(data, "message",
                "{\"" +
                        index + "\":" +
                        "null" + "||" +
                        group.groupId + "||" +
                        group.isRecommend + "||" +
                        pack.packageId + "||" +
                        pack.md5Code + "||" +
                        "null" + "||" +
                        (pack.isFreePackage() ? "0" : "1") + "||" +
                        "null" +
                        "||}");

        JsonUtil.put(data, "activity_message", "null||null||null||null||null" + info.eventType + "__" + info.eventId + "__" + info.eventValue);

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports an icon popup being closed, with the same icon-position lookup and card layout as
     * reportOpenStoreAlt but event show_on_close.
     */
    public void reportPopupClose(IconInfo info) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        List<IconInfo> items = KGGiftStore.get().getConfig().items;

        int offset = 0;

        // Finds the first config item whose triggerId text equals the icon's; 0 is kept when none
        // match.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).triggerId.equals(String.valueOf(info.triggerId))) {
                    offset = i;
                    break;
                }
            }
        }

        PackageGroup group = info.groupData;
        GiftPackage pack = group.gifts.get(0);

        JSONObject data = new JSONObject();

        JsonUtil.put(data, "action_type", "popup");
        JsonUtil.put(data, "event", "show_on_close");

        JsonUtil.put(data, "message",
                "{\"" +
                        offset + "\":" +
                        "null" + "||" +
                        group.groupId + "||" +
                        group.isRecommend + "||" +
                        pack.packageId + "||" +
                        pack.md5Code + "||" +
                        "null" + "||" +
                        (pack.isFreePackage() ? "0" : "1") + "||" +
                        "null"
        );

        // Five "null" slots stand for the window and activity fields, followed by the icon's event
        // type, id and value joined by "__".
        JsonUtil.put(data, "activity_message", "null||null||null||null||null||" + info.eventType + "__" + info.eventId + "__" + info.eventValue);

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a set of browsed card indices like reportChainBrowseSet, but accepts any window and
     * reads cards straight from groupData.
     */
    public void reportChainBrowseSetAlt(BaseWindow window, Set<Integer> set, String actionType) {
        if (window == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        if (null == set) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "gift_package_chain_browse");
        JsonUtil.put(data, "action_type", actionType);

        StringBuilder sb = new StringBuilder();

        sb.append('{');

        // Non-activity windows get activity_message "{}" and no label_key.
        if (window.windowType == 2) {
            ActivityInfo2 task = (ActivityInfo2) window;

            JsonUtil.put(data, "label_key", nullIfEmpty(task.labelKey));

            sb.append('"');
            sb.append(window.windowId);
            sb.append("||");
            sb.append(window.windowKey);
            sb.append("||");
            sb.append(task.activityId);
            sb.append("||");
            sb.append(task.activityType);
            sb.append("||");

            if (TextUtils.isEmpty(window.filterId)) {
                sb.append("Null");
            } else {
                sb.append(window.filterId);
            }

            sb.append("||");

            if (TextUtils.isEmpty(window.filterGroup)) {
                sb.append("Null");
            } else {
                sb.append(window.filterGroup);
            }

            // This descriptor has no placeholder slot before the closing quote, unlike
            // reportChainBrowseSet.
            sb.append('"');
        }

        sb.append('}');

        JSONObject gifts = new JSONObject();

        StringBuilder card = new StringBuilder();

        PackageGroup group;

        // groupData must be non-null; indices at or past its size are skipped.
        int sizeMax = window.groupData.size();

        List<Integer> tmpList = new ArrayList<Integer>(set);
        Integer index;

        for (int i = 0; i < set.size(); i++) {
            index = tmpList.get(i);

            // Indices must be non-null and non-negative; a negative index makes get throw.
            if (index < sizeMax) {
                group = window.groupData.get(index);

                card.setLength(0);

                if (!isListEmpty(group.gifts)) {
                    card.append(window.windowId);
                    card.append("||");
                    card.append(window.windowKey);
                    card.append("||");
                    card.append(group.groupId);
                    card.append("||");
                    card.append(group.isRecommend);
                    card.append("||");
                    card.append(group.gifts.get(group.selectedIndex).packageId);
                    card.append("||");
                    card.append(group.gifts.get(group.selectedIndex).md5Code);
                    card.append("||");
                    card.append(group.selectedIndex);
                    card.append("||");

                    if (group.gifts.get(group.selectedIndex).isFreePackage()) {
                        card.append("1");
                    } else {
                        card.append("0");
                    }

                    card.append("||");
                    card.append(nullIfEmpty(group.algorithmName));

                    JsonUtil.put(gifts, Integer.toString(index), card.toString());
                }
            }
        }

        JsonUtil.put(data, "message", gifts.toString());
        JsonUtil.put(data, "activity_message", sb.toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports the store being opened by a click, listing every card of every configured tab and
     * one descriptor per activity tab.
     */
    public void reportOpenStoreClick() {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject data = new JSONObject();

        JsonUtil.put(data, "action_type", "click");
        JsonUtil.put(data, "event", "open_store");

        StringBuilder sb = new StringBuilder();
        StringBuilder activityMessage = new StringBuilder();
        StringBuilder message = new StringBuilder();

        message.append('{');
        activityMessage.append('{');

        List<BaseWindow> tabs = KGGiftStore.get().getConfig().getTabs();

        // Counts cards across all tabs; it advances only when a card is written.
        int cardIndex = 0;

        for (int i = 0; i < tabs.size(); i++) {
            BaseWindow tab = tabs.get(i);

            // Each activity tab adds one quoted descriptor followed by a comma; the last comma is
            // trimmed after the loops.
            if (tab.windowType == 2) {
                ActivityInfo2 temp = (ActivityInfo2) tab;

                activityMessage.append('"');
                activityMessage.append(temp.windowId);
                activityMessage.append("||");
                activityMessage.append(temp.windowKey);
                activityMessage.append("||");
                activityMessage.append(temp.activityId);
                activityMessage.append("||");
                activityMessage.append(temp.activityType);
                activityMessage.append("||");
                activityMessage.append(nullIfEmpty(tab.filterId));
                activityMessage.append("||");
                activityMessage.append(nullIfEmpty(tab.filterGroup));
                activityMessage.append("||");
                activityMessage.append("null");
                activityMessage.append('"');
                activityMessage.append(',');
            }

            List<PackageGroup> gift2s = tab.groupData;
            List<PackageGroup> tasks = new ArrayList<PackageGroup>();

            if (tab.windowType == 2) {
                ActivityInfo2 data2 = (ActivityInfo2) tab;
                tasks = data2.getTaskItems();
            }

            // Tabs without groups fall back to their task items; non-activity tabs fall back to an
            // empty list.
            if (isListEmpty(gift2s)) {
                gift2s = tasks;
            }

            for (int j = 0; j < gift2s.size(); j++) {
                sb.setLength(0);

                PackageGroup group = gift2s.get(j);

                // Groups without gifts add nothing and do not advance cardIndex, so keys stay
                // consecutive.
                if (!isListEmpty(group.gifts)) {
                    sb.append(tab.windowId);
                    sb.append("||");
                    sb.append(tab.windowKey);
                    sb.append("||");
                    sb.append(group.groupId);
                    sb.append("||");
                    // Recommend flag comes from the tab, not the group.
                    sb.append(tab.isRecommend);
                    sb.append("||");
                    sb.append(group.gifts.get(group.selectedIndex).packageId);
                    sb.append("||");
                    sb.append(group.gifts.get(group.selectedIndex).md5Code);
                    sb.append("||");
                    sb.append(group.selectedIndex);
                    sb.append("||");

                    if (group.gifts.get(group.selectedIndex).isFreePackage()) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }

                    sb.append("||");
                    sb.append(nullIfEmpty(group.algorithmName));

                    message.append("\"");
                    // The key is a running card count across all tabs, so every card has its own
                    // key.
                    message.append(cardIndex++);
                    message.append("\":\"");
                    message.append(sb);
                    message.append("\",");
                }

            }

        }

        // Replaces the final comma with the closing brace, or closes an empty map as "{}".
        if (message.length() > 1) {
            message.setCharAt(message.length() - 1, '}');
        } else {
            message.append('}');
        }

        JsonUtil.put(data, "message", message.toString());

        if (activityMessage.length() > 1) {
            activityMessage.setLength(activityMessage.length() - 1);
        }

        JsonUtil.put(data, "activity_message", activityMessage.append('}').toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports a "pay" click for one package with the same card and descriptor layout as
     * reportClickGet, plus window_id_show, rid_group and rid.
     */
    public void reportClickPay(GiftWindowData data) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "action_type", data.getActionFrom());
        JsonUtil.put(dataJson, "event", "click_pay");

        JSONObject messageJson = new JSONObject();

        StringBuilder message = new StringBuilder();

        message.append(nullIfEmpty(data.getWindowId()));
        message.append("||");
        message.append(nullIfEmpty(data.getWindowKey()));
        message.append("||");
        message.append(nullIfEmpty(data.getChainGroupId()));
        message.append("||");
        message.append(data.getChainRecommend());
        message.append("||");
        message.append(data.getGiftPkg().packageId);
        message.append("||");
        message.append(data.getGiftPkg().md5Code);
        message.append("||");
        message.append(data.getGiftPkgIndex());
        message.append("||");

        if (data.getGiftPkg().isFreePackage()) {
            message.append("1");
        } else {
            message.append("0");
        }

        message.append("||");
        message.append(nullIfEmpty(data.getChainAlgorithmName()));

        // The card is keyed by chain index, as in reportClickGet.
        JsonUtil.put(messageJson, Integer.toString(data.getChainIndex()), message.toString());

        message.setLength(0);
        message.append('{').append(nullIfEmpty(data.getWindowId()));
        message.append("||").append(nullIfEmpty(data.getWindowKey()));
        message.append("||").append(nullIfEmpty(data.getActivityId()));
        message.append("||").append(nullIfEmpty(data.getActivityType()));
        message.append("||").append(nullIfEmpty(data.getFilterId()));
        message.append("||").append(nullIfEmpty(data.getFilterGroup()));
        message.append("||").append(nullIfEmpty(data.getIconKey()));
        message.append("||").append("null__null__").append(nullIfEmpty(data.getChainEventId()));
        message.append("_").append(nullIfEmpty(data.getChainEventValue())).append('}');

        // window_id_show comes from getUnknownWindowId, which may differ from the window id in the
        // card.
        JsonUtil.put(dataJson, "window_id_show", data.getUnknownWindowId());
        JsonUtil.put(dataJson, "message", messageJson.toString());
        JsonUtil.put(dataJson, "activity_message", message.toString());
        JsonUtil.put(dataJson, "special", data.tabIndex);

        // rid_group and rid repeat the group id and package id as separate fields, with empty
        // values written as "null".
        JsonUtil.put(dataJson, "rid_group", nullIfEmpty(data.getChainGroupId()));
        JsonUtil.put(dataJson, "rid", nullIfEmpty(data.getGiftPkg().packageId));

        callback.onGiftStoreCallback(wrapPayload(dataJson));
    }

    /**
     * Reports a click on the payment result screen; a null data or missing callback sends nothing.
     */
    public void reportPayResultClick(GiftWindowData data, String actionType) {
        if (data == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "event", "pay_result_click");
        JsonUtil.put(dataJson, "action_type", actionType);

        JSONObject messageJson = new JSONObject();

        StringBuilder message = new StringBuilder();

        message.append(nullIfEmpty(data.getWindowId()));
        message.append("||");
        message.append(nullIfEmpty(data.getWindowKey()));
        message.append("||");
        message.append(nullIfEmpty(data.getChainGroupId()));
        message.append("||");
        // Concatenating with "" turns the recommend value into text first, so a null prints "null"
        // and an empty one is also replaced by "null".
        message.append(nullIfEmpty("" + data.getChainRecommend()));
        message.append("||");
        message.append(nullIfEmpty(data.getGiftPkg().packageId));
        message.append("||");
        // md5Code alone among the card fields is appended raw here, so an empty value leaves a
        // blank slot.
        message.append(data.getGiftPkg().md5Code);
        message.append("||");
        message.append(data.getGiftPkgIndex());
        message.append("||");

        if (data.getGiftPkg().isFreePackage()) {
            message.append("1");
        } else {
            message.append("0");
        }

        message.append("||");
        message.append(nullIfEmpty(data.getChainAlgorithmName()));

        JsonUtil.put(messageJson, Integer.toString(data.getChainIndex()), message.toString());

        message.setLength(0);
        message.append("{").append(nullIfEmpty(data.getWindowId()));
        message.append("||").append(nullIfEmpty(data.getWindowKey()));
        message.append("||").append(nullIfEmpty(data.getActivityId()));
        message.append("||").append(nullIfEmpty(data.getActivityType()));
        message.append("||").append(nullIfEmpty(data.getFilterId()));
        message.append("||").append(nullIfEmpty(data.getFilterGroup()));
        message.append("||").append(nullIfEmpty(data.getIconKey()));
        message.append("||").append("null__null__").append(nullIfEmpty(data.getChainEventId()));
        message.append("_").append(nullIfEmpty(data.getChainEventValue())).append('}');

        // label_key is taken from the activity link, like reportPayCheck.
        JsonUtil.put(dataJson, "label_key", nullIfEmpty(data.getActivityLink()));
        JsonUtil.put(dataJson, "activity_message", message.toString());
        JsonUtil.put(dataJson, "message", messageJson.toString());
        JsonUtil.put(dataJson, "special", data.tabIndex);

        callback.onGiftStoreCallback(wrapPayload(dataJson));
    }

    /**
     * Reports a magic-shop card being opened under the V2 envelope; discount is the empty string
     * when giftType is 0 and the number otherwise.
     */
    public void reportCardOpen(int cardType, int giftType, String windowId, boolean status) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "magic_shop");
        JsonUtil.put(data, "action", "card_open");
        JsonUtil.put(data, "card_loc", cardType);
        JsonUtil.put(data, "discount", giftType == 0 ? "" : giftType);
        JsonUtil.put(data, "window_id", windowId);
        JsonUtil.put(data, "is_succ", Boolean.valueOf(status));

        if (callback != null) {
            callback.onGiftStoreCallback(wrapPayloadV2(data));
        }
    }

    /**
     * Builds its own envelope instead of using wrapPayload, so its data carries type
     * giftstoreInitFail and no track_key, and no store config is read.
     */
    public void reportInitFail(int errorCode, String error) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject info = new JSONObject();
        JsonUtil.put(info, "type", "giftstoreInitFail");
        JsonUtil.put(info, "error_code", errorCode);
        JsonUtil.put(info, "error_message", error);

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "code", 0);
        JsonUtil.put(data, "message", "ok");
        JsonUtil.put(data, "data", info);

        if (callback != null) {
            callback.onGiftStoreCallback(data);
        }
    }

    /**
     * Reports viewing the props of one group in an activity, as a single card keyed by the group
     * position plus an unquoted descriptor.
     */
    public void reportLookProps(ActivityInfo2 activity, int groupPostition, String actionType) {
        JSONObject data;
        JSONObject message;

        if (activity == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        data = new JSONObject();
        JsonUtil.put(data, "event", "look_props");
        JsonUtil.put(data, "action_type", actionType);

        message = new JSONObject();
        StringBuilder sb = new StringBuilder();
        int index = groupPostition;

        {
            // No bounds checks: groupPostition must be a valid groupData index, the group must
            // have gifts and selectedIndex must be valid, or the call throws before sending.
            PackageGroup temp = activity.groupData.get(index);

            sb.append(activity.windowId);
            sb.append("||");
            sb.append(activity.windowKey);
            sb.append("||");
            sb.append(temp.groupId);
            sb.append("||");
            sb.append(temp.isRecommend);
            sb.append("||");
            sb.append(temp.gifts.get(temp.selectedIndex).packageId);
            sb.append("||");
            sb.append(temp.gifts.get(temp.selectedIndex).md5Code);
            sb.append("||");
            sb.append(temp.selectedIndex);
            sb.append("||");

            if (temp.gifts.get(temp.selectedIndex).isFreePackage()) {
                sb.append("1");
            } else {
                sb.append("0");
            }

            sb.append("||");
            // Empty or null algorithm names become "null"; the builder is then cleared for the
            // descriptor.
            sb.append(nullIfEmpty(temp.algorithmName));

            JsonUtil.put(message, Integer.toString(index), sb.toString());
        }
        sb.setLength(0);

        // Empty filter fields are written as "Null"; the descriptor has no quotes and no
        // placeholder slot.
        JsonUtil.put(data, "activity_message", sb.append('{')
                .append(activity.windowId)
                .append("||").append(activity.windowKey)
                .append("||").append(activity.activityId)
                .append("||").append(activity.activityType)
                .append("||").append(TextUtils.isEmpty(activity.filterId) ? "Null" : activity.filterId)
                .append("||").append(TextUtils.isEmpty(activity.filterGroup) ? "Null" : activity.filterGroup)
                .append('}').toString());
        JsonUtil.put(data, "message", message.toString());

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports switching pages in the cumulative view; it is built even when no callback is set and
     * sent only if one exists.
     */
    public void reportCumulativePageChange(String groupId, String trackKey) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "cumulative_page_change");
        JsonUtil.put(data, "action", "choose");
        JsonUtil.put(data, "group_id", groupId);
        JsonUtil.put(data, "track_key", trackKey);

        if (callback != null) {
            callback.onGiftStoreCallback(wrapPayload(data));
        }
    }

    /**
     * Reports a cumulative treasure-box reward click, listing the reward's item counts keyed by
     * itemId.
     */
    public void reportCumulativeTreasureBox(String windowId, String step, String packageId, String trackKey, GiftPackage giftPackage) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "cumulative_get_treasure_box");
        JsonUtil.put(data, "action", "reward_click");
        JsonUtil.put(data, "window_id", windowId);
        JsonUtil.put(data, "step", step);
        JsonUtil.put(data, "package_id", packageId);
        JsonUtil.put(data, "track_key", trackKey);

        // get reward
        JSONObject info = new JSONObject();

        // A null package or null item list gives the reward "{}".
        if (null != giftPackage) {

            List<GiftPackageItem> pkgItems = giftPackage.items;

            if (null != pkgItems) {
                for (int i = 0; i < pkgItems.size(); i++) {
                    JsonUtil.put(info, pkgItems.get(i).itemId, pkgItems.get(i).nums);
                }
            }
        }

        // The reward map is stored as JSON text, not as a nested object.
        JsonUtil.put(data, "reward", info.toString());

        if (callback != null) {
            callback.onGiftStoreCallback(wrapPayload(data));
        }
    }

    /**
     * Reports whether a data request succeeded, as the status text success or failed.
     */
    public void reportRequestData(String actionType, boolean success) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", "request_data");
        JsonUtil.put(data, "action_type", actionType);
        JsonUtil.put(data, "status", success ? "success" : "failed");

        callback.onGiftStoreCallback(wrapPayload(data));
    }

    /**
     * Reports the result of the init request with a red-dot sign, the config's page count and the
     * request type.
     */
    public void reportRequestInit(String requestType) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        int sign = 0;

        GiftStoreData data = KGGiftStore.get().getConfig();

        List<BaseWindow> tabs = data.getTabs();

        // sign becomes 1 if any tab shows a dot and stays 0 otherwise; example: dots false, true,
        // false give 1.
        for (BaseWindow tab : tabs) {
            sign |= tab.dot ? 1 : 0;
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "request_init_result");
        JsonUtil.put(json, "message", formatRequestInfo(sign, data.pageCount, requestType));

        callback.onGiftStoreCallback(wrapPayload(json));
    }

    /**
     * Reports a failed resource download; reason is the module name alone, or module and version
     * joined by "_", e.g. "shop" and "3" give shop_3.
     */
    public void reportDownloadFailed(String moduleName, String resVersion) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        if (callback == null) {
            return;
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "download_resource_failed");

        StringBuilder sb = new StringBuilder();
        sb.append(moduleName);

        if (!TextUtils.isEmpty(resVersion)) {
            sb.append('_');
            sb.append(resVersion);
        }

        JsonUtil.put(json, "reason", sb.toString());

        callback.onGiftStoreCallback(wrapPayload(json));
    }

    /**
     * Example: sign 1, next 2 and requestType "init" give {sign:1,popup:2,requestType:init}; keys
     * are unquoted, so the text is not strict JSON.
     */
    private String formatRequestInfo(int sign, int next, String requestType) {
        return "{sign:" + sign + ",popup:" + next + ",requestType:" + requestType + "}";
    }

    /**
     * Treats null the same as a list of size 0, so callers can test lists that may be missing.
     */
    private boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either becomes the text "null"; any other
     * string is returned as is.
     */
    private String nullIfEmpty(String text) {
        if (TextUtils.isEmpty(text)) {
            return "null";
        }

        return text;
    }

    /**
     * Wraps an event in the bi envelope with code 0 and message ok, then stamps the event with
     * type bi and the store key from the current config, which must be present.
     */
    private JSONObject wrapPayload(JSONObject message) {
        JSONObject payload = new JSONObject();
        JsonUtil.put(payload, "code", 0);
        JsonUtil.put(payload, "message", "ok");
        JsonUtil.put(payload, "data", message);

        JsonUtil.put(message, "type", "bi");
        JsonUtil.put(message, "track_key", KGGiftStore.get().getConfig().getStoreKey());

        return payload;
    }

    /**
     * Same envelope as wrapPayload but tags the event type bi_2; used by the golden-crit, IAP list
     * click and card-open reports.
     */
    private JSONObject wrapPayloadV2(JSONObject message) {
        JSONObject payload = new JSONObject();
        JsonUtil.put(payload, "code", 0);
        JsonUtil.put(payload, "message", "ok");
        JsonUtil.put(payload, "data", message);

        JsonUtil.put(message, "type", "bi_2");
        JsonUtil.put(message, "track_key", KGGiftStore.get().getConfig().getStoreKey());

        return payload;
    }
}
