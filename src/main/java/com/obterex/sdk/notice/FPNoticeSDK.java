package com.obterex.sdk.notice;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.api.FPNoticeApi;
import com.obterex.sdk.notice.view.FPH5View;
import com.obterex.sdk.role_management.view.FPLoadingView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created singleton holding notice config; getInstance is not synchronized, so first use
 * should happen on one thread.
 */
public final class FPNoticeSDK{
    private static final String TAG = "FPNoticeSDK";
    public static final String VERSION = "1.0.0";

    private static FPNoticeSDK instance;

    public String apiUrl;          // 请求公告信息接口
    public String noticeUrl;       // 获取h5页面
    public String appId;           // appid
    public String channel;         // 渠道
    public String subChannel;      // 子渠道
    public Map<String, Object> parameter;
    public Context mContext;       // 上下文

    private static final String ANNOUNCE_MD5_LOGIN = "announce_md5_login";
    private static final String ANNOUNCE_MD5_GAME = "announce_md5_game";

    /**
     * Hashes from the latest show query; empty until a query succeeds.
     */
    public String announceMd5Login = "";
    public String announceMd5Game = "";

    public static FPNoticeSDK getInstance() {
        if (instance == null) {
            instance = new FPNoticeSDK();
        }
        return instance;
    }

    /**
     * 初始化方法
     *
     * @param baseUrl    接口的baseUrl
     * @param noticeUrl  h5
     * @param appId      项目id
     * @param channel    渠道
     * @param subChannel 子渠道
     * @param parameter  预留字段
     */
    public void initWithBaseUrl(Context mContext, String baseUrl, String noticeUrl, String appId, String channel, String subChannel, Map<String, Object> parameter) {
        this.mContext = mContext;
        this.apiUrl = baseUrl;
        this.noticeUrl = noticeUrl;
        this.appId = appId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.parameter = parameter;
        FunLog.d(TAG, "start init  version:" + VERSION);
        // The other fields are not validated; open uses noticeUrl directly and fails if it is
        // null.
        FunH5SDK.getInstance().init(mContext);
    }

    /**
     * 公告请求接口
     *
     * @param type       公告 1登录页， 2游戏内
     * @param account_id 玩家账号id
     * @param callback   回调
     */
    public void noticeIsShowWithType(String type, String account_id, final OnIsShowCallback callback) {
        // Server, role and track key are sent as empty strings.
        noticeIsShowWithType(type, account_id, "", "", "", callback);
    }

    /**
     * 公告请求接口
     *
     * @param type       公告 1登录页， 2游戏内
     * @param account_id 玩家账号id
     * @param track_key  统计参数
     * @param server_id  区服id
     * @param role_id    角色id
     * @param callback   回调
     */
    public void noticeIsShowWithType(String type, String account_id, String server_id, String role_id, String track_key, final OnIsShowCallback callback) {

        FPNoticeApi helper = new FPNoticeApi();
        // Any type other than "1" is treated as in-game. The callback gets false on a nonzero or
        // missing code or a missing data object.
        helper.isShowWhitType(type, server_id, role_id, track_key, account_id, json -> {
            if (json.optInt("code", -1) == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    boolean open = data.optBoolean("open");
                    // Stored even when open is false, so a later open with checkCanOpen compares
                    // against this value.
                    String announce_md5 = data.optString("announce_md5");
                    if (type.equals("1")) { // 登录
                        announceMd5Login = announce_md5;
                    } else {// 游戏内
                        announceMd5Game = announce_md5;
                    }
                    if (callback != null) callback.callback(open);
                } else {
                    if (callback != null) callback.callback(false);
                }
            } else {
                if (callback != null) callback.callback(false);
            }
        });
    }

    /**
     * 打开公告页面
     *
     * @param type      公告 1登录页， 2游戏内
     * @param track_key 统计参数
     * @param callback  回调
     */
    public void open(String type, String track_key, final FPNoticeCallback callback) {
        open(type, "", "", "", track_key, callback);
    }

    /**
     * 打开公告页面
     *
     * @param type       公告 1登录页， 2游戏内
     * @param account_id 玩家账号id
     * @param server_id  区服id
     * @param role_id    角色id
     * @param track_key  统计参数
     * @param callback   回调
     */
    public void open(String type, String account_id, String server_id, String role_id, String track_key, final FPNoticeCallback callback) {
        open(type, account_id, server_id, role_id, track_key, false, callback);
    }

    /**
     * 打开公告页面
     *
     * @param type        公告 1登录页， 2游戏内
     * @param account_id  玩家账号id
     * @param server_id   区服id
     * @param role_id     角色id
     * @param track_key   统计参数
     * @param checkCanOpen 控制当前回调是否检测需要打开公告
     * @param callback    回调
     */
    public void open(String type, String account_id, String server_id, String role_id, String track_key, boolean checkCanOpen, final FPNoticeCallback callback) {
        open(type, account_id, server_id, role_id, track_key, checkCanOpen, null, callback);
    }

    /**
     * 打开公告页面
     *
     * @param type        公告 1登录页， 2游戏内
     * @param account_id  玩家账号id
     * @param server_id   区服id
     * @param role_id     角色id
     * @param track_key   统计参数
     * @param checkCanOpen 控制当前回调是否检测需要打开公告
     * @param lang        语言
     * @param callback    回调
     */
    public void open(final String type, final String account_id, final String server_id, final String role_id, final String track_key, boolean checkCanOpen, String lang, final FPNoticeCallback callback) {
        // When checking, a notice whose hash matches the one saved after the last display is
        // skipped and the caller sees onClosed at once.
        if (checkCanOpen) {
            boolean canOpen = canOpenNoticeWithType(type);
            if (canOpen == false) {
                if (callback != null) callback.onClosed();
                return;
            }
        }

        // Built and shown on the UI thread, so everything below happens after this method returns.
        ThreadUtil.runOnUI(() -> {
            String noticeHomUrl = noticeUrl;
            if (noticeHomUrl.isEmpty()) {
                if (callback != null) callback.onClosed();
                return;
            }

            // Values are appended without URL encoding, so callers must pass strings that are
            // already safe in a query.
            StringBuilder builder = new StringBuilder()
                    .append(noticeHomUrl)
                    .append("?game_project=").append(appId)    //游戏项目串
                    .append("&os=android")
                    .append("&channel=").append(channel)       //渠道串
                    .append("&sub_channel=").append(subChannel) // 子渠道
                    .append("&country=").append(Locale.getDefault().getCountry()) // 国家
                    .append("&lang=").append(TextUtils.isEmpty(lang)? FunLanguageUtils.getLocaleLang() : lang )// 语言
                    .append("&topSafe=0") // 顶部 safe area height
                    .append("&bottomSafe=0") // 底部 safe area height
                    .append("&track_key=").append(track_key)
                    .append("&account_id=").append(account_id)
                    .append("&server_id=").append(server_id)
                    .append("&role_id=").append(role_id)
                    .append("&version=").append(AppUtils.getVersionName(mContext))   // appversion
                    .append("&type=").append(type); // 1代表获取登录的公告，2代表获取游戏内的公告

            Resources resources = mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            builder.append("&screen_width=").append(screenWidth)
                    .append("&screen_height=").append(screenHeight);

            FunViewManager.showView(FPH5View.create(mContext, builder.toString(), callback)
                    .setGroupAndViewId("fp-notice", "notice-h5")
                    .setCancelable(true));
            FPLoadingView.showView();

            // The hash is saved as soon as the page is shown, not when the user closes it, so the
            // same notice will not pass the check again.
            if (type.equals("1")) {
                FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, announceMd5Login);
            } else {
                FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, announceMd5Game);
            }
        });
    }

    // 检测是否可以弹出公告
    private boolean canOpenNoticeWithType(final String type) {
        // "-1" as the default means an unseen notice is shown even when the current hash is still
        // empty.
        String savedLoginMd5 = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, "-1");
        String savedGameMd5 = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, "-1");
        boolean isNowCanShowLoginMd5 = !announceMd5Login.equals(savedLoginMd5);
        boolean isNowCanShowGameMd5 = !announceMd5Game.equals(savedGameMd5);
        if (type.equals("1")) { // 登录
            return isNowCanShowLoginMd5;
        } else { // 游戏内
            return isNowCanShowGameMd5;
        }
    }

    /**
     * 关闭公告页面
     */
    public void close() {
        // Closes every view in the "fp-notice" group, including the loading view if it shares the
        // group.
        FunViewManager.closeAllView("fp-notice");
    }

}
