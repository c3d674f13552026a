/*
 * Builds and sends the gift-store HTTP calls, taking the user id, the URL prefix (storeId) and the
 * store key from the shared config returned by KGGiftStore.get().getConfig(), and parses the JSON
 * replies into data objects or result codes. Each request has the same shape. When encryptEnabled
 * is set, the fields go into a TreeMap that is signed into a sign header and AES-encrypted as
 * request_data; otherwise they are sent as plain form fields, and the reply is decrypted the same
 * way before errCode is read. initStore builds a fresh config snapshot from /api/init and
 * schedules its own retries. queryResourceVersionInfo stores the CDN prefix that
 * downloadResourceZip later needs, so that query must succeed before any download. Several
 * handlers also write straight into the shared config: tab dots, trigger items and the title.
 */
package com.lorlabex.giftstore;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BannerWindow;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TypedGiftPackage;
import com.lorlabex.giftstore.data.DefaultWindow;
import com.lorlabex.giftstore.data.RedDotInfo;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.TaskItem;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.event.CryptoUtil;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.ConfigImpl;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold no fields of their own; the static encryptEnabled flag and the shared store
 * config hold all state, so static and instance entry points see the same settings. Some instance
 * methods deliver results through postSuccess/postError. The rest, and the two mystery-shop reads,
 * call the callback directly inside the HTTP callback, and reportActivityEvent uses
 * ThreadUtil.runOnUI.
 */
public final class GiftApi {

    /**
     * Log tag used by every call except setGiftPkgChainVisited, which logs under "[sdk-log]".
     */
    private static final String TAG = "[sdk-log-gift-store]";

    /**
     * Picks the wire format for all requests here. True sends a signed, AES-encrypted request_data
     * field; false sends plain fields. The flag is read again when each reply arrives, so a reply
     * is decrypted according to the flag's value at that moment rather than its value at send
     * time.
     */
    public static boolean encryptEnabled;

    /**
     * Wraps onSuccess in a Runnable given to ThreadPools.postToUI, so the caller's code runs from
     * that posted Runnable rather than inside the HTTP callback. Used by initStore, the product
     * and growth-fund checks, the task call and the package-receive calls.
     */
    private void postSuccess(ResultCallback2 callback, Object data) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Error counterpart of postSuccess, using the same posting path. The message is whatever
     * string the caller built: a response dump, response.message() or an exception's text.
     */
    private void postError(ResultCallback2 callback, String s) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(s);
            }
        });
    }

    /**
     * Reads the black mystery shop for one activity. Success needs errCode 0 in the decrypted
     * reply; a missing errCode defaults to -1 and counts as failure. On success the whole
     * decrypted reply string is passed on, not just its data object, so the receiver parses it
     * itself.
     */
    public static void readBlackMysteryShop(String activityId, final GiftApi.ResultCallback2<String> callback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            // A TreeMap keeps its keys sorted, so sign sees the fields in a fixed order whatever
            // the insertion order. The same map is also serialised to JSON and encrypted, so the
            // signed fields and the sent fields are always the same set.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("activity_id", activityId);
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain mode sends the same two fields as form fields, with no sign header.
            body.add("userInfo", data.userId)
                    .add("activity_id", activityId);
        }
        // storeId is used as the URL prefix by plain concatenation, so it must already hold the
        // base address without a trailing path.
        request.url(data.storeId + "/api/black_mystery_shop/read")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onFailure(response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        // The reply is decrypted under the same flag before errCode is read, and
                        // the decrypted text is what reaches both onSuccess and onFailure.
                        String str = response.string();
                        if (encryptEnabled) str = CryptoUtil.decryptAes(str);
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        if (json.optInt("errCode", -1) == 0) callback.onSuccess(str);
                        else callback.onFailure(str);
                        KGLog.w(TAG, "KGApi|readMysteryShop|onResponse ==> " + str);
                    }
                })
                .start();
    }

    /**
     * Sends an event for one activity window, then returns the server's task list together with a
     * red-dot flag. Before any callback, the returned dot is written onto every tab in the shared
     * config whose windowId equals windowId. Tab dots therefore update even though the caller only
     * receives the flag and the tasks.
     */
    public static void reportActivityEvent(final String windowId, final String activityId, final boolean isPush, final BoolDataCallback<List<TaskItem>> callback) {
        final GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("window_id", windowId);
            // type=push is added only for push events. In encrypted mode it sits inside the signed
            // map, so the signature covers it whenever it is sent.
            if (isPush) {
                map.put("type", "push");
            }
            map.put("activity_id", activityId);
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("window_id", windowId)
                    .add("activity_id", activityId);
            if (isPush) {
                body.add("type", "push");
            }
        }

        request.url(data.storeId + "/api/activityEvent")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|activityEvent|onResponse]==> ", response);
                        String ctxStr = response.string();
                        // Decrypts inline when encryption is on; errCode defaults to -1 when the
                        // field is absent.
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        if (code == 0) {
                            JSONObject dataObj = json.optJSONObject("data");
                            if (null == dataObj) return;

                            JSONArray jsonArray = dataObj.optJSONArray("task_list");
                            // optBoolean returns false when dot is absent, so a reply without it
                            // clears the dot on the matching tabs.
                            boolean dot = dataObj.optBoolean("dot");
                            // The loop mutates the shared tab objects directly. windowId.equals
                            // returns false for a tab whose windowId is null, but windowId itself
                            // must be non-null.
                            List<BaseWindow> tabList = data.getTabs();
                            for (BaseWindow t : tabList) {
                                if (windowId.equals(t.windowId)) {
                                    t.dot = dot;
                                }
                            }
                            // The callback fires only when task_list is an array; the dot has
                            // already been applied to the tabs either way.
                            if (null != jsonArray) {
                                // The list is parsed inside postResult, so TaskItem.parseList runs
                                // in the Runnable handed to ThreadUtil.runOnUI, not on the HTTP
                                // callback.
                                ThreadUtil.runOnUI(() -> postResult(callback, dot, jsonArray));
                            }
                        }
                    }

                    // Takes the raw BoolDataCallback type, so whatever parseList returns is passed
                    // as the data argument without a generic type check.
                    private void postResult(BoolDataCallback callback, boolean dot, JSONArray jsonArray) {
                        callback.onSuccess(dot, new TaskItem().parseList(jsonArray));
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|activityEvent|onError]==> " + response);
                        // Errors take the same runOnUI path as results and pass only
                        // response.message().
                        ThreadUtil.runOnUI(() -> postFailure(callback, response));
                    }

                    private void postFailure(BoolDataCallback callback, KGResponse response) {
                        callback.onFailure(response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Downloads one resource package into the files cache dir kg_sdk_gift_tmp under
     * resourceVersion.name. On success the file is attached as resourceVersion.localFile and the
     * same object is returned. The request gets a timeout of 60000 (double the 30_000 used by init
     * and trigger calls) and one retry, and it is launched with startOnCurrentThread rather than
     * start. It is reached through downloadResourceLimited.
     */
    private void downloadResourceZip(final ResourceVersion resourceVersion,
                                     final ResultCallback2<ResourceVersion> resultCallback) {
        KGRequestBody body = new KGRequestBody();
        GiftStoreData data = KGGiftStore.get().getConfig();
        // The URL is channelName, the cdn_path_zip prefix stored by queryResourceVersionInfo,
        // followed by the package name. For example, a prefix ending in "/" plus "pkg1.zip" gives
        // the full address. Without a prior successful list query, channelName does not hold that
        // prefix.
        String downloadUrl = data.channelName + resourceVersion.name;
        new KGRequest().url(downloadUrl)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        String errorMsg = response.toString();
                        KGLog.w(TAG, "[KGApi|downloadResourceZip|onError]==> " + errorMsg);
                        String md5 = null;
                        // When the error carries status 206, the body is still saved, hashed with
                        // md5 and then deleted. This lets the failure report carry a hash of the
                        // bytes that did arrive.
                        if (response.code() == 206) {
                            File parent = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                            File resourceFile = new File(parent, resourceVersion.name);
                            // The same path as a successful download is used. FileOutputStream
                            // truncates by default, so any earlier file with this name is
                            // overwritten.
                            FileUtil.createFile(parent, resourceFile);

                            BufferedInputStream inputStream = null;
                            BufferedOutputStream outputStream = null;
                            try {
                                inputStream = new BufferedInputStream(response.getInputStream());
                                outputStream = new BufferedOutputStream(new FileOutputStream(resourceFile));

                                // Copies in 4096-byte chunks. read returns -1 at end of stream,
                                // and only the count actually read is written, so a final chunk of
                                // 1000 bytes writes exactly 1000.
                                byte[] buffer = new byte[4096];
                                int content;
                                while ((content = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, content);
                                }
                                outputStream.flush();
                                // The hash is taken after flush, so it covers every buffered byte.
                                // The file is deleted right after hashing, so only the hash is
                                // kept from this body.
                                md5 = KGTools.md5(resourceFile);
                                FileUtil.delete(resourceFile);
                            } catch (Exception ex) {
                                // Any I/O failure leaves md5 null, so the report below omits the
                                // hash.
                                KGLog.e(TAG, "[KGApi|downloadResourceZipImpl|onError206]", ex);
                            } finally {
                                // closeIO is handed both streams in the finally block, so they are
                                // closed whether the copy succeeded or threw.
                                KGTools.closeIO(outputStream, inputStream);
                            }
                        }
                        // onFailure fires for every error status. The report that follows reads
                        // name||code, with ||md5:<hash> appended only when a hash was computed.
                        // For example, a 404 gives pkg1.zip||404, and a 206 whose body was hashed
                        // gives pkg1.zip||206||md5:<hash>.
                        resultCallback.onFailure(errorMsg);
                        StringBuilder sb = new StringBuilder();
                        sb.append(resourceVersion.name);
                        sb.append("||");
                        sb.append(response.code());
                        if (!TextUtils.isEmpty(md5)) {
                            sb.append("||md5:").append(md5);
                        }
                        StoreEventReporter.getInstance().reportDownloadFailed("download", sb.toString());

                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|downloadResourceZip|onResponse]==> start download: ", response.request().url());
                        // The target directory and file are created first, so the stream can be
                        // written even on the first download.
                        File parent = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                        File resourceFile = new File(parent, resourceVersion.name);
                        FileUtil.createFile(parent, resourceFile);

                        BufferedInputStream inputStream = null;
                        BufferedOutputStream outputStream = null;
                        try {
                            inputStream = new BufferedInputStream(response.getInputStream());
                            outputStream = new BufferedOutputStream(new FileOutputStream(resourceFile));

                            byte[] buffer = new byte[4096];
                            int content;
                            while ((content = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, content);
                            }
                            outputStream.flush();
                            // localFile is set only after the full copy and flush, so a caller
                            // that sees success gets a file holding every byte that was read.
                            resourceVersion.localFile = resourceFile;
                            resultCallback.onSuccess(resourceVersion);
                        } catch (Exception e) {
                            // A copy failure calls onFailure and reports name||catch:<exception
                            // message>. The partly written file is not deleted in this path.
                            KGLog.w(TAG, "[KGApi|downloadResourceZip|onResponse]==> download failed: " + resourceVersion, e);

                            String errorMsg = "download failed: " + resourceVersion.name;
                            resultCallback.onFailure(errorMsg);
                            String extraData = resourceVersion.name + "||catch:" + e.getMessage();
                            StoreEventReporter.getInstance().reportDownloadFailed("download", extraData);
                        } finally {
                            KGTools.closeIO(outputStream, inputStream);
                        }
                    }
                })
                .timeout(60000)
                .retryCount(1)
                .backOnThread()
                .startOnCurrentThread();
    }

    /**
     * Same exchange as readBlackMysteryShop, against /api/mystery_shop/read. It sends a sorted,
     * signed map when encrypted, passes the raw decrypted reply to onSuccess only on errCode 0,
     * and calls the callback directly.
     */
    public static void readMysteryShop(String activityId, final ResultCallback2<String> callback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("activity_id", activityId);
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("activity_id", activityId);
        }
        request.url(data.storeId + "/api/mystery_shop/read")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "KGApi|readMysteryShop|onError ==> " + response.toString());
                        callback.onFailure(response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        String str = response.string();
                        // Decrypt first so errCode is read from plaintext; the decrypted string is
                        // also what both callbacks and the log receive.
                        if (encryptEnabled) str = CryptoUtil.decryptAes(str);
                        JSONObject json = JsonUtil.buildJSONObject(str);
                        if (json.optInt("errCode", -1) == 0) callback.onSuccess(str);
                        else callback.onFailure(str);
                        KGLog.w(TAG, "KGApi|readMysteryShop|onResponse ==> " + str);
                    }
                })
                .start();
    }

    /**
     * Asks /api/initIsRefresh for the is_refresh flag for this user and store key. The Boolean is
     * false both when the data object is missing and when is_refresh is absent. A non-zero errCode
     * becomes a failure message such as "initIsRefresh code ==5". The request is retried once at
     * the request layer.
     */
    public void queryIsRefresh(final ResultCallback2<Boolean> callback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain form of the same two fields; the store key comes from data.getStoreKey(), not
            // from a parameter.
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey());
        }
        request.url(data.storeId + "/api/initIsRefresh")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|initIsRefresh|onError]==> " + response);
                        callback.onFailure(response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|initIsRefresh|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        if (code == 0) {
                            JSONObject dataObj = json.optJSONObject("data");
                            // The null check comes first, so a reply with errCode 0 but no data
                            // object yields false instead of throwing.
                            boolean is = null != dataObj && dataObj.optBoolean("is_refresh", false);
                            callback.onSuccess(is);
                        } else {
                            callback.onFailure("initIsRefresh code ==" + code);
                        }
                    }
                })
                .retryCount(1)
                .start();
    }

    /**
     * Checks a gift-package window with the server and posts the raw errCode as the success value,
     * leaving its meaning to the caller. Two codes are handled here first: 3 replaces the
     * package's items with the server's item_list, and 7 stores the data object on
     * window.extraJson. Growth-fund windows are handed to checkGrowthFund instead, which sends a
     * different field set.
     */
    public void checkGiftPackageChange(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {

        // getActivityType() must be non-null, because equals is called on it.
        if (window.getActivityType().equals("growth_fund")) {
            checkGrowthFund(window, resultCallback);
            return;
        }

        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("package_id", window.getGiftPkg().packageId);
            map.put("group_id", window.getGiftPkg().packageGroupId);
            map.put("md5_code", window.getGiftPkg().md5Code);
            map.put("trackKey", data.getStoreKey());
            // item_list is sent as the text produced by toItemsJson, so in encrypted mode it is a
            // string value inside the JSON rather than a nested array.
            map.put("item_list", window.getGiftPkg().toItemsJson());
            map.put("gift_pool", window.getGiftPkg().giftPool);
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            map.put("activity_id", window.getActivityId());
            // window_id_show is added only when getUnknownWindowId is non-empty; TextUtils.isEmpty
            // treats null and "" alike.
            if (!TextUtils.isEmpty(window.getUnknownWindowId())) {
                map.put("window_id_show", window.getUnknownWindowId());
            }
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain mode sends the same ten fields plus the optional window_id_show below,
            // unsigned.
            body.add("userInfo", data.userId)
                    .add("package_id", window.getGiftPkg().packageId)
                    .add("group_id", window.getGiftPkg().packageGroupId)
                    .add("md5_code", window.getGiftPkg().md5Code)
                    .add("trackKey", data.getStoreKey())
                    .add("item_list", window.getGiftPkg().toItemsJson())
                    .add("gift_pool", window.getGiftPkg().giftPool)
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("activity_id", window.getActivityId());
            if (!TextUtils.isEmpty(window.getUnknownWindowId())) {
                body.add("window_id_show", window.getUnknownWindowId());
            }
        }

        request.url(data.storeId + "/api/productCheck")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|checkGiftPackageChange|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        // Code 3 path. The new list is fully parsed before the old items are
                        // cleared, so a parse failure leaves the existing items untouched and
                        // reports the exception text instead of a code.
                        if (code == 3) {
                            try {
                                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("item_list");
                                List<GiftPackageItem> items = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GiftPackageItem item = new GiftPackageItem();
                                    item.parse(jsonArray.getJSONObject(i));
                                    items.add(item);
                                }
                                // clear and addAll change the existing list in place, so any other
                                // holder of window.getGiftPkg().items sees the new contents.
                                window.getGiftPkg().items.clear();
                                window.getGiftPkg().items.addAll(items);
                            } catch (Exception e) {
                                KGLog.w(TAG, "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                postError(resultCallback, e.toString());
                                return;
                            }
                        } else if (code == 7) {
                            // Code 7 path. The data object, when present, is kept on
                            // window.extraJson; a reply without it leaves the previous extraJson
                            // in place.
                            JSONObject object = json.optJSONObject("data");
                            if (null != object) {
                                window.extraJson = object;
                            }
                        }
                        // Every code, 0 included, ends here as the success value. For example,
                        // errCode 3 with a valid list yields onSuccess(3) after the items are
                        // replaced, and a missing errCode yields onSuccess(-1).
                        postSuccess(resultCallback, code);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|checkGiftPackageChange|onError]==> " + response.toString());
                        postError(resultCallback, response.toString());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Download entry point. It submits downloadResourceZip to
     * ThreadPools.getInstance().limitExecute, so the request is built and launched with
     * startOnCurrentThread inside that Runnable.
     */
    public void downloadResourceLimited(final ResourceVersion resourceVersion, final ResultCallback2<ResourceVersion> resultCallback) {
        ThreadPools.getInstance().limitExecute(new Runnable() {
            @Override
            public void run() {
                downloadResourceZip(resourceVersion, resultCallback);
            }
        });
    }

    /**
     * Loads trigger pop-up entries, rebuilds data.items and data.cachedRecords from them, then
     * notifies KGGiftStore via callbackTriggerInfo. As in initStore, trackKey comes from the
     * caller, and trigger_id is sent only when non-empty. The Boolean is true when errCode is 0
     * and false otherwise; onFailure is reserved for transport errors and exceptions thrown while
     * parsing.
     */
    public void initTriggerPopData(final String type, final String triggerId, final String trackKey, final ResultCallback2<Boolean> callback) {
        final GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", trackKey);
            map.put("action", type);
            if (!TextUtils.isEmpty(triggerId)) {
                map.put("trigger_id", triggerId);
            }
            // Both the JSON body and the signature come from the same finished map, so the sign
            // header covers exactly the encrypted fields.
            JSONObject jsonObject = new JSONObject(map);
            String sign = CryptoUtil.sign(map);
            body.add("request_data", CryptoUtil.encryptAes(jsonObject.toString()));
            request.addHeader("sign", sign);
        } else {
            // Plain form, with trigger_id appended only when present.
            body.add("userInfo", data.userId)
                    .add("trackKey", trackKey)
                    .add("action", type);
            if (!TextUtils.isEmpty(triggerId)) {
                body.add("trigger_id", triggerId);
            }
        }

        request.url(data.storeId + "/api/initTriggerPopData")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|initTriggerPopData|onResponse]==> ", response);
                        String ctxStr = response.string();
                        if (encryptEnabled) {
                            ctxStr = CryptoUtil.decryptAes(ctxStr);
                            KGLog.i(TAG, "[KGApi|initTriggerPopData|onResponseStr]==> ", ctxStr);
                        }
                        JSONObject json = JsonUtil.buildJSONObject(ctxStr);
                        try {
                            // The request is reported as successful as soon as any reply arrives,
                            // before errCode is checked; only onError reports it as failed.
                            StoreEventReporter.getInstance().reportRequestData("trigger", true);
                            int code = json.optInt("errCode", -1);
                            if (code == 0) {
                                List<IconInfo> items = new ArrayList<>();
                                List<RedDotInfo> records = new ArrayList<>();
                                JSONArray jsonArray = json.optJSONArray("data");
                                // A missing or empty data array still counts as success. Both
                                // lists are replaced with empty ones, which clears earlier
                                // triggers.
                                if (null == jsonArray || jsonArray.length() == 0) {
                                    data.items = new ArrayList<>();
                                    data.cachedRecords = new ArrayList<>();
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        IconInfo entity = new IconInfo();
                                        entity.parseJson(object);

                                        PackageGroup item = entity.groupData;
                                        RedDotInfo record = new RedDotInfo();
                                        record.type = "trigger";
                                        record.icon = ResourceUrlCache.resolveUrl(entity.iconDefault);
                                        // triggerId must be numeric. parseInt throws on anything
                                        // else, and the exception jumps to the catch below,
                                        // failing the whole batch.
                                        record.windowId = Integer.parseInt(entity.triggerId);
                                        record.name = entity.iconName;
                                        record.dot = entity.dot;
                                        record.endTime = item.endTime;
                                        // Group, package and product ids come from the first gift
                                        // in the group. An empty gifts list throws and is handled
                                        // like any other parse failure.
                                        record.groupId = item.gifts.get(0).packageGroupId;
                                        record.packageId = item.gifts.get(0).packageId;
                                        record.productId = item.gifts.get(0).productId;
                                        record.eventId = entity.eventId;
                                        records.add(record);
                                        items.add(entity);
                                        // Only the first entry may set data.title, and only with a
                                        // non-empty cdn_path_image, so later entries never
                                        // override it.
                                        if (i == 0) {
                                            String url = object.optString("cdn_path_image");
                                            if (!TextUtils.isEmpty(url)) {
                                                data.title = url;
                                            }
                                        }
                                    }
                                    // Lists are built locally and assigned after the loop. An
                                    // exception mid-loop therefore leaves the previous items and
                                    // records in place, although data.title may already have
                                    // changed.
                                    data.items = items;
                                    data.cachedRecords = records;
                                }
                                // callbackTriggerInfo runs before onSuccess, so listeners already
                                // see the new lists when the caller hears the result.
                                KGGiftStore.get().callbackTriggerInfo();
                                callback.onSuccess(true);
                            } else {
                                // A non-zero errCode also clears both lists and still notifies,
                                // then reports success(false) rather than a failure.
                                data.items = new ArrayList<>();
                                data.cachedRecords = new ArrayList<>();
                                KGGiftStore.get().callbackTriggerInfo();

                                callback.onSuccess(false);
                                KGLog.e(TAG, "[KGApi|initTriggerPopData] ==> code=" + code);
                            }
                        } catch (Exception e) {
                            // Exceptions reach onFailure with getMessage(), which can be null.
                            callback.onFailure(e.getMessage());
                            KGLog.e(TAG, "[KGApi|initTriggerPopData|exception]", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // Transport errors fail the callback and report the trigger request as
                        // failed, the only place that reports false.
                        callback.onFailure(response.message());
                        StoreEventReporter.getInstance().reportRequestData("trigger", false);

                        KGLog.w(TAG, "[KGApi|initTriggerPopData|onError]==> " + response.toString());
                    }
                })
                .timeout(30_000)
                .start();
    }

    /**
     * Marks package groups as visited by sending their ids to /api/setIapPackageGroupVisitLog. The
     * ids travel as one string holding a hand-built array, not as a nested array. Success carries
     * null. A reply without errCode defaults to Integer.MIN_VALUE and so fails with "error code:
     * -2147483648".
     */
    public void setGiftPkgChainVisited(final List<String> groupIds, final ResultCallback2<Object> callback) {
        final GiftStoreData data = KGGiftStore.get().getConfig();

        StringBuilder builder = new StringBuilder();
        // Each id is wrapped in double quotes and followed by a comma. For ids a and b the builder
        // holds [ "a", "b", before trimming and ["a","b"] after; an empty list gives [].
        builder.append('[');
        for (String id : groupIds) {
            builder.append('\"').append(id).append('\"').append(',');
        }
        // A length above 1 means at least one id was appended, so only then is there a trailing
        // comma to cut.
        if (builder.length() > 1) builder.setLength(builder.length() - 1);
        builder.append(']');

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("group_ids", builder.toString());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain mode sends the same three fields; group_ids is the same bracketed string.
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("group_ids", builder.toString());
        }
        request.url(data.storeId + "/api/setIapPackageGroupVisitLog")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onError]==> " + response);
                        callback.onFailure(response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        // Integer.MIN_VALUE as the default makes a missing errCode fail instead of
                        // passing as 0.
                        int code = json.optInt("errCode", Integer.MIN_VALUE);
                        if (code == 0) callback.onSuccess(null);
                        else callback.onFailure("error code: " + code);
                    }
                })
                .retryCount(1)
                .start();
    }

    /**
     * Loads the whole store, sending action init, or sync_data when isInit is false. Returns a new
     * ConfigImpl snapshot built from the reply. The shared config is changed only for an empty
     * title and for retry bookkeeping; the snapshot itself is what the callback receives.
     */
    public void initStore(final boolean isInit, final String trackKey, final String retryKey, final ResultCallback2<GiftStoreData> callback) {
        final GiftStoreData config = KGGiftStore.get().getConfig();
        // Cancels any retry still pending on the main handler and clears requestTask. After this
        // call at most one scheduled retry is outstanding, the one onError may post.
        if (config.requestTask != null) {
            ThreadPools.getInstance().getMainHandler().removeCallbacks(config.requestTask);
            config.requestTask = null;
        }

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", config.userId);
            map.put("action", isInit ? "init" : "sync_data");
            map.put("trackKey", trackKey);
            map.put("device_info", GiftStoreUtils.getDeviceInfo());
            JSONObject jsonObject = new JSONObject(map);
            String sign = CryptoUtil.sign(map);
            body.add("request_data", CryptoUtil.encryptAes(jsonObject.toString()));
            request.addHeader("sign", sign);
        } else {
            // Plain form; device_info is read from GiftStoreUtils at call time in both modes.
            body.add("userInfo", config.userId)
                    .add("action", isInit ? "init" : "sync_data")
                    .add("trackKey", trackKey)
                    .add("device_info", GiftStoreUtils.getDeviceInfo());
        }

        request.url(config.storeId + "/api/init")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        try {
                            String ctxStr = response.string();
                            if (encryptEnabled) {
                                ctxStr = CryptoUtil.decryptAes(ctxStr);
                            }
                            KGLog.i(TAG, "[KGApi|init|onResponse]==> ", ctxStr);
                            JSONObject json = JsonUtil.buildJSONObject(ctxStr);
                            int errCode = json.optInt("errCode", -1);
                            if (errCode == 0) {

                                // now is taken before the data is parsed and paired with the
                                // server timestamp, which is scaled by 1000. For example, 120
                                // becomes 120000.
                                long now = SystemClock.elapsedRealtime();
                                // A fresh ConfigImpl is filled instead of config, so a reply that
                                // fails to parse leaves the shared config as it was, apart from
                                // the title.
                                GiftStoreData configImpl = new ConfigImpl();
                                JSONObject jsonObject = json.getJSONObject("data");
                                configImpl.setBaseTimes(jsonObject.optLong("timestamp") * 1000L, now);

                                configImpl.pageCount = jsonObject.optInt("popup");
                                // The title from this reply fills the shared config only while it
                                // is still empty. A title set earlier, for example by
                                // initTriggerPopData or queryResourceVersionInfo, is kept.
                                if (TextUtils.isEmpty(config.title)) {
                                    config.title = jsonObject.optString("cdn_path_image");
                                }

                                JSONObject bundle = jsonObject.optJSONObject("basic_img_source");
                                // Images are replaced only when basic_img_source has at least one
                                // key; otherwise configImpl keeps its default images.
                                if (null != bundle && bundle.length() > 0) {
                                    GiftStoreImages images = new GiftStoreImages();
                                    images.loadImages(bundle);
                                    configImpl.images = images;
                                }

                                // icon_default is stored through setPayloadKey, and
                                // getPayloadKey's value becomes the entry icon, which the
                                // recommended-tab logic below may replace.
                                configImpl.setPayloadKey(jsonObject.optString("icon_default"));
                                configImpl.subject = jsonObject.optString("page_title");
                                configImpl.setPackageName(jsonObject.optString("window_bg_img"));

                                configImpl.currentRecord = new RedDotInfo();
                                configImpl.currentRecord.icon = configImpl.getPayloadKey();
                                configImpl.currentRecord.name = jsonObject.optString("icon_name");

                                // init is required. getJSONObject and getBoolean throw when init,
                                // dot or status is missing, and the outer catch turns that into
                                // "response parse failed".
                                JSONObject initObj = jsonObject.getJSONObject("init");
                                configImpl.currentRecord.dot = initObj.getBoolean("dot");
                                configImpl.currentRecord.status = initObj.getBoolean("status");

                                // 1 额外浮层
                                JSONArray extraArray = jsonObject.optJSONArray("extra_enter");
                                // Each extra entry becomes a mall-type record that is always
                                // enabled, with end_time scaled by 1000 like the server timestamp.
                                // records keeps its default when extra_enter is absent or empty.
                                if (null != extraArray && extraArray.length() > 0) {
                                    List<RedDotInfo> extraData = new ArrayList<>();
                                    for (int i = 0; i < extraArray.length(); i++) {
                                        JSONObject object = extraArray.getJSONObject(i);

                                        RedDotInfo dta = new RedDotInfo();
                                        dta.type = "mall";
                                        dta.windowId = object.optInt("window_id");
                                        dta.windowKey = object.optString("window_key");
                                        dta.icon = ResourceUrlCache.resolveUrl(object.optString("icon"));
                                        dta.name = object.optString("title");
                                        dta.dot = object.optBoolean("dot");
                                        dta.status = true;
                                        dta.endTime = object.optLong("end_time") * 1000L;
                                        extraData.add(dta);
                                    }
                                    configImpl.records = extraData;
                                }
                                // 2 优惠券
                                JSONObject couponObj = jsonObject.optJSONObject("coupon_info");
                                // Coupon info is stored only when the object has coupon_num.
                                if (null != couponObj && couponObj.has("coupon_num")) {
                                    CouponInfo couponInfo = new CouponInfo(couponObj);
                                    configImpl.legacyState = couponInfo;
                                }
                                // 3 tab 栏
                                JSONArray array = jsonObject.optJSONArray("page_data");
                                // page_data is parsed into the list returned by getTabs() and
                                // appended in server order. window_type defaults to 1 when absent,
                                // and types other than -1, 1, 2 and 3 match no case and are
                                // skipped.
                                if (null != array && array.length() > 0) {
                                    List<BaseWindow> windows = configImpl.getTabs();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        BaseWindow entity;
                                        int type = object.optInt("window_type", 1);
                                        switch (type) {
                                            case -1:
                                                entity = new DefaultWindow();
                                                entity.parseJson(object);
                                                windows.add(entity);
                                                break;
                                            case 1:
                                                entity = new TypedGiftPackage();
                                                entity.parseJson(object);
                                                windows.add(entity);
                                                break;
                                            case 2:
                                                ActivityInfo2 info = new ActivityInfo2();
                                                info.parseJson(object);
                                                // A type-2 window links back to the first extra
                                                // record whose window_id matches, or whose
                                                // window_key matches when this window's key is
                                                // non-empty. Because && binds tighter than ||,
                                                // either match is enough. The matched record gets
                                                // the activity id, type and product id, plus
                                                // windowType 2.
                                                if (null != configImpl.records) {
                                                    for (RedDotInfo data1 : configImpl.records) {
                                                        String windowKey = object.optString("window_key");
                                                        // data1.windowKey came from optString, which yields
                                                        // "" rather than null, so equals is never called on
                                                        // null here.
                                                        if (data1.windowId == object.optInt("window_id", 0) || !TextUtils.isEmpty(windowKey) && data1.windowKey.equals(windowKey)) {
                                                            data1.activityId = info.activityId;
                                                            data1.activityType = info.activityType;
                                                            data1.productId = info.productId;
                                                            data1.windowType = 2;
                                                            break;
                                                        }
                                                    }
                                                }
                                                windows.add(info);
                                                break;
                                            case 3:
                                                BannerWindow banner = new BannerWindow();
                                                banner.parseJson(object);
                                                windows.add(banner);
                                                break;
                                        }
                                    }

                                    // Only the default tab can change the entry's end time, icon
                                    // and dot. dot is first OR-ed over every tab, so tabs with
                                    // dots false, true, false give true.
                                    int index = configImpl.getDefaultTabIndex();
                                    boolean dot = false;
                                    for (int i = 0; i < windows.size(); i++)
                                        dot |= windows.get(i).dot;
                                    if (index >= 0 && index < windows.size()) {
                                        BaseWindow win = windows.get(index);
                                        // A gift-package tab counts only when both the tab and its
                                        // first group have isRecommend == 1. The entry then shows
                                        // the combined dot of all tabs.
                                        if (win.windowType == 1 && !win.groupData.isEmpty()) {
                                            PackageGroup entity = win.groupData.get(0);
                                            if (win.isRecommend == 1 && entity.isRecommend == 1) {
                                                configImpl.currentRecord.endTime = entity.endTime;
                                                configImpl.currentRecord.icon = ResourceUrlCache.resolveUrl(entity.getIcon());
                                                configImpl.currentRecord.dot = dot;
                                                // countdown is taken from the group's tips only when
                                                // tips are enabled and the text is non-empty;
                                                // lastTime is then written on that same tips object.
                                                if (entity.hasTips && null != entity.tips && !TextUtils.isEmpty(entity.tips.tips)) {
                                                    configImpl.countdown = entity.tips;
                                                    configImpl.countdown.lastTime = entity.endTime;
                                                }
                                            }
                                        } else if (win.windowType == 2) {
                                            // An activity tab is read as ActivityInfo2. Here the
                                            // entry dot is this tab's own dot, not the combined
                                            // one.
                                            ActivityInfo2 info2 = (ActivityInfo2) win;
                                            if (win.isRecommend == 1 && info2.isRecommend2 == 1) {
                                                configImpl.currentRecord.endTime = info2.endTime;
                                                configImpl.currentRecord.icon = ResourceUrlCache.resolveUrl(info2.getIcon());
                                                configImpl.currentRecord.dot = info2.dot;
                                                if (info2.isTips && null != info2.tips && !TextUtils.isEmpty(info2.tips.tips)) {
                                                    configImpl.countdown = info2.tips;
                                                    configImpl.countdown.lastTime = info2.endTime;
                                                }
                                            }
                                        }
                                    }
                                }

                                // The snapshot is posted through postSuccess; nothing here copies
                                // it into the shared config.
                                postSuccess(callback, configImpl);
                            } else {
                                KGLog.w(TAG, "[KGApi|init|onResponse]==> " + response.toString());
                                // A non-zero errCode fails with the response's toString(), not
                                // with the decrypted body.
                                postError(callback, response.toString());
                            }
                        } catch (Exception e) {
                            // Any JSON exception above, such as a missing data or init object,
                            // ends here with a fixed message.
                            KGLog.w(TAG, "[KGApi|init|onResponse]==> response parse failed", e);
                            postError(callback, "response parse failed");
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|init|onError]==> " + response.toString());
                        // Only init calls retry, each one 60 seconds after the error;
                        // Handler.postDelayed takes milliseconds. counts[0] goes 0, 1, 2, 3, and
                        // once it reaches 3 no further retry is scheduled.
                        if (isInit) {
                            if (config.counts[0] < 3) {
                                config.counts[0]++;
                                // InitRetryTask is an inner class of the config, built with
                                // retryKey. Keeping it in requestTask lets the next initStore
                                // cancel it.
                                config.requestTask = config.new InitRetryTask(retryKey);
                                ThreadPools.getInstance().getMainHandler().postDelayed(config.requestTask, 60L * 1000);
                            }
                        }
                        postError(callback, response.toString());
                        // The failure is always reported with the HTTP code and the response text,
                        // whether or not a retry was scheduled.
                        StoreEventReporter.getInstance().reportInitFail(response.code(), response.toString());
                    }
                })
                .backOnThread()
                .timeout(30_000)
                .start();
    }

    /**
     * Sends the current resourceVersion and resourcePackageId and gets back the CDN prefix plus
     * the packages to fetch. channelName and title are written into the shared config before the
     * callback, then resource_version is flattened into one list. Failures are reported as "list"
     * download failures: extra data is null for transport errors, the errCode text for a non-zero
     * code, and "catch" for parse errors.
     */
    void queryResourceVersionInfo(final ResultCallback2<List<ResourceVersion>> callback) {
        final GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("resource_version", data.resourceVersion);
            map.put("resource_package_id", data.resourcePackageId);
            JSONObject jsonObject = new JSONObject(map);
            String sign = CryptoUtil.sign(map);
            body.add("request_data", CryptoUtil.encryptAes(jsonObject.toString()));
            request.addHeader("sign", sign);
        } else {
            // Plain form of the same four fields, taken from the shared config.
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("resource_version", data.resourceVersion)
                    .add("resource_package_id", data.resourcePackageId);
        }
        request.url(data.storeId + "/api/resourcePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        String errorMsg = response.toString();
                        KGLog.w(TAG, "[KGApi|queryResourceVersionInfo|onError]==> " + errorMsg);
                        callback.onFailure(errorMsg);
                        StoreEventReporter.getInstance().reportDownloadFailed("list", null);
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d(TAG, "[KGApi|queryResourceVersionInfo|onResponse]==> " + response.string());
                        String ctxStr = response.string();
                        if (encryptEnabled) {
                            ctxStr = CryptoUtil.decryptAes(ctxStr);
                        }
                        KGLog.d(TAG, "解密：" + ctxStr);
                        // The decrypted text is parsed before the try, so only the data handling
                        // below is covered by the catch.
                        JSONObject json = JsonUtil.buildJSONObject(ctxStr);
                        int errCode = json.optInt("errCode", -1);
                        try {
                            if (errCode == 0) {

                                GiftStoreData dataConfig = KGGiftStore.get().getConfig();
                                JSONObject dataJson = json.getJSONObject("data");
                                // channelName is the prefix downloadResourceZip puts in front of
                                // each package name.
                                dataConfig.channelName = dataJson.optString("cdn_path_zip");
                                // title is overwritten unconditionally here, with "" when
                                // cdn_path_image is absent.
                                dataConfig.title = dataJson.optString("cdn_path_image");
                                List<ResourceVersion> resourceVersions = new ArrayList<>();
                                JSONObject resourceVersionJson = dataJson.optJSONObject("resource_version");
                                // resource_version maps each version key to an array of packages,
                                // and every package becomes one ResourceVersion tagged with its
                                // key. For example,
                                // {"7":[{"id":"a","package_number":"p.zip","md5":"m"}]} yields one
                                // entry with version 7, id a, name p.zip and md5 m. An absent or
                                // empty object yields an empty list, still passed to onSuccess.
                                if (null != resourceVersionJson && resourceVersionJson.length() > 0) {
                                    Iterator<String> iterator = resourceVersionJson.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONArray array = resourceVersionJson.getJSONArray(key);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ResourceVersion entity = new ResourceVersion();
                                            entity.version = key;
                                            entity.id = object.optString("id");
                                            entity.name = object.optString("package_number");
                                            entity.md5 = object.optString("md5");
                                            resourceVersions.add(entity);
                                        }
                                    }
                                }

                                callback.onSuccess(resourceVersions);
                            } else {
                                KGLog.w(TAG, "[KGApi|queryResourceVersionInfo|onResponse]==> errCode: " + errCode);
                                callback.onFailure("errCode: " + errCode);
                                StoreEventReporter.getInstance().reportDownloadFailed("list", Integer.toString(errCode));
                            }
                        } catch (Exception e) {
                            KGLog.w(TAG, "[KGApi|queryResourceVersionInfo|onResponse]==> parse failed", e);
                            callback.onFailure("parse failed");
                            StoreEventReporter.getInstance().reportDownloadFailed("list", "catch");
                        }
                    }
                })
                .retryCount(1)
                .backOnThread()
                .start();
    }

    /**
     * Two-outcome callback used by most calls here. Depending on the method it is invoked directly
     * from the HTTP callback or through postSuccess/postError, and failures carry only a message
     * string.
     */
    public interface ResultCallback2<P> {
        void onSuccess(P data);

        void onFailure(String errorMsg);
    }

    /**
     * Callback for reportActivityEvent, whose success carries the red-dot flag alongside the
     * parsed data.
     */
    public interface BoolDataCallback<T> {
        void onSuccess(boolean dot, T data);

        void onFailure(String errorMsg);
    }

    /**
     * Product check for growth-fund windows, reached from checkGiftPackageChange or called
     * directly. It sends device info and activity type in place of the package, md5, item and pool
     * fields. errCode 3 replaces the package items the same way, there is no code 7 case, and
     * every other code is posted as the success value.
     */
    public void checkGrowthFund(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("device_info", GiftStoreUtils.getDeviceInfo());
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            map.put("activity_id", window.getActivityId());
            map.put("activity_type", window.getActivityType());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain form of the same seven fields.
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("device_info", GiftStoreUtils.getDeviceInfo())
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("activity_id", window.getActivityId())
                    .add("activity_type", window.getActivityType());
        }
        request.url(data.storeId + "/api/checkGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|checkGrowthFund|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        // Same parse-before-clear order as the product check: the items are
                        // swapped only after the whole item_list parses.
                        if (code == 3) {
                            try {
                                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("item_list");
                                List<GiftPackageItem> items = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GiftPackageItem item = new GiftPackageItem();
                                    item.parse(jsonArray.getJSONObject(i));
                                    items.add(item);
                                }
                                window.getGiftPkg().items.clear();
                                window.getGiftPkg().items.addAll(items);
                            } catch (Exception e) {
                                KGLog.w(TAG, "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                postError(resultCallback, e.toString());
                                return;
                            }
                        }
                        postSuccess(resultCallback, code);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|checkGrowthFund|onError]==> " + response);
                        // Transport errors pass response.message() here, whereas
                        // checkGiftPackageChange passes response.toString().
                        postError(resultCallback, response.message());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Marks one activity task as done and returns the server's probability_val as a Long, 0 when
     * the field is absent. A non-zero errCode fails with the server's errMsg, which is "" when
     * missing.
     */
    public void completeActivityTask(final String windowId, final String activityId, final String taskId, final ResultCallback2<Long> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("window_id", windowId);
            map.put("activity_id", activityId);
            map.put("activity_task_id", taskId);
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            // Plain form of the same four fields; no store key is sent for this call.
            body.add("userInfo", data.userId)
                    .add("window_id", windowId)
                    .add("activity_id", activityId)
                    .add("activity_task_id", taskId);
        }

        request.url(data.storeId + "/api/activityTaskDone")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|activityTaskDone|onError]==> " + response);
                        postError(resultCallback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|activityTaskDone|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        // Only errCode 0 reads the data object; every other code goes to postError
                        // with errMsg.
                        if (code == 0) {
                            JSONObject obj = json.optJSONObject("data");
                            if (null != obj) {
                                postSuccess(resultCallback, obj.optLong("probability_val"));
                            }
                        } else {
                            postError(resultCallback, json.optString("errMsg"));
                        }
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims the package for an activity window's current task, sending action init and
     * activity_task_id from getCurrentItemId. Every reply becomes onSuccess(code) whatever its
     * errCode (-1 when absent), so callers must check the code themselves. Only transport errors
     * reach onFailure.
     */
    public void receiveActivityPackage(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("action", "init");
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            // group_id comes from getChainGroupId, not from the package's packageGroupId used by
            // the product check.
            map.put("group_id", window.getChainGroupId());
            map.put("package_id", window.getGiftPkg().packageId);
            map.put("activity_id", window.getActivityId());
            map.put("activity_type", window.getActivityType());
            map.put("activity_task_id", window.getCurrentItemId());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("action", "init")
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("group_id", window.getChainGroupId())
                    .add("package_id", window.getGiftPkg().packageId)
                    .add("activity_id", window.getActivityId())
                    .add("activity_type", window.getActivityType())
                    .add("activity_task_id", window.getCurrentItemId());
        }

        request.url(data.storeId + "/api/recvActivityPackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|getFreePackage|onError]==> " + response);
                        postError(resultCallback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|getFreePackage|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        // No errCode is treated as failure here; the value is passed through for
                        // the caller to interpret.
                        postSuccess(resultCallback, code);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a free package. It sends the same fields as receiveActivityPackage minus action and
     * activity_task_id, and follows the same rule that any errCode is delivered as the success
     * value.
     */
    public void getFreePackage(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            map.put("group_id", window.getChainGroupId());
            map.put("package_id", window.getGiftPkg().packageId);
            map.put("activity_id", window.getActivityId());
            map.put("activity_type", window.getActivityType());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("group_id", window.getChainGroupId())
                    .add("package_id", window.getGiftPkg().packageId)
                    .add("activity_id", window.getActivityId())
                    .add("activity_type", window.getActivityType());
        }

        request.url(data.storeId + "/api/recvFreePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|getFreePackage|onError]==> " + response);
                        postError(resultCallback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|getFreePackage|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);

                        // Success carries the errCode unchanged, including non-zero codes and -1
                        // for a missing field.
                        postSuccess(resultCallback, code);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a growth-fund reward. It adds device_info to the activity-package fields, sends no
     * action, and like the other receive calls posts the errCode as the success value.
     */
    public void receiveGrowthFund(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("device_info", GiftStoreUtils.getDeviceInfo());
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            map.put("group_id", window.getChainGroupId());
            map.put("package_id", window.getGiftPkg().packageId);
            map.put("activity_id", window.getActivityId());
            map.put("activity_type", window.getActivityType());
            map.put("activity_task_id", window.getCurrentItemId());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("device_info", GiftStoreUtils.getDeviceInfo())
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("group_id", window.getChainGroupId())
                    .add("package_id", window.getGiftPkg().packageId)
                    .add("activity_id", window.getActivityId())
                    .add("activity_type", window.getActivityType())
                    .add("activity_task_id", window.getCurrentItemId());
        }

        request.url(data.storeId + "/api/receiveGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|receiveSupply|onError]==> " + response);
                        postError(resultCallback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|receiveSupply|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);

                        // The errCode is handed over as is; onFailure is reached only through
                        // onError.
                        postSuccess(resultCallback, code);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a supply package. It sends exactly the fields of receiveActivityPackage, including
     * action init, to /api/receiveSupply and posts the errCode as the success value.
     */
    public void receiveSupply(final GiftWindowData window, final ResultCallback2<Integer> resultCallback) {
        GiftStoreData data = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();

        if (encryptEnabled) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("userInfo", data.userId);
            map.put("trackKey", data.getStoreKey());
            map.put("action", "init");
            map.put("window_id", window.getWindowId());
            map.put("window_key", window.getWindowKey());
            map.put("group_id", window.getChainGroupId());
            map.put("package_id", window.getGiftPkg().packageId);
            map.put("activity_id", window.getActivityId());
            map.put("activity_type", window.getActivityType());
            map.put("activity_task_id", window.getCurrentItemId());
            body.add("request_data", CryptoUtil.encryptAes(new JSONObject(map).toString()));
            request.addHeader("sign", CryptoUtil.sign(map));
        } else {
            body.add("userInfo", data.userId)
                    .add("trackKey", data.getStoreKey())
                    .add("action", "init")
                    .add("window_id", window.getWindowId())
                    .add("window_key", window.getWindowKey())
                    .add("group_id", window.getChainGroupId())
                    .add("package_id", window.getGiftPkg().packageId)
                    .add("activity_id", window.getActivityId())
                    .add("activity_type", window.getActivityType())
                    .add("activity_task_id", window.getCurrentItemId());
        }

        request.url(data.storeId + "/api/receiveSupply")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGApi|receiveSupply|onError]==> " + response);
                        postError(resultCallback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGApi|receiveSupply|onResponse]==> ", response);
                        String ctxStr = response.string();
                        JSONObject json = JsonUtil.buildJSONObject(encryptEnabled ? CryptoUtil.decryptAes(ctxStr) : ctxStr);
                        int code = json.optInt("errCode", -1);
                        // As in the other receive calls, every errCode becomes the success value;
                        // -1 means the reply had no errCode.
                        postSuccess(resultCallback, code);
                    }
                })
                .backOnThread()
                .start();
    }

}
