/*
 * Base for a loading overlay built on the current KGTools activity. Each instance is tagged with
 * this class name as its window identifier before the subclass's initView(zoom) runs.
 */
package com.lorlabex.common.view;

import com.lorlabex.common.view.impl.KGLoadingViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

public abstract class KGLoadingView extends KGViewGroup {

  public static KGLoadingView create(float zoom) {
    return new KGLoadingViewImpl(zoom);
  }

  protected KGLoadingView(float zoom) {
    super(KGTools.getActivity());
    setWindowIdentifier(KGLoadingView.class.getName());
    initView(zoom);
  }

  protected abstract void initView(float zoom);

}
