package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.ui.account.R;


/**
 * Help page of the account manager: FAQ (4001), the game moderator (4002) and customer service
 * (4003). Each row sends its event code to the callback, which hands it on to the game.
 */
class KGHelpView extends KGPopupView {

    KGHelpView(Activity activity) {
        super(activity, 800);
        tv_title.setText(R.string.kg_ui_account__contact_customer_service);

        int buttonW = adapter.widthMatch(480);
        int buttonH = adapter.heightMatch(70);
        int topMargin = adapter.heightMatch(30);
        addItem(panel, R.string.kg_ui_account__faq, 4001, buttonW, buttonH, topMargin);
        addItem(panel, R.string.kg_ui_account__contact_the_game_moderator, 4002, buttonW, buttonH, topMargin);
        addItem(panel, R.string.kg_ui_account__contact_customer_service, 4003, buttonW, buttonH, topMargin);
        View bottom = new View(activity);
        panel.addView(bottom, new LinearLayout.LayoutParams(1, topMargin));
    }

    private void addItem(LinearLayout panel, int textId, final int eventCode, int w, int h, int topMargin) {
        TextView tv = new TextView(mActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(UIUtil.getColor(mActivity, "kg_ui_account__btn_text"));
        tv.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));
        tv.setText(textId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.topMargin = topMargin;
        panel.addView(tv, lp);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(eventCode, null);
            }
        });
    }
}
