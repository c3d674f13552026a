/*
 * Shows a short-video list as an H5 page inside a native panel and relays data between the page
 * and the app. The panel is inflated once from a ViewStub and a "ShortVideo" bridge plus a
 * WebViewCallback are attached to its CompatWebView. The page first registers JS callback names
 * per event type through handleEvent; these are kept in eventObserver. When the view model's list
 * LiveData emits, the matching callback name is looked up and the list is sent back as JSON. Page
 * calls such as reload, play, subscribe and hide pass through handleNativeFunction to the view
 * model or the ActionListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表view + 短视频h5
 */
public class VideoListWebPresenter {
    /**
     * Appended to GSSLib.H5_BASE_URL only when the WebView has no URL yet, so the page is loaded
     * once and later opens reuse it.
     */
    private static final String H5_VIDEO_MODULE = "/gameLive/videoList";
    private ViewStub videoViewStub;
    private WebVideoListView videoListView;
    private CompatWebView videoWebLayout;
    /**
     * Kept from the last openVideoList so hidePage closes the same way it opened: a slide-out, or
     * an instant hide.
     */
    private boolean withAnimation;
    private LifecycleOwner owner;
    private VideoFeedViewModel viewModel;
    private ActionListener listener;
    /**
     * Maps an event type string sent by the page in the "type" field to the JS function name to
     * call back; a second registration of the same type overwrites the first, and this class never
     * removes entries.
     */
    private Map<String, String> eventObserver = new HashMap<>();
    /**
     * Built in openVideoList and set to null in hidePage; handleEvent recreates it holding only
     * "type" when it is null.
     */
    private JSONObject pageStatusParams;
    /**
     * Lower-cased PageType name, for example PageType.STREAMER gives "streamer".
     */
    private String pageType;
    private boolean dataObserverAdded;

    /**
     * Lookups compare the page's strings with the type field, not with the constant names.
     */
    enum EventItem {
        EVENT_FEATURED("shortvideo_featured"),
        EVENT_FOLLOWED("shortvideo_followed"),
        EVENT_LATEST("shortvideo_latest"),
        EVENT_PROFILE("shortvideo_profile"),
        EVENT_STATUS("shortvideo_status"),
        EVENT_STREAMER_INFO("shortvideo_stramerInfo");

        private final String type;

        EventItem(String s) {
            this.type = s;
        }
    }

    /**
     * The list view is inflated here and starts GONE, so the ViewStub is used up before any
     * openVideoList call.
     */
    public VideoListWebPresenter(LifecycleOwner owner, VideoFeedViewModel viewModel, ViewStub videoViewStub, ActionListener actionListener) {
        this.owner = owner;
        this.videoViewStub = videoViewStub;
        this.viewModel = viewModel;
        this.listener = actionListener;
        initVideoListView();
    }


    private void initDataObserver() {
        // The first call adds three observers to the LiveData; later openVideoList calls add
        // none, so one list response is pushed to H5 once.
        if (dataObserverAdded) {
            return;
        }
        dataObserverAdded = true;
        // If the page has not yet registered a callback for this list type, the response is only
        // logged and dropped.
        viewModel.newListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean videoListBean) {
                //eventObserver 里保存的是h5 注册给native的函数，这个函数名由h5传递给native,native通过函数名回调数据
                String method = eventObserver.get(EventItem.EVENT_LATEST.type);
                LogHelper.e("webList", " newListResponseLiveData method is " + method);
                if (method != null) {
                    setCallbackData(videoListBean, method);
                }
            }
        });

        viewModel.recommendListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean videoListBean) {
                String method = eventObserver.get(EventItem.EVENT_FEATURED.type);
                LogHelper.e("webList", " recommendListResponseLiveData method is " + method);
                if (method != null) {
                    setCallbackData(videoListBean, method);
                }
            }
        });

        viewModel.followListResponseLiveData.observe(owner, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean videoListBean) {
                String method = eventObserver.get(EventItem.EVENT_FOLLOWED.type);
                LogHelper.e("webList", " followListResponseLiveData method is " + method);
                if (method != null) {
                    setCallbackData(videoListBean, method);
                }
            }
        });
    }


    //回调给h5 视频列表数据
    private void setCallbackData(VideoListBean videoListBean, String method) {
        // Gson writes the fields under their SerializedName keys, so the page gets an object with
        // "list" and "streamers".
        String listSting = GsonUtils.bean2Json(new VideoParams(videoListBean.videos, videoListBean.streamers));
        LogHelper.e("webList", " setCallbackData method &listSting is " + method + " & " + listSting);
        videoWebLayout.nativeToJsParams(method, listSting);
    }


    public void openVideoList(PageType type, String streamerId, boolean withAnimation) {
        openVideoList(type, streamerId, null, withAnimation, null);
    }

    /**
     * Builds the status JSON the page reads, for example (STREAMER, "42", null, true, null) gives
     * {"type":"streamer","streamerId":42}; streamerId, when given, must be a decimal integer
     * string because it is stored as a number.
     */
    public void openVideoList(PageType type, String streamerId, String particulars, boolean withAnimation, String list) {
        pageType = type.name().toLowerCase(Locale.ROOT);
        try {
            pageStatusParams = new JSONObject();
            pageStatusParams.put("type", pageType);
            if (!TextUtils.isEmpty(streamerId)) {
                pageStatusParams.put("streamerId", Integer.valueOf(streamerId));
            }
            if (!TextUtils.isEmpty(particulars)) {
                pageStatusParams.put("streamerName", particulars);
            }
            if (!TextUtils.isEmpty(list)) {
                pageStatusParams.put("list", list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoListView == null) {
            initVideoListView();
        }
        initDataObserver();
        // On first open the status is not pushed directly; the page asks for it later by sending
        // the shortvideo_status event, which handleEvent answers with pageStatusParams.
        if (TextUtils.isEmpty(videoWebLayout.getWebView().getUrl())) {
            // webview 加载的页面
            String url = GSSLib.H5_BASE_URL + H5_VIDEO_MODULE;
            videoWebLayout.loadPage(url);
        } else {
            videoWebLayout.nativeToJsParams(pageStatusParams, eventObserver.get(EventItem.EVENT_STATUS.type));
        }
        this.withAnimation = withAnimation;
        if (withAnimation) {
            showPage();
        } else {
            // The instant hide leaves the view shifted one screen width to the right, so the
            // instant open must put translationX back to zero.
            videoListView.setTranslationX(0);
            videoListView.setVisibility(View.VISIBLE);
        }
        VideoLogUtil.uploadEvent(videoListView.getContext(), "click", "video_list_open");
    }

    private void initVideoListView() {
        videoListView = (WebVideoListView) videoViewStub.inflate();
        videoWebLayout = videoListView.getWebView();
        videoListView.getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePage();
            }
        });
        videoListView.getImgBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePage();
            }
        });
        // The page reaches native code two ways: event registration through
        // webViewCallback.handleEvent, and function calls through the "ShortVideo" bridge below.
        videoWebLayout.setWebViewInfoInterface(new WebInterfaceImpl());
        videoWebLayout.setCallback(webViewCallback);
        videoWebLayout.setModuleFunctionBridge("ShortVideo", new JavascriptInter.BusinessFunctionBridge() {
            @Override
            public void callNativeWithCallback(String functionName, String eventSting, String method) {
                handleNativeFunction(functionName, eventSting, method);
            }
        });
        videoListView.setVisibility(View.GONE);
    }

    /**
     * Function names not listed among the FUN_ constants are ignored.
     */
    private void handleNativeFunction(String functionName, String eventSting, String method) {
        if (FUN_RELOAD_LIST.equals(functionName)) {
            reloadData(eventSting, method);
        } else if (FUN_PLAY_VIDEO.equals(functionName)) {
            selectVideo(eventSting);
        } else if (FUN_SUBSCRIBE.equals(functionName)) {
            // Asks for a fresh followed list; the result comes back through
            // followListResponseLiveData to the page's shortvideo_followed callback, if one is
            // registered.
            getListData(EventItem.EVENT_FOLLOWED.type);
            subscribeChange(eventSting);
        } else if (FUN_HIDDEN.equals(functionName)) {
            hidePage();
        }
    }

    private void showPage() {
        videoListView.showList();
    }

    /**
     * Clearing the status means a later shortvideo_status request before the next open carries
     * only "type".
     */
    private void hidePage() {
        pageStatusParams = null;
        if (withAnimation) {
            // With animation, onDismiss runs only when the slide-out ends; without it, onDismiss
            // runs at once, before the view is hidden.
            videoListView.hide(listener);
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
            videoListView.setVisibility(View.GONE);
            videoListView.setTranslationX(DeviceUtils.getScreenWidthPixels(videoListView.getContext()));
        }
        VideoLogUtil.uploadEvent(videoListView.getContext(), "click", "video_list_close");
    }

    public void updateFollowStatus(VideoInfoBean info) {
        // StreamerInfoParams has no SerializedName, so Gson uses the field name and the page gets
        // {"streamerInfo": {...}}.
        videoWebLayout.nativeToJsParams(eventObserver.get(EventItem.EVENT_STREAMER_INFO.type), GsonUtils.bean2Json(new StreamerInfoParams(info)));
    }

    /**
     * Expects {"streamerId": ..., "status": true|false}; if either key is missing, getString or
     * getBoolean throws JSONException and no toast or listener call happens.
     */
    private void subscribeChange(String eventSting) {
        try {
            JSONObject jsonObject = new JSONObject(eventSting);
            String streamerId = jsonObject.getString("streamerId");
            boolean isFollow = jsonObject.getBoolean("status");
            if (isFollow) {
                ToastUtils.toastShort(videoWebLayout.getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
            } else {
                ToastUtils.toastShort(videoWebLayout.getContext(), LanguageUtils.getInstance().getString("gss_res_unfollowed_streamer"));
            }
            if (listener != null) {
                listener.subscribeChange(streamerId, isFollow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectVideo(String eventSting) {
        try {
            JSONObject jsonObject = new JSONObject(eventSting);
            // "list" and "index" are required, while "streamerId" defaults to 0; the list string
            // fills the listener's first parameter and streamerId its third.
            String list = jsonObject.getString("list");
            int index = jsonObject.getInt("index");
            int streamerId = jsonObject.optInt("streamerId", 0);
            // The page is hidden only when a listener took the play request; with no listener the
            // call has no effect.
            if (listener != null) {
                listener.playVideo(list, index, streamerId);
                hidePage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //刷新列表 h5调用此方法会把list 设置给native
    private void reloadData(String eventSting, String method) {
        try {
            JSONObject jsonObject = new JSONObject(eventSting);
            // A missing "list" key throws JSONException and nothing is reloaded.
            String list = jsonObject.getString("list");
            LogHelper.e("web", "handleEvent " + eventSting + " : function " + method);
            getListData(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isShowing() {
        // Stays true during the slide-out, because GONE is set only when that animation ends.
        return videoListView.getVisibility() == View.VISIBLE;
    }

    //刷新列表
    private void getListData(String list) {
        // Accepts both the event type and the short name, for example "shortvideo_latest" and
        // "latest" both call getLatestList; any other value, such as shortvideo_profile, requests
        // nothing.
        if (list.equals(EventItem.EVENT_FEATURED.type) || list.equals("featured")) {
            viewModel.getRecommendVideoList(videoWebLayout.getContext());
        } else if (list.equals(EventItem.EVENT_LATEST.type) || list.equals("latest")) {
            viewModel.getLatestList(videoWebLayout.getContext());
        } else if (list.equals(EventItem.EVENT_FOLLOWED.type) || list.equals("followed")) {
            viewModel.getFollowVideoList(videoWebLayout.getContext());
        }
    }

    public enum PageType {
        LIST, STREAMER
    }

    /**
     * Function names the page passes through the "ShortVideo" bridge; handleNativeFunction matches
     * them exactly.
     */
    private static final String FUN_RELOAD_LIST = "reloadList";
    private static final String FUN_PLAY_VIDEO = "playVideo";
    private static final String FUN_SUBSCRIBE = "subscribe";
    private static final String FUN_HIDDEN = "hidden";


    private CompatWebView.WebViewCallback webViewCallback = new CompatWebView.WebViewCallback() {
        @Override
        public void onError() {
            // The back image is shown only while the page is in error, so the panel can still be
            // closed; onStart hides it again on the next load.
            videoListView.getImgBack().setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            if (videoListView.getImgBack().getVisibility() == View.VISIBLE) {
                videoListView.getImgBack().setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {

        }

        //H5中每个事件的Function，都会调用native的此方法，并指定是哪个Function的回调
        @Override
        public void handleEvent(String eventSting, String method) {
            // Example: {"type":"shortvideo_latest"} with method "cb1" maps the type to "cb1" and
            // requests the latest list at once, and its response is later sent to "cb1".
            try {
                JSONObject jsonObject = new JSONObject(eventSting);
                String name = jsonObject.getString("type");
                eventObserver.put(name, method);
                LogHelper.e("web", "handleEvent " + eventSting + " : function " + method);
                if (EventItem.EVENT_STATUS.type.equals(name)) {
                    if (pageStatusParams == null) {
                        pageStatusParams = new JSONObject();
                    }
                    // "type" is written again on every request because hidePage may have cleared
                    // the object, and a non-null object from openVideoList already carries it.
                    pageStatusParams.put("type", pageType);
                    videoWebLayout.nativeToJsParams(pageStatusParams, method);
                } else {
                    getListData(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only showDialog and getParameterJson act; the other callbacks do nothing for this page.
     */
    private static class WebInterfaceImpl implements WebViewInfoInterface {
        @Override
        public void showToast(CompatWebView view, String message) {

        }

        @Override
        public void rtm(CompatWebView view, String message, String method) {

        }

        @Override
        public void showDialog(CompatWebView view, String title, String message, String agreeButton, String cancelButton, String method) {
            // The user's choice goes back to the JS function named by method through
            // dialogCallback.
            DialogHelperInstance.getInstance().showWebDialog(view.getContext(), title, message, agreeButton, cancelButton, agreed -> view.dialogCallback(agreed, method));
        }

        @Override
        public void openModuleView(String message) {

        }

        @Override
        public void openModuleView(int index, String message) {

        }

        @Override
        public void closeWebView(CompatWebView view, String method, String parameter) {

        }

        @Override
        public void closeLoading(CompatWebView view, String parameter) {

        }

        /**
         * Gives the page the current access token as {"token": ...}.
         */
        @Override
        public JSONObject getParameterJson(CompatWebView view, String parameter) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("token", GSSLib.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Implemented by the host; the presenter calls it on close, on follow changes and when a video
     * is picked.
     */
    public interface ActionListener {
        void onDismiss();

        void subscribeChange(String streamerId, boolean isFollow);

        void playVideo(String selectStreamerId, int selectVideoIndex, int streamerType);
    }

    class VideoParams {

        @SerializedName("list")
        private List<VideoListBean.VideoBean> list;
        @SerializedName("streamers")
        private HashMap<String, VideoListBean.StreamerBean> streamers;

        public VideoParams(List<VideoListBean.VideoBean> list, HashMap<String, VideoListBean.StreamerBean> streamers) {
            this.list = list;
            this.streamers = streamers;
        }
    }

    class StreamerInfoParams {

        private VideoInfoBean streamerInfo;

        public StreamerInfoParams(VideoInfoBean info) {
            this.streamerInfo = info;
        }
    }
}
