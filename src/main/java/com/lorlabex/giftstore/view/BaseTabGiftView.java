/*
 * Abstract base for tab views backed by a BaseWindow, with a factory that builds a GiftBannerView
 * for DefaultWindow data and returns null otherwise. Like BaseGiftView, it stays out of the window
 * manager, calls initView from its constructor and marks groups detached when detached. Of the
 * listener setters, only the activity click listener is stored.
 */
package com.lorlabex.giftstore.view;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.DefaultWindow;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.views.banner.GiftBannerView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

public abstract class BaseTabGiftView extends KGViewGroup {

    /**
     * No code here changes scale, so scaledSize and scaledSizeF use a factor of 1 unless a
     * subclass sets it.
     */
    protected float scale = 1f;

    protected BaseWindow mTabInfo;

    public BaseTabGiftView(BaseWindow tabInfo, String providerId, int width) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        setIsAddToWindowManager(false);

        // initView runs before any subclass field initializers.
        initView(width);
    }

    abstract protected void initView(int width);

    protected int scaledSize(float value) {

        return (int) (KGGiftStore.realSize(value) * scale);
    }

    protected int scaledSizeF(float value) {

        return (int) (KGGiftStore.realSizeF(value) * scale);
    }

    public void setOnActivityViewClickListener(BaseGiftView.OnActivityViewClickListener onActivityViewClickListener) {
        this.mOnActivityViewClickListener = onActivityViewClickListener;
    }

    /**
     * Ignores its argument, so item clicks are never stored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    }

    public String getBgImagePath() {

        // Resolves the window's background image reference through ResourceUrlCache. This needs a
        // non-null mTabInfo, unlike getTabWindowId.
        String bgImg = ResourceUrlCache.resolveUrl(mTabInfo.windowBgImg);

        return bgImg;
    }

    public String getTabWindowId() {
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    /**
     * Ignores its argument, so position changes are never reported.
     */
    public void setOnMaxItemPositionChangedListener(BaseGiftView.OnMaxItemPositionChangedListener listener) {
    }

    @Override
    protected void onDetached() {

        ResourceUrlCache.clearCache();

        if (mTabInfo != null) {
            for (int i = mTabInfo.groupData.size() - 1; i >= 0; i--) {
                mTabInfo.groupData.get(i).detached = true;
            }
        }
    }

    protected BaseGiftView.OnActivityViewClickListener mOnActivityViewClickListener;

    public static BaseTabGiftView createView(BaseWindow tabInfo, String providerId, int width) {

        // Only DefaultWindow instances get a view, and any other BaseWindow, or null, returns
        // null.
        if (tabInfo instanceof DefaultWindow) {
            return new GiftBannerView(tabInfo, providerId, width);
        }

        return null;
    }
}
