/*
 * Shows a full-size web page in a window group and turns the page's own navigation into native
 * actions. A loading spinner stays up until the page finishes. The constructor builds the views,
 * loads the URL and arms a 45-second timeout. The WebViewClient clears that timeout when the page
 * finishes. On a load, HTTP, SSL or timeout failure it closes the window, reports through BiUtil
 * and asks the subclass for a failure hint. URLs whose path is one of a fixed set of commands are
 * handled here (close, share, system browser, close-button mode, picking and uploading photos,
 * saving a picture), and the rest go to the subclass. Results go back to the page through
 * callJsApi on the UI thread and to the host app through the community callback.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGCompressUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the close button, background, failure hint and extra URL handling. The
 * constructor calls calculateScale, setParentContainerBackground and initCloseView before subclass
 * field initializers run, so subclass fields set in those methods must not have initializers of
 * their own.
 */
public abstract class KGH5View extends KGViewGroup implements ICalRealScale, KeyBoardListener.OnKeyBoardChangeListener {

    /**
     * SharedPreferences key written by callbackSetOrientation: false when the page reports
     * orientation 1, true for any other value.
     */
    public static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";
    private static final int REQUEST_CODE               = 99998;

    /**
     * Registered in the constructor and unregistered in onDetached; it drives keyBoardShow and
     * keyBoardHide.
     */
    private final KeyBoardListener keyBoardListener;

    /**
     * Set once in the constructor from calculateScale; realSize and currentScale read it from then
     * on.
     */
    protected final float SCALE;

    /**
     * May be replaced by whatever KGTools.destroyWebView returns after a render crash or on
     * detach, so every later use checks it for null.
     */
    protected KGWebView webView;
    /**
     * Set to null once the spinner is removed, which lets removeLoadingViewAndCloseView do its
     * work at most once.
     */
    private KGLoading   loading;
    private String     openUrl;
    /**
     * Set only by a main-frame HTTP error and read in onPageFinished, because a page with an HTTP
     * error status still goes on to finish loading.
     */
    private boolean    isWebHttpError = false;
    /**
     * True while the first load is pending; the delayed timeout runnable acts only while it is
     * still true.
     */
    private volatile boolean isTimeOut;

    public KGH5View(Activity activity, String openUrl) {
        super(activity);

        this.keyBoardListener = new KeyBoardListener(activity);
        this.openUrl = openUrl;
        this.keyBoardListener.registerKeyBoardChangeListener(this);

        RelativeLayout.LayoutParams loadParams;
        KGConfig                    config;
        RelativeLayout.LayoutParams wvLoadParams;

        this.setWindowGroup(KGCommunity.GROUP_VIEW_ID);
        this.setWindowIdentifier(KGH5View.class.getName());

        // 1. 通用屏幕适配
        // 2. 根据 横屏、竖屏，给 外层 容器 配置 背景色
        this.SCALE = calculateScale();
        this.setParentContainerBackground();

        // Added before the WebView, so it sits beneath it and shows through the transparent
        // WebView background until the page paints.
        this.loading = KGLoading.create(0);
        // -2 is WRAP_CONTENT for both width and height.
        loadParams = new RelativeLayout.LayoutParams(-2, -2);
        loadParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        config = KGCommunity.Instance().getConfig();
        this.addView(loading, loadParams);

        this.webView = new KGWebView(activity);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.webView.setBackgroundColor(Color.TRANSPARENT);

        // -1 is MATCH_PARENT, so the WebView fills the whole container.
        wvLoadParams = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(this.webView, wvLoadParams);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageStarted]==> url: ", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-community]", "[KGH5View|onPageFinished]");

                // Turns automatic image loading back on if it was off when the page finished.
                if (!view.getSettings().getLoadsImagesAutomatically())
                    view.getSettings().setLoadsImagesAutomatically(true);

                // Clearing the flag first keeps the 45-second runnable from also closing the
                // window and showing a second failure hint.
                isTimeOut = false;
                removeLoadingViewAndCloseView();

                // A main-frame HTTP error still ends here, so it is reported with code -1 and the
                // URL that finished rather than openUrl.
                if (isWebHttpError) {
                    closeCurrentWindow();
                    BiUtil.loadWebView(url, -1, "WebHttpError");
                    loadFailedHintView();
                } else {
                    BiUtil.loadWebView("webview_end");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String desc, String url) {
                KGLog.w_F("[sdk-log-community]", "[KGH5View|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", errCode, desc, url);
                // Each failure path follows the same order: close the window, log through BiUtil
                // with a code (errCode here, -1 for HTTP errors and timeout, -2 for SSL), then ask
                // the subclass for the hint view.
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, errCode, desc);
                loadFailedHintView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // isForMainFrame needs API 21, so older devices never set the flag; errors on
                // sub-resources such as images are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        isWebHttpError = true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the request, so the page is not
                // loaded over the failing connection.
                super.onReceivedSslError(view, handler, error);
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -2, error.toString());
                loadFailedHintView();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-community]", "[KGH5View|onRenderProcessGone]");
                // Only the WebView this view owns is torn down. Returning true tells the system
                // the crash was handled, so the app process is not killed.
                if (view == webView) {
                    webView = KGTools.destroyWebView(KGH5View.this, webView);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Legacy callback: no Uri is given, so the shared handler parses the string
                // itself.
                if (overrideUrlLoading(view, null, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                if (overrideUrlLoading(view, uri, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // webViewTimeout is a field initializer, which has already run by the time the constructor
        // body reaches this line.
        this.webView.loadUrl(openUrl);
        this.startTimeout();
        BiUtil.loadWebView("webview_start");
        // cutoutWidth lets the subclass push the close button below a display cutout.
        this.initCloseView(activity, config.cutoutWidth);
    }

    /**
     * Hides and removes the spinner, then calls hideCloseView; the null check turns repeated
     * page-finished events into no-ops.
     */
    private void removeLoadingViewAndCloseView() {
        if (loading == null) return;

        loading.setVisibility(INVISIBLE);
        this.removeView(loading);
        loading = null;

        this.hideCloseView();
    }

    /**
     * Posts the check 45 * 1000 = 45000 ms after construction; onDetached removes the callback so
     * it cannot fire on a closed view.
     */
    private void startTimeout() {
        isTimeOut = true;
        ThreadUtil.runOnUI(webViewTimeout, 45 * 1000L);
    }

    private Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            // Still true only if onPageFinished has not arrived within the 45 seconds.
            if (isTimeOut) {
                closeCurrentWindow();
                BiUtil.loadWebView(openUrl, -1, "timeOut");
                loadFailedHintView();
            }
        }
    };

    /**
     * 物理返回键
     */
    @Override
    public void onBackPressed() {
        // Walks back through the WebView's own history first; the window's default back action
        // runs only when there is no history or the WebView is gone.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // Scales a design size to pixels and truncates toward zero: with SCALE 1.5, realSize(35)
        // gives 52.
        return (int) (SCALE * size);
    }

    @Override
    protected void onDetached() {
        // Teardown order: stop keyboard callbacks, destroy the WebView, reset KGApi, cancel the
        // timeout, then tell the host app with the sdkEvent close_community_view.
        keyBoardListener.unRegisterKeyBoardChangeListener();

        webView = KGTools.destroyWebView(this, webView);
        KGApi.initApi();
        ThreadUtil.UIHandler().removeCallbacks(webViewTimeout);

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "close_community_view");
        JSONObject callbackJson = KGCommunity.buildCallbackJson(0, "action", "ok", data);
        KGCommunity.Instance().getCallback().onCallback(callbackJson);
    }

    protected abstract void initCloseView(Context context, int cutoutWidth);

    protected abstract void setParentContainerBackground();

    protected abstract void loadFailedHintView();

    /**
     * Optional hook for the /changeCloseMode command; the base ignores the mode.
     */
    protected void changeCloseMode(String mode) {
    }

    protected abstract void hideCloseView();

    /**
     * Receives every URL whose path is not a built-in command, with the path passed as host.
     * Returning true stops the WebView from navigating; false lets it load the URL.
     */
    protected abstract boolean overrideUrlLoading(WebView view, Uri uri, String url, String host);

    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        KGLog.i("[sdk-log-community]", "[KGH5View|overrideUrlLoading]==> url: ", url);
        if (uri == null) uri = Uri.parse(url);
        // The command is chosen by the URL path, whatever the scheme or host. For example, a URL
        // with path /fp_systemBrowser and query fp_url=X opens X in the system browser.
        String host = uri.getPath();
        // getPath returns null for opaque URIs such as mailto:, so these reach the default case as
        // an empty string.
        if (host == null) host = "";

        switch (host) {
            case "/close":
                closeCurrentWindow();
                return true;
            case "/share":
                clickShare(uri);
                return true;
            case "/fp_systemBrowser":
                openBrowser(uri.getQueryParameter("fp_url"));
                return true;
            case "/changeCloseMode":
                String mode = uri.getQueryParameter("mode");
                changeCloseMode(mode);
                return true;
            case "/openFile":
                clickOpenPhotoAlbum(uri);
                return true;
            case "/downFile":
                clickSavePictureToDcim(uri);
                return true;
            default:
                return this.overrideUrlLoading(view, uri, url, host);
        }
    }

    /**
     * Drops the call once the WebView is gone, so callbacks that arrive after detach do nothing.
     */
    protected void callJsApi(String function, String paramJson) {
        if (webView == null) return;
        webView.callJSApi(function, paramJson);
    }

    private void openBrowser(String url) {
        // Any failure, such as a missing fp_url (Uri.parse throws on null) or no activity to
        // handle the intent, is caught and printed, and the page gets no error.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the page's url and loginfo query values to the host app as a share_url event; no
     * native share happens here.
     */
    private void clickShare(Uri uri) {
        String linkUrl = uri.getQueryParameter("url");
        String logInfo = uri.getQueryParameter("loginfo");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "share_url");
        JsonUtil.put(data, "linkAddress", linkUrl);
        JsonUtil.put(data, "logInfo", logInfo);
        JSONObject callbackJson = KGCommunity.buildCallbackJson(0, "action", "ok", data);
        KGCommunity.Instance().getCallback().onCallback(callbackJson);
    }

    /*------------------------------------------ begin 打开相册 分割线 ------------------------------------------*/
    private void clickOpenPhotoAlbum(Uri uri) {
        this.checkPermissions(isCanUse -> {
            // count caps the selection, actionId is echoed back to the page, and apiKey and
            // apiSecret go to KGApi.uploadImage.
            String count = uri.getQueryParameter("count");
            String actionId = uri.getQueryParameter("actionId");
            String key = uri.getQueryParameter("apiKey");
            String secret = uri.getQueryParameter("apiSecret");
            PictureSelector.create(KGTools.getActivity())
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(buildImageEngine())
                    .setMaxSelectNum(NumberUtil.toInt(count))// 最大图片选择数量
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Compression and upload run off the UI thread; the JS callbacks they
                            // trigger post back through runOnUI.
                            ThreadUtil.start(() -> handlePictureOnThread(actionId, key, secret, result));
                        }

                        @Override
                        public void onCancel() {
                            KGLog.d("[sdk-log-community]", "[KGH5View|clickOpenPhotoAlbum] user cancel");
                        }
                    });
        });
    }

    private void handlePictureOnThread(
            String actionId, String key, String secret, List<LocalMedia> picList
    ) {
        // The page hears how many pictures were chosen before compression starts, then gets the
        // uploaded URLs, or a failure, when KGApi reports back.
        this.callJsStartUploadPicture(actionId, picList.size());
        List<Object> files = this.compressImageIfNeed(picList);
        KGApi.uploadImage(key, secret, files, picArray -> {
            this.callJsUploadPictureEnd(actionId, picArray);
            // 上传之后，删除App内的缓存文件。App内的缓存文件
            String packageName = getContext().getPackageName();
            // Only File entries are considered, so content Uris are never deleted. A File is
            // removed only if its path contains the app's package name; files with any other path
            // are kept.
            for (Object file : files) {
                if (file instanceof File) {
                    File cacheFile = (File) file;
                    if (cacheFile.getAbsolutePath().contains(packageName)) {
                        FileUtil.delete(cacheFile);
                    }
                }
            }
        });
    }

    private List<Object> compressImageIfNeed(List<LocalMedia> picList) {
        Context context = KGTools.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        List<Object> photoFiles = new ArrayList<>(picList.size());
        try {
            for (LocalMedia lm : picList) {
                final String srcPath = lm.getPath();
                // Entries without a path are skipped, so the list can be shorter than picList.
                if (TextUtils.isEmpty(srcPath)) continue;

                ParcelFileDescriptor pfd;
                FileInputStream inputStream;
                if (srcPath.startsWith("content://")) {
                    Uri srcUri = Uri.parse(srcPath);
                    if (lm.getSize() <= 1024 * 1024) {
                        photoFiles.add(srcUri);
                        continue;
                    }
                    pfd = contentResolver.openFileDescriptor(srcUri, "r");
                } else {
                    File srcFile = new File(srcPath);
                    if (lm.getSize() <= 1024 * 1024) {
                        photoFiles.add(srcFile);
                        continue;
                    }
                    pfd = ParcelFileDescriptor.open(srcFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }

                inputStream = new FileInputStream(pfd.getFileDescriptor());
                File compressFile = KGCompressUtil.compressQuality(inputStream, 1024 * 1024L);
                photoFiles.add(compressFile);
                KGTools.closeIO(inputStream, pfd);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "[KGH5View|compressImageIfNeed] fail: ", e);
        }
        return photoFiles;
    }

    /**
     * Every load variant goes through ImgLoader without the size hints, and pause and resume do
     * nothing.
     */
    private ImageEngine buildImageEngine() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {// 加载图片
                ImgLoader.load(url).into(imageView);
            }

            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {// 加载图片列表图片
                ImgLoader.load(url).into(imageView);
            }

            @Override
            public void loadAlbumCover(Context context, String url, ImageView imageView) {// 加载相册封面
                ImgLoader.load(url).into(imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {// 加载网格图片
                ImgLoader.load(url).into(imageView);
            }

            @Override
            public void pauseRequests(Context context) {
            }

            @Override
            public void resumeRequests(Context context) {
            }
        };
    }
    /*------------------------------------------ end 打开相册 分割线 ------------------------------------------*/

    /*------------------------------------------ begin 下载图片 存入系统相册 分割线 ------------------------------------------*/
    private void clickSavePictureToDcim(Uri uri) {
        this.checkPermissions(canUse -> {
            // On denial the page receives downPicture with "0".
            if (canUse) {
                String picUrl = uri.getQueryParameter("url");
                KGLog.d("[sdk-log-community]", "[KGH5View|clickSavePictureToDcim] picUrl: " + picUrl);
                // Downloads the picture as a file; saveToSystemAlbum treats a null or missing file
                // as a failure.
                ImgLoader.load(picUrl)
                        .asFile()
                        .into((image, error) -> saveToSystemAlbum(image));
            } else {
                callJsDownPictureFailed();
            }
        });
    }

    /**
     * Grants access only when every returned state equals 1; any other value denies. An empty map
     * leaves canUse true.
     */
    private void checkPermissions(BoolCallback callback) {
        PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE);
        PermissionUtil.requestPermissions(KGTools.getActivity(), param, new PermissionCallback() {
            @Override
            public void onPermission(Map<PermissionType, Integer> map) {
                boolean canUse = true;
                Collection<Integer> values = map.values();
                for (Integer state : values) {
                    if (state != 1) {
                        canUse = false;
                        break;
                    }
                }
                callback.onResult(canUse);
            }
        });
    }

    private interface BoolCallback {
        void onResult(boolean canUse);
    }

    /**
     * Each branch ends by telling the page downPicture "1" or "0".
     */
    private void saveToSystemAlbum(File image) {
        if (image == null || !image.exists()) {
            this.callJsDownPictureFailed();
        } else {
            FileUtil.saveImageToSystemAlbum(image, new FileUtil.FileWriteCallback() {
                @Override
                public void onSuccess() {
                    callJsDownPictureSuccess();
                }

                @Override
                public void onFail(String error) {
                    callJsDownPictureFailed();
                }
            });
        }
    }
    /*------------------------------------------ end 下载图片 存入系统相册 分割线 ------------------------------------------*/

    private void callJsDownPictureSuccess() {
        // Posted to the UI thread because WebView methods must be called there; "1" means saved,
        // "0" means failed.
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "1"));
    }

    private void callJsDownPictureFailed() {
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "0"));
    }

    /**
     * maxCount is the number of pictures actually chosen, sent as count with the actionId under
     * chooseFinish.
     */
    private void callJsStartUploadPicture(String actionId, int maxCount) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "actionId", actionId);
        JsonUtil.put(data, "count", Integer.valueOf(maxCount));
        ThreadUtil.runOnUI(() -> callJsApi("chooseFinish", data.toString()));
    }

    private void callJsUploadPictureEnd(String actionId, JSONArray picArray) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "actionId", actionId);
        // result is 1 when KGApi returned an array and 0 when it returned null; data carries the
        // array itself.
        JsonUtil.put(data, "result", Integer.valueOf(picArray != null ? 1 : 0));
        JsonUtil.put(data, "data", picArray);
        ThreadUtil.runOnUI(() -> callJsApi("backImgUrl", data.toString()));
    }

    /*------------------------------------------ begin 键盘弹出 变化分割线 ------------------------------------------*/
    @Override
    public void keyBoardShow(int height) {
        // Raising the bottom margin by the keyboard height shrinks the WebView so its lower part
        // stays above the keyboard; keyBoardHide resets it to 0.
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = height;
            webView.setLayoutParams(params);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = 0;
            webView.setLayoutParams(params);
        }
    }
    /*------------------------------------------ end 键盘弹出 变化分割线 ------------------------------------------*/

    /*------------------------------------------ begin 回调js setOrientation 配置 分割线 ------------------------------------------*/
    protected void callbackSetOrientation(int orientation) {
        boolean ignoreCheckOrientation;
        // Example: orientation 1 stores false; 2, which the portrait subclass sends on attach,
        // stores true. The raw value then goes to the host app as a setOrientation callback under
        // screenOrientation.
        if (orientation == 1) {
            ignoreCheckOrientation = false;
        } else {
            ignoreCheckOrientation = true;
        }

        SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, ignoreCheckOrientation);
        JSONObject orientationJson = new JSONObject();
        JsonUtil.put(orientationJson, "screenOrientation", Integer.valueOf(orientation));
        JSONObject json = KGCommunity.buildCallbackJson(0, "setOrientation", "", orientationJson);
        KGCommunity.Instance().getCallback().onCallback(json);
    }
    /*------------------------------------------ end 回调js setOrientation 配置 分割线 ------------------------------------------*/
}
