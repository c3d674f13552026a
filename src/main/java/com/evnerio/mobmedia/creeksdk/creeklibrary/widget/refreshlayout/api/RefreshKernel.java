package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

/**
 * What a header or footer may ask of its layout.
 */
public interface RefreshKernel {
}
