/*
 * Builds and drives a gift-store panel for a cumulative-spend activity made of several step tasks
 * plus one extra reward task. initView lays out the fixed view tree once. onAttached then calls
 * updateData, which rebuilds tab options from mTabInfo.tasks and runs the first countdown tick. It
 * then calls updateUI, which fills in claim state, texts, progress bar width, the extra reward and
 * the selected step's rewards and action button. Fields filled by rebuildItems (tabItems,
 * selectedIndex, firstClaimableIndex, unlockedCount, specialItem, specialItemIndex) are shared
 * with updateUI and the click listeners, so updateData must run before updateUI. visibleIndexes
 * gathers the task indexes shown or tapped and is reported when the view detaches.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.State;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BoxAdapter;
import com.lorlabex.giftstore.impl.adapter.CountAdapter;
import com.lorlabex.giftstore.impl.decoration.SpacingDecoration;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Panel for one accumulated-spend activity tab, laid out once in initView and refreshed from
 * mTabInfo by updateData and updateUI.
 */
public class AccumulatedSpendView extends BaseGiftView {

    /**
     * Free gift box at the top right, added to this view rather than rootLayout; its look follows
     * claimState, and its clicks are forwarded only when claimState is 1.
     */
    public GiftBoxItemView claimButton;
    /**
     * Background image of the main action button; it receives grayFilter when the countdown
     * reaches zero or the selected task has status 2.
     */
    private ImageView claimImage;
    /**
     * Label drawn over claimImage; updateUI sets its click listener only when selectedIndex is
     * inside the task list.
     */
    public TextView actionText;
    /**
     * Shown while the formatted countdown text is non-empty and made invisible when it is empty.
     */
    private ImageView hourglassIcon;
    private TextView countdownText;
    private ShadowTextView titleView;
    private TextView subtitleText;
    /**
     * Icon of the extra task's first reward item with a count badge; clicking it shows a popup or
     * claims the reward, depending on progress.
     */
    public PropIconView rewardCountView;
    private TextView statusText;
    private TextView progressText;
    /**
     * Frame animation around the extra reward, visible only while the extra task's status is
     * neither 0 nor 2.
     */
    private ImageView sparkleView;
    /**
     * Filled part of the progress track; updateUI recomputes its width from finished steps and the
     * first unfinished step's ratio.
     */
    private View progressBarView;

    /**
     * Index in mTabInfo.tasks of the task whose isExtra is 1; if several match, the last one wins,
     * and if none match it keeps its earlier value, starting at 0.
     */
    private int specialItemIndex;

    private RelativeLayout rootLayout;
    /**
     * First gift package of the extra task; updateUI reads its items without a null check, so the
     * task list must contain an extra task.
     */
    private GiftPackage specialItem;

    private TextView descText;
    private ImageView descCloseButton;
    /**
     * Zero-saturation filter created on first need and then reused by both refreshCountdown and
     * updateUI.
     */
    private ColorMatrixColorFilter grayFilter;
    private GiftStoreImages storeConfig;
    /**
     * One Options per non-extra task, in task order. Tab adapter positions are used directly as
     * indexes into tasks, which lines up only while the extra task comes after every step task.
     */
    private List<BoxAdapter.Options> tabItems;
    /**
     * 0 when the free group has no packages, 2 when its first package is bought, 1 otherwise; set
     * in updateUI.
     */
    private int claimState;
    /**
     * Index of the last task flagged selected, or 0 if none is flagged; used as the single visible
     * position and as the source of the reward list.
     */
    private int selectedIndex;
    /**
     * Index of the first non-extra task whose status is 0, or -1 when every step has a non-zero
     * status.
     */
    private int firstClaimableIndex;
    /**
     * Number of non-extra tasks with a non-zero status, used as the count of finished segments on
     * the progress bar.
     */
    private int unlockedCount;

    private CountAdapter rewardAdapter;
    private BoxAdapter tabAdapter;

    /**
     * Spacing decoration for the step tabs; its left offset is recomputed in updateUI from the tab
     * count.
     */
    private SpacingDecoration tabDecoration;

    // Refreshes the countdown once per second until the view is detached or time runs out
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // refreshCountdown returns false once time is up or no tab info is set, and the
            // isDetached check stops the chain after the view leaves the window; otherwise the
            // task reposts itself one second later.
            if (!isDetached() && refreshCountdown()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Reused across ticks and cleared at the start of each refresh.
     */
    private StringBuilder timeBuilder = new StringBuilder();
    /**
     * Only ever added to in the code shown: by rebuildItems for selected tasks and by taps on
     * unselected tabs. It therefore accumulates across updateData calls until onDetached reports
     * it.
     */
    private Set<Integer> visibleIndexes;


    /**
     * The generated id is what the description overlay's ALIGN_LEFT and ALIGN_TOP rules refer to.
     */
    public AccumulatedSpendView(ActivityInfo2 tabInfo, String actionFrom, int tabPosition) {

        super(tabInfo, actionFrom, tabPosition);
        setId(VTools.getId());
        visibleIndexes = new HashSet<>();

    }

    /**
     * Computes seconds left from server time and the tab end time, formats them into timeBuilder,
     * and fits the string into countdownText. It returns true while at least one second remains.
     * At zero or below it grays the action button, disables its clicks and returns false, which
     * ends the repost chain.
     */
    private boolean refreshCountdown() {

        ActivityInfo2 tabInfo = mTabInfo;
        if (tabInfo == null) {
            return false;
        }
        // Clears the text left by the previous tick before appending the new countdown.
        timeBuilder.setLength(0);
        long currentTime = KGGiftStore.get().getConfig().getServerTime();
        // Integer division truncates toward zero: 1999 ms left gives 1 second, and -500 ms gives
        // 0, which counts as expired below.
        int secondsLeft = (int) ((tabInfo.endTime - currentTime) / 1000L);
        GiftStoreUtils.appendCountdown(timeBuilder, secondsLeft, Integer.MAX_VALUE, true);

        // Visibility is changed only when it differs from the wanted state, so an unchanged tick
        // does not touch the view.
        if (timeBuilder.length() == 0 && hourglassIcon.getVisibility() == View.VISIBLE) {
            hourglassIcon.setVisibility(View.INVISIBLE);
        } else if (timeBuilder.length() > 0 && hourglassIcon.getVisibility() != View.VISIBLE) {
            hourglassIcon.setVisibility(View.VISIBLE);
        }
        // Text size goes back to the 18-unit base on every tick before TvUtil.autoFitText fits the
        // string into a 260-unit width and the row's height.
        int cellHeight = countdownText.getLayoutParams().height;
        countdownText.getPaint().setTextSize(KGGiftStore.realSizeF(18.0F));
        TvUtil.autoFitText(countdownText, timeBuilder.toString(), KGGiftStore.realSize(260.0F), cellHeight);
        if (secondsLeft <= 0) {

            // Built on first expiry and stored, so later calls and updateUI reuse the same filter.
            if (grayFilter == null) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.0F);
                colorMatrix.setSaturation(0.0F);
                grayFilter = new ColorMatrixColorFilter(colorMatrix);
            }
            claimImage.setColorFilter(grayFilter);
            actionText.setClickable(false);
            return false;
        }
        return true;
    }

    /**
     * Resets the counters, then walks every task once. The extra task is set aside as specialItem,
     * and each other task becomes a tab whose type is its status. Example: statuses 2, 1, 0, 0
     * followed by an extra task give four tabs, unlockedCount 2 and firstClaimableIndex 2.
     * Requires tabItems from initView and a non-null task list.
     */
    private void rebuildItems() {

        tabItems.clear();
        unlockedCount = 0;
        firstClaimableIndex = -1;
        selectedIndex = 0;
        List<ActivityTask> tasks = mTabInfo.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            ActivityTask task = tasks.get(i);
            if (task.getIsExtra() == 1) {

                specialItemIndex = i;
                // Only the first gift package of the extra task is kept; the cast assumes that
                // list holds GiftPackage instances.
                specialItem = (GiftPackage) task.getGiftPackages().get(0);
            } else {

                BoxAdapter.Options opts = new BoxAdapter.Options().setType(task.getRecStatus());
                // A selected task both moves selectedIndex and counts as seen in visibleIndexes.
                if (task.isSelected()) {
                    selectedIndex = i;
                    visibleIndexes.add(i);
                    opts.setVisible(true);
                } else {
                    opts.setVisible(false);
                }
                if (task.getRecStatus() != 0) {
                    unlockedCount++;
                }
                // Only the first status-0 step is recorded; later status-0 steps leave the index
                // unchanged.
                if (firstClaimableIndex == -1 && task.getRecStatus() == 0) {
                    firstClaimableIndex = i;
                }
                tabItems.add(opts);
            }
        }
    }

    /**
     * Builds the description overlay and its close button on the first call only; every call then
     * shows them, hides claimButton, fades the text in over 200 ms and reloads the text from
     * mTabInfo.detail as HTML.
     */
    private void showDescView() {

        if (descText == null) {

            descText = new TextView(getContext());
            int hPad = KGGiftStore.realSize(34.0F);
            int topPad = KGGiftStore.realSize(58.0F);
            int bottomPad = KGGiftStore.realSize(25.0F);
            descText.setPadding(hPad, topPad, hPad, bottomPad);
            descText.setTextColor(Color.rgb(226, 214, 172));
            descText.setGravity(Gravity.START);
            descText.setLineSpacing(0.0F, 1.2F);
            descText.setTextSize(0, KGGiftStore.realSizeF(20.0F));
            descText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The overlay takes rootLayout's width and height so the description background covers
            // the whole panel.
            ViewGroup.LayoutParams parentParams = rootLayout.getLayoutParams();
            LayoutParams descLp = new LayoutParams(parentParams.width, parentParams.height);
            descLp.addRule(RelativeLayout.ALIGN_LEFT, getId());
            descLp.addRule(RelativeLayout.ALIGN_TOP, getId());
            rootLayout.addView(descText, descLp);

            // Loads the overlay background from the configured key, falling back to a bundled
            // asset on error.
            GiftStoreImages images = KGGiftStore.get().getConfig().images;
            String bgKey = images.getAccumulatedSpendNBigMaskLayer();
            ImgLoader.load(ResourceUrlCache.resolveUrl(bgKey))
                    .setCustomKey(bgKey)
                    .asDrawable()
                    .size(descLp.width, descLp.height)
                    .error("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                    .into(descText);

            descCloseButton = new ImageView(getContext());
            descCloseButton.setScaleType(ScaleType.FIT_XY);
            int closePad = KGGiftStore.realSize(14.0F);
            // The touch area is the 34-unit icon plus 14 units of padding on each side, 62 units
            // in all, while the padding keeps the drawn icon at 34.
            int closeSize = KGGiftStore.realSize(34.0F) + closePad * 2;
            descCloseButton.setPadding(closePad, closePad, closePad, closePad);
            LayoutParams closeLp = new LayoutParams(closeSize, closeSize);
            closeLp.addRule(ALIGN_TOP, getId());
            closeLp.addRule(ALIGN_LEFT, getId());
            rootLayout.addView(descCloseButton, closeLp);

            String closeKey = images.getAccumulatedSpendNBackButton();
            ImgLoader.load(ResourceUrlCache.resolveUrl(closeKey))
                    .setCustomKey(closeKey)
                    .size(closeSize)
                    .error("android_asset://kg-gift-store/sdk__desc_back.png")
                    .into(descCloseButton);

            descCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing restores claimButton and reapplies the current claimState so the box
                    // matches any state change made while it was hidden.
                    descCloseButton.setVisibility(View.GONE);
                    descText.setVisibility(GONE);
                    claimButton.setVisibility(VISIBLE);
                    claimButton.updateState(claimState);
                    AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
                    anim.setDuration(200L);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(false);
                    descText.setAnimation(anim);
                }
            });
        }
        // Runs on every call, including the first, so the views built above are shown straight
        // away.
        descCloseButton.setVisibility(VISIBLE);
        descText.setVisibility(View.VISIBLE);
        claimButton.setVisibility(View.INVISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(200L);
        anim.setRepeatCount(0);
        anim.setFillAfter(false);
        descText.setAnimation(anim);
        // Setting the text on every call picks up a detail string changed by a later updateData.
        descText.setText(Html.fromHtml(mTabInfo.detail));
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {

        return visibleIndexes;
    }

    @Override
    public int findFirstVisibleItemPosition() {

        return selectedIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {

        return selectedIndex;
    }

    @Override
    public String getActivityType() {

        return "accumulated_spend_n";
    }

    @Override
    protected void initView(int screenOffset) {

        Context ctx = getContext();
        // This view is 543 units tall while rootLayout is 503 tall and bottom-aligned. That leaves
        // a 40-unit strip at the top, and the 85-unit-tall claimButton, anchored to this view's
        // top, extends from it down into rootLayout.
        LayoutParams selfLp = new LayoutParams(KGGiftStore.realSize(913.0F), KGGiftStore.realSize(543.0F));
        selfLp.leftMargin = KGGiftStore.realSize(32.0F);
        setLayoutParams(selfLp);
        storeConfig = KGGiftStore.get().getConfig().images;
        tabItems = new ArrayList<>();
        rootLayout = new RelativeLayout(ctx);
        LayoutParams rootLp = new LayoutParams(KGGiftStore.realSize(913.0F), KGGiftStore.realSize(503.0F));
        rootLp.addRule(ALIGN_PARENT_LEFT);
        rootLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(rootLayout, rootLp);

        // Panel background comes from the tab info, with the same bundled asset used as
        // placeholder and error image.
        String bgKey = mTabInfo.getBigBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(bgKey))
                .setCustomKey(bgKey)
                .asDrawable()
                .placeholder("android_asset://kg-gift-store/sdk__accumulated_spend_n.png")
                .error("android_asset://kg-gift-store/sdk__accumulated_spend_n.png")
                .size(rootLp.width, rootLp.height)
                .into(rootLayout);

        ImageView questionMark = new ImageView(ctx);
        questionMark.setScaleType(ScaleType.FIT_XY);
        LayoutParams qmLp = new LayoutParams(KGGiftStore.realSize(32.0F), KGGiftStore.realSize(32.0F));
        qmLp.rightMargin = KGGiftStore.realSize(6.0F) + screenOffset;
        qmLp.topMargin = KGGiftStore.realSize(6.0F);
        qmLp.addRule(ALIGN_PARENT_TOP);
        qmLp.addRule(ALIGN_PARENT_RIGHT);
        rootLayout.addView(questionMark, qmLp);

        // Opens the description overlay built lazily in showDescView.
        questionMark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescView();
            }
        });

        String qmKey = storeConfig.getAccumulatedSpendNQuestionMark();
        ImgLoader.load(ResourceUrlCache.resolveUrl(qmKey))
                .setCustomKey(qmKey)
                .error("android_asset://kg-gift-store/sdk__question_mark.png")
                .size(qmLp.width, qmLp.height)
                .into(questionMark);

        // Image keys, label background, two texts and text color that configure the free gift box;
        // the box's state is applied later through updateState.
        GiftBoxItemView.GiftBoxData boxData = new GiftBoxItemView.GiftBoxData()
                .setImageKey(storeConfig.getAccumulatedSpendNSelectedBoxNormal())
                .setImageKeys(new String[]{storeConfig.getAccumulatedSpendNFreeBoxReceived(), storeConfig.getAccumulatedSpendNFreeBoxReceive()})
                .setLabelImageKey(storeConfig.getAccumulatedSpendNFreeTxtReceiveBg())
                .setTexts(new String[]{
                        UIUtil.getString(ctx, "kg_gift_store__optional_claimed"),
                        UIUtil.getString(ctx, "kg_gift_store__optional_can_claim")
                })
                .setTextColor(android.graphics.Color.parseColor("#dbd1b1"));

        claimButton = new GiftBoxItemView(ctx, boxData);
        LayoutParams claimBtnLp = new LayoutParams(KGGiftStore.realSize(120.0F), KGGiftStore.realSize(85.0F));
        // Right margin is screenOffset + 68 - (120 - 85) / 2; with unit scaling and no offset that
        // is 68 - 17 = 51, since 35 / 2 truncates to 17.
        claimBtnLp.rightMargin = screenOffset
                + KGGiftStore.realSize(68.0F)
                - (KGGiftStore.realSize(120.0F) - KGGiftStore.realSize(85.0F)) / 2;
        claimBtnLp.addRule(ALIGN_PARENT_TOP);
        claimBtnLp.addRule(ALIGN_PARENT_RIGHT);
        addView(claimButton, claimBtnLp);

        claimButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded with index 0 only when the free package exists and is not
                // yet bought.
                if (claimState == 1) {
                    mOnActivityViewClickListener.onClick(AccumulatedSpendView.this, claimButton, 0);
                }
            }
        });

        hourglassIcon = new ImageView(ctx);
        // The id lets countdownText be placed RIGHT_OF the hourglass.
        hourglassIcon.setId(VTools.getId());
        hourglassIcon.setScaleType(ScaleType.FIT_XY);
        LayoutParams hourglassLp = new LayoutParams(KGGiftStore.realSize(20.0F), KGGiftStore.realSize(25.0F));
        hourglassLp.leftMargin = KGGiftStore.realSize(15.0F);
        hourglassLp.topMargin = KGGiftStore.realSize(15.0F);
        hourglassLp.addRule(ALIGN_PARENT_TOP);
        hourglassLp.addRule(ALIGN_PARENT_LEFT);
        rootLayout.addView(hourglassIcon, hourglassLp);

        String hourglassKey = storeConfig.getAccumulatedSpendNTimeHourglass();
        ImgLoader.load(ResourceUrlCache.resolveUrl(hourglassKey))
                .setCustomKey(hourglassKey)
                .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(hourglassLp.width, hourglassLp.height)
                .into(hourglassIcon);

        countdownText = new TextView(getContext());
        countdownText.setTextColor(android.graphics.Color.parseColor("#ffffff"));
        countdownText.setSingleLine();
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        countdownText.setIncludeFontPadding(false);
        countdownText.setPadding(KGGiftStore.realSize(6.0F), 0, 0, 0);
        // Same height and top margin as the hourglass, so the icon and countdown share one row.
        LayoutParams countdownLp = new LayoutParams(KGGiftStore.realSize(180.0F), hourglassLp.height);
        countdownLp.topMargin = hourglassLp.topMargin;
        countdownLp.addRule(RIGHT_OF, hourglassIcon.getId());
        rootLayout.addView(countdownText, countdownLp);

        ImageView rewardBg = new ImageView(ctx);
        rewardBg.setId(VTools.getId());
        rewardBg.setScaleType(ScaleType.FIT_XY);
        LayoutParams rewardBgLp = new LayoutParams(KGGiftStore.realSize(420.0F), KGGiftStore.realSize(214.0F));
        rewardBgLp.topMargin = KGGiftStore.realSize(68.0F);
        rewardBgLp.leftMargin = KGGiftStore.realSize(240.0F);
        rewardBgLp.addRule(ALIGN_PARENT_TOP);
        rewardBgLp.addRule(ALIGN_PARENT_LEFT);
        rootLayout.addView(rewardBg, rewardBgLp);

        String rewardBgKey = storeConfig.getAccumulatedSpendNMiddleItemBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(rewardBgKey))
                .setCustomKey(rewardBgKey)
                .size(rewardBgLp.width, rewardBgLp.height)
                .into(rewardBg);

        titleView = new ShadowTextView(ctx);
        titleView.setId(VTools.getId());
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(Color.parseColor("#ffea78"));
        LayoutParams titleLp = new LayoutParams(KGGiftStore.realSize(600.0F), KGGiftStore.realSize(50.0F));
        titleLp.topMargin = KGGiftStore.realSize(25.0F);
        titleLp.addRule(CENTER_HORIZONTAL);
        // Vertical gradient over the title's 50-unit height, clamped so rows beyond it keep the
        // end colors.
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float) titleLp.height,
                Color.parseColor("#fff2d3"), Color.parseColor("#ffea78"), Shader.TileMode.CLAMP);
        titleView.setKgShader(gradient);
        titleView.setShadow(0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
        titleView.setLayoutParams(titleLp);
        rootLayout.addView(titleView, titleLp);

        subtitleText = new TextView(ctx);
        subtitleText.setId(VTools.getId());
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setTextColor(Color.parseColor("#fff8e7"));
        LayoutParams subtitleLp = new LayoutParams(KGGiftStore.realSize(800.0F), KGGiftStore.realSize(40.0F));
        subtitleText.setShadowLayer(0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
        subtitleLp.addRule(BELOW, titleView.getId());
        subtitleLp.addRule(CENTER_HORIZONTAL);
        subtitleText.setLayoutParams(subtitleLp);
        rootLayout.addView(subtitleText, subtitleLp);

        // 80-unit icon with a count badge that updateUI fills from the extra item's amount.
        rewardCountView = new PropIconView(ctx, KGGiftStore.realSize(80.0F));
        rewardCountView.setId(VTools.getId());
        rewardCountView.addCountView(KGGiftStore.realSize(20.0f), KGGiftStore.realSizeF(14.0f));
        LayoutParams rewardCountLp = new LayoutParams(KGGiftStore.realSize(80.0F), KGGiftStore.realSize(80.0F));
        rewardCountLp.topMargin = KGGiftStore.realSize(128.0F);
        rewardCountLp.addRule(CENTER_HORIZONTAL);
        rewardCountLp.addRule(ALIGN_PARENT_TOP);
        rootLayout.addView(rewardCountView, rewardCountLp);

        int sparklePad = KGGiftStore.realSize(50.0f);
        sparkleView = new ImageView(ctx);
        sparkleView.setId(VTools.getId());
        // The sparkle frame is 50 units larger than the icon, giving 130 by 130. Its top margin is
        // 128 - 25 = 103, which centers it on the icon.
        LayoutParams sparkleLp = new LayoutParams(
                rewardCountLp.width + sparklePad,
                rewardCountLp.height + sparklePad);
        sparkleLp.topMargin = rewardCountLp.topMargin - sparklePad / 2;
        sparkleLp.addRule(CENTER_HORIZONTAL);
        sparkleLp.addRule(ALIGN_PARENT_TOP);
        rootLayout.addView(sparkleView, sparkleLp);

        // The animation starts right away; updateUI only toggles the view's visibility.
        AnimationDrawable animDrawable = AnimationHelper.createSpecialAnimation();
        sparkleView.setImageDrawable(animDrawable);
        animDrawable.start();

        statusText = new TextView(ctx);
        statusText.setIncludeFontPadding(false);
        statusText.setSingleLine();
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.parseColor("#fff8e7"));
        statusText.setShadowLayer(0.5F, KGGiftStore.realSizeF(1.0F), KGGiftStore.realSizeF(1.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams statusLp = new LayoutParams(KGGiftStore.realSize(440.0F), KGGiftStore.realSize(30.0f));
        statusLp.addRule(BELOW, rewardCountView.getId());
        statusLp.addRule(CENTER_HORIZONTAL);
        rootLayout.addView(statusText, statusLp);

        // The id lets progressArea sit ABOVE this bar.
        RelativeLayout bottomBar = new RelativeLayout(ctx);
        bottomBar.setId(VTools.getId());
        LayoutParams bottomLp = new LayoutParams(KGGiftStore.realSize(845.0F), KGGiftStore.realSize(98.0f));
        bottomLp.bottomMargin = KGGiftStore.realSize(11.0F);
        bottomLp.addRule(CENTER_HORIZONTAL);
        bottomLp.addRule(ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBar, bottomLp);

        String bottomBgKey = storeConfig.getAccumulatedSpendNBottomBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(bottomBgKey))
                .setCustomKey(bottomBgKey)
                .asDrawable()
                .size(bottomLp.width, bottomLp.height)
                .into(bottomBar);

        // Horizontal list of the selected step's reward items. With no item animator,
        // notifyDataSetChanged redraws without change animations.
        RecyclerView rewardRecycler = new RecyclerView(ctx);
        rewardRecycler.setId(VTools.getId());
        rewardRecycler.setNestedScrollingEnabled(false);
        rewardRecycler.setItemAnimator(null);
        rewardRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutParams recyclerLp = new LayoutParams(KGGiftStore.realSize(470.0F), KGGiftStore.realSize(65.0F));
        recyclerLp.leftMargin = KGGiftStore.realSize(28.0F);
        recyclerLp.addRule(ALIGN_PARENT_LEFT);
        recyclerLp.addRule(CENTER_VERTICAL);
        bottomBar.addView(rewardRecycler, recyclerLp);
        LinearLayoutManager rewardLayoutManager = new LinearLayoutManager(ctx, OrientationHelper.HORIZONTAL, false);
        rewardRecycler.setLayoutManager(rewardLayoutManager);
        rewardRecycler.addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Each reward cell gets 22 units of space on its right.
                outRect.set(0, 0, KGGiftStore.realSize(22.0F), 0);
            }
        });
        rewardAdapter = new CountAdapter(KGGiftStore.realSize(65.0F), KGGiftStore.realSize(65.0F), true);
        rewardRecycler.setAdapter(rewardAdapter);
        rewardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Shows a popup for the tapped reward, anchored at the tapped cell's right edge in
                // window coordinates. The item is looked up in the same selected-task package
                // whose items updateUI gave to the adapter.
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] pos = new int[2];
                view.getLocationInWindow(pos);
                pos[0] += view.getWidth();
                GiftStoreUtils.showGiftPopup(contentView, pos,
                        ((GiftPackage) mTabInfo.tasks.get(selectedIndex).getGiftPackages().get(0)).items.get(position));
            }
        });

        // The id serves as the anchor for actionText's alignment and progressText's ABOVE rule.
        claimImage = new ImageView(ctx);
        claimImage.setId(VTools.getId());
        claimImage.setScaleType(ScaleType.FIT_XY);
        int btnWidth = KGGiftStore.realSize(214.0F);
        int btnHeight = KGGiftStore.realSize(51.0F);
        LayoutParams claimImgLp = new LayoutParams(btnWidth, btnHeight);
        claimImgLp.leftMargin = KGGiftStore.realSize(76.0F);
        claimImgLp.rightMargin = KGGiftStore.realSize(58.0F);
        claimImgLp.addRule(ALIGN_PARENT_RIGHT);
        claimImgLp.addRule(RIGHT_OF, rewardRecycler.getId());
        claimImgLp.addRule(ALIGN_BOTTOM, rewardRecycler.getId());
        bottomBar.addView(claimImage, claimImgLp);

        String claimBtnKey = storeConfig.getAccumulatedSpendNButtonBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(claimBtnKey))
                .setCustomKey(claimBtnKey)
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .size(btnWidth, btnHeight)
                .into(claimImage);

        actionText = new TextView(ctx);
        actionText.setId(VTools.getId());
        actionText.setSingleLine();
        actionText.setGravity(Gravity.CENTER);
        actionText.setTextColor(Color.rgb(253, 246, 229));
        actionText.setShadowLayer(KGGiftStore.realSize(1.0F), KGGiftStore.realSize(1.5F), KGGiftStore.realSizeF(1.5F), KGGiftStoreViewImpl.SHADOW_COLOR);
        int actionPadH = KGGiftStore.realSize(8.0F);
        int actionPadV = KGGiftStore.realSize(3.0F);
        actionText.setPadding(actionPadH, actionPadV, actionPadH, actionPadV);
        // Same size as claimImage and aligned to its top-left corner, so the label sits on the
        // button image.
        LayoutParams actionLp = new LayoutParams(claimImgLp.width, claimImgLp.height);
        actionLp.addRule(ALIGN_TOP, claimImage.getId());
        actionLp.addRule(ALIGN_LEFT, claimImage.getId());
        bottomBar.addView(actionText, actionLp);

        progressText = new TextView(ctx);
        progressText.setSingleLine();
        progressText.setTextColor(android.graphics.Color.parseColor("#381303"));
        progressText.setGravity(Gravity.CENTER);
        LayoutParams progressTextLp = new LayoutParams(KGGiftStore.realSize(290.0f), KGGiftStore.realSize(25.0f));
        progressTextLp.rightMargin = KGGiftStore.realSize(20.0F);
        progressTextLp.addRule(ABOVE, claimImage.getId());
        progressTextLp.addRule(ALIGN_PARENT_RIGHT);
        bottomBar.addView(progressText, progressTextLp);

        // Holds the progress track, the fill and the step tabs, placed directly above the bottom
        // bar.
        RelativeLayout progressArea = new RelativeLayout(ctx);
        LayoutParams progressAreaLp = new LayoutParams(KGGiftStore.realSize(846.0f), KGGiftStore.realSize(162.0f));
        progressAreaLp.leftMargin = KGGiftStore.realSize(59.0f);
        progressAreaLp.addRule(ALIGN_PARENT_LEFT);
        progressAreaLp.addRule(ABOVE, bottomBar.getId());
        rootLayout.addView(progressArea, progressAreaLp);

        ImageView progressBgImg = new ImageView(ctx);
        progressBgImg.setScaleType(ScaleType.FIT_XY);
        // Track is 846 - 60 = 786 units wide and 13 tall, lifted 59 units from the area's bottom.
        LayoutParams progressBgLp = new LayoutParams(
                progressAreaLp.width - KGGiftStore.realSize(60.0f),
                KGGiftStore.realSize(13.0f));
        progressBgLp.bottomMargin = KGGiftStore.realSize(59.0f);
        progressBgLp.addRule(ALIGN_PARENT_LEFT);
        progressBgLp.addRule(ALIGN_PARENT_BOTTOM);
        progressArea.addView(progressBgImg, progressBgLp);

        // Stretch only the centre pixel of the bar image horizontally and vertically
        String progressBgKey = storeConfig.getAccumulatedSpendNProgressBarBg();
        // For a 40-pixel-wide image the horizontal stretch range is 20 to 21, so both ends keep
        // their original shape.
        GiftImageLoader.loadImage(progressBgKey)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int realWidth) {
                        int mid = realWidth / 2;
                        return new int[]{mid, mid + 1};
                    }

                    @Override
                    public int[] getDivY(int realHeight) {
                        int mid = realHeight / 2;
                        return new int[]{mid, mid + 1};
                    }
                })
                .asDrawable()
                .size(progressBgLp.width, progressBgLp.height)
                .into(progressBgImg);

        // Starts at the track's full width; updateUI replaces the width and loads the fill image
        // at that size.
        progressBarView = new View(ctx);
        LayoutParams progressBarLp = new LayoutParams(progressBgLp.width, KGGiftStore.realSize(13.0f));
        progressBarLp.addRule(ALIGN_PARENT_LEFT);
        progressBarLp.bottomMargin = KGGiftStore.realSize(59.0f);
        progressBarLp.addRule(ALIGN_PARENT_BOTTOM);
        progressArea.addView(progressBarView, progressBarLp);

        RecyclerView tabRecycler = new RecyclerView(ctx);
        tabRecycler.setId(VTools.getId());
        // 846 - 50 = 796 units wide and full height, since -1 is MATCH_PARENT.
        LayoutParams tabRecyclerLp = new LayoutParams(progressAreaLp.width - KGGiftStore.realSize(50.0f), -1);
        tabRecyclerLp.leftMargin = KGGiftStore.realSize(30.0F);
        tabRecyclerLp.addRule(ALIGN_PARENT_LEFT);
        tabRecycler.setNestedScrollingEnabled(false);
        tabRecycler.setItemAnimator(null);
        tabRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
        tabDecoration = new SpacingDecoration(0);
        tabRecycler.addItemDecoration(tabDecoration);
        tabAdapter = new BoxAdapter(0);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Tapping an unselected tab shows a tip for that task's first package and records
                // the index as seen; tapping the selected tab does nothing.
                if (position != selectedIndex) {
                    GiftStoreUtils.showAnchorTip(view, (GiftPackage) mTabInfo.tasks.get(position).getGiftPackages().get(0));
                    visibleIndexes.add(position);
                }
            }
        });
        // Added after the track and fill, so the tabs draw over them.
        progressArea.addView(tabRecycler, tabRecyclerLp);

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // updateData must come first because updateUI reads the fields that rebuildItems fills.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports every index gathered in visibleIndexes together with the tab info and action
        // source.
        StoreEventReporter.getInstance().reportChainBrowseSet(mTabInfo, visibleIndexes, actionFrom);
    }

    @Override
    public void updateData(ActivityInfo2 tabInfo) {

        mTabInfo = tabInfo;
        rebuildItems();
        countdownTask.run();
    }

    @Override
    public void updateUI() {

        ActivityInfo2 tabInfo = mTabInfo;
        GiftGroup giftGroup = tabInfo.freeGroup;
        List<ActivityTask> tasks = tabInfo.tasks;
        // Example: a free group with one unbought package gives state 1; once that package is
        // bought the state is 2.
        if (giftGroup == null || giftGroup.packages == null || giftGroup.packages.size() == 0) {
            claimState = 0;
        } else if (giftGroup.packages.get(0).isBought()) {
            claimState = 2;
        } else {
            claimState = 1;
        }
        claimButton.updateState(claimState);

        // The base size is set before TvUtil.autoFitText fits the title into its 600 by 50 box;
        // the subtitle below does the same at 24 units.
        titleView.setTextSize(0, KGGiftStore.realSizeF(44.0f));
        AppCompatTextView titleText = titleView;
        String itemName = mTabInfo.title;
        int titleWidth = titleText.getLayoutParams().width;
        int titleHeight = titleView.getLayoutParams().height;
        TvUtil.autoFitText(titleText, itemName, titleWidth, titleHeight);

        subtitleText.setTextSize(0, KGGiftStore.realSizeF(24.0f));
        TextView subtitle = subtitleText;
        String subtitle_str = mTabInfo.subtitle;
        int subtitleWidth = subtitle.getLayoutParams().width;
        int subtitleHeight = subtitleText.getLayoutParams().height;
        TvUtil.autoFitText(subtitle, subtitle_str, subtitleWidth, subtitleHeight);

        // Each step gets 796 / n units; the tab decoration offset is that segment minus 142. With
        // 4 tabs: 199 - 142 = 57. With no step tasks tabItems is empty and the integer division
        // throws ArithmeticException.
        int progressTotalWidth = KGGiftStore.realSize(846.0f) - KGGiftStore.realSize(50.0f);
        int gapBetweenTabs = KGGiftStore.realSize(142.0f);
        tabDecoration.setLeftOffset(progressTotalWidth / tabItems.size() - gapBetweenTabs);
        tabAdapter.updateAllData(tabItems);
        tabAdapter.notifyDataSetChanged();

        // Fill width: one full segment per finished step plus the partial progress of the current step
        ViewGroup.LayoutParams progressBarLp = progressBarView.getLayoutParams();
        // Width is segment × unlockedCount + ratio × (segment - 84), minus 10 when any step is
        // finished. Example: 4 tabs, 2 finished, process 30 of 100: (int)(398 + 0.3 × 115) = 432,
        // minus 10 gives 422. When no status-0 step exists, the width is left as it was.
        if (firstClaimableIndex >= 0 & firstClaimableIndex < tasks.size()) {
            double completionRatio = tasks.get(firstClaimableIndex).getTaskProcess() * 1.0 / tasks.get(firstClaimableIndex).getTaskNeed();
            int dotCenter = unlockedCount;
            progressBarLp.width = (int) ((double) (progressTotalWidth / tabItems.size()) * dotCenter
                    + completionRatio * (double) (progressTotalWidth / tabItems.size() - KGGiftStore.realSize(84.0f)));
            if (unlockedCount > 0) {
                progressBarLp.width -= KGGiftStore.realSize(10.0F);
            }
        }

        // Loaded on every update because the target width changes; the same center-pixel stretch
        // as the track keeps the rounded ends intact.
        String progressBgKey = storeConfig.getAccumulatedSpendNProgressBarTop();
        ImgLoader.load(ResourceUrlCache.resolveUrl(progressBgKey))
                .setCustomKey(progressBgKey)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int realWidth) {
                        int mid = realWidth / 2;
                        return new int[]{mid, mid + 1};
                    }

                    @Override
                    public int[] getDivY(int realHeight) {
                        int mid = realHeight / 2;
                        return new int[]{mid, mid + 1};
                    }
                })
                .asDrawable()
                .size(progressBarLp.width, KGGiftStore.realSize(13.0f))
                .into(progressBarView);

        // Only the extra package's first item is shown; its amount goes through
        // formatCompactNumber for the badge.
        GiftPackageItem specialItemData = specialItem.items.get(0);
        rewardCountView.bindImages(specialItemData.getImageQuality(), specialItemData.getImage(), specialItemData.getImageChip(), specialItemData.getQualityImage());
        rewardCountView.setCountText(GiftStoreUtils.formatCompactNumber(specialItemData.nums));
        rewardCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until all steps are unlocked the icon only previews the reward. Afterwards a
                // click is forwarded with the extra task's index only while its status is 1.
                if (unlockedCount < tabItems.size()) {
                    if (specialItem != null) {
                        ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                        int[] pos = new int[2];
                        v.getLocationInWindow(pos);
                        pos[0] += v.getWidth();
                        GiftStoreUtils.showGiftPopup(contentView, pos, specialItem.items.get(0));
                    }
                    return;
                }
                if (tasks.get(specialItemIndex).getRecStatus() == 1) {
                    mOnActivityViewClickListener.onClick(AccumulatedSpendView.this, v, specialItemIndex, 0);
                }
            }
        });

        String statusMsg;
        // Status 2 shows the claimed text. Status 0 substitutes the number of unfinished steps for
        // {0}, for example 4 - 2 = 2. Any other status shows the can-claim text with the sparkle
        // visible.
        int specialStatus = tasks.get(specialItemIndex).getRecStatus();
        if (specialStatus == 2) {
            sparkleView.setVisibility(View.INVISIBLE);
            statusMsg = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
        } else if (tasks.get(specialItemIndex).getRecStatus() == 0) {
            sparkleView.setVisibility(INVISIBLE);
            statusMsg = StrUtil.format(
                    UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_recharge"),
                    "{0}",
                    Integer.toString(tabItems.size() - unlockedCount));
        } else {
            sparkleView.setVisibility(VISIBLE);
            statusMsg = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
        }
        statusText.setTextSize(0, KGGiftStore.realSize(18.0f));
        TvUtil.autoFitText(statusText, statusMsg,
                statusText.getLayoutParams().width,
                statusText.getLayoutParams().height);

        // The reward list always comes from the selected task's first package, matching the lookup
        // in the reward click listener.
        rewardAdapter.updateAllData(((GiftPackage) tabInfo.tasks.get(selectedIndex).getGiftPackages().get(0)).items);
        rewardAdapter.notifyDataSetChanged();

        if (selectedIndex >= 0 && selectedIndex < tasks.size()) {
            ActivityTask task = tasks.get(selectedIndex);
            // Remaining spend is clamped at 0, so process 130 against need 100 shows 0 rather than
            // -30.
            int remaining = task.getTaskNeed() - task.getTaskProcess();
            progressText.setTextSize(0, KGGiftStore.realSize(18.0f));
            String completeMsg = UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_by");
            TvUtil.autoFitText(progressText,
                    StrUtil.format(completeMsg, "{0}", Integer.toString(Math.max(remaining, 0))),
                    progressText.getLayoutParams().width,
                    progressText.getLayoutParams().height);

            // The selected task's status 2 grays the button and any other status clears the
            // filter; both branches create grayFilter if it is missing, so it is ready for
            // refreshCountdown.
            ColorMatrixColorFilter gray = grayFilter;
            if (task.getRecStatus() == 2) {
                if (gray == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0.0f);
                    colorMatrix.setSaturation(0.0f);
                    gray = new ColorMatrixColorFilter(colorMatrix);
                    grayFilter = gray;
                }
                claimImage.setColorFilter(gray);
            } else {
                if (gray == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0.0f);
                    colorMatrix.setSaturation(0.0f);
                    gray = new ColorMatrixColorFilter(colorMatrix);
                    grayFilter = gray;
                }
                claimImage.clearColorFilter();
            }

            String actionLabel;
            // Progress text appears only while the selected step still needs spending; claimable
            // and claimed steps hide it and change only the label.
            if (task.getRecStatus() == 0) {
                progressText.setVisibility(View.VISIBLE);
                actionText.setTextSize(0, KGGiftStore.realSize(24.0f));
                actionLabel = UIUtil.getString(getContext(), "kg_gift_store__accumulated_recharge");
            } else if (task.getRecStatus() == 1) {
                progressText.setVisibility(View.INVISIBLE);
                actionText.setTextSize(0, KGGiftStore.realSize(24.0f));
                actionLabel = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
            } else {
                progressText.setVisibility(View.INVISIBLE);
                actionText.setTextSize(0, KGGiftStore.realSize(24.0f));
                actionLabel = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
            }
            TvUtil.autoFitText(actionText, actionLabel,
                    actionText.getLayoutParams().width,
                    actionText.getLayoutParams().height);

            actionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes selectedIndex and the captured task's status, read when the click
                    // happens, to the activity click listener.
                    mOnActivityViewClickListener.onClick(AccumulatedSpendView.this, v, selectedIndex, task.getRecStatus());
                }
            });
        }
    }

}
