/*
 * TextSwitcher whose setText writes the text into the hidden child view and then switches to it,
 * so each change plays the switcher's transition.
 */
package com.lorlabex.giftstore.view;

import android.content.Context;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class GiftTextSwitcher extends TextSwitcher {
    public GiftTextSwitcher(Context context) {
        super(context);
    }

    public void setTextAt(CharSequence text, int count) {
        setText(text);
    }

    @Override
    public void setText(CharSequence text) {
        TextView t = (TextView) getNextView();
        t.getLayoutParams();
        t.setText(text);
        showNext();
    }
}
