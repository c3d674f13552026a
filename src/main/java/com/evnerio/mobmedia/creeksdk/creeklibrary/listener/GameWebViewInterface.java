package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;

import org.json.JSONObject;

/**
 * H5 游戏的 JavaScript api 的接口
 */
public interface GameWebViewInterface {
    /**
     * 关闭直播间弹窗
     * @param webView 游戏webView
     * @param params 参数
     */
    void closeWebView(SmallGameWebView webView, String params, String success);
    /**
     * 关闭loading界面
     * @param webView 游戏webView
     */
    void closeLoading(SmallGameWebView webView, String params);
    /**
     * 显示吐司
     * @param webView 游戏webView
     * @param msg 显示内容
     */
    void showToast(SmallGameWebView webView, String msg);
    /**
     * 隐藏webView
     * @param webView 游戏webView
     * @param params 参数
     * @param callId 回调
     */
    void webHide(SmallGameWebView webView, String params, String callId);

    /**
     * Forwards a game event of the given type, with its params string, from the H5 page.
     */
    void gameH5(SmallGameWebView webView, String type, String params);
    /**
     * rtm消息发送
     * @param webView 游戏webView
     * @param type 参数类型 type
     * @param params 参数
     */
    void  rtm(SmallGameWebView webView, String type, String params);

    /**
     * 获取SDK提供的参数信息
     * @param webView 游戏webView
     * @param params 参数类型
     * @return 参数信息
     */
    JSONObject getParameterJson(SmallGameWebView webView, String params);


	/**
     * 添加游戏游戏结束请求回调
     * @param gameId 游戏id
     * @param gameName 游戏名称
     */
    default void gameOverCallback(String gameId, String gameName){}

    /**
     * 显示弹窗
     * @param webView 游戏webView
     * @param id 弹窗id
     * @param type 弹窗类型
     * @param title 标题
     * @param data 弹窗内容
     * @param actions 按键操作
     */
    default void showDialog(SmallGameWebView webView, String id, String type, String title, String data, String actions) {}

    /**
     * Has an empty default, so implementers that ignore module views need not override it.
     */
    default void openModuleView(int type, String params){}

    /**
     * Has an empty default body, so calls are no-ops unless an implementer overrides it.
     */
    default void openGiftListModule(String gameId, String gameName){}
}
