/*
 * Translucent cover for an Activity with a KGLoading centred in it; it is built as not cancelable.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.tools.R;

@Deprecated
public class KGLoadingView extends KGViewGroup {

    public KGLoadingView(Activity activity) {
        super(activity);
        // The colour comes from the kg_tools__translucent resource, the same one KGMaskView uses.
        setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));

        KGLoading loading = new KGLoading(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, params);

        setCancelable(false);
    }

}
