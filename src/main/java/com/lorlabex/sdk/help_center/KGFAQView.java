/*
 * Hosts the help-center web page in a full-screen view group made of a background image, a centred
 * loading indicator and a KGWebView; subclasses supply the close control, the background and the
 * failure hint. The constructor builds these views, inserts side margins for a display cutout and
 * loads the URL; the first finished page removes the loader and calls hideCloseView. Links the
 * page navigates to act as commands: /close, /concat and /openFile are handled here, and every
 * other path goes to the subclass. The /openFile flow asks for storage and camera permission,
 * opens the picture selector, uploads the chosen files and reports each stage back to the page
 * through JavaScript calls. Keyboard show and hide events move the web view's bottom margin.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyNewBoardListener;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KGFAQView extends KGViewGroup implements ICalRealScale, KeyNewBoardListener.OnKeyBoardChangeListener {

    private static final int WEB_VIEW_PERMISSIONS_REQUEST_CODE = 0x1000;
    /**
     * Fixed at construction from calculateScale; every realSize conversion multiplies by it.
     */
    protected final float SCALE;
    public KGWebView webView;
    private KGLoading loading;
    private KeyNewBoardListener keyBoardListener;
    /**
     * Keeps the /openFile request across the asynchronous permission prompt, so its query
     * parameters are still available when the callback fires.
     */
    private Uri openFileUrl;

    public KGFAQView(Activity activity, String url, boolean isHttps) {
        super(activity);
        setWindowGroup(KGHelpCenter.GROUP_VIEW_ID);
        setWindowIdentifier(KGFAQView.class.getName());

        // SCALE must be set before loadUrl runs below, because the V2 head_height value is
        // computed from it.
        SCALE = calculateScale();
        // Registered here and unregistered in onDetached.
        keyBoardListener = new KeyNewBoardListener(activity);
        keyBoardListener.registerKeyBoardChangeListener(this);

        KGConfig config = KGHelpCenter.Instance().getConfig();
        // Starts from the configured width. On Android 9 and later it is replaced by the measured
        // cutout, but only when the decor view already reports window insets; these are null until
        // the decor view is attached.
        int cutwidth = config.cutoutWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        // The larger side inset is used for both margins. A cutout of 80 px on the
                        // left and 0 on the right gives 80 px on each side and keeps the page
                        // centred.
                        cutwidth = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    }
                }
            }
        }

        ImageView bgImageView = new ImageView(getContext());
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so it sits beneath the loader and the web view; -1 is MATCH_PARENT.
        addView(bgImageView, new RelativeLayout.LayoutParams(-1, -1));

        setParentContainerBackground(bgImageView);

        loading = getKGLoading();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loader is added before the transparent web view, so it shows through the web view
        // until the first page finishes.
        addView(loading, lp);
        try {
            webView = new KGWebView(activity);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            lp = new RelativeLayout.LayoutParams(-1, -1);
            // The cutout width is applied to both sides, so content never falls under the cutout
            // in either landscape orientation.
            lp.rightMargin = lp.leftMargin = cutwidth;
            addView(webView, lp);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    KGLog.i("[sdk-log-help]", "[KGFAQView|onPageStarted]==> url: ", url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    KGLog.i("[sdk-log-help]", "[KGFAQView|onPageFinished]");
                    // Image loading is switched back on once a page finishes, in case it was
                    // turned off in the web view settings.
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }

                    // This runs on every page finish, but only the first call has an effect,
                    // because the loader field is set to null there.
                    removeLoadingViewAndCloseView();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    KGLog.w_F("[sdk-log-help]","[KGFAQView|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", errorCode, description, failingUrl);
                    // The subclass may recover with a local page. Only when it returns false are
                    // all help-center views closed and the failure hint shown.
                    if (loadLocalH5(view, errorCode, description, failingUrl)) return; // 子类实现本地h5加载，如果本地h5也加载失败再返回false; 如果返回true，则外部不再处理
                    KGHelpCenter.Instance().closeAllView(false);
                    loadFailedHintView();
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    KGLog.w("[sdk-log-help]", "[KGFAQView|onRenderProcessGone]");
                    // Only the web view this object owns is destroyed. Returning true tells
                    // WebView the loss was handled, so the app process is not terminated.
                    if (view == webView) {
                        webView = KGTools.destroyWebView(KGFAQView.this, webView);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The older callback supplies no Uri, so the shared router parses the string
                    // itself.
                    if (KGFAQView.this.overrideUrlLoading(view, null, url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();

                    if (KGFAQView.this.overrideUrlLoading(view, uri, uri.toString())) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            // head_height is added only for V2 pages loaded over HTTPS.
            loadUrl(url, config.isFaqV2 && isHttps);
        } catch (Throwable e) {
            e.printStackTrace();
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "sdkEvent", "webViewCrash");
            JsonUtil.put(data, "errorStack", Log.getStackTraceString(e));
            JSONObject json = KGHelpCenter.buildJson(0, "action", "ok", data);
            KGHelpCenter.Instance().getCallback().onCallback(json);
        }

        // Called after the try block so the close control exists even when the web view could not
        // be built.
        initCloseView(activity, cutwidth, config.isFaqV2);
    }

    /**
     * 加载动画
     */
    protected KGLoading getKGLoading() {
        return KGLoading.create(0F);
    }

    public void loadUrl(String url, boolean isFaqV2) {
        if (isFaqV2) {
            // Appends with "&", so url is expected to carry a query string already. At SCALE 1.5
            // this adds head_height=91, since 61 × 1.5 = 91.5 is truncated.
            url += "&head_height=" + realSize(61);
        }
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    private void removeLoadingViewAndCloseView() {
        // Setting loading to null makes this method idempotent, so hideCloseView runs at most once
        // per view.
        if (this.loading == null) return;
        this.loading.setVisibility(View.GONE);
        this.removeView(this.loading);
        this.loading = null;

        hideCloseView();
    }

    @Override
    public float currentScale() {
        return this.SCALE;
    }

    @Override
    public int realSize(float pxValue) {
        // Truncates rather than rounds: 10 px at scale 0.75 gives 7.
        return (int) (pxValue * this.SCALE);
    }

    @Override
    public float realSizeF(float pxValue) {
        return pxValue * this.SCALE;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
    }

    @Override
    protected void onDetached() {
        // Stops keyboard callbacks and releases the web view when this view is detached; the field
        // takes whatever destroyWebView returns.
        this.keyBoardListener.unRegisterKeyBoardChangeListener();
        webView = KGTools.destroyWebView(this, webView);
    }

    private boolean overrideUrlLoading(WebView webView, Uri url, String loadUrl) {
        KGLog.i("[sdk-log-help]", "[KGFAQView|overrideUrlLoading]==> url: ", loadUrl);
        if (url == null) {
            url = Uri.parse(loadUrl);
        }
        // Routing looks only at the URL path and ignores scheme and host. A URL with no path
        // matches no case and goes to the subclass with its raw, null path.
        switch (url.getPath() == null ? "" : url.getPath()) {
            case "/close":
                closeCurrentWindow();
                return true;
            case "/concat":
                concat(url);
                return true;
            case "/openFile":
                // Stored before the asynchronous permission request so the callback can read it; a
                // later /openFile replaces it.
                openFileUrl = url;
                PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE, PermissionType.PERMISSION_CAMERA);
                param.setContentHint(UIUtil.getString(getContext(), "kg_help__permission_setting"));
                param.setForbidHint(UIUtil.getString(getContext(), "kg_help__permission_warning"));
                param.setGoHint(UIUtil.getString(getContext(), "ps_go_setting"));
                PermissionUtil.requestPermissions(KGTools.getActivity(), param, new PermissionCallback() {

                    @Override
                    public void onPermission(Map<PermissionType, Integer> resultMap) {
                        boolean hasDestroyPermission = false;
                        // Any permission result other than 1 counts as refused. The album opens
                        // only when every requested permission returns 1, and then 500 ms later on
                        // the UI thread.
                        for (int it : resultMap.values()) {
                            if (it != 1) {
                                hasDestroyPermission = true;
                                break;
                            }
                        }

                        if (!hasDestroyPermission && openFileUrl != null) {
                            ThreadUtil.runOnUI(() -> clickOpenPhotoAlbum(openFileUrl), 500);
                        }
                    }
                });
                return true;
            default:
                return overrideUrlLoading(webView, url, loadUrl, url.getPath());
        }
    }

    // 由子类处理其余路径
    protected abstract boolean overrideUrlLoading(WebView webView, Uri url, String loadUrl, String path);


    /**
     * 加载本地H5
     */
    protected boolean loadLocalH5(WebView view, int errorCode, String description, String failingUrl) {
        // The default has no local fallback, so load errors go straight to the failure path.
        return false;
    }


    /**
     * 打开客服会话
     */
    private void concat(Uri uri) {
        // The request reaches the registered callback as an openConversation event carrying the
        // source value, which is null when the link has none.
        String source = uri.getQueryParameter("source");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "openConversation");
        JsonUtil.put(data, "source", source);
        JSONObject json = KGHelpCenter.buildJson(0, "action", "ok", data);
        KGHelpCenter.Instance().getCallback().onCallback(json);
    }

    /**
     * @param url URL
     */
    private void initUploadSDK(String url, String fpId, String storage) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        // Each missing prerequisite only logs and returns, so initialization is skipped for this
        // request.
        if (config == null) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: config == null");
            return;
        }

        if (url == null || url.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: url == null || url.isEmpty");
            return;
        }

        if (storage == null || storage.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: storage == null || storage.isEmpty");
            return;
        }

        String appId = "YOUR_APP_ID";
        String apiKey = "YOUR_API_KEY";

        String uid = config.userInfo.optString("uid", "-1");
        // An empty or absent fpid or uid is sent as "-1".
        if (TextUtils.isEmpty(fpId)) fpId = "-1";
        if (TextUtils.isEmpty(uid)) uid = "-1";
        FunUploadSDK.Builder builder = new FunUploadSDK.Builder()
                .setAppId(appId)
                .setApiKey(apiKey)
                .setServerUrl(url)
                .setFpId(fpId)
                .setStorage(storage)
                .setUserId(uid)
                .setServerId(config.userInfo.optString("serverId", ""))
                .setGameId(config.userInfo.optString("gameId", ""))
                .setChannel(config.userInfo.optString("pkgChannel", ""))
                .setLang(config.userInfo.optString("lang", ""));

        FunUploadSDK.getInstance().init(KGTools.getActivity(), builder);
    }

    /**
     * 选择图片
     */
    private void clickOpenPhotoAlbum(Uri url) {
        // These query values drive the picker. count and albumType must be numeric, because
        // Integer.parseInt below throws on a missing or malformed value.
        String count = url.getQueryParameter("count");
        String actionId = url.getQueryParameter("actionId");
        url.getQueryParameter("apiKey");
        url.getQueryParameter("apiSecret");
        String type = url.getQueryParameter("albumType");
        String fileUrl = url.getQueryParameter("fileUploadUrl");

        KGConfig config = KGHelpCenter.Instance().getConfig();
        String fpId = config.userInfo.optString("fpid");
        String storage = url.getQueryParameter("storage");

        // The uploader is configured for this request before the picker opens, using the upload
        // URL and storage supplied by the page.
        initUploadSDK(fileUrl, fpId, storage);
        KGPictureSelectorHelper.openAlbum(Integer.parseInt(count), Integer.parseInt(type), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null) {
                    boolean isValid = true;
                    List<String> list = new ArrayList<>();
                    for (LocalMedia item : result) {
                        String path = item.getPath();
                        long size = item.getSize();
                        KGLog.i("[sdk-log]", "size == " + size);
                        list.add(path);

                        // The size limit applies only to albumType "2": any file above 50 × 1024 ×
                        // 1024 = 52,428,800 bytes marks the whole selection invalid, though the
                        // loop still visits every item.
                        if (type.equals("2") && size > 50 * 1024 * 1024) {
                            isValid = false;
                        }
                    }

                    // The page is told the selection result first: code 0 when the selection is
                    // valid, 11000 when an oversized file was picked. An invalid selection stops
                    // here without uploading.
                    int code = isValid ? 0 : 11000;
                    KGFAQView.this.callJsStartUploadPicture(code, actionId, result.size());

                    // This report is sent for every non-null selection, whether valid or not.
                    KGHelpCenter.Instance().BiFileUploadReport(0, 0);
                    if (!isValid) {
                        return;
                    }

                    KGPictureSelectorHelper.uploadFile(list, new FunUploadListener() {
                        @Override
                        public void onComplete(List<FPUploadFile> list) {
                            // Each uploaded file becomes an object with file_type, url and
                            // file_name. A null list still reports success, with an empty array.
                            JSONArray data = new JSONArray();
                            if (list != null) {
                                for (FPUploadFile item : list) {
                                    String url = item.getUrl();

                                    JSONObject obj = new JSONObject();
                                    JsonUtil.put(obj, "file_type", item.getType());
                                    JsonUtil.put(obj, "url", url);
                                    JsonUtil.put(obj, "file_name", item.getName());
                                    data.put(obj);
                                }
                            }
                            KGFAQView.this.callJsUploadPictureEnd(actionId, data);

                            KGHelpCenter.Instance().BiFileUploadReport(1, 1);
                        }

                        @Override
                        public void onFail(String s) {
                            // A null data array makes callJsUploadPictureEnd send code 1.
                            KGFAQView.this.callJsUploadPictureEnd(actionId, null);

                            KGHelpCenter.Instance().BiFileUploadReport(1, 0);
                        }

                        @Override
                        public void process(double rate) {
                        }
                    });
                } else {
                    // A null result from the picker is reported as code -1 with a count of 0.
                    KGFAQView.this.callJsStartUploadPicture(-1, actionId, 0);
                }
            }

            // Cancelling the picker sends nothing to the page, so the page gets no chooseFinish
            // call.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 初始化关闭按钮
     */
    protected abstract void initCloseView(Context context, int cutWidth, boolean isFaqV2);

    protected abstract void loadFailedHintView();


    /**
     * 设置背景
     */
    protected abstract void setParentContainerBackground(ImageView bgImageView);


    /**
     * 隐藏关闭按钮
     */
    protected abstract void hideCloseView();


    /**
     * 键盘弹出影藏监听
     */
    @Override
    public void keyBoardShow(int marginBottom) {
        if (webView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // Lifts the web view's bottom edge by the reported margin so the keyboard does not
            // cover the page. keyBoardHide resets the margin to 0 whatever its argument.
            layoutParams.bottomMargin = marginBottom;
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void keyBoardHide(int marginBottom) {
        if (webView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            webView.setLayoutParams(layoutParams);
        }
    }

    private void callJsStartUploadPicture(int code, String actionId, int count) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "code", code);
        JsonUtil.put(obj, "actionId", actionId);
        JsonUtil.put(obj, "count", count);
        // The payload is built on the calling thread and then posted to the UI thread, because
        // WebView methods must be called from the main thread.
        ThreadUtil.runOnUI(() -> {
            KGFAQView.this.callJsApi("chooseFinish", obj.toString());
        });
    }

    private void callJsUploadPictureEnd(String actionId, JSONArray url) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "actionId", actionId);

        // Only a null array means failure (code 1, no data); an empty array is still code 0 and is
        // sent as data.
        int code = 0;
        if (url == null) {
            code = 1;
        }
        JsonUtil.put(obj, "code", code);
        if (code == 0) {
            JsonUtil.put(obj, "data", url);
        }
        ThreadUtil.runOnUI(() -> {
            KGFAQView.this.callJsApi("backImgUrl", obj.toString());
        });
    }

    protected void callJsApi(String method, String value) {
        // Skips silently when the web view failed to build or has been destroyed.
        if (this.webView == null) {
            return;
        }
        this.webView.callJSApi(method, value);
    }

    protected void setBgDrawable(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Creates a ripple with no content or mask, tinted #30FFFFFF. On Android 6 and later
            // it is set as the foreground so the view keeps its own background. On Android 5 it
            // replaces the background, and before Android 5 nothing changes.
            ColorStateList csl = ColorStateList.valueOf(Color.parseColor("#30FFFFFF"));
            RippleDrawable rippleDrawable = new RippleDrawable(csl, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setForeground(rippleDrawable);
            } else {
                view.setBackground(rippleDrawable);
            }
        }
    }
}
