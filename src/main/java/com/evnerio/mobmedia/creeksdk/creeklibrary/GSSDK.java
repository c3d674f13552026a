/*
 * Routes JSON commands from the game to the streaming library and sends library events back to the
 * game as JSON. onResponse splits each message into a method name and a parameters string, then
 * calls a private handler that parses the parameters into a bean and calls GSSLib. The host must
 * register a GSSLiveListener through initSDKListener before "init": init stops early without one,
 * and every outgoing event reaches the host through sendMessage and that listener. State shared
 * across calls is static: the parsed init bean, whose game token open reuses, and a flag that lets
 * an updated product list win over the default one.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSBillingRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSReddotListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStreamingStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.BaseListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.BillListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.InitListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.IsLiveListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.NavigationListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.RedotListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean.StreamListenerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.InitBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenVideoMethod;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.ProductInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSS SDK：用于接收游戏侧发过来的消息，并把处理结果又返回到游戏侧
 */
public class GSSDK {
    private static final String TAG = GSSDK.class.getSimpleName();

    /**
     * Holds the last parsed "init" parameters. It is set even when the listener check in init
     * fails, and open reads the game token from it, so open needs a successful init first.
     */
    private static InitBean sInitEnty;
    /**
     * Host callback that receives every outgoing JSON event; while it is null, sendMessage drops
     * events.
     */
    private static GSSLiveListener sGssListener;
    /**
     * Set once a "productUpdate" list has been applied, and cleared by each "init"; while it is
     * set, "productDefault" messages are ignored.
     */
    private static boolean sPricceUpdated = false; //标记是否修改过商品的价格列表
    /**
     * 初始化SDK Listener
     *
     * @param listener
     */
    public static void initSDKListener(GSSLiveListener listener) {
        LogHelper.i(TAG, "GSSDK::initSDKListener");
        // The registered GSSLib callbacks read this field when they send, so replacing the
        // listener also redirects events from callbacks registered earlier.
        sGssListener = listener;
    }

    /**
     * Expects a JSON object string such as {"method":"open","parameters":{...}}. Handlers that
     * show UI get the activity, and the rest get its application context.
     */
    public static void onResponse(Activity context, String method) {
        // Logging is set up lazily on the first message, so the LoganHelper calls below work even
        // before "init".
        initLogan(context.getApplicationContext());
        LogHelper.i(TAG, "GSSDK::onResponse::" + method);
        try {
            JSONObject methodjson = new JSONObject(method);

            String type = methodjson.optString("method");
            // optString returns a nested object as its JSON text, which each handler parses again
            // with GsonUtils; a missing key yields an empty string.
            String parameters = methodjson.optString("parameters");

            // An unknown or missing method name falls to default and is reported through the same
            // catch as malformed JSON.
            switch (type) {
                case "init":
                    init(context.getApplicationContext(), parameters);
                    break;
                case "open":
                    open(context, parameters);
                    break;
                case "close":
                    close(parameters);
                    break;
                case "productDefault":
                    setDefaultProduct(parameters);
                    break;
                case "productUpdate":
                    setUpdateProduct(parameters);
                    break;
                case "bill":
                    bill(context.getApplicationContext(), parameters);
                    break;

                case "playVideo":
                    openVideo(context, parameters);
                    break;
                case "closeVideoPlay":
                    closeVideo(context, parameters);
                    break;

                case "warning":
                    gameWarning(parameters);
                    break;
                case "willReboot":
                    gameReboot();
                    break;

                default:
                    throw new JSONException("Unexpected value: " + type);
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so malformed input and unknown methods are logged
            // and the message is dropped; other runtime exceptions from the handlers reach the
            // caller.
            LogHelper.i(TAG, "onResponse exception: " + e.getMessage());
            LoganHelper.w("onResponse Exception::" + e.getMessage() + " [" + method + "]");
        }
    }

    private static void gameReboot() {
        // A "willReboot" message switches the library into audio mode, and its parameters are not
        // read.
        LoganHelper.w("method_game_reboot!");
        GSSLib.enterAudioMode();
    }

    private static void gameWarning(String parameters) {
        LoganHelper.w("method_game_warning: " + parameters);
        GSSLib.showGameWarningStatus(GsonUtils.json2Bean(parameters, WarningBean.class));
    }

    private static void closeVideo(Activity context, String parameters) {
        LoganHelper.w("method_close_video: " + parameters);
        // The parameters string is passed through without parsing.
        GSSLib.closeVideoInfo(context, parameters);
    }

    private static void openVideo(Activity context, String parameters) {
        LoganHelper.w("method_open_video: " + parameters);
        OpenVideoMethod bean = GsonUtils.json2Bean(parameters, OpenVideoMethod.class);
        if (bean == null) {
            LoganHelper.w("method_open_video error bean is null: " + parameters);
            return;
        }
        // The host listener is handed to the video player directly, while every other command's
        // events go through sendMessage.
        GSSLib.playVideoInfo(context, bean, sGssListener);
    }

    private static void init(Context context, String parameters) {
        //log
        LogHelper.i(TAG, "GSSDK::init:" + parameters);
        LoganHelper.w("method_init: " + parameters);
        //重置商品价格列表的标志
        sPricceUpdated = false;

        //转换成实体
        sInitEnty = GsonUtils.json2Bean(parameters, InitBean.class);

        // A null bean is logged and init ends. By then the update flag has already been reset and
        // the stored init bean has been replaced with null.
        if (null == sInitEnty) {
            LogHelper.e(TAG, "init error: message issue");
            LoganHelper.w("method_init error bean is null: " + parameters);
            return;
        }

        // Without a registered host listener, init returns before any GSSLib call, so nothing is
        // initialised and no callbacks are wired.
        if (null == sGssListener) {
            LogHelper.e(TAG, "init Listener first!");
            return;
        }

        // Callbacks are registered on GSSLib before initialisation starts, and each init call
        // registers a new set.
        initListeners();

        GSSLib.initWithKey(context,
                sInitEnty.getAppKey(),
                sInitEnty.getGameToken(),
                sInitEnty.getGameEnv(),
                sInitEnty.getPkgChannel(),
                sInitEnty.getRegionID(),
                sInitEnty.getAbFactor(),
                sInitEnty.getLanguage(),
                new GSSStatusListener() {
                    @Override
                    public void statusListener(GSSLib.InitStatus initStatus) {
                        // The init outcome is sent as an "initStatus" message whose status is the
                        // string code from initStatusToStrCode, for example "1001" once
                        // initialised.
                        BaseListenerBean<InitListenerBean> bean = new BaseListenerBean<>();
                        bean.setType("initStatus");

                        InitListenerBean param = new InitListenerBean();
                        param.setStatus(initStatusToStrCode(initStatus));
                        bean.setParameters(param);

                        LogHelper.i(TAG, "initStatus::" + initStatus.name());
                        sendMessage(bean);
                    }
                });
    }

    private static void open(Activity context, String parameters) {
        LogHelper.i(TAG, "GSSDK::open:" + parameters);
        LoganHelper.w("method_open: " + parameters);

        //转换成实体
        OpenBean openBean = GsonUtils.json2Bean(parameters, OpenBean.class);

        if (null == openBean) {
            LogHelper.e(TAG, "open error: message issue");
            LoganHelper.w("method_open error bean is null: " + parameters);
            return;
        }

        //解析处理逻辑
        int x = openBean.getEntryX().intValue();
        int y = openBean.getEntryY().intValue();
        int w = openBean.getEntryWidth().intValue();
        int h = openBean.getEntryHeight().intValue();

        String packageName = openBean.getPath();

        // Converts origin plus size into edge coordinates: x=10, y=20, w=100, h=50 gives left 10,
        // top 20, right 110, bottom 70.
        Rect rect = new Rect(x, y, x + w, y + h);

        // Reuses the game token saved by init, and passes the path from the open parameters as
        // packageName.
        GSSLib.openGameStreamingWithGameToken(context, sInitEnty.getGameToken(),
                rect, packageName
                , new GSSStreamingStatusListener() {
                    @Override
                    public void statusListener(GSSLib.StreamingStatus status) {
                        // Each streaming status change is sent as a "streamStatus" message; for
                        // example, GSS_StreamingStatus_Closed arrives as "2005".
                        BaseListenerBean<StreamListenerBean> bean = new BaseListenerBean<>();
                        bean.setType("streamStatus");

                        StreamListenerBean param = new StreamListenerBean();
                        param.setStatus(streamStatusToStrCode(status));
                        bean.setParameters(param);

                        LogHelper.i(TAG, "StreamingStatus::" + status.name());
                        sendMessage(bean);
                    }
                });
    }

    private static void close(String parameters) {
        LogHelper.i(TAG, "GSSDK::close:" + parameters);
        LoganHelper.w("method_close: " + parameters);

        // The close parameters are only logged, since closing takes no arguments.
        GSSLib.closeGameStreaming();
    }

    private static void setDefaultProduct(String parameters) {
        LogHelper.i(TAG, "GSSDK::setDefaultProduct:" + parameters);
        LoganHelper.w("method_setDefaultProduct: " + parameters);

        // Once an update list has been applied since the last init, default lists are skipped. The
        // update therefore wins in either order: a default that arrives first is overwritten, and
        // one that arrives later is ignored.
        if (sPricceUpdated) return;

        ProductInfoBean infoBean = GsonUtils.json2Bean(parameters, ProductInfoBean.class);
        if (infoBean != null) {
            // A default list is applied as soon as it parses, and it stays until an update
            // replaces it.
            GSSLib.setProductMap(infoBean.getProductInfo());
        } else {
            LoganHelper.w("method_setDefaultProduct error bean is null: " + parameters);
        }
    }

    private static void setUpdateProduct(String parameters) {
        LogHelper.i(TAG, "GSSDK::setUpdateProduct:" + parameters);
        LoganHelper.w("method_setUpdateProduct: " + parameters);

        ProductInfoBean infoBean = GsonUtils.json2Bean(parameters, ProductInfoBean.class);
        if (infoBean != null) {
            GSSLib.setProductMap(infoBean.getProductInfo());
            // The flag is set only after a parsed list has been applied, so a malformed update
            // does not block later defaults.
            sPricceUpdated = true;

        } else {
            LoganHelper.w("method_setUpdateProduct error bean is null: " + parameters);
        }
    }

    /**
     * Shows a short toast with the payment outcome, then publishes the parsed bean through the
     * shared LiveData, where observers receive every bill result. LiveData.setValue must run on
     * the main thread, so this message has to arrive there.
     */
    private static void bill(Context context, String parameters) {
        LogHelper.i(TAG, "GSSDK::bill:" + parameters);
        LoganHelper.w("method_bill: " + parameters);

        BillBean bean = GsonUtils.json2Bean(parameters, BillBean.class);
        if (bean == null) {
            LoganHelper.w("method_bill error bean is null: " + parameters);
            return;
        }

        // A code of "0" counts as success, and any other code, including an empty one, as failure.
        // A null code throws here, and that exception is not caught by onResponse.
        if (bean.getCode().equals("0")) {
            ToastUtils.debugToastShort(context, "Successful payment of " + bean.getProductId());
        } else {
            ToastUtils.debugToastShort(context, "Payment of " + bean.getProductId() + " failed, for code: " + bean.getCode() + ", msg = " + bean.getMsg());
        }

        //支付结果统一在这里进行通知
        RequestUtils.getLiveViewModel().getBillBeanMutableLiveData().setValue(bean);
    }

    /**
     * Maps the init outcome to the string code the game expects: "1001" for initialised, "1002"
     * for failed and "1000" for any other status.
     */
    private static String initStatusToStrCode(GSSLib.InitStatus status) {
        switch (status) {
            case GSS_InitStatus_Inited:
                return "1001";
            case GSS_InitStatus_Failed:
                return "1002";
            default:
                return "1000";
        }
    }

    /**
     * Maps each listed streaming status to a code from "2001" to "2006"; any status not listed
     * becomes "2000".
     */
    private static String streamStatusToStrCode(GSSLib.StreamingStatus status) {
        switch (status) {
            case GSS_StreamingStatus_Authed:
                return "2001";
            case GSS_StreamingStatus_Auth_Fail:
                return "2002";
            case GSS_StreamingStatus_Video:
                return "2003";
            case GSS_StreamingStatus_Audio:
                return "2004";
            case GSS_StreamingStatus_Closed:
                return "2005";
            case GSS_StreamingStatus_Float:
                return "2006";
            default:
                return "2000";
        }
    }

    /**
     * 初始化监听
     */
    private static void initListeners() {
        // Each callback below wraps its arguments in a BaseListenerBean with a fixed type string
        // and forwards it through sendMessage, turning booleans into 1 or 0.
        GSSLib.setIsLivingListener(new GSSIsLivingListener() {
            @Override
            public void isLiving(String region, String avatar, boolean live, String streamId) {
                BaseListenerBean<IsLiveListenerBean> bean = new BaseListenerBean<>();
                bean.setType("isLiving");

                IsLiveListenerBean param = new IsLiveListenerBean();
                param.setRegionId(region);
                param.setAvatarUrl(avatar);
                param.setLatestStreamId(streamId);
                param.setIsLive(booleanValToInt(live));
                bean.setParameters(param);

                LoganHelper.w("isLiving listener: regionId = " + region
                        + " ,avatar = " + avatar
                        + " ,islive = " + live
                        + " ,streamId = " + streamId);

                sendMessage(bean);
            }
        });

        GSSLib.setReddotListener(new GSSReddotListener() {
            @Override
            public void showReddot(boolean need) {
                BaseListenerBean<RedotListenerBean> bean = new BaseListenerBean<>();
                bean.setType("showReddot");

                RedotListenerBean param = new RedotListenerBean();
                param.setNeedShow(booleanValToInt(need));
                bean.setParameters(param);

                LoganHelper.w("showReddot listener: needShow = " + need);

                sendMessage(bean);
            }
        });

        GSSLib.setBillingListener(new GSSBillingRequestListener() {
            @Override
            public void OnBilling(String product) {
                BaseListenerBean<BillListenerBean> bean = new BaseListenerBean<>();
                bean.setType("onBilling");

                BillListenerBean param = new BillListenerBean();
                param.setProductId(product);
                bean.setParameters(param);

                LoganHelper.w("OnBilling listener: productId = " + product);

                sendMessage(bean);
            }
        });

        // The store listener produces two message types: "onNavigate", which carries the requested
        // path, and "BIEvent".
        GSSLib.setGamestoreListener(new GSSGameStoreRequestListener() {
            @Override
            public void OnNavigateTo(String path) {
                BaseListenerBean<NavigationListenerBean> bean = new BaseListenerBean<>();
                bean.setType("onNavigate");

                NavigationListenerBean param = new NavigationListenerBean();
                param.setPath(path);
                bean.setParameters(param);

                LoganHelper.w("OnNavigateTo listener: path = " + path);

                sendMessage(bean);
            }

            @Override
            public void onBIEvent(String action, JsonObject jsonObject) {
                BaseListenerBean<JsonObject> bean = new BaseListenerBean<>();
                bean.setType("BIEvent");

                // A BI event is wrapped with its action beside the original object, so action
                // "click" with {"id":3} becomes {"action":"click","info":{"id":3}}.
                JsonObject params = new JsonObject();
                params.addProperty("action", action);
                params.add("info", jsonObject);

                bean.setParameters(params);

                LoganHelper.w("onBIEvent listener: action = " + action + ",jsonObject=" + jsonObject.toString());
                sendMessage(bean);
            }
        });
    }
    /**
     * Serialises the bean with Gson and hands the JSON to the host; when no listener is
     * registered, the message is dropped without notice.
     */
    private static void sendMessage(Serializable bean){
        String json = GsonUtils.bean2Json(bean);
        if (sGssListener != null) {
            sGssListener.sendMessage(json);
        }
    }
    private static void initLogan(final Context context) {
        // This check runs on every incoming message, so initialisation happens once, with the
        // application context that onResponse passes.
        if (!LoganHelper.isLogaInited()) {
            LoganHelper.init(context);
        }
    }

    private static int booleanValToInt(boolean val) {
        return val ? 1 : 0;
    }
}
