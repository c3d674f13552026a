/*
 * Builds a modal reward dialog over a dimmed backdrop. The constructor makes a centred background
 * image, a title and a close button; the fluent setters lazily create the content text, a gold
 * line, a horizontal list of prize icons and one or two buttons. None of the lazily created parts
 * is attached until show(), which calls layoutViews to pick an arrangement from the parts that
 * were set, then hands the view to KGTools.showKGView. Button labels wait in buttonTexts and are
 * fitted only during layout. Tapping a prize icon scrolls it fully into view and opens a gift
 * popup anchored at its right edge; detaching clears the image memory cache and fires the close
 * listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.SingleGiftHolder;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * Implements OnItemClickListener so that the adapter built in setPropsData reports icon taps to
 * onItemClick.
 */
public class RewardPopupView extends KGViewGroup implements OnItemClickListener {

    /** 背景 */
    private final ImageView background;
    /** 标题 */
    private final TextView titleView;
    /** 内容 */
    private TextView contentView;
    /** 金币 */
    private TextView goldText;
    /** 道具列表 */
    private RecyclerView propsList;
    /** 主要按钮 */
    private TextView primaryButton;
    /** 次要按钮 */
    private TextView secondaryButton;
    /** 关闭监听器 */
    private OnKGViewClosedListener closeListener;
    /** 是否是单个按钮 */
    private boolean singleButton = false;

    /**
     * Pending button labels: index 0 for the primary button, index 1 for the secondary. The text
     * setters fill them, and only the layout methods read them, so an entry stays null if its
     * setter never ran.
     */
    private String[] buttonTexts;

    public RewardPopupView() {
        super(KGTools.getActivity());
        final Activity activity = KGTools.getActivity();
        //遮罩
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        buttonTexts = new String[2];
        
        // The background size, in design units, is scaled by realSize. The title width and the
        // two-button offsets are later derived from this width, so changing it also moves those
        // views.
        int bgWidth = KGGiftStore.realSize(596);
        int bgHeight = KGGiftStore.realSize(349);
        this.background = new ImageView(activity);
        this.background.setId(VTools.getId());
        this.background.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(bgWidth, bgHeight);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, so the panel sits in the middle of the
        // dimmed backdrop that fills this view group.
        backgroundParams.addRule(13);
        this.addView(background, backgroundParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").size(bgWidth, bgHeight).into(background);
        
        // One value serves as both the title strip height and the side of the square close button.
        int size = KGGiftStore.realSize(60);
        this.titleView = new TextView(activity);
        this.titleView.setId(VTools.getId());
        int tipPd = KGGiftStore.realSize(10);
        int hPd = KGGiftStore.realSize(15);
        this.titleView.setPadding(hPd, tipPd, hPd, tipPd);
        this.titleView.setSingleLine();
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
        this.titleView.setTextColor(Color.parseColor("#FFFFFFE3"));
        this.titleView.setGravity(17);
        this.titleView.setIncludeFontPadding(false);
        this.titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CALIST.TTF"));
        this.titleView.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
        // The title is as wide as the background minus two close-button widths. This keeps the
        // centred text clear of the close button on the right while staying symmetric; at design
        // scale that is 596 - 2*60 = 476.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(backgroundParams.width - size * 2, size);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, background.getId());
        this.addView(titleView, titleParams);
        
        //关闭按钮
        ImageView closeView = new ImageView(activity);
        closeView.setId(VTools.getId());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeView.setBackground(null);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        // Negative margins push the close button slightly past the background's top-right corner
        // instead of inside it.
        closeParams.topMargin = -KGGiftStore.realSize(2.5F);
        closeParams.rightMargin = -KGGiftStore.realSize(1.5F);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, this.background.getId());
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, this.background.getId());
        this.addView(closeView, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(size).into(closeView);

        // Only the window is closed here; the close listener is reached later through onDetached.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    /**
     * Makes an unattached button label 176 by 54 design units, centred and single-line. The layout
     * methods reuse these LayoutParams and only add rules and margins to them.
     */
    private TextView createButton() {
        TextView tv = new TextView(KGTools.getActivity());
        tv.setId(VTools.getId());
        tv.setSingleLine();
        tv.setTextColor(Color.rgb(244, 236, 213));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv.setGravity(17);
        tv.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int p = KGGiftStore.realSize(10);
        tv.setPadding(p, p, p, p);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54)));
        return tv;
    }

    /**
     * The first call creates the gold label and later calls keep it. Its 0x0 LayoutParams are
     * placeholders; layoutWithGold overwrites them with the content width and a height of 80
     * design units.
     */
    private void initGoldText() {
        if (this.goldText != null) {
            return;
        }
        
        this.goldText = new TextView(KGTools.getActivity());
        this.goldText.setId(VTools.getId());
        this.goldText.setSingleLine();
        this.goldText.setTextColor(Color.rgb(251, 215, 155));
        this.goldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        this.goldText.setGravity(17);
        this.goldText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Creates the content label once. Its width is fixed at 500 design units, and its 0 height is
     * set later by whichever layout method runs.
     */
    private void initContentView() {
        if (contentView != null) {
            return;
        }
        contentView = new TextView(KGTools.getActivity());
        contentView.setId(VTools.getId());
        contentView.setTextColor(Color.rgb(165, 159, 143));
        contentView.setGravity(17);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(21));
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(KGGiftStore.realSize(500), 0));
    }

    /**
     * Runs when a props list exists. From top to bottom it stacks the title, then either the
     * content (up to three lines) or the gold line, then the icon list, then the buttons; with a
     * gold line the content moves below the buttons. It reads the LayoutParams of contentView and
     * primaryButton unconditionally, and of secondaryButton unless useSingleButton ran, so those
     * setters must have been called.
     */
    private void layoutWithGold() {
        
        // goldText stays null when setGoldText received an empty string or "0", or was never
        // called, so this branch lays out props without a gold line.
        if (goldText == null) {
            //内容
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
            contentParams.height = KGGiftStore.realSize(80);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
            this.contentView.setLayoutParams(contentParams);
            this.contentView.setMaxLines(3);
            this.addView(contentView, contentParams);

            // The fit uses the 80-unit height assigned above, so it must run after that
            // assignment.
            TvUtil.autoFitMoreLine(this.contentView, this.contentView.getText().toString(), contentParams.width, contentParams.height);

            //道具列表
            RelativeLayout.LayoutParams propParams = (RelativeLayout.LayoutParams) this.propsList.getLayoutParams();
            propParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            propParams.addRule(RelativeLayout.BELOW, this.contentView.getId());
            this.addView(this.propsList, propParams);

            int buttonTopMargin = KGGiftStore.realSize(25);

            if (singleButton) {
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonParams.topMargin = buttonTopMargin;
                this.addView(this.primaryButton, buttonParams);
                TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);
            } else {
                // Each of the two buttons is pinned to one background edge and pushed inward by
                // offset. 410 covers two 176-unit buttons (352) plus a 58-unit gap between them,
                // so at design scale (596 - 410) / 2 = 93 units lie outside each button and the
                // pair ends up centred.
                int offset = (background.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;

                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.ALIGN_LEFT, this.background.getId());
                buttonParams.topMargin = buttonTopMargin;
                buttonParams.leftMargin = offset;
                this.addView(this.primaryButton, buttonParams);
                TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);

                buttonParams = (RelativeLayout.LayoutParams) this.secondaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, this.background.getId());
                buttonParams.topMargin = buttonTopMargin;
                buttonParams.rightMargin = offset;
                this.addView(this.secondaryButton, buttonParams);
                TvUtil.autoFitText(this.secondaryButton, buttonTexts[1], buttonParams.width, buttonParams.height);
            }

        } else {
            //金币数量
            RelativeLayout.LayoutParams goldParams = (RelativeLayout.LayoutParams) this.goldText.getLayoutParams();
            // The gold line takes the content label's width, so both lines share the same 500-unit
            // column.
            goldParams.width = this.contentView.getLayoutParams().width;
            goldParams.height = KGGiftStore.realSize(80);
            goldParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
            goldParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(this.goldText, goldParams);
            // applyGoldSpans reads goldText's LayoutParams width and height, so it must run after
            // they are set here.
            applyGoldSpans();

            //道具列表
            RelativeLayout.LayoutParams propParams = (RelativeLayout.LayoutParams) this.propsList.getLayoutParams();
            propParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            propParams.addRule(RelativeLayout.BELOW, this.goldText.getId());
            this.addView(this.propsList, propParams);

            int buttonTopMargin = KGGiftStore.realSize(25);

            if (singleButton) {
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonParams.topMargin = buttonTopMargin;
                this.addView(this.primaryButton, buttonParams);
                TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);
            } else {
                // This is the same centring as in the branch without gold: at design scale there
                // are 93 units on each side.
                int offset = (background.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;

                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.ALIGN_LEFT, this.background.getId());
                buttonParams.topMargin = buttonTopMargin;
                buttonParams.leftMargin = offset;
                this.addView(this.primaryButton, buttonParams);
                TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);

                buttonParams = (RelativeLayout.LayoutParams) this.secondaryButton.getLayoutParams();
                buttonParams.addRule(RelativeLayout.BELOW, this.propsList.getId());
                buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, this.background.getId());
                buttonParams.topMargin = buttonTopMargin;
                buttonParams.rightMargin = offset;
                this.addView(this.secondaryButton, buttonParams);
                TvUtil.autoFitText(this.secondaryButton, buttonTexts[1], buttonParams.width, buttonParams.height);
            }

            //内容
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
            // In this arrangement the content goes under the button row, below primaryButton, and
            // gets only 37 units of height, hence the single line instead of three.
            contentParams.height = KGGiftStore.realSize(37);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.BELOW, this.primaryButton.getId());
            this.contentView.setLayoutParams(contentParams);
            this.contentView.setSingleLine();
            this.addView(contentView, contentParams);
            TvUtil.autoFitText(this.contentView, this.contentView.getText().toString(), contentParams.width, contentParams.height);


        }
    }

    /**
     * Runs when no props list was set. The content gets a tall 165-unit area of up to three lines
     * with 10-unit padding, and the buttons sit directly under it. A gold text that was set is not
     * shown here, because goldText is never added. contentView and primaryButton must exist, and
     * secondaryButton too unless useSingleButton ran.
     */
    private void layoutWithoutGold() {
        //内容
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.height = KGGiftStore.realSize(165);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
        contentView.setMaxLines(3);
        int p = KGGiftStore.realSize(10);
        contentView.setPadding(p, p, p, p);
        addView(contentView, contentParams);

        TvUtil.autoFitMoreLine(this.contentView, this.contentView.getText().toString(), contentParams.width, contentParams.height);

        int buttonTopMargin = KGGiftStore.realSize(25);
        int offset = (background.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;

        if (singleButton) {
            //主要按钮
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
            buttonParams.addRule(RelativeLayout.BELOW, this.contentView.getId());
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonParams.topMargin = buttonTopMargin;
            this.addView(this.primaryButton, buttonParams);
            TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);
        } else {
            //主要按钮
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.primaryButton.getLayoutParams();
            buttonParams.addRule(RelativeLayout.BELOW, this.contentView.getId());
            buttonParams.addRule(RelativeLayout.ALIGN_LEFT, this.background.getId());
            buttonParams.topMargin = buttonTopMargin;
            buttonParams.leftMargin = offset;
            this.addView(this.primaryButton, buttonParams);
            TvUtil.autoFitText(this.primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);


            //次要按钮
            buttonParams = (RelativeLayout.LayoutParams) this.secondaryButton.getLayoutParams();
            buttonParams.addRule(RelativeLayout.BELOW, this.contentView.getId());
            buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, this.background.getId());
            buttonParams.topMargin = buttonTopMargin;
            buttonParams.rightMargin = offset;
            this.addView(this.secondaryButton, buttonParams);
            TvUtil.autoFitText(this.secondaryButton, buttonTexts[1], buttonParams.width, buttonParams.height);
        }
    }

    /**
     * The branch depends only on whether setPropsData built a list. Null or empty input returns
     * early there, so an empty prize list falls into layoutWithoutGold.
     */
    private void layoutViews() {
        if (propsList == null) {
            layoutWithoutGold();
        } else {
            layoutWithGold();
        }
    }

    /**
     * Builds the gold line from the kg_gift_store__claimed_gold template, which must contain '+',
     * '{' and '}' with '+' before '{'. Text before '{' is kept, the placeholder through '}'
     * becomes the formatted amount, and anything after '}' is appended. For a template shaped like
     * "Got +{n} coins", "Got " is pale, "+<amount>" is bright gold and " coins" is pale again.
     */
    private void applyGoldSpans() {
        // goldText still holds the raw string from setGoldText. It is read here and replaced by
        // the spanned text at the end.
        String gold = GiftStoreUtils.formatThousands(goldText.getText().toString(), "");
        String text = UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__claimed_gold);
        int plusIndex = text.indexOf("+");
        int leftIndex = text.indexOf("{");
        int rightIndex = text.indexOf("}");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text, 0, leftIndex);
        // The pale span ends just before '+', so the '+' itself falls into the bright span that
        // starts at plusIndex.
        ssb.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)), 0, plusIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(gold);
        ssb.setSpan(new ForegroundColorSpan(Color.rgb(255, 192, 42)), plusIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The trailing pale span is added only when characters follow '}'.
        if (text.length() > rightIndex + 1) {
            int index = ssb.length();
            ssb.append(text, rightIndex + 1, text.length());
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TvUtil.autoFitHtml(goldText, ssb, goldText.getLayoutParams().width, goldText.getLayoutParams().height);
    }

    /**
     * Creates the primary button on first use; calling this again replaces the click handler. The
     * listener receives this popup and the tapped view, and it is dereferenced at click time, so
     * it must not be null.
     */
    public RewardPopupView setPrimaryButtonClickListener(OnKGClickListener<RewardPopupView> listener) {
        if (primaryButton == null) {
            primaryButton = createButton();
        }

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RewardPopupView.this, v);
            }
        });
        return this;
    }

    /**
     * The stored listener is invoked from onDetached with a null argument.
     */
    public RewardPopupView setOnClosedListener(OnKGViewClosedListener listener) {
        this.closeListener = listener;
        return this;
    }

    /**
     * Creates the button if no other primary-button setter ran first, then loads the image into it
     * as a drawable.
     */
    public RewardPopupView setPrimaryButtonImage(String image) {
        if (primaryButton == null) {
            primaryButton = createButton();
        }

        ImgLoader.load(image).asDrawable().into(primaryButton);
        return this;
    }

    /**
     * On null or empty input, logs a warning and leaves propsList null, which makes show use the
     * layout without a list. Otherwise it builds a horizontal, non-animated RecyclerView of square
     * icons on a translucent dark backdrop. Calling it again before show replaces the earlier
     * list.
     */
    public RewardPopupView setPropsData(final List<GiftPackageItem> items) {
        if (items == null || items.isEmpty()) {
            KGLog.w("[sdk-log-gift-store]","[KGHintView|setPropsData]==> props is empty");
            return this;
        }
        
        final Activity activity = KGTools.getActivity();
        final int iconSize = KGGiftStore.realSize(85);
        final int iconGap = KGGiftStore.realSize(10);

        this.propsList = new RecyclerView(activity);
        this.propsList.setId(VTools.getId());
        this.propsList.setClipToPadding(false);
        this.propsList.setHasFixedSize(true);
        this.propsList.setItemAnimator(null);
        this.propsList.setOverScrollMode(OVER_SCROLL_NEVER);
        this.propsList.setBackgroundColor(Color.parseColor("#4B000000"));
        this.propsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        int listWidth;
        // Up to four items, the list is exactly as wide as its icons plus the gaps between them;
        // three items give 3*iconSize + 2*iconGap. From five items on, the width is capped at 4.5
        // icons plus four gaps, so the fifth icon is cut in half.
        if (items.size() < 5) {
            listWidth = items.size() * iconSize + (items.size() - 1) * iconGap;
        } else {
            listWidth = (int) (4.5F * iconSize + 4 * iconGap);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listWidth, iconSize);
        this.propsList.setLayoutParams(params);

        KGAdapter<SingleGiftHolder> adapter = new KGAdapter<SingleGiftHolder>() {
            @Override
            public List<GiftPackageItem> getData() {
                return items;
            }

            @Override
            public SingleGiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final PropIconView iconView = new PropIconView(activity, iconSize);
                iconView.addCountView(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));

                // Each item is an iconSize square with a left margin of iconGap.
                RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(iconSize, iconSize);
                itemParams.leftMargin = iconGap;
                iconView.setLayoutParams(itemParams);

                return new SingleGiftHolder(iconView).setAdapter(this);
            }

            @Override
            public void onBindViewHolder(SingleGiftHolder holder, int position) {
                holder.bindGift(items.get(position), position, iconGap);
            }
        };
        
        this.propsList.setAdapter(adapter);
        // Taps on icons reach onItemClick below.
        adapter.setOnItemClickListener(this);
        return this;
    }

    /**
     * Works like the primary variant, but the secondary button is laid out only when
     * useSingleButton was not called.
     */
    public RewardPopupView setSecondaryButtonClickListener(OnKGClickListener<RewardPopupView> listener) {
        if (secondaryButton == null) {
            secondaryButton = createButton();
        }
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RewardPopupView.this, v);
            }
        });
        return this;
    }

    /**
     * Stores the label instead of setting it on the button, because layout fits the text to the
     * button's size with TvUtil.autoFitText.
     */
    public RewardPopupView setPrimaryButtonText(String text) {
        if (primaryButton == null) {
            primaryButton = createButton();
        }

        buttonTexts[0] = text;
        
        return this;
    }

    /**
     * An empty string or the literal "0" is ignored, which leaves goldText null so no gold line is
     * laid out. Any other string is stored raw and formatted later in applyGoldSpans.
     */
    public RewardPopupView setGoldText(String text) {
        if (!TextUtils.isEmpty(text) && !"0".equals(text)) {
            this.initGoldText();
            goldText.setText(text);
        }
        return this;
    }

    /**
     * Creates the content label on the first call; later calls only replace the text, which is
     * fitted during layout.
     */
    public RewardPopupView setContentText(String text) {
        this.initContentView();
        contentView.setText(text);
        return this;
    }

    public RewardPopupView setSecondaryButtonImage(String image) {
        if (secondaryButton == null) {
            secondaryButton = createButton();
        }

        ImgLoader.load(image).asDrawable().into(secondaryButton);
        return this;
    }

    public RewardPopupView setSecondaryButtonText(String text) {
        if (secondaryButton == null) {
            secondaryButton = createButton();
        }
        
        buttonTexts[1] = text;

        return this;
    }

    /**
     * The title is fitted immediately, because titleView and its LayoutParams already exist from
     * the constructor.
     */
    public RewardPopupView setTitle(String text) {
        ViewGroup.LayoutParams params = this.titleView.getLayoutParams();
        TvUtil.autoFitText(this.titleView, text, params.width, params.height);
        return this;
    }

    /**
     * Makes every layout place one centred primary button; a secondary button, even if created, is
     * never added.
     */
    public RewardPopupView useSingleButton() {
        this.singleButton = true;
        return this;
    }

    /**
     * layoutViews adds the lazily created children, so every setter must run before show.
     */
    public void show() {
        this.layoutViews();
        KGTools.showKGView(this);
    }

    /**
     * Clears the image loader's whole memory cache, not only this popup's images, then reports the
     * close with a null argument.
     */
    @Override
    protected void onDetached() {
        ImgLoader.getCache().clearAllMemoryCache();
        if (this.closeListener != null) {
            this.closeListener.onClosed(null);
        }
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // The tapped item is looked up by position in the adapter's data, which is the same list
        // passed to setPropsData.
        GiftPackageItem pack = (GiftPackageItem) ((KGAdapter) this.propsList.getAdapter()).getData().get(position);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int offset = 0;

        // A clipped icon is scrolled into view. If it overhangs the left edge, getLeft is negative
        // and the list scrolls back by that amount; if it overhangs the right edge, the list
        // scrolls forward by the overhang. A list 500 wide with an item right edge at 520 gives
        // offset 20.
        if (holder.itemView.getLeft() < 0) {
            offset = holder.itemView.getLeft();
            propsList.smoothScrollBy(offset, 0);
        } else if (holder.itemView.getRight() > propsList.getWidth()) {
            offset = holder.itemView.getRight() - propsList.getWidth();
            propsList.smoothScrollBy(offset, 0);
        }

        // location was taken before the scroll, so subtracting offset gives where the icon's right
        // edge will end up. With offset 20, the anchor sits 20 pixels left of the current right
        // edge.
        location[0] += view.getWidth() - offset;

        GiftStoreUtils.showGiftPopup(this, location, pack);
    }
}
