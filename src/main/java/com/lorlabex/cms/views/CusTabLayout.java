/*
 * Lays out a horizontal row of CMS tabs, one CusTabView per TabInfo in the shared KGCMS config,
 * and tracks which tab is selected. No tab exists until setData runs; it rebuilds all children,
 * selects index 0 and registers this layout as each tab's click listener. A click updates every
 * tab's look, then fires the listener and a BI event only when the selected index changes. A
 * rotation seen in onConfigurationChanged re-runs setData with sizes taken from the new display
 * metrics.
 */
package com.lorlabex.cms.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.TabInfo;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

public class CusTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * When null, tab changes still update the visuals and send the BI event.
     */
    private OnTabSelectedListener               tabSelectedListener;
    /**
     * Null until the first setData call; holds the tabs in display order, so a list index equals
     * the position reported to the listener.
     */
    private List<CusTabView>                    tabViews;
    /**
     * Index into tabViews of the selected tab; every setData resets it to 0.
     */
    private int                                 currentTabIndex;
    /**
     * Last orientation seen, compared against the new one to detect rotation; 0 only until a
     * constructor reads the current configuration.
     */
    private int                                 mOrientation = 0;


    public interface OnTabSelectedListener {
        void onTabSelected(CusTabView tabView, int position);
    }

    public CusTabLayout(Context context) {
        super(context);
        // setLayoutDirection exists from API 17 on; forcing LTR keeps the first, left-edged tab on
        // the left even in right-to-left locales.
        if (Build.VERSION.SDK_INT >= 17) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public CusTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public CusTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Java evaluates arguments left to right, so the first argument is still the old
        // orientation while the assignment stores and passes the new one.
        checkDeviceRotation(mOrientation, mOrientation = newConfig.orientation);
    }

    // Rebuilds the tabs with sizes for the new orientation: half the screen width shared by all tabs
    private void checkDeviceRotation(int oldOrientation, int newOrientation) {
        if (oldOrientation == newOrientation || "as".equals(KGCMS.GAME_NAME)) {
            return;
        }

        KGCMSConfig                     config          = KGCMS.getInstance().getConfig();
        DisplayMetrics                  displayMetrics  = getContext().getResources().getDisplayMetrics();
        // Example: a 1080 px wide display with two tabs gives 1080 * 0.5 / 2 = 270 px per tab.
        int                             tabWidth        = (int) (displayMetrics.widthPixels * 0.5F / config.getTabInfos().size());
        Paint                           paint           = new Paint();

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0F, displayMetrics));
        // Height is one text line at 13 sp plus 13 dp of padding above and below, plus 1 px; at
        // density 3 each padding is 39 px, adding 78 px to the line height.
        int tabHeight = (int) (paint.descent() - paint.ascent()
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0F, displayMetrics) * 2) + 1;
        if ("as".equals(KGCMS.GAME_NAME)) {
            tabWidth    = ScaleUtil.realSize(1144.0F) / config.getTabInfos().size();
            tabHeight   = ScaleUtil.realSize(76.0F);
        }

        setData(tabWidth, tabHeight);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Discards any existing tabs and builds fresh ones from the config, so it can be called again
     * after a rotation; the selection always returns to the first tab, without notifying the
     * listener.
     */
    public void setData(int tabWidth, int tabHeight) {
        KGCMSConfig                     config      = KGCMS.getInstance().getConfig();
        List<TabInfo>                   tabInfos    = null;
        int                             tabSize     = 1;
        Context                         context     = null;

        currentTabIndex = 0;
        tabInfos        = config.getTabInfos();
        tabSize         = tabInfos.size();

        if (tabViews == null) {
            tabViews = new ArrayList<>(tabSize);
        } else {
            // Removing the children and clearing the list together keeps tabViews matched to the
            // views on screen.
            removeAllViews();
            tabViews.clear();
        }

        context = getContext();
        for (int i = 0; i < tabSize; i++) {
            TabInfo             info            = tabInfos.get(i);
            CusTabView          tabView         = null;
            LayoutParams        layoutParams    = null;
            boolean             needSelected    = false;
            int                 position        = 1;

            needSelected    = currentTabIndex == i;
            // Only index 0 gets the left-edged shape; every later tab uses the right-edged one.
            position        = i == 0 ? CusTabView.POSITION_LEFT : CusTabView.POSITION_RIGHT;
            tabView         = new CusTabView(context, info, tabWidth, tabHeight, needSelected, position);
            // WRAP_CONTENT lets each tab take the size its own children give it from tabWidth and
            // tabHeight.
            layoutParams    = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(tabView, layoutParams);

            tabViews.add(tabView);
            tabView.setOnClickListener(this);
        }
    }

    public CusTabView getTabView(int index) {
        // Returns null before setData; an index outside the built tabs throws
        // IndexOutOfBoundsException.
        return tabViews == null ? null : tabViews.get(index);
    }

    /**
     * Matches the clicked view by identity against every tab, so exactly one tab ends up selected
     * when v is one of them; clicking the tab that is already current leaves the index equal to
     * oldTabIndex and sends nothing.
     */
    @Override
    public void onClick(View v) {
        CusTabView                      cusTabView    = null;
        int                             tabSize         = tabViews.size();
        int                             oldTabIndex     = currentTabIndex;

        for (int i = 0; i < tabSize; i++) {
            CusTabView                  tag         = tabViews.get(i);
            boolean                     selected    = tag == v;

            tag.updateSelected(selected);
            if (selected) {
                currentTabIndex = i;
                cusTabView      = tag;
            }
        }

        //只有状态发生变化后才发出回调
        if (cusTabView != null && currentTabIndex != oldTabIndex) {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(cusTabView, currentTabIndex);
            }

            // The BI event is sent whether or not a listener is registered.
            cmsTabClickBi(currentTabIndex);
        }
    }

    /**
     * Maps a tab position to a BI event name; the "as" game swaps the two names, matching
     * CusTabView, where its left tab shows the recommend title and its right tab the news title.
     * Positions above 1 send nothing.
     */
    private void cmsTabClickBi(int position) {
        if (position == 0) {
            if ("as".equals(KGCMS.GAME_NAME)) {
                BiUtil.get().clickCmsTabView("recommend_click_event");
            } else {
                BiUtil.get().clickCmsTabView("news_click_event");
            }
        } else if (position == 1) {
            if ("as".equals(KGCMS.GAME_NAME)) {
                BiUtil.get().clickCmsTabView("news_click_event");
            } else {
                BiUtil.get().clickCmsTabView("recommend_click_event");
            }
        }
    }

    /**
     * Changes the selection quietly: unlike onClick it fires neither the listener nor a BI event,
     * and it leaves currentTabIndex unchanged if tabView is not in the list.
     */
    void selectedTabView(CusTabView tabView) {
        int size        = tabViews.size();

        for (int i = 0; i < size; i++) {
            CusTabView      tag         = tabViews.get(i);
            boolean         selected    = tag == tabView;

            tag.updateSelected(selected);
            if (selected) {
                currentTabIndex = i;
            }
        }
    }
}
