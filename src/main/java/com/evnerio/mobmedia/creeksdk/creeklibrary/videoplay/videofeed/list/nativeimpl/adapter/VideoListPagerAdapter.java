/*
 * Supplies three fixed tab pages (Featured, Latest, Follow) to a ViewPager, each backed by a
 * VideoListPagerView built from its tab model. Pages are created lazily in instantiateItem and
 * cached by position, so a page detached by destroyItem keeps its view and loaded data when it is
 * instantiated again. Item selections inside any page are relayed to the one listener set by
 * setListener, which is read at event time so it may be set after pages exist.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.OnItemSelectListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.VideoListPagerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.VideoListTab;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.VideoListTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoListPagerAdapter extends PagerAdapter {

    private final List<VideoListTabModel> tabs = new ArrayList<>();
    private OnItemSelectListener listener;

    private HashMap<String, VideoListPagerView> viewList = new HashMap<>();

    /**
     * The order of these adds fixes the page positions 0, 1 and 2; the trailing 0 is passed to
     * each tab model as is.
     */
    public VideoListPagerAdapter(){
        tabs.add(new VideoListTabModel(VideoListTab.Featured.getTabId(), VideoListTab.Featured.name(), 0));
        tabs.add(new VideoListTabModel(VideoListTab.Latest.getTabId(), VideoListTab.Latest.name(), 0));
        tabs.add(new VideoListTabModel(VideoListTab.Follow.getTabId(), VideoListTab.Follow.name(), 0));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so comparing view and key is
        // enough.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the instance stays in viewList for reuse.
        container.removeView((View) object);
    }

    /**
     * Returns null only past the end; position must not be negative.
     */
    public VideoListTabModel getItem(int position){
        if (position >= tabs.size()){
            return null;
        }

        return tabs.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Cache keyed by the position as a string, e.g. "1" for Latest.
        VideoListPagerView view = viewList.get(String.valueOf(position));
        if (view == null){
            view = new VideoListPagerView(container.getContext(), tabs.get(position));
            // Forwards to the current listener field instead of capturing it, so a listener set
            // later still receives events.
            view.setOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelect(List<VideoItemModel> data, VideoItemModel model, int position) {
                    if (listener != null){
                        listener.onItemSelect(data, model, position);
                    }
                }
            });
            viewList.put(String.valueOf(position), view);
        }

        // The cached view must have no parent here; destroyItem removes it before the pager asks
        // for that position again.
        container.addView(view);
        return view;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
