/*
 * Routes the SDK's event reports into the Logan logging library and uploads the collected logs.
 * init must run first: it picks a log directory, configures Logan with that directory, a cache
 * directory and a 16-byte key and IV, and sets the initialised flag. Each report method builds a
 * "category_module_event[_params]" string with a fixed tag and passes it through w, except the
 * player report, which goes to BIEventHelper instead. w counts the lines it writes and calls f
 * after every 20. upload sends the logs for today's date, together with the device and app
 * details, to the logan endpoint.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.SendLogCallback;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoganHelper {

  private static final String TAG=LoganHelper.class.getSimpleName();

  private static final String FE_CATEGORY = "FE";
  private static final String IX_CATEGORY = "IX";
  private static final String UI_CATEGORY = "UI";

  private static final String FE_MODULE_NAME_GSS = "GSS";
  private static final String FE_MODULE_NAME_DATA_STORE = "DataStore";
  private static final String FE_MODULE_NAME_RTM = "RTM";
  private static final String FE_MODULE_DOWNLOAD_FILE = "DownloadFile";
  private static final String FE_MODULE_AGORA = "Agora";
  private static final String FE_MODULE_USER_CONFIGURE = "UserConfigure";

  private static final String IX_MODULE_NAME_PLAYER = "Player";

  /**
   * The key and IV are handed to LoganConfig as getBytes() of these 16-character ASCII strings,
   * which gives exactly 16 bytes each; changing their length changes the byte count Logan
   * receives.
   */
  private static final String sEncryptKey16 = "YOUR_KEY_16_BYTE";
  private static final String sEncryptIV16 = "YOUR_IV_16_BYTES";
  /**
   * Appended to GSSLib.LOGAN_URL to form the upload address in upload.
   */
  private static final String LOGAN_JSON_PATH = "/logan/logan/upload.json";

  /**
   * The public EVENT_ constants are the eventName values for the module report methods below; each
   * one becomes the third part of the line that reportLoganMessage builds.
   */
  public static final String EVENT_INIT_WITH_KEY = "InitWithKey";
  public static final String EVENT_INIT_STATUS_CHANGED = "InitStatusChanged";
  public static final String EVENT_GET_CHANNEL_LIST = "GetChannelList";
  public static final String EVENT_JOIN_CHANNEL = "JoinChannel";
  public static final String EVENT_LEAVE_CHANNEL = "LeaveChannel";
  public static final String EVENT_STREAMING_STATUS_CHANGED = "StreamingStatusChanged";

  public static final String EVENT_RTM_INIT = "Init";
  public static final String EVENT_LOGIN = "Login";
  public static final String EVENT_TICK_CHANNEL = "TickChannel";
  public static final String EVENT_UPDATE_CHANNEL = "UpdateChannel";
  public static final String EVENT_RTM_SEND_MESSAGE = "SendMessage";

  public static final String EVENT_RECEIVE_P2P_MSG = "RecieveP2PMsg";

  public static final String EVENT_RECEIVE_BROADCAST_MSG = "RecieveBroadcastMsg";

  public static final String EVENT_RECEIVE_GAME_MSG = "ReceiveGameMsg";
  public static final String EVENT_GAME_VIDEO_STREAMING = "GameVideoStreaming";

  public static final String EVENT_OPEN_GAME_STREAMING = "OpenGameStreaming";

  public static final String EVENT_CLOSE_GAME_STREAMING = "CloseGameStreaming";
  public static final String EVENT_GET_SUBS = "GetSubs";

  public static final String EVENT_CHECK_LIVE_STATUS = "CheckLiveStatus";

  public static final String EVENT_GET_GIFT = "GetGifts";

  public static final String EVENT_GET_PORPERTIES = "GetProperties";

  public static final String EVENT_EXCHANGE = "ExChange";

  public static final String EVENT_GET_BALANCE = "GetBalance";

  public static final String EVENT_SENDROOMMESSAGE = "SendRoomMessage";

  public static final String EVENT_SILVER_GIFT_MESSAGE = "SilverGiftMessage";

  public static final String EVENT_SEND_GIFT = "SendGift";

  public static final String EVENT_SEND_GIFT_BAG = "SendGiftBag";

  public static final String EVENT_FOLLOW_API = "follow_api";

  public static final String EVENT_SUBSCRIBE_API = "subscribe_api";
  public static final String EVENT_UN_SUBSCRIBE_API = "un_subscribe_api";

  public static final String EVENT_AGORA_PLAYER = "Agora_Player";

  public static final String EVENT_SHORT_VIDEO_API = "Short_Video_Api";

  public static final String EVENT_AUTH_CHECK = "AuthCheck";

  public static final String EVENT_BARRAGE_CONFIG = "Barrage";

  public static final String EVENT_RECHARGE_LIST = "rechargeList";

  public static final String EVENT_BOTTOM_SEND_BTN_CLICK = "BottomSendBtnClick";

  public static final String EVENT_BOTTOM_BAR_INPUT_TAP = "BottomBarInputTap";

  public static final String EVENT_CHAT_INPUT_TAP = "ChatRoomInputTap";

  public static final String EVENT_OVERLAY_SINGLE_TAP = "OverlayViewSingleTap";

  public static final String EVENT_OVERLAY_DOUBLE_TAP = "OverlayViewDoubleTap";

  public static final String EVENT_WINDOW_MODE_BTN_CLICK = "WindowModeBtnClick";

  public static final String EVENT_AUDIO_BTN_CLICK = "AudioBtnClick";

  public static final String EVENT_SWITCH_AUDIO_TO_VIDEO_BTN_CLICK = "SwitchAudioToVideoBtnClick";

  public static final String EVENT_RESOLUTION_BTN_CLICK = "ResolutionMenuBtnClick";

  public static final String EVENT_CHANNELS_BTN_CLICK = "ChannelsBtnClick";

  public static final String EVENT_PLAY_BTN_CLICK = "PlayBtnClick";

  public static final String EVENT_STOP_BTN_CLICK = "StopBtnClick";

  public static final String EVENT_SEND_BTN_CLICK = "SendBtnClick";

  public static final String EVENT_CLOSE_BTN_CLICK = "CloseBtnClick";

  public static final String EVENT_SETTING_MENU_CLICK = "SettingsMenuClick";

  public static final String EVENT_PLAY_BTN_WITH_NET_ERROR_CLICK = "PlayBtnWithNetErrorClick";

  public static final String EVENT_CLOSE_STREAMING_BACK_BTN_CLICK = "CloseStreamingBackBtnClick";

  public static final String EVENT_GIFT_ANIMATION = "GiftAnimation";

  public static final String EVENT_UI_GIFT_PAGE_GIFTS = "GiftListGifts";

  public static final String EVENT_UI_GIFT_PAGE_PROPERTY = "GiftListBag";

  public static final String EVENT_UI_GIFT_PAGE_RECHARGE_PAGE = "RechargeList";

  public static final String EVENT_REPORT_FEED_BACK = "ReportFeedback";

  public static final String EVENT_REVIEW_TEXT = "ReviewText";

  public static final String EVENT_REFRESH_TOKEN = "RefreshToken";

  /**
   * w calls f once every MAX_APPEND_LOG_COUNT lines.
   */
  private static final int MAX_APPEND_LOG_COUNT = 20;
  /**
   * Counts the lines written by w since the last automatic f call. It goes back to 0 each time it
   * reaches MAX_APPEND_LOG_COUNT.
   */
  private static int sAppendLogCount = 0;

  /**
   * Set by init and never cleared; the write and report methods do not check it.
   */
  private static boolean sLoganInited = false;

  /**
   * Must run before any write, report or upload call. It prefers the app's external files
   * directory and falls back to internal storage. The log directory is "logan_v1" under the chosen
   * directory.
   */
  public static void init(Context context) {
    File loganPath = null;
    //SD卡无内存卡的情况下，返回value=null；若有SD卡则正常返回路径
    loganPath = context.getApplicationContext().getExternalFilesDir(null);
    // getExternalFilesDir(null) returns null when no external storage is available, so the
    // internal files directory is used instead.
    if( loganPath == null ){
      //SD卡无内存卡的情况下，返回本应用私有路径
      loganPath = context.getApplicationContext().getFilesDir();
      LogHelper.e(TAG, "logan path: " + loganPath.getAbsolutePath() + File.separator + "logan_v1");
    }else{
      LogHelper.e(TAG, "logan path: " + context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "logan_v1");
    }

    // The cache path is always the internal files directory, even when the log path is on external
    // storage.
    Logan.init(new LoganConfig.Builder()
        .setCachePath(context.getApplicationContext().getFilesDir().getAbsolutePath())
        .setPath(loganPath.getAbsolutePath() + File.separator + "logan_v1")
        .setEncryptKey16(sEncryptKey16.getBytes())
        .setEncryptIV16(sEncryptIV16.getBytes())
        .build());
    sLoganInited = true;
  }

  public static boolean isLogaInited() {
    return sLoganInited;
  }

  /**
   * Builds the upload URL and a readable device ID, then passes them to Logan.s with today's date,
   * the package info, the Android ID and the app version. The callback only writes the HTTP status
   * and the response to logcat.
   */
  public static void upload(Context context) {
    String url = GSSLib.LOGAN_URL + LOGAN_JSON_PATH;
    String brand = DeviceUtils.getDeviceBrand();
    String systemModel = DeviceUtils.getSystemModel();
    String uid = DeviceUtils.getAndroidId(context);
    // For example, brand "X", model "Y" and Android ID "abc" give
    // "Android-X-systemModel:Y-androidId:abc".
    String deviceID = "Android-" +brand+ "-systemModel:"+ systemModel+ "-androidId:"+uid;
    Logan.s(url, loganTodaysDate(),DeviceUtils.getPackageInfo(context),deviceID,uid, DeviceUtils.getVersionCode(context), DeviceUtils.getVersionName(context),new SendLogCallback(){
      @Override
      public void onLogSendCompleted(int statusCode, byte[] response) {
        String result = "";
        // The response may be null, for instance when no body came back; the logged details are
        // then an empty string.
        if(null != response) {
          result = new String(response);
        }
        Log.d(TAG, "upload result, httpCode: " + statusCode + ", details: " + result);
      }
    });
  }

  /**
   * Formats the current date as yyyy-MM-dd in the default time zone. This selects the day of logs
   * that upload sends.
   */
  private static String  loganTodaysDate(){
    Date now = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    return dateFormat.format(now);
  }


  private static String nowFormatTime() {
    Date now = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    return dateFormat.format(now);
  }

  /**
   * Echoes the line to LogHelper, hands it to Logan.w, then counts it. Example: on the 20th call
   * since the last reset the counter reaches 20, goes back to 0, and f runs.
   */
  public static void w(String log) {
    LogHelper.i(TAG, log);
    Logan.w(log, 16);
    sAppendLogCount++;
    if(sAppendLogCount >= MAX_APPEND_LOG_COUNT) {
      sAppendLogCount = 0;
      f();
    }
  }

  public static void f() {
    Logan.f();
  }

  /**
   * Joins the parts with underscores and appends the fixed tag with no separator. For example,
   * ("FE", "RTM", "Login", null) gives "FE_RTM_Login[GSS2.0.11609]", and params "ok" gives
   * "FE_RTM_Login_ok[GSS2.0.11609]".
   */
  public static void reportLoganMessage(String category, String moduleName, String eventName, String params) {
    StringBuilder sb = new StringBuilder();
    sb.append(category);
    sb.append("_");
    sb.append(moduleName);
    sb.append("_");
    sb.append(eventName);
    // Null or empty params add no segment, so no trailing underscore is left before the tag.
    if(!TextUtils.isEmpty(params)) {
      sb.append("_");
      sb.append(params);
    }
    w(sb.append("[GSS2.0.11609]").toString());
  }

  /**
   * Uses the IX category with no params, writing "IX_module_event" plus the tag through w.
   */
  @Deprecated
  public static void ixReportLoganMessage(String moduleName, String eventName) {
    reportLoganMessage(IX_CATEGORY, moduleName, eventName, null);
  }

  private static void peReportMessage(String moduleName, String eventName, String params) {
    reportLoganMessage(FE_CATEGORY, moduleName, eventName, params);
  }

  /**
   * Sends "module_event" to BIEventHelper instead of writing it to the Logan log through w.
   */
  private static void ixReportMessage(String moduleName, String eventName, String params) {
    BIEventHelper.getInstance().reportEvent(moduleName + "_"+ eventName);
  }

  /**
   * These public report methods fix the module name. All of them except IXPlayerModuleReport use
   * the FE category through peReportMessage.
   */
  public static void GssModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_NAME_GSS, eventName, params);
  }

  public static void DataStoreModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_NAME_DATA_STORE, eventName, params);
  }

  public static void RTMModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_NAME_RTM, eventName, params);
  }

  public static void IXPlayerModuleReport(String eventName, String params) {
    ixReportMessage(IX_MODULE_NAME_PLAYER, eventName, params);
  }

  public static void DownloadFileModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_DOWNLOAD_FILE, eventName, params);
  }

  public static void AgoraModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_AGORA, eventName, params);
  }

  public static void UserConfigureModuleReport(String eventName, String params) {
    peReportMessage(FE_MODULE_USER_CONFIGURE, eventName, params);
  }
}
