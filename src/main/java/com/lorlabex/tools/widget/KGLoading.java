/*
 * Adds nothing to KGLoading2. The constructor only passes the context on.
 */
package com.lorlabex.tools.widget;

import android.content.Context;

/**
 * 旋转的加载图标, 同 {@link KGLoading2}
 */
public class KGLoading extends KGLoading2 {

    public KGLoading(Context context) {
        super(context);
    }
}
