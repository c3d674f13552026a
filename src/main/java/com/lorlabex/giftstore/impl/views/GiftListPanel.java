package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.view.BaseGiftPkgView;

import java.util.List;

/**
 * A gift package view whose content setup and refresh hooks do nothing. Only the base view's
 * behaviour applies.
 */
public class GiftListPanel extends BaseGiftPkgView {

    public GiftListPanel(List<IconInfo> iconInfoList, boolean isPayment) {
        super(iconInfoList, isPayment);
    }


    @Override
    protected void initContent() {

    }

    @Override
    public void notifyUIDataChanged() {

    }
}
