/*
 * Keeps BasePrivacyPopView's layout, running its initView first, then sets a translucent black
 * background over the whole view.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;

import com.lorlabex.privacy.view.BasePrivacyPopView;

public class KGLocalPrivacyPopView extends BasePrivacyPopView {

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(Color.parseColor("#96000000"));
    }
}
