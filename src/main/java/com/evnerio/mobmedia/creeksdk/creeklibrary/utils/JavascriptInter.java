/*
 * Bridges calls from a WebView page to native code. Page scripts call callNativeWithCallback with
 * a module name, a function name, a parameter string and a callback name. The call is logged and
 * routed by module name to a private handler inside a runnable passed to ThreadPool.runOnUi. Each
 * handler matches the function name and forwards the parameters and callback name unchanged to the
 * single JavascriptCallback set through setJavascriptCallback. Unmatched ShortVideo functions go
 * instead to a BusinessFunctionBridge registered in a static map shared by all instances. Unknown
 * modules, unmatched functions outside ShortVideo, and most calls made before a callback is set
 * are dropped without a reply.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RankIntroBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInter {
    //Gss_box_grab
    private static final String GSS_BOX_GRAB_MODULE_NAME = "Gss_box_grab";
    /**
     * Function names are compared with TextUtils.equals, so matching is exact and case-sensitive;
     * tapToContinue is only recognised under the Gss_box_grab module.
     */
    private static final String TAP_TO_CONTINUE_FUNCTION_NAME = "tapToContinue";
    /**
     * getParameter is accepted by Gss_box_grab, Gss_rank_info, ShortVideo, Gss_task_info,
     * Gss_flow_info, Lottery, GameBox and RTM, and each of these forwards it to
     * JavascriptCallback.getParameter.
     */
    private static final String GET_PARAMETER_FUNCTION_NAME = "getParameter";

    //Event
    public static final String EVENT_MINIGAME_TYPE = "minigame_show";
    public static final String EVENT_SUBSCRIBE_STATUS_CHANGE_TYPE = "Subscribe_Status_Change";
    private static final String EVENT_MODULE_NAME = "Event";
    private static final String REMOVE_EVENT_LISTENER_FUNCTION_NAME = "removeEventListener";
    private static final String ADD_EVENT_LISTENER_FUNCTION_NAME = "addEventListener";

    //Gss_rank_info
    private static final String GSS_RANK_INFO_MODULE_NAME = "Gss_rank_info";
    private static final String GSS_INTRODUCTION_DLG_SHOW = "explanation";

    //Gss_schedule
    private static final String GSS_SCHEDULE_MODULE_NAME = "Gss_schedule";
    /**
     * Same string as GET_PARAMETER_FUNCTION_NAME, but under Gss_schedule it reaches
     * scheduleParameterCallback instead of getParameter.
     */
    private static final String SCHEDULE_PARAMETER_FUNCTION_NAME = "getParameter";

    private static final String GSS_TOAST_SHOW_FUNCTION = "toastShow";
    /**
     * modalShow under the Common module is forwarded to JavascriptCallback.alert.
     */
    private static final String GSS_SHOE_FUNCTION = "modalShow";
    /**
     * loganSend is the only Common function handled without the callback; its text is written
     * straight to LoganHelper.
     */
    private static final String GSS_LOGAN_FUNCTION = "loganSend";

    //useCenter
    private static final String GSS_USER_CENTRE_OPEN_URL_FUNCTION = "openUrl";
    private static final String GSS_USER_CENTER_MODULE_NAME = "userCenter";

    //Subscribe
    private static final String GSS_SUBSCRIBE_MODULE_NAME = "Subscribe";
    private static final String GSS_SUBSCRIBE_GET_LIVE_STATUS = "GetStatus";
    private static final String GSS_SUBSCRIBE_STATE_CHANGE_STATUS = "StateChange";

    /**
     * Keyed by module name, though addModuleFunction calls the key functionName; only the
     * ShortVideo entry is read here. Being static, a bridge added or removed through any instance
     * is seen by every instance.
     */
    private static final HashMap<String, BusinessFunctionBridge> moduleFunctions = new HashMap<>();
    private static final String GSS_GAME_OVER_FUNCTION = "gameOver";
    private static final String GSS_GAME_START_FUNCTION = "gameStart";
    private static final String GSS_SEND_GIFT_FUNCTION = "sendGift";
    private static final String GSS_OPEN_GIFT_LIST_FUNCTION = "openGiftList";
    //minigame
    private static final String GSS_MINI_GAME_MODULE_NAME = "minigame";
    //ShortVideo
    private static final String GSS_VIDEO_MODULE_NAME = "ShortVideo";
    private static final String GSS_VIDEO_INPUT_FUNCTION = "showInput";
    //RTM
    private static final String GSS_GAME_RTM_MODULE = "RTM";
    //Lottery
    private static final String GSS_LOTTERY_MODULE = "Lottery";
    //GameBox
    private static final String GSS_GAME_BOX_MODULE = "GameBox";
    //SliverTask
    private static final String GSS_SLIVER_TASK_MODULE = "Gss_task_info";
    //FlowInfo
    private static final String GSS_FLOW_INFO = "Gss_flow_info";
    //webView,直播的
    private static final String GSS_COMMON_MODULE = "Common";
    private static final String GSS_WEB_CLOSE_FUNCTION = "webClose";
    private static final String GSS_WEB_HIDE_FUNCTION = "webHide";
    private static final String GSS_WEB_OPEN_FUNCTION = "webOpen";
    private static final String GSS_WEB_CLOSE_LOADING_FUNCTION = "CloseLoading";

    /**
     * Receives nearly every routed call and stays null until setJavascriptCallback. While it is
     * null, each handler drops its call, except Common.loganSend and ShortVideo functions served
     * by a registered bridge.
     */
    private JavascriptCallback mJavascriptCallback;
    private Context mContext;

    public JavascriptInter(Context context) {
        mContext = context;
    }

    /**
     * Methods with this annotation are called by page scripts on a WebView background thread; the
     * body only schedules the routing through ThreadPool.runOnUi.
     */
    @JavascriptInterface
    public void callNativeWithCallback(final String moduleName, final String functionName, final String parameters, final String function) {
        ThreadPool.runOnUi(() -> {
            // Each call, routed or not, is logged with all four arguments; for example module
            // Common with function toastShow gives "moduleName =Common, functionName =toastShow,
            // parameters= ..., function=...".
            StringBuilder sb = new StringBuilder();
            sb.append("moduleName =")
                    .append(moduleName)
                    .append(", functionName =")
                    .append(functionName)
                    .append(", parameters= ")
                    .append(parameters)
                    .append(", function=")
                    .append(function);
            LoganHelper.DataStoreModuleReport("WebView_JavascriptInter",sb.toString());
            // TextUtils.equals treats two nulls as equal but a null and a string as different, so
            // a null or unknown moduleName matches no branch and the call ends after logging.
            if (TextUtils.equals(GSS_BOX_GRAB_MODULE_NAME, moduleName)) {
                functionName(functionName, parameters, function);
            } else if (TextUtils.equals(EVENT_MODULE_NAME, moduleName)) {
                eventFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_RANK_INFO_MODULE_NAME, moduleName)) {
                rankfunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_SCHEDULE_MODULE_NAME, moduleName)) {
                scheduleFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_COMMON_MODULE, moduleName)) {
                commonModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_VIDEO_MODULE_NAME, moduleName)) {
                shortVideoModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_LOTTERY_MODULE, moduleName)) {
                lotteryModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_GAME_BOX_MODULE, moduleName)) {
                // GameBox reuses the Lottery handler, so it accepts getParameter and
                // sendRTMMessage.
                lotteryModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_SLIVER_TASK_MODULE, moduleName)) {
                sliverTaskModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_FLOW_INFO, moduleName)) {
                flowInfoModule(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_SUBSCRIBE_MODULE_NAME, moduleName)) {
                subscribeFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_GAME_RTM_MODULE, moduleName)) {
                // RTM also goes through the Lottery handler, so sendRTMMessage reaches
                // JavascriptCallback.rtm from any of Lottery, GameBox or RTM.
                lotteryModuleFunction(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_USER_CENTER_MODULE_NAME, moduleName)) {
                userProfileFunctionName(functionName, parameters, function);
            } else if (TextUtils.equals(GSS_MINI_GAME_MODULE_NAME, moduleName)) {
                miniGameMoudeleFunction(functionName, parameters, function);
            }
        });
    }

    /**
     * Handles the minigame module: openGiftList, sendGift, gameStart and gameOver each map to one
     * callback method, and other names or a missing callback are ignored.
     */
    private void miniGameMoudeleFunction(String functionName, String parameters, String function) {
        if (mJavascriptCallback == null) {
            return;
        }
        if (TextUtils.equals(functionName, GSS_OPEN_GIFT_LIST_FUNCTION)) {
            mJavascriptCallback.openGiftListModule(parameters, function);
        } else if (TextUtils.equals(functionName, GSS_SEND_GIFT_FUNCTION)) {
            mJavascriptCallback.sendGiftModule(parameters, function);
        } else if (TextUtils.equals(functionName, GSS_GAME_START_FUNCTION)) {
            mJavascriptCallback.gameStartCallback(parameters, function);
        } else if (TextUtils.equals(functionName, GSS_GAME_OVER_FUNCTION)) {
            mJavascriptCallback.gameOverCallback(parameters, function);
        }
    }

    /**
     * Only openUrl is handled, and the callback name is not passed on because
     * userProfileOpenModule takes the parameter string alone.
     */
    private void userProfileFunctionName(String functionName, String parameters, String function) {
        if (mJavascriptCallback == null) {
            return;
        }
        //点击个人主页
        if (TextUtils.equals(functionName, GSS_USER_CENTRE_OPEN_URL_FUNCTION)) {
            mJavascriptCallback.userProfileOpenModule(parameters);
        }
    }

    /**
     * GetStatus goes to the shared getParameter, which receives no module name, so it cannot tell
     * this request from another module's getParameter with the same arguments; StateChange goes to
     * scheduleEventCallback.
     */
    private void subscribeFunctionName(String functionName, String parameters, String function) {
        if (mJavascriptCallback == null) {
            return;
        }
        //预约状态获取
        if (TextUtils.equals(functionName, GSS_SUBSCRIBE_GET_LIVE_STATUS)) {
            mJavascriptCallback.getParameter(parameters, function);
        } else if (TextUtils.equals(functionName, GSS_SUBSCRIBE_STATE_CHANGE_STATUS)) {
            //预约回调
            mJavascriptCallback.scheduleEventCallback(parameters, function);
        }
    }

    private void flowInfoModule(String functionName, String parameters, String function) {
        //所有用户信息
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    private void sliverTaskModuleFunction(String functionName, String parameters, String function) {
        //活动信息
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    /**
     * The two checks are separate ifs rather than an else chain, but since the names differ at
     * most one fires per call.
     */
    private void lotteryModuleFunction(String functionName, String parameters, String function) {
        //抽奖信息
        if (TextUtils.equals(GET_PARAMETER_FUNCTION_NAME, functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
        //链接到消息通道
        if ("sendRTMMessage".equals(functionName)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.rtm(parameters, function);
            }
        }
    }

    /**
     * Any function other than showInput and getParameter is handed to the bridge registered under
     * ShortVideo, with the module name already stripped, and this fallback does not need
     * mJavascriptCallback. For example, ShortVideo with function like calls
     * bridge.callNativeWithCallback("like", parameters, function).
     */
    private void shortVideoModuleFunction(String functionName, String parameters, String function) {
        //点击输入框
        if (TextUtils.equals(functionName, GSS_VIDEO_INPUT_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.showInputDialog(parameters, function);
            }
        } else if (TextUtils.equals(functionName, GET_PARAMETER_FUNCTION_NAME)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }else {
            // With no bridge registered, the call is dropped silently.
            if (moduleFunctions.get(GSS_VIDEO_MODULE_NAME) != null) {
                moduleFunctions.get(GSS_VIDEO_MODULE_NAME).callNativeWithCallback(functionName,parameters,function);
            }
        }
    }

    /**
     * Routes Common functions: log upload, alert, toast, and WebView close, hide, open and loading
     * dismissal.
     */
    private void commonModuleFunction(String functionName, String parameters, String function) {
        //日志上传
        if (TextUtils.equals(functionName, GSS_LOGAN_FUNCTION)) {
            // Expects parameters like {"logan":"text"}, which writes text with LoganHelper.w;
            // empty or null parameters are skipped. Malformed JSON or a missing logan key throws
            // JSONException, which is printed, and nothing is logged.
            if (!TextUtils.isEmpty(parameters)) {
                try {
                    JSONObject jsonObject = new JSONObject(parameters);
                    String msg = jsonObject.getString("logan");
                    LoganHelper.w(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //alert
        else if (TextUtils.equals(functionName, GSS_SHOE_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.alert(parameters, function);
            }
        }
        //toast
        else if (TextUtils.equals(functionName, GSS_TOAST_SHOW_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.toast(parameters, function);
            }
        }
        //web 关闭
        else if (TextUtils.equals(functionName, GSS_WEB_CLOSE_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.closeWebView(parameters, function);
            }
        }
        //web 隐藏
        else if (TextUtils.equals(functionName, GSS_WEB_HIDE_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.webHide(parameters, function);
            }
        }
        // web 打开
        else if (TextUtils.equals(functionName, GSS_WEB_OPEN_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.openModule(parameters, function);
            }
        }
        //关闭loadingView
        else if (TextUtils.equals(functionName, GSS_WEB_CLOSE_LOADING_FUNCTION)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.closeLoading(parameters, function);
            }
        }

    }

    /**
     * Handles Gss_box_grab: tapToContinue and getParameter go to their matching callback methods.
     */
    private void functionName(String functionName, String parameters, String function) {
        if (TextUtils.equals(functionName, TAP_TO_CONTINUE_FUNCTION_NAME)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.tapToContinue(parameters, function);
            }
        } else if (TextUtils.equals(functionName, GET_PARAMETER_FUNCTION_NAME)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        }
    }

    private void rankfunctionName(String functionName, String parameters, String function) {
        //认识排名之星
        if (TextUtils.equals(functionName, GET_PARAMETER_FUNCTION_NAME)) {
            if (mJavascriptCallback != null) {
                mJavascriptCallback.getParameter(parameters, function);
            }
        } else if (TextUtils.equals(functionName, GSS_INTRODUCTION_DLG_SHOW)) {
            //点击展示对话框
            if (mJavascriptCallback != null) {
                // Parameters are parsed with GsonUtils into a RankIntroBean, and only its title
                // and text reach the callback; the callback name is not passed on.
                RankIntroBean rankIntroBean = GsonUtils.json2Bean(parameters, RankIntroBean.class);
                    mJavascriptCallback.showIntroDlg(rankIntroBean.getTitle(),rankIntroBean.getText());
            }
        }
    }

    /**
     * This class keeps no listener list; add and remove requests are passed to the callback with
     * the raw parameter string.
     */
    private void eventFunctionName(String functionName, String parameters, String function) {
        if (TextUtils.equals(functionName, ADD_EVENT_LISTENER_FUNCTION_NAME)) {
            //添加指定事件的监听,
            if (mJavascriptCallback != null) {
                mJavascriptCallback.addEventListener(parameters, function);
            }
        } else if (TextUtils.equals(functionName, REMOVE_EVENT_LISTENER_FUNCTION_NAME)) {
            //移除 指定事件的监听
            if (mJavascriptCallback != null) {
                mJavascriptCallback.removeEventListener(parameters, function);
            }
        }
    }

    private void scheduleFunctionName(String functionName, String parameters, String function) {
        if (mJavascriptCallback == null) {
            return;
        }
        if (TextUtils.equals(SCHEDULE_PARAMETER_FUNCTION_NAME, functionName)) {
            mJavascriptCallback.scheduleParameterCallback(parameters, function);
        }
    }

    /**
     * Replaces any earlier callback; passing null makes the handlers drop callback-routed calls
     * again.
     */
    public void setJavascriptCallback(JavascriptCallback javascriptCallback) {
        mJavascriptCallback = javascriptCallback;
    }

    /**
     * Stores the bridge in the static map, replacing any bridge under the same key; ShortVideo is
     * the key the router reads.
     */
    public void addModuleFunction(String functionName,BusinessFunctionBridge businessFunctionBridge){
        moduleFunctions.put(functionName,businessFunctionBridge);
    }
    /**
     * Removes the entry for every instance, since the map is static.
     */
    public void removeModuleFunction(String functionName){
        moduleFunctions.remove(functionName);
    }


    /**
     * Receives the function name, parameters and callback name of ShortVideo calls that the
     * built-in ShortVideo branches do not handle.
     */
    public interface BusinessFunctionBridge {
        void  callNativeWithCallback(final String functionName, final String parameters, final String function);
    }
    /**
     * Every method has an empty default, so an implementation overrides only what it handles and
     * the rest are no-ops; getParameter serves several modules and receives no module name.
     */
    public interface JavascriptCallback {

        default void toast(String parameters, String function) {
        }

        default void tapToContinue(String parameters, String function) {
        }

        default void gameStartCallback(String parameters, String function) {
        }

        default void gameOverCallback(String parameters, String function) {
        }

        default void getParameter(String parameters, String function) {
        }

        default void sendGiftModule(String parameters, String function) {

        }

        default void closeWebView(String parameters, String function) {

        }

        default void openModule(String parameters, String function) {

        }

        default void rtm(String parameters, String function) {

        }

        default void openGiftListModule(String parameters, String function) {

        }

        default void closeLoading(String parameters, String function) {

        }

        default void webHide(String parameters, String function) {

        }

        default void alert(String parameters, String function) {
        }

        default void scheduleParameterCallback(String parameters, String function) {
        }

        default void scheduleEventCallback(String parameters, String function) {
        }

        default void userProfileOpenModule(String parameters) {
        }

        default void showInputDialog(String parameters, String function) {
        }

        default void removeEventListener(String parameters, String function){}

        //添加事件的监听回调
        default void addEventListener(String parameters, String function) {

        }

        //添加事件的监听回调
        default void addEventListenerCallback() {

        }

        /**
         * Called with the title and text taken from the Gss_rank_info explanation parameters.
         */
        default void showIntroDlg(String title,String content){

        }
    }

}
