/*
 * Builds and drives a gift-store card for a task activity: a left panel with title, bonus percent,
 * slogan, countdown and purchase-limit text, a horizontal reward list and a buy button, and a
 * right panel with a vertical task list. onAttached feeds the reward list through updateData,
 * starts a once-per-second countdown on the main handler and calls updateUI, which asks the server
 * for tasks through refreshTaskList. That callback hands the tasks to updateTaskList, which sums
 * the probabilities of tasks in status 2 into the shown multiplier and the extra gold or unit
 * price. Finishing a task posts to the server and then re-fetches the list with event reporting
 * on. initView must have created the views before any of these methods run, since they use its
 * fields without null checks.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.data.TaskItem;
import com.lorlabex.giftstore.event.DecimalUtil;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PricedGridAdapter;
import com.lorlabex.giftstore.impl.adapter.TaskAdapter;
import com.lorlabex.giftstore.impl.decoration.SpacingDecoration;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.GiftTextSwitcher;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 金币添加的百分比|标题|剩余次数和百分比|触发时间|
 *
 */
public class ActivityTaskCardViewImpl extends BaseGiftView implements View.OnClickListener {

    /**
     * Reward items of the first package in group 0; for non-gold rewards it also gets the bonus
     * fraction as its unit price.
     */
    private PricedGridAdapter mPropsAdapter; // 商品
    /**
     * Task rows; its listener sends a selected task to taskDone and an opened link to gotoGame.
     */
    private TaskAdapter mTaskAdapter;  // 任务列表
    /**
     * Buy button: shows the package price while purchases remain, otherwise the purchased label.
     */
    public LayeredTextView tvBuy;
    /**
     * Shows the whole multiplier, base included, e.g. "+130%" when completed tasks add 0.3.
     */
    private GiftTextSwitcher tsPercent;
    /**
     * Shows the extra gold from the bonus fraction; empty when there is no bonus.
     */
    private GiftTextSwitcher tsGoldPlus;
    /**
     * Bonus fraction without the base 1, e.g. 0.3; set only by updateTaskList.
     */
    private BigDecimal mPercent;
    private TextView tvSlogan;
    private TextView tvTime;
    private TextView tvTitle;
    private TextView tvTotalPercent;
    private TextView tvGoldBase;
    /**
     * Hidden while the countdown text is empty, shown again when text returns.
     */
    private ImageView mIvHourglass;
    private ImageView ivPlus;
    /**
     * Task last completed on the server; read when the next refresh reports a golden crit.
     */
    private TaskItem mTaskInfo;

    /**
     * Redraws the countdown and limit text once per second while the view stays attached.
     */
    private final Runnable countdown = new Runnable() {

        @Override
        public void run() {

            handleTimeAndCount();

            if (!isDetached()) {

                // Re-posts itself after 1000 ms; once isDetached is true at a run, no further run
                // is scheduled and the loop ends.
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * True only when every task has status 1; an empty task list also gives true. When true,
     * startBuy skips its one-time tip.
     */
    private boolean isTaskOver = false;
    /**
     * Reused for each tick; handleTimeAndCount clears it before building the text.
     */
    private final StringBuilder timeAndCount = new StringBuilder();


    /**
     * Gives the card a fresh id from VTools.getId().
     */
    public ActivityTaskCardViewImpl(ActivityInfo2 tabInfo, String tabKey, int position) {

        super(tabInfo, tabKey, position);
        setId(VTools.getId());
    }

    @Override
    public String getActivityType() {

        return "task_card";
    }

    /**
     * This card does not track visible items: it reports null here and 0 for both positions below.
     */
    @Override
    public Set<Integer> findVisibleItemIndexSet() {

        return null;
    }

    @Override
    public int findFirstVisibleItemPosition() {

        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {

        return 0;
    }

    /**
     * updateData runs first so the reward list has items; countdown.run then draws the time at
     * once and schedules the next tick; updateUI starts the task fetch and fills the labels.
     */
    @Override
    protected void onAttached() {

        updateData(mTabInfo);

        countdown.run();

        updateUI();
    }


    /**
     * Forwards the click with group 0's defaultIndex; groupData must be non-empty or get(0)
     * throws.
     */
    @Override
    public void onClick(View v) {

        PackageGroup packageGroup = mTabInfo.groupData.get(0);

        if (mOnActivityViewClickListener != null) {

            mOnActivityViewClickListener.onClick(this, v, packageGroup.defaultIndex);
        }
    }

    /**
     * 创建递变效果的文本
     */
    private static View createGradientTextView(int height, final int[] colors, final float[] positions) {

        // Paint shader below colors every glyph; text color set here is what shows where the
        // shader does not apply.
        TextView tv = new TextView(KGTools.getActivity());
        tv.setTextColor(Color.parseColor("#F3CD8F"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28));

        // Vertical gradient from y 0 to height; with positions {0, 0.65} the first color sits at
        // the top, the second is reached at 65% of height, and CLAMP keeps the second color below
        // height.
        LinearGradient shader = new LinearGradient(0f, 0f, 0f, height, colors, positions, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(shader);

        return tv;
    }

    @Override
    protected void initView(int viewWidth) {

        // Lays out the card: the task container on the right and cpView filling the space to its
        // start.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Context ctx = getContext();

        // One typeface, loaded from assets, is shared by tvGoldBase and every view tsGoldPlus
        // creates.
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/CALISTB.TTF");

        // These two Animation objects are shared by all three text switchers built below.
        Animation inAnim = AnimationUtils.loadAnimation(ctx, R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation outAnim = AnimationUtils.loadAnimation(ctx, R.anim.kg_sdk_giftstore__slide_out_top);

        int topMargin = KGGiftStore.realSize(26);

        int width;
        int height;
        // Height is the activity content height minus 27 and twice the 26 top margin, capped at
        // 1058; width keeps a 1/1.05 ratio. If realSize left values unchanged, a 1200 content
        // height gives 1121, capped to 1058, and width 1007.
        height = KGTools.getActivityContentView(KGTools.getActivity()).getHeight() - KGGiftStore.realSize(27) - topMargin * 2;

        if (height > KGGiftStore.realSize(1058)) {
            height = KGGiftStore.realSize(1058);
        }

        width = (int) (height / 1.05f);

        // --------------- 容器 ---------------
        LinearLayout container = new LinearLayout(ctx);
        container.setId(VTools.getId());
        container.setOrientation(LinearLayout.VERTICAL);

        // Container is pinned to the parent end with small scaled margins on top, end and bottom.
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.addRule(RIGHT_OF);
        layoutParams.setMargins(0, KGGiftStore.realSize(13), KGGiftStore.realSize(10), KGGiftStore.realSize(13));

        addView(container, layoutParams);

        // Loads the task background into the container, falling back to a bundled list background
        // while loading or on error.
        GiftImageLoader.loadImage(mTabInfo.getTaskBackground())
                .placeholder("android_asset://kg-gift-store/sdk__critical_product_list_bg.png")
                .error("android_asset://kg-gift-store/sdk__critical_product_list_bg.png")
                .asDrawable()
                .into(container);

        // --------------- 容器 ---------------

        RelativeLayout cpView = new RelativeLayout(ctx);
        // cpView holds every left-panel view; it spans the height and ends at the container's
        // start edge.
        cpView.setId(VTools.getId());

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_START);
        layoutParams.addRule(START_OF, container.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.setMarginStart(KGGiftStore.realSize(30));

        addView(cpView, layoutParams);

        // Gradient shared by tsPercent's text views and tvTitle so both shade the same way over a
        // 38 height.
        int[] percentLabelColors = {Color.parseColor("#FFFED2"), Color.parseColor("#F1C483")};
        float[] percentLabelPositions = {0f, 0.65f};

        int percentLabelHeight = KGGiftStore.realSize(38);

        // --------------- + 20% ---------------

        // tsPercent
        tsPercent = new GiftTextSwitcher(ctx);
        tsPercent.setId(VTools.getId());
        // The factory gives each of the switcher's text views its own gradient shader over
        // percentLabelHeight.
        tsPercent.setFactory(() -> createGradientTextView(percentLabelHeight, percentLabelColors, percentLabelPositions));

        tsPercent.setInAnimation(inAnim);
        tsPercent.setOutAnimation(outAnim);

        // tsPercent sits at cpView's end, 57 from the top, the same top margin as tvTitle, so the
        // two line up.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.topMargin = KGGiftStore.realSize(57);

        layoutParams.setMarginStart(KGGiftStore.realSize(5));

        cpView.addView(tsPercent, layoutParams);

        // --------------- 常驻大标题 ---------------

        // tvTitle
        tvTitle = new TextView(ctx);
        tvTitle.setId(VTools.getId());
        tvTitle.setTextColor(Color.parseColor("#F3CD8F"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(22));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);

        // Title spans from the parent start to tsPercent's start, so a long title cannot run under
        // the percent.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_START);
        layoutParams.addRule(START_OF, tsPercent.getId());
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.topMargin = KGGiftStore.realSize(57);

        cpView.addView(tvTitle, layoutParams);

        // Same colors and height as the percent label, so title and percent share one gradient
        // look.
        LinearGradient shader = new LinearGradient(0f, 0f, 0f, percentLabelHeight, percentLabelColors, percentLabelPositions, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(shader);

        // +100%
        TextSwitcher totalPercent = new GiftTextSwitcher(ctx);
        // Small orange text views for a switcher placed just after tsPercent.
        totalPercent.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView tv = new TextView(KGTools.getActivity());
                tv.setTextColor(Color.parseColor("#FF6E22"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(15));

                return tv;
            }
        });

        totalPercent.setInAnimation(inAnim);
        totalPercent.setOutAnimation(outAnim);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(END_OF, tsPercent.getId());
        layoutParams.addRule(ALIGN_TOP, tsPercent.getId());
        // Negative top margin lifts this switcher 8 above tsPercent's top, like a superscript.
        layoutParams.topMargin = -KGGiftStore.realSize(8);

        cpView.addView(totalPercent, layoutParams);

        // tvSlogan
        tvSlogan = new TextView(ctx);
        tvSlogan.setId(VTools.getId());
        tvSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16));
        tvSlogan.setTextColor(Color.parseColor("#F3CD8F"));

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Slogan sits under the title, aligned to its start; updateUI fills it with the reward
        // limit text.
        layoutParams.addRule(BELOW, tvTitle.getId());
        layoutParams.addRule(ALIGN_START, tvTitle.getId());
        layoutParams.topMargin = KGGiftStore.realSize(10);

        cpView.addView(tvSlogan, layoutParams);

        // tvTotalPercent
        tvTotalPercent = new TextView(ctx);
        // Placed after the slogan and aligned with its bottom, dropped 2 lower by the negative
        // bottom margin.
        tvTotalPercent.setTextColor(Color.parseColor("#F3CD8F"));
        tvTotalPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(END_OF, tvSlogan.getId());
        layoutParams.addRule(ALIGN_BOTTOM, tvSlogan.getId());
        layoutParams.setMarginStart(KGGiftStore.realSize(3));
        layoutParams.bottomMargin = -KGGiftStore.realSize(2);

        cpView.addView(tvTotalPercent, layoutParams);

        // ---------------- 限制触发次数 ----------------
        mIvHourglass = new ImageView(ctx);
        mIvHourglass.setId(VTools.getId());

        // Hourglass is 22 by 28, and tvTime below uses the same 28 height so icon and text share a
        // row.
        layoutParams = new LayoutParams(KGGiftStore.realSize(22), KGGiftStore.realSize(28));
        layoutParams.addRule(BELOW, tvSlogan.getId());
        layoutParams.addRule(ALIGN_START, tvSlogan.getId());
        layoutParams.topMargin = KGGiftStore.realSize(14);

        cpView.addView(mIvHourglass, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png")
                .asDrawable()
                .into(mIvHourglass);

        tvTime = new TextView(ctx);
        tvTime.setTextColor(Color.parseColor("#00EE38"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        tvTime.setGravity(Gravity.CENTER_VERTICAL);

        // This fixed 28 height is read back by handleTimeAndCount as the autofit height bound, so
        // changing it changes how the time text is fitted.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(28));
        layoutParams.addRule(END_OF, mIvHourglass.getId());
        layoutParams.addRule(ALIGN_TOP, mIvHourglass.getId());
        layoutParams.setMarginStart(KGGiftStore.realSize(10));

        cpView.addView(tvTime, layoutParams);

        // ---------------- 商品列表 ----------------
        LinearLayout ll = new LinearLayout(ctx);
        ll.setId(VTools.getId());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        // Fixed 920 by 274 reward block under the hourglass row, holding the subtitle, gold row
        // and reward list.
        layoutParams = new LayoutParams(KGGiftStore.realSize(920), KGGiftStore.realSize(274));
        layoutParams.addRule(BELOW, mIvHourglass.getId());
        layoutParams.addRule(ALIGN_PARENT_START);
        layoutParams.topMargin = KGGiftStore.realSize(20);

        cpView.addView(ll, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__props_bg.png")
                .asDrawable()
                .into(ll);

        TextView tvSubtitle = new TextView(ctx);
        tvSubtitle.setId(VTools.getId());
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16));
        tvSubtitle.setTextColor(Color.parseColor("#E3C188"));
        // Static claim label; it is not changed after this.
        tvSubtitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_claim_now"));

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(tvSubtitle, layoutParams);

        // ----------- gold -----------
        LinearLayout llGold = new LinearLayout(ctx);
        llGold.setId(VTools.getId());
        llGold.setOrientation(LinearLayout.HORIZONTAL);
        llGold.setGravity(Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(60));
        layoutParams.topMargin = KGGiftStore.realSize(9);

        ll.addView(llGold, layoutParams);

        ImageView ivGold = new ImageView(ctx);
        ivGold.setId(VTools.getId());

        layoutParams = new LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
        llGold.addView(ivGold, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png")
                .asDrawable()
                .into(ivGold);

        // Gold shader height is tvGoldBase's 40 height minus this 5, so 35.
        int extraHeight = KGGiftStore.realSize(5);
        tvGoldBase = new TextView(ctx);
        tvGoldBase.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        tvGoldBase.setSingleLine();
        tvGoldBase.setTypeface(typeface);
        tvGoldBase.setTextColor(Color.rgb(255, 205, 64));
        tvGoldBase.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
        // Shadow has a zero radius and a 2 vertical offset, which gives a flat drop shadow.
        tvGoldBase.setShadowLayer(0, 0f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(40));
        llParams.setMarginStart(KGGiftStore.realSize(9));

        llGold.addView(tvGoldBase, llParams);

        int[] goldLabelColors = {Color.rgb(255, 255, 177), Color.rgb(255, 205, 64)};
        float[] goldLabelPositions = {0f, 0.65f};
        // One shader object is set on tvGoldBase and on each text view tsGoldPlus makes, so base
        // and extra gold shade alike.
        final LinearGradient goldShader = new LinearGradient(0f, 0f, 0f, llParams.height - extraHeight, goldLabelColors, goldLabelPositions, Shader.TileMode.CLAMP);
        tvGoldBase.getPaint().setShader(goldShader);

        // plus
        ivPlus = new ImageView(ctx);

        layoutParams = new LayoutParams(KGGiftStore.realSize(35), KGGiftStore.realSize(37));
        layoutParams.setMargins(KGGiftStore.realSize(9), KGGiftStore.realSize(5), 0, 0);

        // Plus icon between base gold and the extra amount; updateTaskList shows it only when
        // there is a gold bonus.
        llGold.addView(ivPlus, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_plus.png")
                .asDrawable()
                .into(ivPlus);

        // tsGoldPlus
        tsGoldPlus = new GiftTextSwitcher(ctx);
        tsGoldPlus.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView tv = new TextView(KGTools.getActivity());
                tv.setTypeface(typeface);
                tv.setTextColor(Color.rgb(255, 205, 64));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
                tv.setShadowLayer(0, 0f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

                // Reuses goldShader so the extra amount matches tvGoldBase's gradient.
                tv.getPaint().setShader(goldShader);

                return tv;
            }
        });

        tsGoldPlus.setInAnimation(inAnim);
        tsGoldPlus.setOutAnimation(outAnim);

        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMarginStart(KGGiftStore.realSize(9));

        llGold.addView(tsGoldPlus, llParams);

        // ----------- gold -----------

        int itemWH = KGGiftStore.realSize(78);
        int itemSpace = KGGiftStore.realSize(12);
        int vPadding = KGGiftStore.realSize(10);
        // List height is 10 + 78 + 10 + 30 = 128 scaled units: an item of 78 plus 30 for its
        // label, and the top and bottom padding.
        int listHeight = vPadding + itemWH + vPadding + KGGiftStore.realSize(30);

        RecyclerView rvPrice = new RecyclerView(getContext());
        rvPrice.setId(VTools.getId());
        // Fixed size and no item animator, because items are only redrawn in place by notify
        // calls.
        rvPrice.setHasFixedSize(true);
        rvPrice.setItemAnimator(null);
        rvPrice.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvPrice.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        rvPrice.setPadding(0, vPadding, 0, vPadding);

        ll.addView(rvPrice, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        rvPrice.addItemDecoration(new SpacingDecoration(itemSpace));
        // Items are 78 wide and 108 tall, the extra 30 matching the label space in listHeight.
        rvPrice.setAdapter(mPropsAdapter = new PricedGridAdapter(itemWH, itemWH + KGGiftStore.realSize(30)));

        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(KGHolder parent, View child, int position) {

                // Opens a detail popup next to the tapped item, taking the item from group 0's
                // defaultIndex package at the tapped position.
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());

                int[] location2 = new int[2];

                child.getLocationInWindow(location2);

                // Moves the anchor x from the item's left edge to its right edge; y stays at the
                // item's top.
                location2[0] += child.getWidth();

                PackageGroup packageGroup = mTabInfo.groupData.get(0);

                GiftStoreUtils.showGiftPopup(contentView, location2, packageGroup.gifts.get(packageGroup.defaultIndex).items.get(position));
            }
        });

        // ---------------- buy ----------------
        tvBuy = new LayeredTextView(ctx);
        tvBuy.setId(VTools.getId());
        tvBuy.setTextSize(KGGiftStore.realSize(26));
        tvBuy.setTextColor(Color.WHITE);
        tvBuy.setTypeface(TypefaceUtil.getBoldTypeface());
        tvBuy.setShadow(KGGiftStore.realSize(1), KGGiftStoreViewImpl.SHADOW_COLOR);

        // Buy button is 310 by 60, centered at the bottom of cpView, 20 above its edge.
        layoutParams = new LayoutParams(KGGiftStore.realSize(310), KGGiftStore.realSize(60));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = KGGiftStore.realSize(20);

        layoutParams.addRule(CENTER_HORIZONTAL);

        cpView.addView(tvBuy, layoutParams);

        // ---------------- 任务 ----------------

        TextView daily = new TextView(ctx);
        // Bold header above the task list on the right panel, with a bundled title image behind
        // it.
        daily.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        daily.setTextColor(Color.parseColor("#976C38"));
        daily.setTypeface(null, Typeface.BOLD);
        daily.setGravity(Gravity.CENTER);

        llParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(46));
        llParams.gravity = Gravity.CENTER_HORIZONTAL;
        llParams.topMargin = KGGiftStore.realSize(40);

        container.addView(daily, llParams);

        daily.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_right_title"));

        ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_title_bg.png")
                .asDrawable()
                .into(daily);

        // 任务表
        RecyclerView rvTask = new RecyclerView(getContext());
        rvTask.setId(VTools.getId());
        rvTask.setHasFixedSize(true);
        rvTask.setItemAnimator(null);
        rvTask.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvTask.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // Task list takes the container's remaining height under the header, 415 wide like the
        // header.
        llParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(415), ViewGroup.LayoutParams.MATCH_PARENT);
        llParams.gravity = Gravity.CENTER_HORIZONTAL;
        llParams.bottomMargin = KGGiftStore.realSize(40);

        container.addView(rvTask, llParams);

        rvTask.addItemDecoration(new SpacingDecoration(itemSpace));
        rvTask.setAdapter(mTaskAdapter = new TaskAdapter());
        // Routes adapter events: a selected task goes to the server through taskDone, an opened
        // link goes to the host through gotoGame.
        mTaskAdapter.setListener(new TaskAdapter.TaskListener() {

            @Override
            public void onTaskSelected(TaskItem task) {
                ActivityTaskCardViewImpl.this.taskDone(task);
            }

            @Override
            public void onLinkOpened(String taskCode) {
                ActivityTaskCardViewImpl.this.gotoGame(taskCode);
            }
        });
    }

    /**
     * 跳到游戏内
     *
     * @param taskId task id
     */
    private void gotoGame(String taskId) {

        // Sends the host callback a JSON object with code 0, message "ok" and a data object of
        // type openGameTask plus the task id; without a registered callback it does nothing.
        OnGiftStoreCallback gsCallback = KGGiftStore.get().getCallback();

        if (gsCallback != null) {

            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");

            JSONObject data = JsonUtil.put("type", "openGameTask");
            JsonUtil.put(data, "task_id", taskId);
            JsonUtil.put(json, "data", data);

            gsCallback.onGiftStoreCallback(json);
        }
    }

    /**
     * mTabInfo is replaced first, so later methods see the new data even if filling the list
     * fails.
     */
    @Override
    public void updateData(ActivityInfo2 tabInfo) {

        mTabInfo = tabInfo;

        int slot = 0;

        // Fills the reward list from package 0 of group 0. A missing group or package, or an
        // adapter not yet created, ends up in the catch, which only logs.
        try {
            PackageGroup packageGroup = tabInfo.groupData.get(slot);
            GiftPackage pkg = packageGroup.gifts.get(0);

            mPropsAdapter.updateAllData(pkg.items);
            mPropsAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            KGLog.e("[sdk-log-gift-store]", "ActivityTaskCardViewImpl data error!");
        }
    }


    /**
     * Runs from the refresh callback. Base multiplier 1 plus each status-2 task's probability:
     * tasks in status 2 with 0.1 and 0.2 and one in status 1 give 1.3, "+130%", mPercent 0.3 and
     * isTaskOver false.
     */
    public void updateTaskList(List<TaskItem> tasks) {

        GiftPackage giftPackage = mTabInfo.groupData.get(0).gifts.get(0);

        // Marks the adapter completed once the package has no purchases left; nothing here sets it
        // back to false.
        if (giftPackage.times < 1) {
            mTaskAdapter.setCompleted(true);
        }

        mTaskAdapter.updateAllData(tasks);
        mTaskAdapter.notifyDataSetChanged();

        BigDecimal percent = new BigDecimal(1);

        // 所有任务已完成
        boolean isTaskDone = true;

        for (TaskItem task : tasks) {

            if (task.status == 2) {
                percent = percent.add(task.probability);
            }

            // Any status other than 1 keeps isTaskDone false, so status-2 tasks add bonus yet
            // count as not done.
            if (task.status != 1) {
                isTaskDone = false;
            }
        }

        isTaskOver = isTaskDone;

        tsPercent.setText("+" + DecimalUtil.formatPlain(percent.multiply(new BigDecimal(100))) + "%");

        // 减去普通的，算百分比
        percent = percent.subtract(new BigDecimal(1));
        mPercent = percent;

        String rewardType = mTabInfo.rewardType;

        if ("gold".equals(rewardType)) {

            // With a bonus, extra gold is bonus times package gold, e.g. 0.3 times 1000 gives 300;
            // with no bonus the icon is hidden and the text cleared.
            if (percent.compareTo(new BigDecimal(0)) > 0) {

                ivPlus.setVisibility(View.VISIBLE);

                String plus = DecimalUtil.formatPlain(percent.multiply(new BigDecimal(giftPackage.gold)));
                tsGoldPlus.setTextAt(plus, KGGiftStore.realSize(28));

            } else {

                ivPlus.setVisibility(View.INVISIBLE);
                tsGoldPlus.setText("");
            }

        } else {

            // Non-gold rewards show the bonus on each item: the adapter gets mPercent as unit
            // price and each item is redrawn.
            ivPlus.setVisibility(View.INVISIBLE);

            mPropsAdapter.setUnitPrice(mPercent);

            for (int i = 0; i < mPropsAdapter.getItemCount(); i++) {
                mPropsAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void updateUI() {

        // Draws the time text at once, then starts the async task fetch with golden reporting off.
        handleTimeAndCount();

        refreshTaskList(false);

        tvTitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_title"));

        String subtitle = UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_subtitle");

        // Reward limit as a percent with two leading spaces, e.g. 0.5 gives "  50%".
        String percent = "  " + DecimalUtil.formatPlain(new BigDecimal(mTabInfo.rewardLimit).multiply(new BigDecimal(100))) + "%";
        subtitle = StrUtil.formatStr(subtitle, percent);

        // Finds the inserted percent so only it is enlarged to 20; if the formatted string lacks
        // it, ps is -1 and setSpan throws.
        int ps = subtitle.lastIndexOf(percent);

        SpannableString spannableString = new SpannableString(subtitle);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(KGGiftStore.realSize(20));
        spannableString.setSpan(sizeSpan, ps, ps + percent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvSlogan.setText(spannableString);

        int index = 0;
        GiftPackage giftPackage = mTabInfo.groupData.get(index).gifts.get(0);

        Spannable spanFormat = giftPackage.getPriceSpannable();

        // While at least one purchase remains the button is enabled, shows the price and starts
        // startBuy; otherwise it is disabled and shows the purchased label on the paid background.
        tvBuy.setEnabled(giftPackage.times >= 1);

        String url;
        if (giftPackage.times >= 1) {

            url = "android_asset://kg-gift-store/sdk__btn_buy.png";

            tvBuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startBuy();
                }
            });

            tvBuy.setText(spanFormat);

        } else {

            url = "android_asset://kg-gift-store/sdk__btn_payed.png";
            tvBuy.setText(UIUtil.getString(getContext(), "kg_gift_store__optional_purchased"));
        }

        ImgLoader.load(url).asDrawable().into(tvBuy);

        // Base gold amount of the package, shown before the plus icon and extra gold.
        tvGoldBase.setText(giftPackage.gold);
    }

    /**
     * 点击购买
     */
    private void startBuy() {

        // When tasks are not all done and the buy_task_package tip is still on, it turns the tip
        // off first, so it shows only once, then shows it. Cancel and close only close the tip;
        // the second button closes it and forwards the buy click with index 0. Otherwise the click
        // is forwarded at once.
        GiftStoreData config = KGGiftStore.get().getConfig();

        boolean isBuyTip = config.isPopupEnabled("buy_task_package");

        if (!isTaskOver && isBuyTip) {

            config.disablePopup("buy_task_package");

            KGHintView.create()
                    .setWindowGroupId(KGGiftStore.GROUP_VIEW_ID)
                    .setWindowId(KGHintView.class.getName())
                    .setTitleText(UIUtil.getString(getContext(), "kg_gift_store__note"))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setFirstBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_cancel"))
                    .setMessage(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_tips"))
                    .setMessageGravity(Gravity.CENTER)
                    .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {

                        @Override
                        public void onClick(KGHintView clickView, View view) {
                            clickView.closeCurrentWindow();
                        }
                    })
                    .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                    .setSecondBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_more"))
                    .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {

                        @Override
                        public void onClick(KGHintView clickView, View view) {
                            clickView.closeCurrentWindow();
                            mOnActivityViewClickListener.onClick(ActivityTaskCardViewImpl.this, tvBuy, 0);
                        }
                    })
                    .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {

                        @Override
                        public void onClick(KGHintView clickView, View view) {
                            clickView.closeCurrentWindow();
                        }
                    })
                    .show();

        } else {
            mOnActivityViewClickListener.onClick(this, tvBuy, 0);
        }
    }

    private void refreshTaskList(final boolean reportGolden) {

        // Captures mTabInfo when the request is made. Failures are ignored, and the list is
        // updated only if the card is still attached.
        ActivityInfo2 tabInfo = mTabInfo;
        GiftApi.reportActivityEvent(tabInfo.windowId, tabInfo.activityId, false, new GiftApi.BoolDataCallback<List<TaskItem>>() {

            @Override
            public void onFailure(String state) {

            }

            @Override
            public void onSuccess(boolean success, List<TaskItem> taskItems) {

                if (!isDetached()) {
                    updateTaskList(taskItems);
                }

                // When refreshing after a completed task, reports a golden crit for the recorded
                // task with the fresh list; this runs even when the card is detached.
                if (reportGolden) {

                    if (mTaskInfo != null) {
                        StoreEventReporter.getInstance().reportGoldenCrit(mTabInfo, mTaskInfo, taskItems);
                    }
                }
            }
        });
    }

    /**
     * 格式化时间字符串
     */
    private void handleTimeAndCount() {

        // Returns early when no tab info has been assigned yet.
        if (mTabInfo == null) {
            return;
        }

        timeAndCount.setLength(0);
        long nowStamp = KGGiftStore.get().getConfig().getServerTime(); // ms

        // 活动的剩余时间
        int remainSeconds = (int) ((mTabInfo.endTime - nowStamp) / 1000);

        GiftStoreUtils.appendCountdown(timeAndCount, remainSeconds, Integer.MAX_VALUE);

        // The hourglass follows whether countdown text was produced; visibility is checked first
        // so it is set only when it changes.
        if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == VISIBLE) {
            mIvHourglass.setVisibility(INVISIBLE);

        } else if (timeAndCount.length() > 0 && mIvHourglass.getVisibility() != VISIBLE) {
            mIvHourglass.setVisibility(VISIBLE);
        }

        // Adds the purchase-limit label of group 0's default package, separated by two spaces only
        // when a countdown is already there.
        if (!mTabInfo.groupData.isEmpty()) {

            PackageGroup packageGroup = mTabInfo.groupData.get(0);
            GiftPackage giftPackage = packageGroup.gifts.get(packageGroup.defaultIndex);

            String times = giftPackage.getTimesLabel();

            if (!TextUtils.isEmpty(times)) {

                if (timeAndCount.length() > 0) {
                    timeAndCount.append("  ");
                }

                timeAndCount.append(times);
            }
        }

        // Resets the paint size to 22 on each call, then fits the text into a 260 width and
        // tvTime's 28 layout height.
        int checkSize = KGGiftStore.realSize(260);
        int suitHeight = tvTime.getLayoutParams().height;

        tvTime.getPaint().setTextSize(KGGiftStore.realSizeF(22));

        TvUtil.autoFitText(tvTime, timeAndCount.toString(), checkSize, suitHeight);
    }

    /***************** 任务完成 *****************/

    private void taskDone(final TaskItem task) {

        // Reports the task as completed with the tab's window id, the task's activity id as text
        // and its task id. On success it records the task for golden reporting and re-fetches the
        // list with reporting on; failures are ignored.
        new GiftApi().completeActivityTask(mTabInfo.windowId, String.valueOf(task.activityId), task.activityTaskId, new GiftApi.ResultCallback2<Long>() {

            @Override
            public void onFailure(String state) {

            }

            @Override
            public void onSuccess(Long aLong) {

                mTaskInfo = task;
                refreshTaskList(true);
            }
        });
    }
}
