/*
 * Lays out the trigger gift panel in initContent: a centered 760 by 460 panel with a close view, a
 * tab row, a title, an item row and a buy button. bindContent then fills them from currentInfo.
 * currentIndex, currentInfo and iconInfos come from BaseGiftPkgView. Tab clicks and
 * notifyUIDataChanged change them and call bindContent again, and bindContent clears and rebuilds
 * the tabs and items each time. The buy button reads currentInfo when it is clicked, so it buys
 * the default package of the tab selected at that moment.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.DefaultWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The trigger gift list: one tab per triggered icon, the package its group offers now, the
 * package's items and its price button, which starts the purchase.
 */
public class GiftListPanel extends BaseGiftPkgView {

    /**
     * Rebuilt by each bindContent; it holds tabs only when there are at least two icons.
     */
    private LinearLayout tabBar;
    private TextView titleText;
    /**
     * One PropIconView per item of the offered package, cleared on every bind.
     */
    private LinearLayout itemRow;
    /**
     * Set INVISIBLE, which keeps its space, when the group has no default package.
     */
    private TextView buyButton;

    public GiftListPanel(List<IconInfo> iconInfoList, boolean isPayment) {
        super(iconInfoList, isPayment);
    }


    @Override
    protected void initContent() {
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        RelativeLayout panel = new RelativeLayout(getContext());
        panel.setId(VTools.getId());
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(760), KGGiftStore.realSize(460));
        panelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(panel, panelLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(panel);

        TextView closeView = new TextView(getContext());
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(40), KGGiftStore.realSize(40));
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLp.topMargin = KGGiftStore.realSize(10);
        closeLp.rightMargin = KGGiftStore.realSize(10);
        panel.addView(closeView, closeLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").asDrawable().into(closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        tabBar = new LinearLayout(getContext());
        tabBar.setId(VTools.getId());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        // -2 is WRAP_CONTENT, so the row grows with the number of tabs.
        RelativeLayout.LayoutParams tabLp = new RelativeLayout.LayoutParams(-2, KGGiftStore.realSize(50));
        tabLp.topMargin = KGGiftStore.realSize(15);
        tabLp.leftMargin = KGGiftStore.realSize(20);
        panel.addView(tabBar, tabLp);

        titleText = new TextView(getContext());
        titleText.setId(VTools.getId());
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(TypefaceUtil.getBoldTypeface());
        titleText.setTextColor(Color.parseColor("#FFF4DD"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        // -1 is MATCH_PARENT, so the title spans the panel and its text is centered.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(60));
        titleLp.addRule(RelativeLayout.BELOW, tabBar.getId());
        panel.addView(titleText, titleLp);

        itemRow = new LinearLayout(getContext());
        itemRow.setId(VTools.getId());
        itemRow.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rowLp = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(130));
        rowLp.addRule(RelativeLayout.BELOW, titleText.getId());
        rowLp.topMargin = KGGiftStore.realSize(20);
        panel.addView(itemRow, rowLp);

        buyButton = new TextView(getContext());
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
        RelativeLayout.LayoutParams buyLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(260), KGGiftStore.realSize(70));
        buyLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buyLp.bottomMargin = KGGiftStore.realSize(30);
        panel.addView(buyButton, buyLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().into(buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time from currentInfo, with a fresh DefaultWindow and the action
                // source fixed to "trigger". Switching tabs therefore changes what is bought
                // without rebinding this listener.
                PackageGroup group = currentInfo.groupData;
                startBuy(new GiftWindowData().setWindow(new DefaultWindow()).setGroup(group)
                        .setGiftPackage(group.gifts.get(group.defaultIndex)).setGiftPkgIndex(group.defaultIndex)
                        .setIconInfo(currentInfo).setActionFrom("trigger"));
            }
        });
        // Runs last, once every view that bindContent writes to exists.
        bindContent();
    }

    /**
     * Shows the tabs and the current icon's package; the group offers its default package.
     */
    private void bindContent() {
        tabBar.removeAllViews();
        // The size check in the loop condition skips all tabs when there is one icon or none. With
        // 3 icons, tabs 0, 1 and 2 are built; with 1, none.
        for (int i = 0; iconInfos.size() > 1 && i < iconInfos.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(KGGiftStore.realSize(12), 0, KGGiftStore.realSize(12), 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
            // Only the selected tab is drawn in the highlight color; the others are grey.
            tab.setTextColor(i == currentIndex ? Color.parseColor("#FFDB6E") : Color.parseColor("#8692A4"));
            tab.setText(iconInfos.get(i).iconName);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = index;
                    currentInfo = iconInfos.get(index);
                    // Rebinding rebuilds every tab, which moves the highlight to the clicked one.
                    bindContent();
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(-2, -1));
        }

        PackageGroup group = currentInfo.groupData;
        titleText.setText(group.name);
        itemRow.removeAllViews();
        // With a negative defaultIndex the title still shows, but the item row stays empty and the
        // buy button is hidden.
        if (group.defaultIndex < 0) {
            buyButton.setVisibility(View.INVISIBLE);
            return;
        }
        GiftPackage gift = group.gifts.get(group.defaultIndex);
        // Each icon is 100 wide with 8 of margin on each side, so every item takes 116 scaled
        // units of the row.
        int size = KGGiftStore.realSize(100);
        for (final GiftPackageItem item : gift.items) {
            PropIconView iconView = new PropIconView(getContext(), size);
            // Adds a count badge 24 high with 18-size text.
            iconView.addCountView(KGGiftStore.realSize(24), KGGiftStore.realSizeF(18));
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(size, size);
            itemLp.leftMargin = itemLp.rightMargin = KGGiftStore.realSize(8);
            itemRow.addView(iconView, itemLp);
            iconView.bindImages(item.getImageQuality(), item.getImage(), item.getImageChip(), item.getQualityImage());
            iconView.setCountText(GiftStoreUtils.formatCompactNumber(item.nums));
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    // The icon's position in the window is passed with the item to
                    // showPopupWithCallback, which draws over the current activity's content view.
                    v.getLocationInWindow(location);
                    GiftStoreUtils.showPopupWithCallback(KGTools.getActivityContentView(KGTools.getActivity()), location, item);
                }
            });
        }
        buyButton.setVisibility(View.VISIBLE);
        // The price text comes from the package as a spannable.
        buyButton.setText(gift.getPriceSpannable());
    }

    /**
     * Takes the refreshed trigger data; the panel closes when none of its icons is offered any
     * more.
     */
    @Override
    public void notifyUIDataChanged() {
        List<IconInfo> items = KGGiftStore.get().getConfig().items;
        List<IconInfo> fresh = new ArrayList<>();
        for (IconInfo info : iconInfos) {
            // The panel's order of icons is kept, and each icon is swapped for the config entry
            // with the same triggerId. Icons missing from the config drop out, and a null list
            // drops them all.
            for (int i = 0; items != null && i < items.size(); i++) {
                if (items.get(i).triggerId.equals(info.triggerId)) {
                    fresh.add(items.get(i));
                    break;
                }
            }
        }
        if (fresh.isEmpty()) {
            closeCurrentWindow();
            return;
        }
        iconInfos = fresh;
        // Example: tabs A, B, C with B (index 1) selected, and the config now holds only A and C.
        // fresh is [A, C] and index 1 stays, so C is shown. Had C (index 2) been selected, min(2,
        // 1) gives 1, which is still C.
        currentIndex = Math.min(currentIndex, fresh.size() - 1);
        currentInfo = fresh.get(currentIndex);
        bindContent();
    }
}
