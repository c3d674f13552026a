package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

/**
 * The view shown above the content while pulling down.
 */
public interface RefreshHeader extends RefreshComponent {
}
