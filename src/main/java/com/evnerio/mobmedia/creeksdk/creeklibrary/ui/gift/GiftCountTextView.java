package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The combo count shown over a gift button.
 */
public class GiftCountTextView extends AppCompatTextView {

    public GiftCountTextView(Context context) {
        super(context);
    }

    public GiftCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
