/*
 * Builds and runs an on-screen rating popup: a framed dialog with a portrait, a title, body text
 * and a close button, followed by one of two first pages and later a low-score feedback page or a
 * high-score reward page. initViews has to run before the other overridden hooks, because every
 * later stage positions its views against backgroundImage, titleView, contentView and
 * portraitImage. Star taps turn the tapped position into a 1-based score for the inherited
 * onScoreSelected. The bottom button row is created once by submitRating and is then cleared and
 * refilled by each result page. On the low-score page, the option checkboxes and the free-text
 * field share state through hasInput and the inherited selected-option count, and showOptionList
 * re-skins the submit button after every change.
 */
package com.lorlabex.rating.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lorlabex.rating.R;
import com.lorlabex.rating.RatingView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

import java.util.List;

/**
 * Stores the views that later stages resize, read or replace, so the stages share state through
 * fields instead of searching the view tree.
 */
public class RatingPopupView extends RatingView {

    /**
     * Frame image of the dialog. Most other views align to its id, so it has to be added first.
     */
    private ImageView backgroundImage;
    private ImageView portraitImage;
    private TextView  titleView;
    private TextView  contentView;
    private TextView  greetingView;

    /**
     * starsLayout is built only by initStyleAViews and optionsLayout only by showLowScorePage.
     * buttonsLayout stays null until submitRating first runs, and submitRating uses that null as
     * its only check.
     */
    private LinearLayout starsLayout;
    private LinearLayout optionsLayout;
    private LinearLayout buttonsLayout;

    /**
     * Exist only after showLowScorePage. setLowScoreOptions, getInputAdvice and showOptionList
     * dereference these fields, so that page must already be built before they are called.
     */
    private TextView headlineView;
    private EditText feedbackInput;
    private TextView submitButton;
    private TextView hintView;

    /**
     * True while the feedback text holds at least one character other than a space or a newline,
     * so a tab counts as input. Written by the text watcher and read by showOptionList.
     */
    private boolean hasInput;

    public RatingPopupView() {
        super();
        // Sets a translucent colour, looked up by resource name, on the whole popup so that the
        // content behind it shows through.
        this.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
    }

    @Override
    public float calculateScale() {
        // Passes the pair 1136 and 640 to UIUtil.calculateScale and returns its result unchanged.
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initViews() {
        // The frame is centred in the parent at 800 by 466 design units, and its image is
        // requested at exactly those pixel bounds.
        backgroundImage = new ImageView(getContext());
        backgroundImage.setId(VTools.getId());
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(realSize(800.0F), realSize(466.0F));
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(backgroundImage, backgroundParams);
        ImgLoader.load("android_asset://kg-rating/sdk__pop_window_bg.png").size(backgroundParams.width, backgroundParams.height)
                .into(backgroundImage);

        portraitImage = new ImageView(getContext());
        portraitImage.setId(VTools.getId());
        portraitImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams portraitParams = new RelativeLayout.LayoutParams(realSize(340.0F), realSize(500.0F));
        portraitParams.addRule(RelativeLayout.ALIGN_LEFT, backgroundImage.getId());
        portraitParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundImage.getId());
        // The negative margin is a third of the portrait width, so the portrait sticks out past
        // the frame's left edge. In design units, 340 / 3 gives a shift of about 113 to the left.
        portraitParams.leftMargin = -portraitParams.width / 3;
        addView(portraitImage, portraitParams);
        ImgLoader.load("android_asset://kg-rating/sdk__npc_portrait.png").size(portraitParams.width, portraitParams.height)
                .into(portraitImage);

        // closeSize is shared by the title padding and the close button, so both stay in step if
        // it changes.
        int closeSize = realSize(60.0F);
        titleView = new TextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        // Left padding of two close-button widths and right padding of one keep the centred title
        // text clear of the portrait side and of the close button, which sits over the title's
        // top-right corner.
        titleView.setPadding(closeSize * 2, 0, closeSize, 0);
        titleView.setTextSize(COMPLEX_UNIT_PX, realSizeF(30.0F));
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(realSize(660.0F), realSize(30.0F));
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundImage.getId());
        titleLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, backgroundImage.getId());
        titleLayoutParams.topMargin = realSize(35.0F);
        titleLayoutParams.rightMargin = realSize(30.0F);
        addView(titleView, titleLayoutParams);
        String title = UIUtil.getString(getContext(), R.string.kg_rating__rating_title);
        // The title text is fitted into the same 660 by 30 box that its background drawable is
        // later sized to.
        TvUtil.autoFitText(titleView, title, titleLayoutParams.width, titleLayoutParams.height);
        ImgLoader.load("android_asset://kg-rating/sdk__title_bg.png").asDrawable()
                .size(titleLayoutParams.width, titleLayoutParams.height)
                .into(titleView);

        // Body text box of 530 by 135, placed under the title and right of the portrait. Its text
        // is supplied later by setFirstPageDataOfStyleA, setFirstPageDataOfStyleB or
        // setHighScoreData.
        contentView = new TextView(getContext());
        contentView.setId(VTools.getId());
        int margin = realSize(7.0F);
        contentView.setGravity(Gravity.START | Gravity.TOP);
        contentView.setPadding(margin, margin, margin, margin);
        contentView.setTextColor(Color.rgb(76, 59, 42));
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(realSize(530.0F), realSize(135.0F));
        contentLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, portraitImage.getId());
        contentLayoutParams.topMargin = realSize(3.0F);
        contentLayoutParams.leftMargin = realSize(3.0F);
        addView(contentView, contentLayoutParams);

        // The close button has no id because nothing aligns to it. It shares the frame's top-right
        // corner with the title box.
        ImageView closeImageView = new ImageView(getContext());
        closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundImage.getId());
        closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, backgroundImage.getId());
        addView(closeImageView, closeLayoutParams);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(closeSize).into(closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the close tap to the inherited onCloseClicked. This class does not dismiss
                // the popup by itself.
                onCloseClicked();
            }
        });
    }

    @Override
    protected void initStyleAViews() {

        // Single-line guide text placed under contentView and aligned to its left edge. The star
        // row below it aligns to this view's id.
        greetingView = new TextView(getContext());
        greetingView.setId(VTools.getId());
        greetingView.setSingleLine();
        greetingView.setGravity(Gravity.CENTER);
        greetingView.setTextColor(Color.rgb(106, 57, 6));
        greetingView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams greetingLayoutParams = new RelativeLayout.LayoutParams(realSize(490.0F), realSize(40.0F));
        greetingLayoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
        greetingLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
        addView(greetingView, greetingLayoutParams);

        // Sets the paint's starting size before the text is fitted into the 490 by 40 box.
        greetingView.getPaint().setTextSize(realSize(30.0F));
        String guide = UIUtil.getString(getContext(), R.string.kg_rating__rating_greeting_guide);
        TvUtil.autoFitText(greetingView, guide, greetingLayoutParams.width, greetingLayoutParams.height);

        // Horizontal star row whose left padding of 60 pushes the stars right within a 655-wide
        // background. It aligns right with the title so both end at the same edge.
        starsLayout = new LinearLayout(getContext());
        starsLayout.setId(VTools.getId());
        starsLayout.setOrientation(LinearLayout.HORIZONTAL);
        starsLayout.setGravity(Gravity.CENTER);
        starsLayout.setPadding(realSize(60.0F), realSize(5.0F), 0, realSize(5.0F));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(655.0F), realSize(92.0F));
        layoutParams.addRule(RelativeLayout.BELOW, greetingView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
        addView(starsLayout, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__star_bg.png").asDrawable().size(layoutParams.width, layoutParams.height)
                .into(starsLayout);

        // Star size equals the row height minus its vertical padding, so the stars fill the row
        // height. In design units, 92 − 5 − 5 gives 82.
        int starSize = layoutParams.height - starsLayout.getPaddingTop() - starsLayout.getPaddingBottom();
        // Exactly five stars are appended in order, and onStarClicked turns a star's child index
        // into its score.
        for (int i = 0; i < 5; i++) {
            addStar(starSize);
        }
    }

    @Override
    protected void initStyleBViews() {

        // Style B has no greeting or star row, so the body text grows from 135 to 300 design units
        // to use that space.
        ViewGroup.LayoutParams contentViewParams = contentView.getLayoutParams();
        contentViewParams.height = realSize(300.0F);
        contentView.setLayoutParams(contentViewParams);

        // Ensures buttonsLayout exists, because both buttons below read its height from its layout
        // params.
        submitRating();

        TextView leftView = new TextView(getContext());
        leftView.setSingleLine();
        leftView.setGravity(Gravity.CENTER);
        leftView.setTextColor(Color.WHITE);
        leftView.setTextSize(COMPLEX_UNIT_PX, realSizeF(25.0F));
        // Two 290-wide buttons with a 25 gap between them add up to 605, the exact width
        // submitRating gives the row.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(realSize(290.0F), buttonsLayout.getLayoutParams().height);
        buttonsLayout.addView(leftView, leftParams);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNormalClicked();
            }
        });
        String normal = UIUtil.getString(getContext(), R.string.kg_rating__just_so_so);
        TvUtil.autoFitText(leftView, normal, leftParams.width, leftParams.height);
        // All buttons in this class use the same 9-patch split points, 20 pixels in from each
        // edge. The transform is built with currentScale().
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_1.png").asDrawable().transformDrawable(new TransformTo9Patch(currentScale()) {
            @Override
            public int[] getDivX(int w) {
                return new int[]{20, w - 20};
            }

            @Override
            public int[] getDivY(int h) {
                return new int[]{20, 21, h - 20, h - 21};
            }
        }).size(leftParams.width, leftParams.height).into(leftView);


        TextView rightView = new TextView(getContext());
        rightView.setSingleLine();
        rightView.setGravity(Gravity.CENTER);
        rightView.setTextColor(Color.WHITE);
        rightView.setTextSize(COMPLEX_UNIT_PX, realSizeF(25.0F));
        // The right button matches the left one in size. Its left margin supplies the 25 gap.
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(realSize(290.0F), buttonsLayout.getLayoutParams().height);
        rightParams.leftMargin = realSize(25.0F);
        buttonsLayout.addView(rightView, rightParams);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button reports through onLikeClicked and the left one through
                // onNormalClicked, both inherited.
                onLikeClicked();
            }
        });
        String like = UIUtil.getString(getContext(), R.string.kg_rating__like);
        TvUtil.autoFitText(rightView, like, rightParams.width, rightParams.height);
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").asDrawable().transformDrawable(new TransformTo9Patch(currentScale()) {
            @Override
            public int[] getDivX(int w) {
                return new int[]{20, w - 20};
            }

            @Override
            public int[] getDivY(int h) {
                return new int[]{20, 21, h - 20, h - 21};
            }
        }).size(rightParams.width, rightParams.height).into(rightView);
    }

    @Override
    protected void showLowScorePage() {
        // Takes the first-page views out of the frame. removeView on a view that was never added,
        // such as starsLayout under style B, leaves the frame as it is.
        removeView(contentView);
        removeView(greetingView);
        removeView(starsLayout);

        // Creates the button row if style A ran, since only style B builds it earlier.
        // removeAllViews then drops any first-page buttons so that only the submit button remains.
        submitRating();
        buttonsLayout.removeAllViews();

        headlineView = new TextView(getContext());
        headlineView.setId(VTools.getId());
        headlineView.setIncludeFontPadding(false);
        headlineView.setGravity(Gravity.START | Gravity.BOTTOM);
        headlineView.setTextColor(Color.rgb(102, 79, 57));
        headlineView.setTextSize(COMPLEX_UNIT_PX, realSizeF(20.0F));
        // Width comes from contentView's last measured width, read after it was removed, so the
        // headline, options list, label and input all line up to the old body text column.
        RelativeLayout.LayoutParams headlineLayoutParams = new RelativeLayout.LayoutParams(contentView.getWidth(), realSize(35.0F));
        headlineLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        headlineLayoutParams.addRule(RelativeLayout.RIGHT_OF, portraitImage.getId());
        addView(headlineView, headlineLayoutParams);

        NestedScrollView scrollView = new NestedScrollView(getContext());
        scrollView.setId(VTools.getId());
        // Scroll area 160 design units tall under the headline. Its options list gets the same
        // fixed size, and setLowScoreOptions divides that height to size each row.
        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(contentView.getWidth(), realSize(160.0F));
        scrollLayoutParams.addRule(RelativeLayout.BELOW, headlineView.getId());
        scrollLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, headlineView.getId());
        addView(scrollView, scrollLayoutParams);
        optionsLayout = new LinearLayout(getContext());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(optionsLayout, new FrameLayout.LayoutParams(scrollLayoutParams.width, scrollLayoutParams.height));

        TextView otherLabel = new TextView(getContext());
        otherLabel.setId(VTools.getId());
        otherLabel.setIncludeFontPadding(false);
        otherLabel.setGravity(Gravity.START | Gravity.BOTTOM);
        otherLabel.setTextSize(COMPLEX_UNIT_PX, realSizeF(20.0F));
        otherLabel.setTextColor(Color.rgb(54, 39, 23));
        RelativeLayout.LayoutParams otherLabelLayoutParams = new RelativeLayout.LayoutParams(contentView.getWidth(), realSize(35.0F));
        otherLabelLayoutParams.addRule(RelativeLayout.BELOW, scrollView.getId());
        otherLabelLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, scrollView.getId());
        addView(otherLabel, otherLabelLayoutParams);
        TvUtil.autoFitText(otherLabel, UIUtil.getString(getContext(), R.string.kg_rating__other_option), otherLabelLayoutParams.width, otherLabelLayoutParams.height);

        // Free-text feedback box under the "other" label, as wide as the options list and 75
        // design units tall.
        feedbackInput = new EditText(getContext());
        feedbackInput.setId(VTools.getId());
        int margin = realSize(5.0F);
        feedbackInput.setPadding(margin, margin, margin, margin);
        // IME_FLAG_NO_EXTRACT_UI stops the soft keyboard from switching to a full-screen extract
        // editor, so the popup stays visible while typing.
        feedbackInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        feedbackInput.setGravity(Gravity.START | Gravity.TOP);
        feedbackInput.setTextColor(Color.rgb(113, 101, 74));
        feedbackInput.setHintTextColor(Color.rgb(113, 101, 74));
        feedbackInput.setTextSize(COMPLEX_UNIT_PX, realSizeF(18.0F));
        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(scrollLayoutParams.width, realSize(75.0F));
        editLayoutParams.addRule(RelativeLayout.BELOW, otherLabel.getId());
        editLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, otherLabel.getId());
        addView(feedbackInput, editLayoutParams);
        feedbackInput.setHint(UIUtil.getString(getContext(), R.string.kg_rating__rating_negative_other_detail));
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasInput = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (' ' != c && '\n' != c) {
                        hasInput = true;
                        break;
                    }
                }
                // Refreshes the submit button's enabled look after each edit.
                showOptionList();
            }
        });
        ImgLoader.load("android_asset://kg-rating/sdk__input_bg.png").asDrawable().size(editLayoutParams.width, editLayoutParams.height)
                .into(feedbackInput);

        // The submit button is centred alone in the 605-wide row at 330 wide. Its background is
        // assigned only by showOptionList.
        submitButton = new TextView(getContext());
        submitButton.setSingleLine();
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(COMPLEX_UNIT_PX, realSizeF(25.0F));
        LinearLayout.LayoutParams submitLayoutParams = new LinearLayout.LayoutParams(realSize(330.0F), buttonsLayout.getLayoutParams().height);
        buttonsLayout.addView(submitButton, submitLayoutParams);
        String submit = UIUtil.getString(getContext(), R.string.kg_rating__submit);
        TvUtil.autoFitText(submitButton, submit, submitLayoutParams.width, submitLayoutParams.height);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the inherited onSubmitClicked whether the button currently has
                // the grey look or the active one.
                onSubmitClicked();
            }
        });

        // Gift icon of 110 by 110, lifted 80 up and pulled 100 in from the portrait's bottom-right
        // corner.
        ImageView giftIcon = new ImageView(getContext());
        giftIcon.setId(VTools.getId());
        giftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams giftIconLayoutParams = new RelativeLayout.LayoutParams(realSize(110.0F), realSize(110.0F));
        giftIconLayoutParams.bottomMargin = realSize(80.0F);
        giftIconLayoutParams.rightMargin = realSize(100.0F);
        giftIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, portraitImage.getId());
        giftIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, portraitImage.getId());
        addView(giftIcon, giftIconLayoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__gift_pkg.png").size(giftIconLayoutParams.height).into(giftIcon);

        hintView = new TextView(getContext());
        hintView.setTextSize(COMPLEX_UNIT_PX, realSizeF(18.0F));
        hintView.setTextColor(Color.rgb(238, 213, 154));
        margin = realSize(3.0F);
        hintView.setPadding(margin, margin, margin, margin);
        // The hint's height equals the gift icon's bottom margin, 80, so the hint fills the band
        // between the icon and the portrait's bottom edge.
        RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(realSize(300.0F), giftIconLayoutParams.bottomMargin);
        hintLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, portraitImage.getId());
        hintLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, portraitImage.getId());
        addView(hintView, hintLayoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__low_score_hint_bg.png").asDrawable().size(hintLayoutParams.width, hintLayoutParams.height)
                .into(hintView);
    }

    @Override
    protected void showHighScorePage() {
        // The high-score page keeps contentView for its own text but drops the greeting and stars.
        // Under style B those views were never added.
        removeView(starsLayout);
        removeView(greetingView);

        // Shrinks the body text to 125 to make room for the divider, the gift and the reward text
        // below it.
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        contentParams.height = realSize(125.0F);
        contentView.setLayoutParams(contentParams);

        // Divider 3 units tall, as wide as contentView, 10 below it. The gift and reward text
        // align to its left edge.
        View line = new View(getContext());
        line.setId(VTools.getId());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(contentParams.width, realSize(3.0F));
        lineParams.topMargin = realSize(10.0F);
        lineParams.addRule(RelativeLayout.BELOW, contentView.getId());
        lineParams.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
        addView(line, lineParams);
        ImgLoader.load("android_asset://kg-rating/sdk__line_hor.png").asDrawable().size(lineParams.width, lineParams.height)
                .into(line);

        ImageView giftIcon = new ImageView(getContext());
        giftIcon.setId(VTools.getId());
        giftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams giftIconLayoutParams = new RelativeLayout.LayoutParams(lineParams.width, realSize(110.0F));
        giftIconLayoutParams.topMargin = realSize(10.0F);
        giftIconLayoutParams.addRule(RelativeLayout.BELOW, line.getId());
        giftIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, line.getId());
        addView(giftIcon, giftIconLayoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__gift_pkg.png").size(giftIconLayoutParams.height).into(giftIcon);

        TextView rewardTextView = new TextView(getContext());
        rewardTextView.setSingleLine();
        rewardTextView.setGravity(Gravity.CENTER);
        rewardTextView.setIncludeFontPadding(false);
        rewardTextView.setTextColor(Color.rgb(76, 59, 42));
        rewardTextView.setTextSize(COMPLEX_UNIT_PX, realSizeF(20.0F));
        RelativeLayout.LayoutParams rewardTextLayoutParams = new RelativeLayout.LayoutParams(lineParams.width, realSize(40.0F));
        rewardTextLayoutParams.addRule(RelativeLayout.BELOW, giftIcon.getId());
        rewardTextLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, line.getId());
        addView(rewardTextView, rewardTextLayoutParams);
        TvUtil.autoFitText(rewardTextView, UIUtil.getString(getContext(), R.string.kg_rating__rating_positive_reward),
                rewardTextLayoutParams.width, rewardTextLayoutParams.height);

        // Makes sure the row exists for style A and clears the style B buttons before the claim
        // button is added.
        submitRating();
        buttonsLayout.removeAllViews();

        ViewGroup.LayoutParams buttonsLayoutParams = buttonsLayout.getLayoutParams();
        // Left padding is the row width minus the divider width, so the centred button sits under
        // the text column instead of the full row. In design units, 605 − 530 gives 75.
        int margin = buttonsLayoutParams.width - lineParams.width;
        buttonsLayout.setPadding(margin, 0, 0, 0);

        TextView claimButton = new TextView(getContext());
        claimButton.setSingleLine();
        claimButton.setGravity(Gravity.CENTER);
        claimButton.setTextColor(Color.WHITE);
        claimButton.setTextSize(COMPLEX_UNIT_PX, realSizeF(25.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realSize(330.0F), buttonsLayout.getLayoutParams().height);
        buttonsLayout.addView(claimButton, layoutParams);
        String claim = UIUtil.getString(getContext(), R.string.kg_rating__rating_positive_claim_button);
        TvUtil.autoFitText(claimButton, claim, layoutParams.width, layoutParams.height);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claim button reports through the inherited onGotoStoreClicked.
                onGotoStoreClicked();
            }
        });
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").asDrawable().transformDrawable(new TransformTo9Patch(currentScale()) {
            @Override
            public int[] getDivX(int w) {
                return new int[]{20, w - 20};
            }

            @Override
            public int[] getDivY(int h) {
                return new int[]{20, 21, h - 20, h - 21};
            }
        }).size(layoutParams.width, layoutParams.height).into(claimButton);
    }

    @Override
    protected void setFirstPageDataOfStyleA(String content) {
        // Resets the paint to 25 design units before the text is fitted to the current 530 by 135
        // box.
        contentView.getPaint().setTextSize(realSize(25.0F));
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        TvUtil.autoFitMoreLine(contentView, content, contentParams.width, contentParams.height);
    }

    @Override
    protected void setFirstPageDataOfStyleB(String content) {
        // Same as style A, but the box is the 300-unit height that initStyleBViews set.
        contentView.getPaint().setTextSize(realSize(25.0F));
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        TvUtil.autoFitMoreLine(contentView, content, contentParams.width, contentParams.height);
    }

    @Override
    protected void setLowScoreOptions(String content, String hint, List<String[]> options) {
        // Needs showLowScorePage to have run, since headlineView, hintView and optionsLayout are
        // created only there.
        ViewGroup.LayoutParams headlineParam = headlineView.getLayoutParams();
        TvUtil.autoFitText(headlineView, content, headlineParam.width, headlineParam.height);
        ViewGroup.LayoutParams commentParam = hintView.getLayoutParams();
        TvUtil.autoFitMoreLine(hintView, hint, commentParam.width, commentParam.height);

        ViewGroup.LayoutParams layoutParams = optionsLayout.getLayoutParams();
        // Row height is the list height divided by 3.5, so three and a half rows are visible. In
        // design units, 160 / 3.5 gives 45.
        int height = (int) (layoutParams.height / 3.5F);
        // Each option array needs at least two entries: index 0 becomes the row tag that
        // getSelectedOption returns, and index 1 is the label shown. Rows are appended in list
        // order.
        for (String[] option : options) {
            addOptionRow(optionsLayout.getLayoutParams().width, height, option);
        }
    }

    @Override
    protected void setHighScoreData(String content) {
        contentView.getPaint().setTextSize(realSize(25.0F));
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        TvUtil.autoFitMoreLine(contentView, content, contentParams.width, contentParams.height);
    }

    @Override
    protected String getInputAdvice() {
        // Returns the typed feedback with leading and trailing whitespace removed, so input of
        // only blanks gives an empty string.
        return feedbackInput.getText().toString().trim();
    }

    @Override
    protected String getSelectedOption() {
        // Collects the tags of the ticked rows in row order, joined by commas. It returns an empty
        // string when none are ticked.
        int count = optionsLayout.getChildCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View view = optionsLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                String desc = (String) view.getTag();
                RelativeLayout l = (RelativeLayout) view;
                // The last child of each row is the mark overlay that addOptionRow adds last. A
                // non-null drawable on it means the row is ticked.
                ImageView checkBox = (ImageView) l.getChildAt(l.getChildCount() - 1);
                if (null != checkBox.getDrawable()) {
                    builder.append(desc).append(',');
                }
            }
        }
        // Drops the trailing comma. For example, "a," and "b," build "a,b,", which becomes "a,b".
        if (builder.length() > 0) builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Asset paths for the star, the unticked box and the tick mark, shared by addStar,
     * addOptionRow and onOptionClicked.
     */
    private static final String KG_RATING__STAR_N = "android_asset://kg-rating/sdk__star_n.png";

    private static final String KG_RATING__SELECT_N = "android_asset://kg-rating/sdk__select_n.png";

    private static final String KG_RATING__SELECT_Y = "android_asset://kg-rating/sdk__select_y.png";

    /**
     * Appends one square star of the given size, with 5 units of padding, to starsLayout and sends
     * its tap to onStarClicked.
     */
    private void addStar(int size) {
        ImageView star = new ImageView(getContext());
        star.setScaleType(ImageView.ScaleType.FIT_XY);
        int margin = realSize(5.0F);
        star.setPadding(margin, margin, margin, margin);
        LinearLayout.LayoutParams starParam = new LinearLayout.LayoutParams(size, size);
        starsLayout.addView(star, starParam);
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarClicked(v);
            }
        });
        ImgLoader.load(KG_RATING__STAR_N).size(size).into(star);
    }

    private void onStarClicked(View clickedStar) {
        // The score is the 1-based index of the tapped star, so the third star gives 3. If the
        // view is not found, the score stays 0.
        int score = 0;
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            if (starsLayout.getChildAt(i) == clickedStar) {
                score = i + 1;
            }
        }
        super.onScoreSelected(score);
    }

    private void addOptionRow(int w, int h, String[] option) {
        // Checkbox size is the row height minus 3. The label gets the rest of the width minus two
        // 3-unit gaps. With a 45 row this gives a 42 box and a label of w − 48.
        int checkBoxSize = h - realSize(3.0F);
        int labelSize = w - checkBoxSize - realSize(3.0F) * 2;
        RelativeLayout root = new RelativeLayout(getContext());
        // The tag holds option[0], which getSelectedOption later reads back.
        root.setTag(option[0]);
        optionsLayout.addView(root, new LinearLayout.LayoutParams(w, h));

        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setSingleLine();
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20.0F));
        textView.setTextColor(Color.rgb(54, 39, 23));
        RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(labelSize, checkBoxSize);
        root.addView(textView, labelParam);
        TvUtil.autoFitText(textView, option[1], labelParam.width, labelParam.height);

        // Divider pinned to the row's bottom edge across the full width.
        View line = new View(getContext());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(w, realSize(3.0F));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(line, lineParams);
        ImgLoader.load("android_asset://kg-rating/sdk__line_hor.png").asDrawable()
                .size(lineParams.width, lineParams.height)
                .into(line);

        // Tap target showing the unticked image. onOptionClicked finds the mark as the child right
        // after this view, so the order of addView calls here must stay as it is.
        final ImageView checkBox = new ImageView(getContext());
        checkBox.setId(VTools.getId());
        checkBox.setScaleType(ImageView.ScaleType.FIT_XY);
        int margin = realSize(3.0F);
        checkBox.setPadding(margin, margin, margin, margin);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(checkBoxSize, checkBoxSize);
        checkBoxParams.rightMargin = realSize(5.0F);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(checkBox, checkBoxParams);
        ImgLoader.load(KG_RATING__SELECT_N).size(checkBoxSize).into(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(root, v);
            }
        });

        // Overlay the same size as the box, offset 2 units and aligned to its bottom-left. It
        // starts with no image, which is the unticked state.
        ImageView mark = new ImageView(getContext());
        mark.setId(VTools.getId());
        mark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(checkBoxSize, checkBoxSize);
        markParams.leftMargin = realSize(2.0F);
        markParams.bottomMargin = realSize(2.0F);
        markParams.addRule(RelativeLayout.ALIGN_LEFT, checkBox.getId());
        markParams.addRule(RelativeLayout.ALIGN_BOTTOM, checkBox.getId());
        root.addView(mark, markParams);
    }

    private void onOptionClicked(RelativeLayout root, View checkBox) {
        // Scans the row for the tapped box and toggles the mark that directly follows it, then
        // refreshes the submit button.
        int size = root.getChildCount();
        for (int i = 0; i < size; i++) {
            View v = root.getChildAt(i);
            if (v == checkBox) {
                ImageView mark = (ImageView) root.getChildAt(i + 1);
                String url = null;
                // An empty mark means the row was unticked: the inherited selection count is
                // increased and the tick image is chosen. Otherwise the count is decreased and url
                // stays null.
                if (null == mark.getDrawable()) {
                    addSelectedOption();
                    url = KG_RATING__SELECT_Y;
                } else {
                    removeSelectedOption();
                }
                // Uses the mark's measured size, so it depends on the row having been laid out
                // already.
                ImgLoader.load(url).asDrawable().size(mark.getWidth(), mark.getHeight())
                        .into(mark);
            }
        }
        // Called after the selection count changes, so the button reflects the new count.
        showOptionList();
    }

    /**
     * Creates the shared 605 by 64 button row once, at the frame's bottom-right with margins of 25
     * and 35.
     */
    private void submitRating() {
        // Later calls return at once and leave the existing row and its children alone, which lets
        // every page call this safely.
        if (null != this.buttonsLayout) {
            return;
        }
        int width = realSize(605.0F);
        this.buttonsLayout = new LinearLayout(getContext());
        this.buttonsLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, realSize(64.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, backgroundImage.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundImage.getId());
        layoutParams.bottomMargin = realSize(25.0F);
        layoutParams.rightMargin = realSize(35.0F);
        this.addView(buttonsLayout, layoutParams);
    }

    @Override
    protected void showOptionList() {
        // Chooses the submit button's look from the current state and loads it at the button's
        // measured size.
        Request request;
        TransformTo9Patch transform;
        // Grey when no option is ticked and the text has no input. Either a ticked option or input
        // is enough for the active image.
        if (0 >= this.getSelectedOptionsCount() && !hasInput) {
            // 禁用
            request = ImgLoader.load("android_asset://kg-rating/sdk__btn_grey.png").asDrawable();
            transform = new TransformTo9Patch(currentScale()) {
                @Override
                public int[] getDivX(int w) {
                    return new int[]{20, w - 20};
                }

                @Override
                public int[] getDivY(int h) {
                    return new int[]{20, 21, h - 20, h - 21};
                }
            };
        } else {
            // 激活
            request = ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").asDrawable();
            transform = new TransformTo9Patch(currentScale()) {
                @Override
                public int[] getDivX(int w) {
                    return new int[]{20, w - 20};
                }

                @Override
                public int[] getDivY(int h) {
                    return new int[]{20, 21, h - 20, h - 21};
                }
            };
        }

        // Both branches share the same 9-patch split and target. Only the source image differs.
        request.transformDrawable(transform).size(this.submitButton.getWidth(), this.submitButton.getHeight())
                .into(this.submitButton);
    }
}
