/*
 * Shows the result popup after a purchase, opens the gift store on the first suitable tab, and
 * fetches and unpacks resource zips. In the resource path, downloadResources checks each cached
 * zip against its md5 and either reuses it or downloads it again. Every finished zip (cached,
 * downloaded, or failed) counts down one shared AtomicInteger. The caller that brings it to zero
 * unzips all the zips into the image disk cache. It then sets and saves the config's resource
 * version and package id from the last complete entry, calls onResourceReady, and removes older
 * zips from the temporary directory.
 */
package com.lorlabex.giftstore.event;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.impl.views.GetGoldPopupView;
import com.lorlabex.giftstore.impl.views.PopBuyHintView;
import com.lorlabex.giftstore.impl.views.RewardPopupView;
import com.lorlabex.giftstore.interfaces.BuyHandler;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGMaskView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public final class GiftStoreHelper {


    /**
     * Closes the mask window and the external payment view first, then picks a popup by code. "1"
     * gives a plain success popup, and "10" or "11" show the gold of the gift found by iapId. Any
     * other code shows a progress popup whose buttons depend on the next gift and on which store
     * windows are open. For example, code "3" with a next gift whose times is 2 and the store open
     * gives a two-button popup.
     */
    public void showPurchaseResult(String code, String iapId, double progress) {
        KGWindowManager.closeWindow(KGMaskView.class);
        closeObterexIapView();
        if ("1".equals(code)) {
            Activity context = KGTools.getActivity();
            RewardPopupView rewardPopupView = new RewardPopupView().useSingleButton()
                    .setTitle(UIUtil.getString(context, R.string.kg_gift_store__purchase_success))
                    .setContentText(UIUtil.getString(context, R.string.kg_gift_store__purchase_success_hint))
                    .setPrimaryButtonText(UIUtil.getString(context, R.string.kg_gift_store__confirm))
                    .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                        @Override
                        public void onClick(RewardPopupView view, View rootView) {
                            view.closeCurrentWindow();
                        }
                    });
            rewardPopupView.show();

        } else if ("10".equals(code) || "11".equals(code)) {
            // In this branch the gold text comes from the gift package that the config maps to
            // this iapId.
            GiftWindowData giftWindowData = KGGiftStore.get().getConfig().getGiftByIapId(iapId);
            Activity context = KGTools.getActivity();
            GetGoldPopupView popupView = new GetGoldPopupView().useSingleButton()
                    .setTitleText(UIUtil.getString(context, R.string.kg_gift_store__purchase_success))
                    .setRewardText(giftWindowData.getGiftPkg().gold)
                    .setPrimaryText(UIUtil.getString(context, R.string.kg_gift_store__confirm))
                    .setBackgroundImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setPrimaryClickListener(new OnKGClickListener<GetGoldPopupView>() {
                        @Override
                        public void onClick(GetGoldPopupView view, View rootView) {
                            view.closeCurrentWindow();
                        }
                    });
            popupView.show();

        } else {
            GiftWindowData currentGiftWindow = KGGiftStore.get().getConfig().getGiftByIapId(iapId);
            // An iapId unknown to the config shows no popup at all, although the mask and payment
            // view are already closed by this point.
            if (currentGiftWindow == null) {
                return;
            }
            GiftWindowData nextGiftWindow = KGGiftStore.get().getConfig().getNextGift(currentGiftWindow);
            Activity context = KGTools.getActivity();
            PopBuyHintView popBuyHintView;

            // A single confirm button is used when there is no next gift or the next gift's times
            // is 0, so no repeat purchase is offered.
            if (nextGiftWindow == null || nextGiftWindow.getGiftPkg().times == 0) {
                popBuyHintView = new PopBuyHintView().setProgress(progress).useSingleButton()
                        .setTitle(UIUtil.getString(context, R.string.kg_gift_store__purchase_success))
                        .setSubtitle(UIUtil.getString(context, R.string.kg_gift_store__reward))
                        .setPrimaryText(UIUtil.getString(context, R.string.kg_gift_store__confirm))
                        .setPrimaryImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                        .setPrimaryClickListener(new OnKGClickListener<PopBuyHintView>() {
                            @Override
                            public void onClick(PopBuyHintView view, View rootView) {
                                view.closeCurrentWindow();
                                StoreEventReporter.getInstance().reportPayResultClick(currentGiftWindow, "none");
                            }
                        });
                if (currentGiftWindow != null) {
                    popBuyHintView.setGoldValue(currentGiftWindow.getGiftPkg().gold);
                    popBuyHintView.setBannerUrl(currentGiftWindow.getGiftPkg().bannerUrl);
                    popBuyHintView.setBannerUrl(currentGiftWindow.getBigBanner());
                }

            } else {
                // Either an open store view or an open pop view can serve as the BuyHandler that
                // receives a repeat purchase.
                BuyHandler storeHandler = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                BuyHandler popHandler = KGWindowManager.getNativeWindow(BasePopView.class);
                // With neither window open there is nothing to hand a repeat purchase to, so the
                // popup falls back to the single-button form.
                if (storeHandler == null && popHandler == null) {
                    popBuyHintView = new PopBuyHintView().setProgress(progress).useSingleButton()
                            .setTitle(UIUtil.getString(context, R.string.kg_gift_store__purchase_success))
                            .setSubtitle(UIUtil.getString(context, R.string.kg_gift_store__reward))
                            .setPrimaryText(UIUtil.getString(context, R.string.kg_gift_store__confirm))
                            .setPrimaryImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                            .setPrimaryClickListener(new OnKGClickListener<PopBuyHintView>() {
                                @Override
                                public void onClick(PopBuyHintView view, View rootView) {
                                    view.closeCurrentWindow();
                                    StoreEventReporter.getInstance().reportPayResultClick(currentGiftWindow, "none");
                                }
                            });
                    if (currentGiftWindow != null) {
                        popBuyHintView.setGoldValue(currentGiftWindow.getGiftPkg().gold);
                        popBuyHintView.setBannerUrl(currentGiftWindow.getGiftPkg().bannerUrl);
                        popBuyHintView.setBannerUrl(currentGiftWindow.getBigBanner());
                    }
                } else {
                    // an open store window takes the "buy again" purchase
                    BuyHandler buyHandler = storeHandler == null ? popHandler : storeHandler;
                    // When both windows are open, the store view is preferred over the pop view.
                    popBuyHintView = new PopBuyHintView().setProgress(progress)
                            .setTitle(UIUtil.getString(context, R.string.kg_gift_store__purchase_success))
                            .setSubtitle(UIUtil.getString(context, R.string.kg_gift_store__reward))
                            .setPrimaryText(UIUtil.getString(context, R.string.kg_gift_store__purchase_again))
                            .setPrimaryImage("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                            .setSecondaryText(UIUtil.getString(context, R.string.kg_gift_store__confirm))
                            .setSecondaryImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                            .setPrimaryClickListener(new OnKGClickListener<PopBuyHintView>() {
                                @Override
                                public void onClick(PopBuyHintView view, View rootView) {
                                    view.closeCurrentWindow();
                                    // The tag is set before startBuy so the handler receives a
                                    // gift already marked as coming from this popup.
                                    nextGiftWindow.tag = "again_popup";
                                    buyHandler.startBuy(nextGiftWindow);
                                    StoreEventReporter.getInstance().reportPayResultClick(currentGiftWindow, "again");
                                }
                            })
                            .setSecondaryClickListener(new OnKGClickListener<PopBuyHintView>() {
                                @Override
                                public void onClick(PopBuyHintView view, View rootView) {
                                    view.closeCurrentWindow();
                                    StoreEventReporter.getInstance().reportPayResultClick(currentGiftWindow, "submit");
                                }
                            });
                    if (currentGiftWindow != null) {
                        popBuyHintView.setGoldValue(currentGiftWindow.getGiftPkg().gold);
                        popBuyHintView.setBannerUrl(currentGiftWindow.getGiftPkg().bannerUrl);
                        popBuyHintView.setBannerUrl(currentGiftWindow.getBigBanner());
                    }
                }
            }
            popBuyHintView.show();
        }

    }

    /**
     * Looks up a static closeView method by reflection and invokes it with a null receiver. Any
     * Throwable, including the class not being present at runtime, is swallowed, so the result
     * popup is still shown.
     */
    private void closeObterexIapView() {
        try {
            Method closeIapView = Class.forName("com.obterex.sdk.payment.obterex_iap.view.FPIAPView")
                    .getMethod("closeView");
            closeIapView.invoke(null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans the config tabs in order and stops at the first one with windowType 1, or windowType 2
     * whose activityType is not "accumulated_spend_n". It then shows the store on that tab index.
     * For example, tabs [type 2 "accumulated_spend_n", type 1] switch to index 1.
     */
    public void openIapWindow() {
        List<BaseWindow> currentWindow = KGGiftStore.get().getConfig().getTabs();
        boolean noTabMatched = true;
        for (int i = 0; i < currentWindow.size(); i++) {
            BaseWindow baseWindow = currentWindow.get(i);
            // The cast relies on every windowType 2 tab being an ActivityInfo2.
            if (baseWindow.windowType == 1 || (baseWindow.windowType == 2 && !"accumulated_spend_n".equals(((ActivityInfo2) baseWindow).activityType))) {
                BasePopView basePopView = KGWindowManager.getNativeWindow(BasePopView.class);
                if (basePopView != null) {
                    // The pop view has its isSendGameClose flag cleared before it closes, while a
                    // newly created store view gets the flag set.
                    basePopView.isSendGameClose = false;
                    basePopView.closeCurrentWindow();
                }
                BaseGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                if (giftStoreView == null) {
                    // An existing store view is reused; only a missing one is created with the
                    // config's zoomScale and shown.
                    giftStoreView = BaseGiftStoreView.create(KGGiftStore.get().getConfig().zoomScale);
                    giftStoreView.isSendGameClose = true;
                    KGTools.showKGView(giftStoreView);
                }
                giftStoreView.switchTabInfo(i);
                noTabMatched = false;
                break;
            }
        }
        // With no matching tab, both windows are closed. The callback, if set, receives {code 0,
        // message "ok", data {type "openGameUI", event "open_iap_window"}}.
        if (noTabMatched) {
            BaseGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
            if (giftStoreView != null) {
                giftStoreView.closeCurrentWindow();
            }
            BasePopView pop = KGWindowManager.getNativeWindow(BasePopView.class);
            if (pop != null) {
                pop.closeCurrentWindow();
            }
            OnGiftStoreCallback middle = KGGiftStore.get().getCallback();
            if (middle != null) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");
                JSONObject event = JsonUtil.put("type", "openGameUI");
                JsonUtil.put(event, "event", "open_iap_window");
                JsonUtil.put(json, "data", event);
                middle.onGiftStoreCallback(json);
            }
        }
    }


    /**
     * A null or empty list skips downloading and goes straight to checkCurrentResourceVersion,
     * which then only calls onResourceReady.
     */
    public void downloadResources(List<ResourceVersion> versions) {
        if (versions == null || versions.isEmpty()) {
            checkCurrentResourceVersion(versions);
            return;
        }

        // counts down once per zip; unzipping starts when it reaches zero
        final AtomicInteger atomicInteger = new AtomicInteger(versions.size());
        final GiftApi giftApi = new GiftApi();
        final File cacheDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");

        for (ResourceVersion version : versions) {
            File localFile = version.resolveFile(cacheDir);
            // A cached zip whose md5 matches is reused without a download; a mismatched one is
            // deleted and downloaded again.
            if (FileUtil.isExistsFile(localFile)) {
                String cal = KGTools.md5(localFile);
                if (cal.equals(version.md5)) {
                    version.localFile = localFile;
                    version.complete = true;
                    // This countdown runs on the calling thread. If every zip is already cached,
                    // the last loop iteration runs the whole unzip inline.
                    unzipIfDownloadComplete(versions, atomicInteger);

                } else {
                    FileUtil.delete(localFile);
                    giftApi.downloadResourceLimited(version, createDownloadCallback(versions, atomicInteger));
                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|downloadResourceZipIfNeed]==> md5 error, cal: {0} & src: {1}", cal, version.md5);
                }
            } else {
                giftApi.downloadResourceLimited(version, createDownloadCallback(versions, atomicInteger));
            }
        }
    }

    /**
     * A failure still counts down, so one failed zip does not stop the others from being unpacked.
     * On success, a zip with a wrong md5 is marked incomplete and deleted. Its localFile is set to
     * null so unzipResource skips it, and "md5" is reported with "md5||name".
     */
    private GiftApi.ResultCallback2<ResourceVersion> createDownloadCallback(final List<ResourceVersion> versions, final AtomicInteger atomicInteger) {
        return new GiftApi.ResultCallback2<ResourceVersion>() {
            @Override
            public void onFailure(String msg) {
                unzipIfDownloadComplete(versions, atomicInteger);
            }

            @Override
            public void onSuccess(ResourceVersion srcVersion) {
                String cal = KGTools.md5(srcVersion.localFile);
                if (!cal.equals(srcVersion.md5)) {
                    srcVersion.complete = false;
                    FileUtil.delete(srcVersion.localFile);
                    srcVersion.localFile = null;
                    String param = new StringBuilder(srcVersion.md5)
                            .append("||")
                            .append(srcVersion.name)
                            .toString();
                    StoreEventReporter.getInstance().reportDownloadFailed("md5", param);
                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|getDownloadZipCallback]==> md5 error, cal: {0} & src: {1}", cal, srcVersion.md5);
                }
                unzipIfDownloadComplete(versions, atomicInteger);
            }
        };
    }

    private void unzipIfDownloadComplete(List<ResourceVersion> versions, AtomicInteger atomicInteger) {
        // decrementAndGet is atomic, so only the caller that reaches zero runs the unzip, even
        // when callbacks arrive on different threads. For example, three versions count down 2, 1,
        // 0, and only the third call unzips.
        if (atomicInteger.decrementAndGet() == 0) {
            long start = SystemClock.elapsedRealtime();
            for (ResourceVersion version : versions) {
                unzipResource(version);
            }
            KGLog.d_F("[sdk-log-gift-store]", "[KGHelper|startUnzipResourceIfDownloadComplete]==> time_diff: {0} & zipCount: {1}", SystemClock.elapsedRealtime() - start, versions.size());
            checkCurrentResourceVersion(versions);
        }
    }

    /**
     * Skips a version whose localFile is null and marks it incomplete. Otherwise it writes every
     * entry flat into the image disk cache and deletes the zip in the finally block on both
     * success and failure.
     */
    private void unzipResource(ResourceVersion version) {
        if (version.localFile == null) {
            KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> not found local zip file: {0}", version.name);
            version.complete = false;
            return;
        }

        File uncompressedDir = ImgLoader.getCache().getDiskCacheDir();
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(version.localFile));

            int byteRead;
            byte[] buffer = new byte[4096];

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // entries are stored in the image cache under the md5 of their name
                String hashName = KGTools.md5(entry.getName());
                File file = new File(uncompressedDir, hashName);

                FileOutputStream fileOutput = new FileOutputStream(file);
                // read returns -1 at the end of the current entry, not of the whole zip, so each
                // output file gets only its own entry's bytes.
                while ((byteRead = zipInputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, byteRead);
                }

                fileOutput.flush();
                KGTools.closeIO(fileOutput);
            }

            // complete is set only after all entries are written. An exception partway leaves
            // earlier files in the cache but marks the version incomplete.
            version.complete = true;
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip success: ", version.name);

        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip failed: " + version.localFile, e);
            version.complete = false;

        } finally {
            KGTools.closeIO(zipInputStream);
            FileUtil.delete(version.localFile);
        }
    }

    /**
     * Walks the list from the end and takes the version and id of the last complete entry. If none
     * is complete, it keeps the config's current values. For example, [v3 complete, v4 failed]
     * keeps v3. The values are then stored in the config and in SharedPreferences, onResourceReady
     * is called, and zips older than the kept version are removed.
     */
    private void checkCurrentResourceVersion(List<ResourceVersion> resourceVersions) {
        if (resourceVersions == null || resourceVersions.isEmpty()) {
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> no new resources need to be download");
            KGGiftStore.get().getConfig().onResourceReady();
            return;
        }

        String newVersion = KGGiftStore.get().getConfig().resourceVersion;
        String newPkgId = KGGiftStore.get().getConfig().resourcePackageId;
        for (int index = resourceVersions.size() - 1; index >= 0; index--) {
            ResourceVersion version = resourceVersions.get(index);
            if (version.complete) {
                newVersion = version.version;
                newPkgId = version.id;
                break;
            }
        }

        KGGiftStore.get().getConfig().resourceVersion = newVersion;
        KGGiftStore.get().getConfig().resourcePackageId = newPkgId;
        SPUtil.putStr(KGTools.getActivity(), "kg_gift_resource_version_v1", newVersion);
        SPUtil.putStr(KGTools.getActivity(), "kg_gift_resource_package_id", newPkgId);
        KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> newVersion: ", newVersion);

        KGGiftStore.get().getConfig().onResourceReady();
        deleteUselessZip(newVersion);
    }

    /**
     * Deletes every file in the temporary zip directory whose name prefix before the first "_"
     * parses to a number below newVersion. For example, with newVersion 13, "12_a.zip" is deleted
     * and "13_a.zip" is kept. Any exception ends the sweep and is logged.
     */
    private void deleteUselessZip(String newVersion) {
        try {
            File currentVersionDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
            String[] fileList = currentVersionDir.list();
            if (fileList == null || fileList.length == 0) {
                return;
            }

            // file names start with their version followed by "_"
            long newVer = NumberUtil.toLong(newVersion);
            for (String fileName : fileList) {
                int index = fileName.indexOf("_");
                String tag = fileName.substring(0, index);
                if (NumberUtil.toLong(tag) < newVer) {
                    FileUtil.delete(new File(currentVersionDir, fileName));
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[deleteUselessZip] error", e);
        }
    }
}
