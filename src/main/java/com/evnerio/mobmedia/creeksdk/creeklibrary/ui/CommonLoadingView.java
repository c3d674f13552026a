/*
 * A horizontal loading indicator that inflates its layout into itself and fills its label with the
 * localized "gss_res_loading" string, which setLabel can replace.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class CommonLoadingView extends LinearLayout {

    private final TextView mLabel;

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.gss_resloading_view_layout, this);

        mLabel = view.findViewById(R.id.label_tv);
        // The label is set once at construction from LanguageUtils; later language changes do not
        // update it.
        mLabel.setText(LanguageUtils.getInstance().getString("gss_res_loading"));
    }

    public void setLabel(String text) {
        mLabel.setText(text);
    }
}
