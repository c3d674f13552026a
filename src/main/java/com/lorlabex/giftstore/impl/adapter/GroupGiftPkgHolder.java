/*
 * Puts a group package view inside a RelativeLayout row and passes PackageGroup data on to it for
 * display.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.impl.views.GroupGiftPkgViewImpl;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class GroupGiftPkgHolder extends KGHolder<GroupGiftPkgHolder> implements View.OnClickListener {
    private final RelativeLayout container;
    public final GroupGiftPkgViewImpl pkgView;

    GroupGiftPkgHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView;
        pkgView = new GroupGiftPkgViewImpl(false);
        // Only the price area reports clicks to this holder; the rest of the row does not.
        pkgView.rl_price_parent.setOnClickListener(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pkgView.getLayoutParams();
        // Keeps the view's own width and height but pins it to the row's right edge; its margins
        // are not copied.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params.width, params.height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pkgView.setLayoutParams(lp);
        container.addView(pkgView);
    }

    public void bindData(PackageGroup groupData) {
        pkgView.updateData(groupData);
    }

}
