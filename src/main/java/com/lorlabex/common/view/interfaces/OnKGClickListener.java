package com.lorlabex.common.view.interfaces;

import android.view.View;

import com.lorlabex.tools.widget.INativeWindow;

/**
 * Click on a part of a window; the window itself is passed first.
 */
public interface OnKGClickListener<T extends INativeWindow> {
  /**
   * T is the concrete window type, so handlers reach it without a cast.
   */
  void onClick(T window, View view);
}
