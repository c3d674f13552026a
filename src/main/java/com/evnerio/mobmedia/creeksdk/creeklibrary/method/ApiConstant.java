/*
 * String keys and values shared by the SDK's method calls and listener callbacks. A request pairs
 * an operation name under the key "method" with its arguments under "parameters". The listener
 * values name the kinds of events reported back. Every field is a compile-time constant, so a
 * changed value is baked into each class that reads it when that class is compiled.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method;

/**
 * @description 常量类
 */
public class ApiConstant {
    private static final String TAG = ApiConstant.class.getSimpleName();

    /**
     * Key whose value is one of the GSS_SDK_API_* operation names below, such as "init" or "open".
     */
    public static final String GSS_SDK_API_KEY_METHOD  = "method";
    /**
     * Key that carries the arguments belonging to the operation named under
     * GSS_SDK_API_KEY_METHOD.
     */
    public static final String GSS_SDK_API_KEY_PARAM   = "parameters";

    // SDK功能函数
    public static final String GSS_SDK_API_INIT                 = "init";
    /**
     * Operation values are compared as exact, case-sensitive strings, so "productUpdate" and
     * "productupdate" are different operations.
     */
    public static final String GSS_SDK_API_BILL                 = "bill";
    public static final String GSS_SDK_API_OPEN                 = "open";
    public static final String GSS_SDK_API_CLOSE                = "close";
    public static final String GSS_SDK_API_PRODUCT_UPDATE       = "productUpdate";
    public static final String GSS_SDK_API_WILL_REBOOT          = "willReboot";
    public static final String GSS_SDK_API_PLAY_VIDEO           = "playVideo";
    public static final String GSS_SDK_API_CLOSE_VIDEO          = "closeVideoPlay";
    public static final String GSS_SDK_API_PRODUCT_DEFAULT      = "productDefault";
    public static final String GSS_SDK_API_WARNING              = "warning";

    // SDK监听回调函数
    public static final String GSS_SDK_LISTENER_TYPE_INIT               = "initStatus"      ; // 会话初始化状态回调
    /**
     * Listener type values follow the same exact-match rule, including the mixed-case "BIEvent".
     */
    public static final String GSS_SDK_LISTENER_TYPE_BILL               = "onBilling"       ; // 场外回调充值列表结果
    public static final String GSS_SDK_LISTENER_TYPE_NAVIGATION         = "onNavigate"      ; // 跳转url路径
    public static final String GSS_SDK_LISTENER_TYPE_BI_EVENT           = "BIEvent"         ; // BI事件
    public static final String GSS_SDK_LISTENER_TYPE_REDDOT             = "showReddot"      ; // 充值点小红点
    public static final String GSS_SDK_LISTENER_TYPE_STREAM             = "streamStatus"    ; // 视频流状态回调
    public static final String GSS_SDK_LISTENER_TYPE_ISLIVE             = "isLiving"        ; // 是否播放视频状态回调
    public static final String GSS_SDK_LISTENER_TYPE_VIDEO_CLOSE_REASON = "videoPlayOnClose"; // 视频流关闭原因回调
}
