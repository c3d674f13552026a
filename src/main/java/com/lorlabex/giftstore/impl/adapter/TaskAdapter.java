/*
 * Shows tasks as fixed-size cards. Each card has a title, a progress line, a slot at the right, a
 * hammer image and a guide image. The slot holds either a status or reward label or an action
 * button. bind chooses what the card shows from the item's status and the adapter's completed
 * flag. The buttons report back through TaskListener, either selecting the task after the hammer
 * animation or opening its gotoTarget. The shared config's click_task_package popup switch decides
 * whether the first card shows the guide, and the buttons can turn it off.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.TaskItem;
import com.lorlabex.giftstore.event.DecimalUtil;
import com.lorlabex.giftstore.impl.views.LayeredTextView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    /**
     * Optional. When it is null, taps still play the hammer or hide the guide but report nothing.
     */
    private TaskListener        listener;
    /**
     * When true, no card shows the guide or a button. Every card whose status is not 2 shows the
     * completed label. The flag is read at bind time, so set it before the list is bound.
     */
    private       boolean       completed = false;
    /**
     * getData returns this same list, so the caller's edits to it are what gets bound.
     */
    private final List<TaskItem> items     = new ArrayList<>();

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public List<TaskItem> getData() {
        return items;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates TaskHolder. The position is
     * passed on so that only the first card can show the guide.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TaskHolder) holder).bind(items.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context             context = parent.getContext();
        // Cards are realSize(415) by realSize(94). The divider in each card is also 415 wide, so
        // it spans the whole card.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(94));
        RelativeLayout      view   = new RelativeLayout(context);
        view.setLayoutParams(layoutParams);
        TaskHolder holder = new TaskHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    /**
     * Holds one card's views, created once per holder. bind switches their visibility and text for
     * each item, so every branch there sets the guide, hammer, button and label again.
     */
    private class TaskHolder extends KGHolder<TaskHolder> {
        private TextView               titleText;    //Content
        private TextView               countText;    //process/paramX
        private TextView               rewardText;
        private LayeredTextView actionButton;
        private ImageView              hammerIcon;
        private ImageView              guideIcon;
        private RelativeLayout root;

        TaskHolder(View itemView) {
            super(itemView);
            Context        context        = itemView.getContext();
            RelativeLayout contentLayout  = (RelativeLayout) itemView;
            // Loaded once per card and used for the reward label.
            Typeface       calistTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
            root = contentLayout;
            //titleText
            titleText = new TextView(context);
            titleText.setTextColor(Color.parseColor("#563E27"));
            titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleText.setTextSize(0, KGGiftStore.realSize(19));

            // The title box is 280 by 60 at the top-left. The progress line is the same width and
            // sits near the bottom.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(60));
            contentLayout.addView(titleText, relativeLayoutParams);
            //countText
            countText = new TextView(context);
            countText.setTextSize(0, KGGiftStore.realSize(17));

            relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(23));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.bottomMargin = KGGiftStore.realSize(8);
            contentLayout.addView(countText, relativeLayoutParams);
            //rewardText
            rewardText = new TextView(context);
            rewardText.setTextSize(0, KGGiftStore.realSize(21));
            rewardText.setTextColor(Color.parseColor("#7F6034"));
            rewardText.setGravity(Gravity.CENTER);
            rewardText.setTypeface(calistTypeface);

            //Process：completed|incomplete
            //Process complete: button or rewards
            relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(114), KGGiftStore.realSize(42));
            // This one params object is used for both rewardText and actionButton, so both occupy
            // the same slot at the right. Each branch of bind makes exactly one of them visible.
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayoutParams.setMarginEnd(KGGiftStore.realSize(28));
            contentLayout.addView(rewardText, relativeLayoutParams);
            //actionButton
            actionButton = new LayeredTextView(context);
            actionButton.setTextSize(KGGiftStore.realSize(23));
            actionButton.setTextColor(Color.WHITE);
            actionButton.setShadow((float) KGGiftStore.realSize(2), Color.BLACK);
            contentLayout.addView(actionButton, relativeLayoutParams);
            //hammerIcon
            hammerIcon = new ImageView(context);
            relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(90), KGGiftStore.realSize(92));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The negative end margin lets the hammer extend 6 units past the card's end edge.
            relativeLayoutParams.setMarginEnd(-KGGiftStore.realSize(6));
            contentLayout.addView(hammerIcon, relativeLayoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__hammer.png").asDrawable().into(hammerIcon);
            //guideIcon
            guideIcon = new ImageView(context);
            relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(99), KGGiftStore.realSize(56));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.topMargin = KGGiftStore.realSize(20);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // The guide is set 180 in from the end. The slot ends 28 + 114 = 142 from the end, so
            // the guide sits to the left of the slot.
            relativeLayoutParams.setMarginEnd(KGGiftStore.realSize(180));
            contentLayout.addView(guideIcon, relativeLayoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__task_guide.png").asDrawable().into(guideIcon);
            //div
            ImageView divider = new ImageView(context);
            relativeLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(3));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(divider, relativeLayoutParams);
            // All card images come from the kg-gift-store asset folder through ImgLoader.
            ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_divider.png").asDrawable().into(divider);

        }

        public void bind(final TaskItem item, int position) {
            // The config is captured as a final local so the click handlers below can turn off the
            // popup.
            final GiftStoreData data = KGGiftStore.get().getConfig();
            // 显示指引只有第一条显示
            if (completed == false && position == 0 && data.isPopupEnabled("click_task_package")) {
                //in-progress showing guide animation
                if (item.status == 1 || (item.status == 0 && !TextUtils.isEmpty(item.gotoTarget) && !completed)) {
                    // Reached only for the first card, outside completed mode, with the popup
                    // enabled. It is further limited to status 1, or status 0 with a gotoTarget,
                    // which are the cases that get a button below.
                    guideIcon.setVisibility(View.VISIBLE);
                    // A fresh AnimationSet is loaded from the application context on each bind.
                    AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(KGTools.getActivity().getApplicationContext(), R.anim.kg_sdk_giftstore__guide);
                    guideIcon.startAnimation(animation);
                } else {
                    guideIcon.setVisibility(View.GONE);
                }
            } else {
                // Hidden explicitly in every other case, because a recycled holder may still show
                // the guide from an earlier first-row bind.
                guideIcon.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = titleText.getLayoutParams();
            // The size (in pixels) is reset before desc is fitted into the title box, so fitting
            // starts from the same size on every bind.
            titleText.setTextSize(0, KGGiftStore.realSize(19));
            TvUtil.autoFitMoreLine(titleText, item.desc, params.width, params.height);

            //Progress
            countText.setText("(" + item.process + "/" + item.paramX + ")");

            //Award
            if (item.status == 2) {
                //completed-reward drop（n%）
                actionButton.setVisibility(View.GONE);
                // Status 2 is checked first, so its reward label shows whether or not completed is
                // set.
                rewardText.setVisibility(View.VISIBLE);
                // The probability is a fraction shown as a percentage. For example, 0.05 times 100
                // gives 5.00, which formatPlain turns into the text between "+" and "%".
                // probability must not be null.
                String probability = DecimalUtil.formatPlain(item.probability.multiply(new BigDecimal(100)));
                rewardText.setText("+" + probability + "%");
                hammerIcon.setVisibility(View.GONE);
            } else if (item.status == 1 && completed == false) {
                //completed, critical hit button
                rewardText.setVisibility(View.GONE);
                // Status 1 gets the critical hit button only outside completed mode; in completed
                // mode it falls to the last branch.
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_critical_hit"));
                ImgLoader.load("android_asset://kg-gift-store/sdk__button_yellow.png").asDrawable().into(actionButton);
                hammerIcon.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind, so the tap refers to this card's item
                // and not to an earlier item bound to the same holder.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The hammer animation starts at once. The listener call and the popup
                        // switch-off are handed to ThreadUtil.runOnUI with a 490 ms delay.
                        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(KGTools.getActivity().getApplicationContext(), R.anim.kg_sdk_giftstore__hammer);
                        hammerIcon.startAnimation(animation);

                        // Without a listener, only the animation plays and the popup stays
                        // enabled.
                        if (listener != null) {
                            ThreadUtil.runOnUI(new Runnable() {
                                @Override public void run() {
                                    listener.onTaskSelected(item);
                                    data.disablePopup("click_task_package");
                                }
                            }, 490L);
                        }
                    }
                });
            } else if (item.status == 0 && TextUtils.isEmpty(item.gotoTarget) == false && completed == false) {
                //incompleted:Go
                rewardText.setVisibility(View.GONE);
                hammerIcon.setVisibility(View.GONE);
                // Status 0 gets the Go button only when gotoTarget is non-empty and completed is
                // false.
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_go"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Tapping Go while the guide is showing stops its animation, hides it and
                        // turns the popup off, so later binds no longer show the guide.
                        if (guideIcon.getVisibility() == View.VISIBLE) {
                            guideIcon.clearAnimation();
                            guideIcon.setVisibility(View.GONE);
                            data.disablePopup("click_task_package");
                        }

                        if (listener != null) {
                            // Hands the task's gotoTarget to the listener unchanged.
                            listener.onLinkOpened(item.gotoTarget);
                        }
                    }
                });
                ImgLoader.load("android_asset://kg-gift-store/sdk__button_blue.png").asDrawable().into(actionButton);
            } else {
                //incompleted, completed
                hammerIcon.setVisibility(View.GONE);
                // Reached for status 0 without a gotoTarget, for statuses other than 0, 1 and 2,
                // and for status 0 or 1 in completed mode.
                actionButton.setVisibility(View.GONE);
                rewardText.setVisibility(View.VISIBLE);
                String incom = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_incomplete");
                String comp  = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__taskcard_completed");
                // In completed mode every such card reads as completed; otherwise it reads as
                // incomplete.
                rewardText.setText(completed == true ? comp : incom);
            }
        }
    }

    /**
     * Button callbacks. onTaskSelected fires after a critical hit tap, and onLinkOpened fires with
     * the task's gotoTarget after a Go tap.
     */
    public interface TaskListener {
        void onTaskSelected(TaskItem task);

        void onLinkOpened(String link);
    }
}
