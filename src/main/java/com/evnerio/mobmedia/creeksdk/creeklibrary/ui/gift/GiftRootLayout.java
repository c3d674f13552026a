/*
 * Queues incoming gifts and shows them as animated rows, with at most three rows on screen at
 * once. loadGift first tries to merge a gift into a visible row with the same user-plus-gift tag.
 * Otherwise addGift queues it in a map ordered by descending sort number. showGift takes the
 * highest-sorted gift and adds a new GiftItemLayout at the top, and the end-of-animation callback
 * of each row calls showGift again to drain the queue.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class GiftRootLayout extends LinearLayout {
    public final String TAG = GiftRootLayout.class.getSimpleName();

    /**
     * The reversed comparator makes firstEntry the highest sortNum. Two gifts with the same
     * sortNum share a key, so the later one replaces the earlier one.
     */
    private final TreeMap<Long, Gift> giftBeanTreeMap = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return o2.compareTo(o1);
        }
    });

    public GiftRootLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    private void init(Context context) {
    }

    public void loadGift(Gift giftBean) {

        if (giftBeanTreeMap == null) {
            return;
        }

        // User name and gift name are joined to tell whether two gifts are the same stream.
        // Visible rows are matched by getMyTag and queued gifts by the same joined string.
        String tag = giftBean.getUserName() + giftBean.getGiftName();
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            // The cast requires every child of this layout to be a GiftItemLayout, which is true
            // when rows are added only through addGiftView.
            final GiftItemLayout itemLayout = (GiftItemLayout) getChildAt(j);
            if (itemLayout.getState() == 1 && itemLayout.getMyTag().equals(tag)) {
                itemLayout.addCount(giftBean.getGroup());
                return;
            }
        }
        addGift(giftBean);
    }

    public void addGift(Gift giftBean) {
        if (giftBeanTreeMap == null) return;
        // Only a gift that lands in an empty queue is shown at once. Otherwise it waits until a
        // row's animation ends and giftAnimEnd calls showGift.
        if (giftBeanTreeMap.size() == 0) {
            giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
            showGift();
            return;
        }
        Set<Long> keys = giftBeanTreeMap.keySet();
        for (Long key : keys) {
            Gift giftNow = giftBeanTreeMap.get(key);
            String tagNow = giftBean.getUserName() + giftBean.getGiftName();
            String tagOld = giftNow.getUserName() + giftNow.getGiftName();
            // A queued gift with the same tag is swapped for the newer one, which may change its
            // queue position. The method returns right after the change, so the key iteration does
            // not go on over a modified map.
            if (tagNow.equals(tagOld)) {
                giftBeanTreeMap.remove(giftNow.getSortNum());
                giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
                return;
            }
        }
        giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
    }

    public void showGift() {
        if (isEmpty()) return;
        int childs = getChildCount();
        // This caps the display at three rows. Gifts that arrive while three rows are shown stay
        // queued.
        if (childs < 3) {
            addGiftView(getGift());
        }
    }

    private void addGiftView(Gift giftBean) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_gift);
        anim.setFillAfter(true);

        GiftItemLayout giftView = new GiftItemLayout(getContext());
        giftView.setAnimListener(this::giftAnimEnd);
        giftView.setData(giftBean);
        // Index 0 puts the newest row at the top. The params are full width (-1) and 63 dp high.
        addView(giftView, 0, new LayoutParams(-1, Utils.dp2px(getContext(),63)));
        giftView.startAnimation(anim);
        giftView.startAnimation();
    }

    public Gift getGift() {
        Gift giftBean = null;
        if (giftBeanTreeMap.size() != 0) {
            // This pops the highest sortNum. On an empty queue the method returns null.
            giftBean = Objects.requireNonNull(giftBeanTreeMap.firstEntry()).getValue();
            giftBeanTreeMap.remove(giftBeanTreeMap.firstKey());
        }
        return giftBean;
    }

    public void clearDate() {
        if (giftBeanTreeMap != null) {
            giftBeanTreeMap.clear();
        }
    }

    public boolean isEmpty() {
        return giftBeanTreeMap == null || giftBeanTreeMap.size() == 0;
    }

    /**
     * Each finished row animation pulls the next queued gift, if there is one.
     */
    public void giftAnimEnd() {
        showGift();
    }

}
