/*
 * Keeps at most one preloaded browser view per known window id, plus a gift view, and FIFO queues
 * of pop-up web views and pop-up ids. Window ids map to fields through the parallel if-chains in
 * findBrowserViewById and setBrowserView, and map2ViewId turns a CMS type into such an id.
 * preCreateBrowserView and destroyBrowserView create or finish views by id.
 * flagAllCurrentActivityView records the current views so that removeActivityViewFlag can spare
 * some and removeActivityViewIfFlag finishes the rest.
 */
package com.lorlabex.cms;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreloadViews {

    public KGBrowserView mActivityView;
    public KGBrowserView mActivity2View;
    public KGBrowserView mAnniversaryView;
    public KGBrowserView mReserveView;
    public KGGiftView    mGiftView;
    public KGBrowserView mPersonGiftView;
    public KGBrowserView mLotteryView;
    public KGBrowserView mExpandsionView;
    public KGBrowserView mGoldActivityView;

    /**
     * Filled by flagAllCurrentActivityView and keyed by window id; created on first use.
     */
    private Map<String, KGBrowserView> mAllCurrentActivity;
    /**
     * Both queues are created on first add and set back to null when emptied, so null and empty
     * mean the same to the has and poll methods.
     */
    private List<KGPopWebView>         mPopWebView;
    private List<String>               mPopViewIds;


    /**
     * Pop-up views are finished first, then every slot, including the gift view, is finished and
     * cleared; mAllCurrentActivity is not touched.
     */
    public void reset() {
        recyclePopWebView();

        if (mActivityView != null) {
            mActivityView.finish();
            mActivityView = null;
        }

        if (mActivity2View != null) {
            mActivity2View.finish();
            mActivity2View = null;
        }

        if (mAnniversaryView != null) {
            mAnniversaryView.finish();
            mAnniversaryView = null;
        }

        if (mReserveView != null) {
            mReserveView.finish();
            mReserveView = null;
        }

        if (mGiftView != null) {
            mGiftView.finish();
            mGiftView = null;
        }

        if (mPersonGiftView != null) {
            mPersonGiftView.finish();
            mPersonGiftView = null;
        }

        if (mLotteryView != null) {
            mLotteryView.finish();
            mLotteryView = null;
        }

        if (mExpandsionView != null) {
            mExpandsionView.finish();
            mExpandsionView = null;
        }

        if (mGoldActivityView != null) {
            mGoldActivityView.finish();
            mGoldActivityView = null;
        }
    }

    private void recyclePopWebView() {
        if (mPopWebView != null) {
            for (KGPopWebView view : mPopWebView) {
                view.finish();
            }
            mPopWebView.clear(); mPopWebView = null;
        }

        if (mPopViewIds != null) {
            mPopViewIds.clear(); mPopViewIds = null;
        }
    }

    /**
     * Records every non-null activity-type view under its window id. The personalized gift and
     * gift views are not included, so removeActivityViewIfFlag never finishes them.
     */
    void flagAllCurrentActivityView() {
        addCurrentActivity2Map("cms_activity"      , mActivityView);
        addCurrentActivity2Map("cms_activity2"     , mActivity2View);
        addCurrentActivity2Map("cms_anniversary"   , mAnniversaryView);
        addCurrentActivity2Map("cms_reservation"   , mReserveView);
        addCurrentActivity2Map("cms_lottery"       , mLotteryView);
        addCurrentActivity2Map("koaExpansion202007", mExpandsionView);
        addCurrentActivity2Map("gold_activity"     , mGoldActivityView);
    }

    /**
     * Call this between flagging and removeActivityViewIfFlag to keep a view alive; an id that was
     * not flagged is ignored.
     */
    void removeActivityViewFlag(String windowId) {
        if (mAllCurrentActivity != null) {
            mAllCurrentActivity.remove(windowId);
        }
    }

    private void addCurrentActivity2Map(String windowId, KGBrowserView view) {
        if (windowId == null || view == null) {
            return;
        }

        if (mAllCurrentActivity == null) {
            mAllCurrentActivity = new ArrayMap<>();
        }
        mAllCurrentActivity.put(windowId, view);
    }

    /**
     * Finishes each flagged view and clears its field by id. setBrowserView only assigns fields
     * and does not touch the map, so iterating the entry set here is not disturbed.
     */
    void removeActivityViewIfFlag() {
        if (mAllCurrentActivity == null || mAllCurrentActivity.isEmpty()) {
            return;
        }

        for (Map.Entry<String, KGBrowserView> entry : mAllCurrentActivity.entrySet()) {
            entry.getValue().finish();
            setBrowserView(null, entry.getKey());
        }
    }

    public void addPopView(KGPopWebView view) {
        if (mPopWebView == null) {
            mPopWebView = new ArrayList<>();
        }
        mPopWebView.add(view);
    }

    public void addPopViewId(String viewId) {
        if (mPopViewIds == null) {
            mPopViewIds = new ArrayList<>();
        }
        mPopViewIds.add(viewId);
    }

    /**
     * Removes from the front, so views come out in the order addPopView received them; returns
     * null when nothing is queued.
     */
    public KGPopWebView pollPopView() {
        if (mPopWebView == null || mPopWebView.isEmpty()) {
            return null;
        }

        KGPopWebView re = mPopWebView.remove(0);
        if (mPopWebView.isEmpty()) {
            mPopWebView = null;
        }
        return re;
    }

    /**
     * Same FIFO behaviour as pollPopView, for the id queue.
     */
    public String pollPopViewId() {
        if (mPopViewIds == null || mPopViewIds.isEmpty()) {
            return null;
        }

        String re = mPopViewIds.remove(0);
        if (mPopViewIds.isEmpty()) {
            mPopViewIds = null;
        }
        return re;
    }

    public boolean hasPopWebView() {
        return mPopWebView != null && !mPopWebView.isEmpty();
    }

    public boolean hasPopViewIds() {
        return mPopViewIds != null && !mPopViewIds.isEmpty();
    }

    /**
     * When the entry should be shown, a full-screen view is created only if the slot is empty, so
     * repeated calls keep the existing one. When it is hidden, an existing view is finished and
     * its slot cleared. windowId must be one of the ids setBrowserView knows; otherwise the lookup
     * gives null and a created view is not kept.
     */
    void preCreateBrowserView(KGCmsInfo info, String windowId, String path) {
        KGBrowserView browserView = findBrowserViewById(windowId);

        if (info.isShowEntrance) {
            if (browserView == null) {
                browserView = new KGBrowserView(KGTools.getActivity(),  path, info.type);
                browserView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                browserView.setWindowIdentifier(windowId);
                setBrowserView(browserView, windowId);
            }
        } else {
            if (browserView != null) {
                browserView.finish();
                setBrowserView(null, windowId);
            }
        }
    }

    void destroyBrowserView(String windowId) {
        KGBrowserView browserView = findBrowserViewById(windowId);
        if (browserView != null) {
            browserView.finish();
            setBrowserView(null, windowId);
        }
    }

    /**
     * Maps a CMS type to its window id, for example "prg" to "cms_personalized_gift" and
     * "activity2" to "cms_activity2". A null or unknown type gives an empty string, which matches
     * no slot.
     */
    String map2ViewId(String type) {
        if ("activity".equals(type)) {
            return "cms_activity";
        } else if ("activity2".equals(type)) {
            return "cms_activity2";
        } else if ("anniversary".equals(type)) {
            return "cms_anniversary";
        } else if ("reservation".equals(type)) {
            return "cms_reservation";
        } else if ("lottery".equals(type)) {
            return "cms_lottery";
        } else if ("prg".equals(type)) {
            return "cms_personalized_gift";
        } else if ("koaExpansion202007".equals(type)) {
            return "koaExpansion202007";
        } else if ("gold_activity".equals(type)) {
            return "gold_activity";
        }
        return "";
    }

    /**
     * A new window id must be added here and in setBrowserView together, or views stored under it
     * cannot be found.
     */
    public KGBrowserView findBrowserViewById(String windowId) {
        if ("cms_activity".equals(windowId)) {
            return mActivityView;
        } else if ("cms_activity2".equals(windowId)) {
            return mActivity2View;
        } else if ("cms_anniversary".equals(windowId)) {
            return mAnniversaryView;
        } else if ("cms_reservation".equals(windowId)) {
            return mReserveView;
        } else if ("cms_lottery".equals(windowId)) {
            return mLotteryView;
        } else if ("cms_personalized_gift".equals(windowId)) {
            return mPersonGiftView;
        } else if ("koaExpansion202007".equals(windowId)) {
            return mExpandsionView;
        } else if ("gold_activity".equals(windowId)) {
            return mGoldActivityView;
        }
        return null;
    }

    /**
     * Passing null clears a slot; an unknown id changes nothing.
     */
    private void setBrowserView(KGBrowserView browserView, String windowId) {
        if ("cms_activity".equals(windowId)) {
            mActivityView      = browserView;
        } else if ("cms_activity2".equals(windowId)) {
            mActivity2View     = browserView;
        } else if ("cms_anniversary".equals(windowId)) {
            mAnniversaryView   = browserView;
        } else if ("cms_reservation".equals(windowId)) {
            mReserveView       = browserView;
        } else if ("cms_lottery".equals(windowId)) {
            mLotteryView       = browserView;
        } else if ("cms_personalized_gift".equals(windowId)) {
            mPersonGiftView    = browserView;
        } else if ("koaExpansion202007".equals(windowId)) {
            mExpandsionView    = browserView;
        } else if ("gold_activity".equals(windowId)) {
            mGoldActivityView  = browserView;
        }
    }
}
