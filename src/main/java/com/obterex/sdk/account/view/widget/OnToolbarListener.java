package com.obterex.sdk.account.view.widget;

/**
 * Close button of a page's ToolbarView.
 */
public interface OnToolbarListener {
    /**
     * Extended by page listeners such as BindPhoneView.OnViewListener.
     */
    void onToolbarClosed();
}
