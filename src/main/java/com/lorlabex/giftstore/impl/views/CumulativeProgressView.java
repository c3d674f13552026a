/*
 * Builds a gift-store panel with an event countdown, a rules popup, two tabs that swap a reward
 * list between package groups 0 and 1, and a scrollable vertical progress bar with one clickable
 * package per score target. initView creates every widget and reads image URLs from mTabInfo, so
 * mTabInfo must already be set and initView must run before any update method touches the fields.
 * onAttached stores the data, starts a countdown that re-posts itself each second, then calls
 * updateUI. updateUI re-shows the selected tab, fits the tab titles, rebuilds the progress column
 * from the first task and shows or hides the rules button. State shared across these calls is
 * mTabInfo, selectedTab and the reused countdown text buffer.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.CumulativeGiftAdapter;
import com.lorlabex.giftstore.impl.views.pack.CouponItemView;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

/**
 * 日周累充 progress view
 */
public class CumulativeProgressView extends BaseGiftView {

    /**
     * Holds the hourglass drawable as its background; updateCountdown hides it when no countdown
     * text is produced and shows it again when text returns.
     */
    private TextView hourglassIcon;
    private TextView countdownText;
    private ImageView rulesButton;
    private TextView tipText;

    private ShadowTextView dailyTab;
    private TextView weeklyTab;

    /**
     * Feeds the RecyclerView; showDailyTab and showWeeklyTab replace its whole data set with the
     * gifts of group 0 or group 1.
     */
    private CumulativeGiftAdapter rewardAdapter;

    /**
     * Rebuilt from scratch by every refreshProgress call: two bar images, then one CouponItemView
     * per gift package, all positioned by top margins.
     */
    private RelativeLayout progressContainer;

    /**
     * Shows "totalScore/finalTarget", set by refreshProgress and fitted into its 148 by 63 box.
     */
    private ShadowTextView progressValueText;

    /**
     * Wraps progressContainer; refreshProgress scrolls it so the package that needs attention is
     * at the top.
     */
    private ScrollView scrollView;

    // 每秒刷新倒计时, 倒计时结束后停止
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the view is detached, so the task stops re-posting itself for a
            // view that is gone.
            if (isDetached()) {
                return;
            }
            // Hands itself to ThreadUtil.runOnUI with a 1000 ms delay only while updateCountdown
            // reports time left; a zero or negative countdown or missing data ends the loop.
            if (updateCountdown()) {
                ThreadUtil.runOnUI(this, 1000L);
            }
        }
    };

    // 0 日 1 周
    private int selectedTab = 0;
    /**
     * Resolved once in the constructor; it is the prefix written before the countdown on every
     * tick.
     */
    private String eventEndsText;
    /**
     * Reused on every tick and cleared with setLength(0) first, so no new builder is created each
     * second.
     */
    private StringBuilder timeTextBuilder;

    /**
     * Delegates with a scale of 1.0f.
     */
    public CumulativeProgressView(ActivityInfo2 activityInfo2, String eventType, int viewId) {
        this(activityInfo2, eventType, viewId, 1.0f);
    }

    /**
     * Gives the view a fresh id and a fixed 970 by 577 size passed through realSizeSelf, the same
     * base size initView uses for the inner layout.
     */
    public CumulativeProgressView(ActivityInfo2 activityInfo2, String eventType, int viewId, float scale) {
        super(activityInfo2, eventType, viewId, scale);
        eventEndsText = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_event_ends");
        setId(VTools.getId());
        setLayoutParams(new ViewGroup.MarginLayoutParams(realSizeSelf(970), realSizeSelf(577)));
        timeTextBuilder = new StringBuilder();
    }

    /**
     * Aligns the top of the chosen package with the top of the scroll area; with no chosen package
     * it scrolls to the very bottom.
     */
    private void scrollToItem(CouponItemView toSelect) {
        if (toSelect != null) {
            scrollView.scrollTo(0, toSelect.getTop());
        } else {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Expects a non-empty task list whose first task has at least one package, since it reads
     * element 0 and the last package directly. Packages are laid out top to bottom in list order,
     * and the fill height assumes their targetScore values rise along the list.
     */
    private void refreshProgress(List<ActivityTask> tasks) {
        // Clears the children from the previous call so repeated updateUI calls do not stack
        // duplicate bars and packages.
        progressContainer.removeAllViews();

        // Grey track of the bar, 5 units wide and centred; its real height is set after the loop.
        ImageView background = new ImageView(getContext());
        background.setId(VTools.getId());
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(realSizeSelf(5), ViewGroup.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressContainer.addView(background, params1);

        // Filled part of the bar; added after the track with the same rules, so it draws over it
        // from the top down.
        ImageView mchart = new ImageView(getContext());
        mchart.setId(VTools.getId());
        mchart.setScaleType(ImageView.ScaleType.FIT_XY);
        // 根据进度条实际长度设置 progress 条的长度
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(realSizeSelf(5), ViewGroup.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressContainer.addView(mchart, params2);

        // Only the first task drives the column; any later tasks are ignored here.
        ActivityTask task = tasks.get(0);
        List<GiftPackage> packageList = task.getGiftPackages();
        GiftPackage lastGiftPackage = packageList.get(packageList.size() - 1);

        // 最终 target 显示文本
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressValueText.getLayoutParams();
        // For example totalScore 350 and a last target of 1000 give "350/1000".
        String progress = task.totalScore + "/" + lastGiftPackage.targetScore;
        TvUtil.autoFitText(progressValueText, progress, lp.width, lp.height);

        // Base heights: the first slot is 132 tall, each later slot 116, and the bar's first
        // segment is 100.
        int marginTop = realSizeSelf(132);
        int background_height_default = realSizeSelf(100);
        int height = realSizeSelf(116);

        CouponItemView toSelect0 = null;
        CouponItemView previousView = null;
        int totalUnlocked = 0;
        for (int i = 0; i < packageList.size(); i++) {
            GiftPackage item = packageList.get(i);
            // Counts reached targets; with rising targets this equals the index of the first
            // unreached package.
            if (task.totalScore >= item.targetScore) {
                totalUnlocked++;
            }
            // 礼包
            CouponItemView view = new CouponItemView(getContext(), i, item, task, scale);
            // Copied into a final local so the click lambda can capture the loop index.
            final int index = i;
            view.setOnClicker((v) -> {
                // Reports the box click with the window id, the target as text and the package id
                // passed twice, then forwards it to the activity listener with group 0 and the
                // package index.
                StoreEventReporter.getInstance().reportCumulativeTreasureBox(
                        mTabInfo.windowId,
                        item.targetScore + "",
                        item.packageId,
                        item.packageId,
                        item
                );
                mOnActivityViewClickListener.onClick(this, view, 0, index);
            });
            RelativeLayout.LayoutParams lp2;
            // The first package fills the top 132 slot; package i after it starts at 132 + (i - 1)
            // * 116, so package 1 sits at 132 and package 2 at 248.
            if (i == 0) {
                lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginTop);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.topMargin = 0;
            } else {
                lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.topMargin = marginTop + (i - 1) * height;
            }
            progressContainer.addView(view, lp2);

            // The first package in list order that has recStatus 1 or 0 decides the scroll target;
            // later matches are ignored because toSelect0 is already set.
            if (item.recStatus == 1 && toSelect0 == null) {
                toSelect0 = view;
            }
            if (item.recStatus == 0 && toSelect0 == null) {
                // 状态为 0 时滚动到前一个礼包 (首个则为自身)
                toSelect0 = previousView != null ? previousView : view;
            }
            previousView = view;
        }

        // Effectively-final copy so the posted lambda can capture the result.
        CouponItemView toSelect = toSelect0;
        // 设置 progress 条的位置和高度
        ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
        // Track height is (n - 1) * 116 + 100; five packages give 4 * 116 + 100 = 564.
        layoutParams.height = (packageList.size() - 1) * height + background_height_default;
        background.setLayoutParams(layoutParams);
        background.setBackground(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__cumulative_progress_bg"));

        ViewGroup.LayoutParams layoutParams2 = mchart.getLayoutParams();
        // Every target reached: the fill takes the full track height.
        if (totalUnlocked >= packageList.size()) {
            layoutParams2.height = (packageList.size() - 1) * height + background_height_default;
        } else {
            float tmp;
            // Fill is 100 plus 116 for each reached step after the first, plus the fraction of the
            // way to the next target. Targets 100, 300, 600 and score 200 give 1 reached and 100 +
            // 116 * (0 + 100 / 200) = 158.
            if (totalUnlocked > 0) {
                tmp = background_height_default + height * (totalUnlocked - 1 + (task.totalScore - packageList.get(totalUnlocked - 1).targetScore) / (float) (packageList.get(totalUnlocked).targetScore - packageList.get(totalUnlocked - 1).targetScore));
            } else {
                // Nothing reached yet: the first 100 segment is filled in proportion to the first
                // target, so score 40 against target 100 gives 40.
                int payMax = packageList.get(totalUnlocked).targetScore;
                tmp = background_height_default * (task.totalScore / (float) payMax);
            }
            // Truncated toward zero when converted to pixels.
            layoutParams2.height = (int) tmp;
        }
        mchart.setLayoutParams(layoutParams2);
        // The fill image comes from bundled assets; the arrays handed to TransformTo9Patch mark
        // the whole width and the single pixel row at half height, and the transform is scaled by
        // KGGiftStore.SCALE times this view's scale.
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_content.png").
                transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE * this.scale) {
                    @Override
                    public int[] getDivX(int bitmapWidth) {
                        return new int[]{0, bitmapWidth};
                    }

                    @Override
                    public int[] getDivY(int bitmapHeight) {
                        return new int[]{bitmapHeight / 2, bitmapHeight / 2 + 1};
                    }
                }).asDrawable().into(mchart);

        // Posted so the scroll runs after the new children are laid out, when getTop() of the
        // chosen package holds its final position.
        scrollView.post(()-> scrollToItem(toSelect));

    }


    // 更新倒计时文本, 返回倒计时是否仍在进行
    private boolean updateCountdown() {
        // With no activity data it changes nothing and returns false, which stops countdownTask.
        ActivityInfo2 info2 = mTabInfo;
        if (info2 != null) {
            timeTextBuilder.setLength(0);
            timeTextBuilder.append(this.eventEndsText);
            // 当前时间
            final long now = KGGiftStore.get().getConfig().getServerTime();
            // 剩余多少秒
            final int countdown = (int) ((info2.endTime - now) / 1000);
            GiftStoreUtils.appendCountdown(timeTextBuilder, countdown, Integer.MAX_VALUE, true);
            // Visibility is compared first so setVisibility is only called when the state actually
            // changes.
            if (timeTextBuilder.length() == 0 && hourglassIcon.getVisibility() == VISIBLE) {
                hourglassIcon.setVisibility(INVISIBLE);
            } else if (timeTextBuilder.length() > 0 && hourglassIcon.getVisibility() != VISIBLE) {
                hourglassIcon.setVisibility(VISIBLE);
            }
            int height = countdownText.getLayoutParams().height;
            // Resets the paint to the base size of 22 before fitting, so each tick fits from the
            // same starting size.
            countdownText.getPaint().setTextSize(realSizeFSelf(22));
            TvUtil.autoFitText(countdownText, timeTextBuilder.toString(), countdownText.getLayoutParams().width, height);
            // Reports true only while whole seconds remain; at zero the last text stays on screen
            // and the loop ends.
            return countdown > 0;
        }
        return false;
    }

    // 显示日 tab
    private void showDailyTab() {
        // The whole switch sits in a catch-all, so a missing group or a failing step silently
        // leaves the tab partly or fully unchanged.
        try {
            // The daily tab always shows group 0 of the activity data.
            final PackageGroup pg = this.mTabInfo.groupData.get(0);
            // Reported every time the tab is shown, including each updateUI call while this tab
            // stays selected.
            StoreEventReporter.getInstance().reportCumulativePageChange(pg.groupId, KGGiftStore.get().getConfig().getStoreKey());
            this.rewardAdapter.setSourceTag(pg.name);
            this.rewardAdapter.updateAllData(pg.gifts);
            this.rewardAdapter.notifyDataSetChanged();
            // 修改折叠顺序
            this.dailyTab.bringToFront();
            this.selectedTab = 0;
            // Selected and unselected text colours are swapped between the two tabs here and in
            // showWeeklyTab.
            this.dailyTab.setTextColor(Color.parseColor("#FFFCF5E3"));
            this.weeklyTab.setTextColor(Color.parseColor("#FFC3D2DE"));
            // Server images for the selected left and unselected right tab, each falling back to a
            // bundled asset on error.
            GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_left_true")).error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png").asDrawable().into(dailyTab);
            GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_right_false")).error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png").asDrawable().into(weeklyTab);
            this.tipText.setText(UIUtil.getString(getContext(), "kg_gift_store__cumulative_daily_tip"));
        } catch (Throwable ignored) {
        }
    }

    // 显示周 tab
    private void showWeeklyTab() {
        try {
            // The weekly tab always shows group 1; with only one group the get throws and the
            // catch-all below swallows it.
            final PackageGroup pg = this.mTabInfo.groupData.get(1);
            StoreEventReporter.getInstance().reportCumulativePageChange(pg.groupId, KGGiftStore.get().getConfig().getStoreKey());
            this.rewardAdapter.setSourceTag(pg.name);
            this.rewardAdapter.updateAllData(pg.gifts);
            this.rewardAdapter.notifyDataSetChanged();

            this.weeklyTab.bringToFront();
            this.selectedTab = 1;
            this.dailyTab.setTextColor(Color.parseColor("#FFC3D2DE"));
            this.weeklyTab.setTextColor(Color.parseColor("#FFFCF5E3"));
            GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_right_true")).error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png").asDrawable().into(weeklyTab);
            // Loads the left tab's unselected image and the right tab's selected one, the mirror
            // of showDailyTab.
            GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_left_false")).error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png").asDrawable().into(dailyTab);
            this.tipText.setText(UIUtil.getString(getContext(), "kg_gift_store__cumulative_week_tip"));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Fixed value; this view reports no visible item range from its list.
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        // Type key identifying this activity view.
        return "pay_progress";
    }

    @Override
    protected void initView(int viewId) {
        RelativeLayout mainRelativeLayout = new RelativeLayout(getContext());
        mainRelativeLayout.setId(VTools.getId());
        // Bottom padding of 10 keeps the content off the lower edge.
        mainRelativeLayout.setPadding(0, 0, 0, realSizeSelf(10));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSizeSelf(970), realSizeSelf(577));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainRelativeLayout, layoutParams);

        // 粘住左上角
        RelativeLayout eventLeftTopLayout = new RelativeLayout(getContext());
        eventLeftTopLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(realSizeSelf(224), realSizeFSelf(52));
        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainRelativeLayout.addView(eventLeftTopLayout, lp0);

        // 粘在左上角 - 沙漏图标
        hourglassIcon = new TextView(getContext());
        hourglassIcon.setId(VTools.getId());
        RelativeLayout.LayoutParams hourglassIconLp = new RelativeLayout.LayoutParams(realSizeSelf(12), realSizeSelf(15));
        hourglassIconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hourglassIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        eventLeftTopLayout.addView(hourglassIcon, hourglassIconLp);

        // The hourglass image comes from the server, with the same bundled asset used while
        // loading and on error.
        GiftImageLoader.loadImage(mTabInfo.getImageUrl("time_hourglass")).placeholder("android_asset://kg-gift-store/sdk__cumulative_shadow.png").error("android_asset://kg-gift-store/sdk__cumulative_shadow.png").asDrawable().into(hourglassIcon);

        // 倒计时
        countdownText = new TextView(getContext());
        countdownText.setId(VTools.getId());
        countdownText.setGravity(Gravity.CENTER_VERTICAL);
        countdownText.setSingleLine();
        countdownText.setTextColor(Color.parseColor("#FFFFDB6D"));
        // Same height as the strip, so the vertically centred text lines up with the hourglass.
        RelativeLayout.LayoutParams countdownLp = new RelativeLayout.LayoutParams(realSizeSelf(200), lp0.height);
        countdownLp.addRule(RelativeLayout.RIGHT_OF, hourglassIcon.getId());
        countdownLp.leftMargin = realSizeSelf(7);
        eventLeftTopLayout.addView(countdownText, countdownLp);

        // 规则
        rulesButton = new ImageView(getContext());
        rulesButton.setId(VTools.getId());
        rulesButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rulesLp = new RelativeLayout.LayoutParams(realSizeSelf(52), realSizeSelf(52));
        rulesLp.addRule(RelativeLayout.RIGHT_OF, eventLeftTopLayout.getId());
        mainRelativeLayout.addView(rulesButton, rulesLp);

        // 规则
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and HTML body are read when the button is pressed, so the popup shows the
                // detail text present at that moment.
                TextPopupView textPopupView = new TextPopupView(KGTools.getActivity())
                        .setTitle(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_rules"))
                        .setContentText(Html.fromHtml(mTabInfo.detail));
                KGTools.showKGView(textPopupView);
            }
        });

        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_tip_button.png").
                asDrawable().
                into(rulesButton);
        // tab
        final RelativeLayout tabRl = new RelativeLayout(getContext());
        tabRl.setId(VTools.getId());
        // Container for the tabs, the tip and the reward list, placed under the countdown strip on
        // the left.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(realSizeSelf(809), realSizeSelf(524));
        lp3.addRule(RelativeLayout.BELOW, eventLeftTopLayout.getId());
        lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mainRelativeLayout.addView(tabRl, lp3);


        // 日周累充 tab 底图
        final ImageView tab = new ImageView(getContext());
        tab.setId(VTools.getId());
        tab.setScaleType(ImageView.ScaleType.FIT_XY);
        // Base of the tab pair; the daily tab is aligned to its left edge and the weekly tab to
        // its right edge.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(realSizeSelf(319), realSizeSelf(44));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabRl.addView(tab, lp2);

        // 日 tab
        dailyTab = new ShadowTextView(getContext());
        dailyTab.setId(VTools.getId());
        dailyTab.setGravity(Gravity.CENTER);
        dailyTab.setPadding(realSizeSelf(0), 0, realSizeSelf(20), 0);
        dailyTab.setTextColor(Color.parseColor("#FFFCF5E3"));
        dailyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(realSizeSelf(166), realSizeSelf(44));
        layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, tab.getId());
        layoutParams1.addRule(RelativeLayout.ALIGN_TOP, tab.getId());
        tabRl.addView(dailyTab, layoutParams1);

        // Starting images match a selected daily tab, in line with selectedTab starting at 0.
        GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_left_true")).error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png").asDrawable().into(dailyTab);
        dailyTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDailyTab();
            }
        });

        // 周 tab
        weeklyTab = new TextView(getContext());
        weeklyTab.setId(VTools.getId());
        weeklyTab.setPadding(realSizeSelf(20), 0, realSizeSelf(20), 0);
        weeklyTab.setGravity(Gravity.CENTER);
        weeklyTab.setTextColor(Color.parseColor("#FFC3D2DE"));

        weeklyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(realSizeSelf(166), realSizeSelf(44));
        layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, tab.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, tab.getId());
        tabRl.addView(weeklyTab, layoutParams2);
        GiftImageLoader.loadImage(mTabInfo.getImageUrl("tag_right_false")).error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png").asDrawable().into(weeklyTab);

        weeklyTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showWeeklyTab();
            }
        });

        // 商品列表
        final RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setId(VTools.getId());
        // Nested scrolling and item animations are turned off, so updateAllData plus
        // notifyDataSetChanged swaps items without animation.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        rewardAdapter = new CumulativeGiftAdapter(mTabInfo, this.scale);
        rewardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder rcHolder, View view, int position) {
                // Passes the current tab as the group index together with the clicked position.
                mOnActivityViewClickListener.onClick(CumulativeProgressView.this, recyclerView, selectedTab, position);
            }
        });
        recyclerView.setAdapter(rewardAdapter);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative top margin of 7 pulls the list up under the bottom of the tab images.
        layoutParams3.topMargin = -realSizeSelf(7);
        layoutParams3.addRule(RelativeLayout.BELOW, tab.getId());
        tabRl.addView(recyclerView, layoutParams3);

        // 进度条
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setId(VTools.getId());
        // Right-hand column 154 wide holding the progress bar, starting 50 below the top, under
        // the score label.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(realSizeSelf(154), realSizeSelf(680));
        layoutParams4.topMargin = realSizeSelf(50);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainRelativeLayout.addView(scrollView, layoutParams4);
        // 进度条背景
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_box_bg.png").asDrawable().into(scrollView);
        // 进度条区域
        progressContainer = new RelativeLayout(getContext());
        progressContainer.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The only child of the scroll view; refreshProgress fills it.
        scrollView.addView(progressContainer, layoutParams5);

        // 提示文本框
        tipText = new TextView(getContext());
        tipText.setId(VTools.getId());
        tipText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        tipText.setTextColor(Color.parseColor("#FF4DBF68"));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15));
        tipText.setPadding(0, 0, realSizeFSelf(5), 0);

        RelativeLayout.LayoutParams layoutParams3_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(26));
        layoutParams3_.bottomMargin = realSizeSelf(7);
        layoutParams3_.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Both the tip and the list live in tabRl, so the ABOVE rule resolves against the list's
        // id there.
        layoutParams3_.addRule(RelativeLayout.ABOVE, recyclerView.getId());

        tabRl.addView(tipText, layoutParams3_);
        tipText.setMinWidth(realSizeSelf(200));
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png").asDrawable().into(tipText);

        // 累充文本
        progressValueText = new ShadowTextView(getContext());
        progressValueText.setId(VTools.getId());
        progressValueText.setSingleLine();
        progressValueText.setTypeface(TypefaceUtil.getBoldTypeface());

        progressValueText.setGravity(Gravity.CENTER);
        progressValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20));
        progressValueText.setTextColor(Color.parseColor("#FFFFDB6D"));
        // The shadow is set with fixed scaled offsets; the bold typeface is applied both before
        // and after, so the label ends up bold.
        progressValueText.setShadowLayer(realSizeSelf(1), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        progressValueText.setTypeface(TypefaceUtil.getBoldTypeface());

        RelativeLayout.LayoutParams progressValueLp = new RelativeLayout.LayoutParams(realSizeSelf(148), realSizeSelf(63));
        progressValueLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressValueLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressValueLp.topMargin = realSizeSelf(5);
        // Placed at the top right, 5 below the top edge, above the progress column that starts at
        // 50.
        mainRelativeLayout.addView(progressValueText, progressValueLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_top.png").asDrawable().into(progressValueText);
    }

    @Override
    protected void onAttached() {
        // Order matters: data first, then the first countdown tick, which also schedules the next
        // one, then the full UI refresh.
        updateData(mTabInfo);
        // Run directly rather than posted, so the countdown text appears immediately on attach.
        countdownTask.run();
        updateUI();
    }

    @Override
    public void updateData(ActivityInfo2 activityInfo2) {
        // Only stores the data; nothing is redrawn until updateUI is called.
        mTabInfo = activityInfo2;
    }

    @Override
    public void updateUI() {
        if (selectedTab == 0) {
            showDailyTab();
        } else {
            showWeeklyTab();
        }
        ViewGroup.LayoutParams layoutParams = dailyTab.getLayoutParams();
        // Resets to the base size of 24 before fitting, so a title shrunk on an earlier call can
        // grow back.
        dailyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        // The daily tab shows title2 and the weekly tab shows subtitle.
        TvUtil.autoFitText(dailyTab, mTabInfo.title2, layoutParams.width, layoutParams.height);

        layoutParams = weeklyTab.getLayoutParams();
        weeklyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        TvUtil.autoFitText(weeklyTab, mTabInfo.subtitle, layoutParams.width, layoutParams.height);

        refreshProgress(this.mTabInfo.tasks);

        // The rules button is hidden when detail is null or empty, since there would be nothing to
        // show in the popup.
        if (TextUtils.isEmpty(this.mTabInfo.detail)) {
            rulesButton.setVisibility(GONE);
        } else {
            rulesButton.setVisibility(VISIBLE);
        }
    }
}
