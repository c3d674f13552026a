package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;

import org.json.JSONObject;

/**
 * JavaScript bridge for CompatWebView pages. It mirrors GameWebViewInterface, but every method is
 * abstract, so an implementer must provide all of them.
 */
public interface WebViewInfoInterface {
    /**
     * 关闭直播间弹窗
     * @param webView 游戏webView
     * @param params 参数
     */
    void closeWebView(CompatWebView webView, String params, String success);

    /**
     * 关闭loading界面
     * @param webView 游戏webView
     */
    void closeLoading(CompatWebView webView, String params);

    /**
     * 显示吐司
     * @param webView 游戏webView
     * @param msg 显示内容
     */
    void showToast(CompatWebView webView, String msg);

    /**
     * rtm消息发送
     * @param webView 游戏webView
     * @param type 参数类型 type
     * @param params 参数
     */
    void rtm(CompatWebView webView, String type, String params);

    /**
     * 获取SDK提供的参数信息
     * @param webView 游戏webView
     * @param params 参数类型
     * @return 参数信息
     */
    JSONObject getParameterJson(CompatWebView webView, String params);

    /**
     * 显示弹窗
     * @param webView 游戏webView
     * @param id 弹窗id
     * @param type 弹窗类型
     * @param title 标题
     * @param data 弹窗内容
     * @param actions 按键操作
     */
    void showDialog(CompatWebView webView, String id, String type, String title, String data, String actions);

    /**
     * Overloaded by type. A call passing a String resolves here, and one passing an int resolves
     * to the two-argument form.
     */
    void openModuleView(String type);

    /**
     * Numeric module type together with a params string. This has the same shape as the default
     * method in GameWebViewInterface.
     */
    void openModuleView(int type, String params);
}
