package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant;

/**
 * How a header or footer moves while pulled.
 */
public enum SpinnerStyle {
    /**
     * The only style; SmartRefreshLayout keeps header and footer edge to edge with the content.
     */
    Translate
}
