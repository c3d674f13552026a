/*
 * Shows up to three timed reward items as an auto-rotating ViewPager carousel, with a row of
 * position dots beneath it. appendRewardBean builds a GiftGrabItemView for each reward, starts its
 * countdown and adds it to the list the pager adapter was built on. Once three items are held, a
 * new one replaces the last. After each list change the dots are rebuilt, the adapter is notified
 * and the rotation is rescheduled; the registered DataSetObserver then returns the pager to page
 * zero and refreshes the animation and dots. Clicking an item removes it and, when its timer is
 * not running, forwards either a claim or a network-error toast to OnGrabPageClickListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GiftGrabPagerAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftGrabPageView extends LinearLayout {

    /**
     * Cap on items held at once; an append beyond it replaces the last item instead of growing the
     * list.
     */
    private static final int GIFT_GRAB_MAX_COUNT = 3;
    /**
     * Rotation period in milliseconds; mWheelRunnable also uses it, less 500 ms, as the quiet time
     * required after a user drag.
     */
    private static final int WHEEL_INTERNAL_TIME = 8000;

    private LinearLayout mGiftGrabDotsContainer;
    private ViewPager mGiftGrabViewPager;

    private List<GiftGrabItemView> mGiftGrabItemViews;

    private List<View> mGiftGrabDotViews;


    private GiftGrabPagerAdapter mGiftGrabPagerAdapter;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private OnGrabPageClickListener mOnGrabPageClickListener;

    /**
     * Wall-clock time of the last drag release or automatic turn; mWheelRunnable compares against
     * it so a manual swipe postpones the next automatic turn.
     */
    private long mReleaseTime = 0;
    /**
     * True only while the user is dragging the pager; set in onPageScrollStateChanged.
     */
    private boolean mIsScrolling;


    public GiftGrabPageView(Context context) {
        super(context);
        initView();
    }

    public GiftGrabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftGrabPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout must be inflated and both views found before initGiftGrabContainer attaches
        // the adapter and listener to them.
        inflate(getContext(), R.layout.gss_res_gift_grab_page_layout, this);

        mGiftGrabViewPager = findViewById(R.id.gift_grab_viewpager);
        mGiftGrabDotsContainer = findViewById(R.id.gift_grab_dots_container_layout);
        initGiftGrabContainer();
    }

    private RewardBean addRewardBean(String rewardID, String rewardName, String rewardIcon, long delay, long validTime, long channelId) {
        RewardBean model = new RewardBean();
        model.setRewardID(rewardID);
        model.setRewardName(rewardName);
        model.setRewardIcon(rewardIcon);
        model.setDelay(delay);
        model.setValidTime(validTime);
        model.setChannelId(channelId);
        return model;
    }

    /**
     * 追加GrabItemView
     *
     * @param rewardBean 奖励信息
     * @param validTime  领取倒计时
     */
    public void appendRewardBean(RewardBean rewardBean, long validTime) {
        setVisibility(VISIBLE);
        if (mGiftGrabItemViews.size() < GIFT_GRAB_MAX_COUNT) {
            GiftGrabItemView view = new GiftGrabItemView(getContext());
            // A positive validTime becomes the countdown; zero or a negative value uses the
            // one-argument startTimer.
            if (validTime > 0) {
                view.startTimer(rewardBean, validTime);
            } else {
                view.startTimer(rewardBean);
            }
            view.setCloseBtnModel(false);
            view.setOnGrabItemClickListener(onGrabItemClickListener);
            mGiftGrabItemViews.add(view);
            // Dots are rebuilt before the adapter is notified, so the observer's updateDotView
            // sees the new count; going from one item to two creates the first two dots.
            generateDotView();
            mGiftGrabPagerAdapter.notifyDataSetChanged();
            // Restarts the full 8000 ms wait, so every append delays the next automatic turn.
            postWheelDelayRunnable();
        } else {
            updateGiftGrabPager(rewardBean, validTime);
        }
    }

    /**
     * 启动轮播
     */
    private void postWheelDelayRunnable() {
        // Uses the pager's attached child pages as the page count; with one page or none there is
        // nothing to rotate.
        if (mGiftGrabViewPager.getChildCount() <= 1) {
            return;
        }
        if (mHandler == null) {
            return;
        }
        // Removing first keeps at most one pending check, so repeated calls reset the delay
        // instead of stacking runnables.
        mHandler.removeCallbacks(mWheelRunnable);
        mHandler.postDelayed(mWheelRunnable, WHEEL_INTERNAL_TIME);
    }

    /**
     * 轮播检测任务
     */
    private final Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler == null) {
                return;
            }
            // Example: if a drag was released 3000 ms before this fires, 3000 is not above 7500,
            // so the turn is skipped and another 8000 ms wait is scheduled.
            if ((System.currentTimeMillis() - mReleaseTime) > WHEEL_INTERNAL_TIME - 500) {
                mHandler.post(mWheelHandleRunnable);
            } else {
                postWheelDelayRunnable();
            }
        }
    };

    /**
     * 轮播任务
     */
    private final Runnable mWheelHandleRunnable = new Runnable() {
        @Override
        public void run() {
            // While a finger is on the pager the turn is skipped, but the timestamp and the next
            // schedule still advance.
            if (!mIsScrolling) {
                updateGiftGrabSelectedItem();
            }
            mReleaseTime = System.currentTimeMillis();
            postWheelDelayRunnable();
        }
    };

    /**
     * 切换下一个奖励项
     */
    private void updateGiftGrabSelectedItem() {
        int currentItem = mGiftGrabViewPager.getCurrentItem();
        // Wraps to the first page after the last one; with three pages the order is 0, 1, 2, 0.
        if (currentItem < mGiftGrabViewPager.getChildCount() - 1) {
            currentItem++;
        } else {
            currentItem = 0;
        }
        mGiftGrabViewPager.setCurrentItem(currentItem);
    }

    /**
     * 礼包选中效果
     *
     * @param selectedIndex 选中的position
     */
    private void updateDotView(int selectedIndex) {
        // With no dot views (fewer than two items) nothing is restyled, and the container keeps
        // its previous visibility.
        if (mGiftGrabDotViews != null && mGiftGrabDotViews.size() > 0) {
            for (int i = 0; i < mGiftGrabDotViews.size(); i++) {
                mGiftGrabDotViews.get(i).setBackground(null);
                if (selectedIndex == i) {
                    mGiftGrabDotViews.get(i).setBackgroundResource(R.drawable.gss_res_gift_grab_dot_selected_bg);
                } else {
                    mGiftGrabDotViews.get(i).setBackgroundResource(R.drawable.gss_res_gift_grab_dot_normal_bg);
                }
            }
            // INVISIBLE rather than GONE keeps the dot row's space in the layout.
            if (mGiftGrabDotViews.size() <= 1) {
                mGiftGrabDotsContainer.setVisibility(INVISIBLE);
            } else {
                mGiftGrabDotsContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 生成礼包下面的小圆点
     */
    private void generateDotView() {
        // Rebuilds all dots on every call, one per item, each unselected; updateDotView applies
        // the selection afterwards.
        if (mGiftGrabDotViews == null) {
            mGiftGrabDotViews = new ArrayList<>();
        } else {
            mGiftGrabDotViews.clear();
        }
        mGiftGrabDotsContainer.removeAllViews();

        // With fewer than two items, the list and the container are left empty.
        if (mGiftGrabItemViews.size() < 2) {
            return;
        }

        // Each dot is 2 dp square, while the margin values of 6 go to setMargins as raw pixels.
        // All dots share this one LayoutParams instance.
        int itemSizePx = Utils.dp2px(getContext(), 2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSizePx, itemSizePx);
        layoutParams.setMargins(6, 0, 6, 0);
        for (int i = 0; i < mGiftGrabItemViews.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            imageView.setBackground(null);
            imageView.setImageResource(R.drawable.gss_res_gift_grab_dot_normal_bg);

            mGiftGrabDotViews.add(imageView);

            mGiftGrabDotsContainer.addView(imageView);
        }
    }

    private void initGiftGrabContainer() {
        // The list is created once and handed to the adapter; later code changes it in place and
        // then calls notifyDataSetChanged.
        if (mGiftGrabItemViews == null) {
            mGiftGrabItemViews = new ArrayList<>();
        }
        if (mGiftGrabPagerAdapter == null) {
            mGiftGrabPagerAdapter = new GiftGrabPagerAdapter(mGiftGrabItemViews);
            // Registering the observer here routes every later notifyDataSetChanged through it,
            // which resets the selection.
            mGiftGrabPagerAdapter.registerDataSetObserver(dataSetObserver);
            mGiftGrabViewPager.setAdapter(mGiftGrabPagerAdapter);
            mGiftGrabViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mGiftGrabViewPager.setCurrentItem(0);
            // Keeping two offscreen pages on each side keeps all three possible pages
            // instantiated, which lets getChildCount serve as the item count.
            mGiftGrabViewPager.setOffscreenPageLimit(2);
        }

        if (mOnPageChangeListener == null) {
            mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The bounds check stops a stale position from indexing past the list.
                    if (mGiftGrabItemViews != null && mGiftGrabItemViews.size() > position) {
                        GiftGrabItemView giftGrabItemView = mGiftGrabItemViews.get(position);
                        giftGrabItemView.restartAnimation();
                    }
                    updateDotView(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        mIsScrolling = true;
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Recording the release time here holds off the automatic turn for about
                        // 7.5 s after a manual swipe.
                        mReleaseTime = System.currentTimeMillis();
                        mIsScrolling = false;
                    } else {
                        // Settling, as after a fling or setCurrentItem, clears the flag without
                        // touching the release time.
                        mIsScrolling = false;
                    }
                }
            };
        }
        mGiftGrabViewPager.addOnPageChangeListener(mOnPageChangeListener);
        generateDotView();
        updateDotView(0);
    }


    /**
     * 当奖励列表数量达到3个时, 更新View的逻辑
     *
     * @param rewardBean 将要追加的礼物信息
     * @param validTime  领取倒计时
     */
    private void updateGiftGrabPager(RewardBean rewardBean, long validTime) {
        if (mGiftGrabItemViews != null) {
            ArrayList<RewardBean> arrayList = new ArrayList<>();
            // Reached only when the list is full, so removing the last element is safe. The
            // removed view's timer is stopped so that its countdown ends.
            GiftGrabItemView itemView = mGiftGrabItemViews.remove(mGiftGrabItemViews.size() - 1);
            itemView.stopTimer();
            for (GiftGrabItemView giftGrabItemView : mGiftGrabItemViews) {
                RewardBean bean = giftGrabItemView.getRewardBean();
                if (bean != null) {
                    arrayList.add(bean);
                }
            }
            // The new reward takes the freed last slot; for example, items A, B and C followed by
            // D become A, B, D.
            GiftGrabItemView view = new GiftGrabItemView(getContext());
            if (validTime > 0) {
                view.startTimer(rewardBean, validTime);
            } else {
                view.startTimer(rewardBean);
            }
            view.setCloseBtnModel(false);
            view.setOnGrabItemClickListener(onGrabItemClickListener);
            mGiftGrabItemViews.add(view);
            generateDotView();
            mGiftGrabPagerAdapter.notifyDataSetChanged();
            postWheelDelayRunnable();
        }
    }

    /**
     * One listener is shared by every item view this page creates.
     */
    private final GiftGrabItemView.OnGrabItemClickListener onGrabItemClickListener = new GiftGrabItemView.OnGrabItemClickListener() {
        @Override
        public void onClick(RewardBean reward, boolean isTimerOn) {
            String rewardID = reward.getRewardID();
            LoganHelper.IXPlayerModuleReport("RewardSelected", "OpenReward  rewardID:" + rewardID);
            clickOnTimingGift(rewardID, reward.getChannelId(), isTimerOn);
        }

        @Override
        public void onFinish(GiftGrabItemView view) {
            if (mGiftGrabPagerAdapter != null) {
                // Notifying triggers dataSetObserver, which returns to page 0 and restarts the
                // current item's animation.
                mGiftGrabPagerAdapter.notifyDataSetChanged();
            }
        }

    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Runs after every notifyDataSetChanged; with an empty list it does nothing.
            int count = mGiftGrabItemViews.size();
            int currentItem = mGiftGrabViewPager.getCurrentItem();
            if (count > 0) {
                // With several items and a page other than 0 selected, setCurrentItem(0) fires
                // onPageSelected, which restarts the animation and dots. Otherwise the same work
                // is done directly; a single item on page 0 takes this else branch.
                if (count > 1 && currentItem != 0) {
                    mGiftGrabViewPager.setCurrentItem(0);
                } else {
                    mGiftGrabItemViews.get(currentItem).restartAnimation();
                    updateDotView(0);
                }
            }
        }
    };

    /**
     * 点击定时礼物
     */
    private void clickOnTimingGift(String rewardID, Long channelId, boolean isTimerOn) {
        if (mGiftGrabItemViews != null && mGiftGrabItemViews.size() > 0) {
            // The last remaining item is cleared through resetGiftGrab, which also hides this view
            // and cancels rotation.
            if (mGiftGrabItemViews.size() <= 1) {
                resetGiftGrab();
            } else {
                // Removes the page being shown; clicking page 1 of three leaves the former pages 0
                // and 2.
                int currentItem = mGiftGrabViewPager.getCurrentItem();
                GiftGrabItemView giftGrabItemView = mGiftGrabItemViews.get(currentItem);
                giftGrabItemView.stopTimer();
                mGiftGrabItemViews.remove(currentItem);

                generateDotView();

                mGiftGrabPagerAdapter.notifyDataSetChanged();

                setVisibility(VISIBLE);
                postWheelDelayRunnable();
            }
            // The network check and claim happen only when the item's timer is not running, but
            // the item is removed either way.
            if (!isTimerOn) {
                if (!NetworkUtils.isNetworkAvaialble(getContext())) {
                    if (mOnGrabPageClickListener != null) {
                        mOnGrabPageClickListener.toast(LanguageUtils.getInstance().getString("gss_res_network_error"));
                    }
                } else {
                    if (mOnGrabPageClickListener != null) {
                        mOnGrabPageClickListener.onClaimClick(rewardID, channelId);
                    }
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the super call when the value is unchanged; appendRewardBean and clickOnTimingGift
        // call this on every invocation.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
    }

    /**
     * 释放礼包列表
     */
    private void releaseGiftGrab() {
        if (mGiftGrabDotViews != null) {
            mGiftGrabDotViews.clear();
        }
        if (mGiftGrabItemViews != null) {
            // Each countdown is stopped before the list is cleared, so no removed view keeps its
            // timer running.
            for (int i = 0; i < mGiftGrabItemViews.size(); i++) {
                GiftGrabItemView giftGrabItemView = mGiftGrabItemViews.get(i);
                giftGrabItemView.stopTimer();
            }
            mGiftGrabItemViews.clear();
        }
    }

    public void resetGiftGrab() {
        // Items are cleared before the notification, so the observer sees a count of 0 and does
        // nothing.
        releaseGiftGrab();
        if (mGiftGrabPagerAdapter != null) {
            mGiftGrabPagerAdapter.notifyDataSetChanged();
        }
        setVisibility(GONE);
        if (mHandler != null) {
            // Cancels a pending rotation check; the next append schedules rotation again.
            mHandler.removeCallbacks(mWheelRunnable);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, so every rotation runnable runs
     * on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());

    public void release() {
        // Only detaches the data observer; timers and rotation are stopped by resetGiftGrab.
        if (mGiftGrabPagerAdapter != null && dataSetObserver != null) {
            mGiftGrabPagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    public void setOnGrabPageClickListener(OnGrabPageClickListener onGrabPageClickListener) {
        mOnGrabPageClickListener = onGrabPageClickListener;
    }

    /**
     * Host callbacks: onClaimClick gets the clicked reward's ID and channel when a claim should
     * proceed, and toast gets a localized network-error message.
     */
    public interface OnGrabPageClickListener {
        void onClaimClick(String rewardID, Long channelId);

        void toast(String text);
    }
}
