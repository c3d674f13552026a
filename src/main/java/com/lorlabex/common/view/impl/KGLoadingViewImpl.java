/*
 * Fills the loading overlay: initView paints the translucent background, centres a KGLoading
 * spinner created at the given zoom, and marks the view as not cancelable.
 */
package com.lorlabex.common.view.impl;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.tools.R;

/**
 * Translucent overlay with a centred spinner; the back key cannot close it.
 */
public final class KGLoadingViewImpl
    extends KGLoadingView {

  public KGLoadingViewImpl(float zoom) {
    super(zoom);
  }

  @Override
  protected void initView(float zoom) {
    setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));

    // The spinner is created at the same zoom the overlay received, so both scale together.
    KGLoading loading = KGLoading.create(zoom);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(loading, params);

    setCancelable(false);
  }
}
