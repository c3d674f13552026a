/*
 * Base for a loading indicator whose sizes scale by a factor fixed at construction. The factor is
 * either the subclass's calculateScale or an explicit zoom, and it is set before initView, so the
 * subclass can size its content with realSize.
 */
package com.lorlabex.common.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.impl.KGLoadingImpl;
import com.lorlabex.tools.ICalRealScale;

public abstract class KGLoading
    extends RelativeLayout
    implements ICalRealScale {

  private float SCALE;

  public static KGLoading create(float zoom) {
    return new KGLoadingImpl(zoom);
  }

  public KGLoading(Context context) {
    super(context);
    SCALE = calculateScale();
    initView();
  }

  public KGLoading(Context context, float zoom) {
    super(context);
    // A zoom of 0 selects calculateScale; any other value, such as 1.5, is used as given.
    if (zoom == 0f) {
      SCALE = calculateScale();
    } else {
      SCALE = zoom;
    }
    initView();
  }

  protected abstract void initView();

  @Override
  public float currentScale() {
    return SCALE;
  }

  @Override
  public int realSize(float originSize) {
    return (int) (SCALE * originSize);
  }

  @Override
  public float realSizeF(float originSize) {
    return (SCALE * originSize);
  }

}
