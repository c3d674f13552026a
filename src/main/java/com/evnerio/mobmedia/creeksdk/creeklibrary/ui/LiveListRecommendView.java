/*
 * Shows recommended channels in a vertical list that can be neither refreshed nor paged, with an
 * empty-tip view sized like one list item. Callers push data through setData, and channel
 * selection and item reset are passed on to the LiveRecListAdapter created in init.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.List;

public class LiveListRecommendView extends FrameLayout {
    private RefreshRecyclerView recyclerView;
    private LiveRecListAdapter mLiveRecListAdapter;
    private LinearLayout empty_view;

    public LiveListRecommendView(Context context) {
        super(context);
        init();
    }


    public LiveListRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_rec_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        TextView tipTextView = findViewById(R.id.text_empty_tip);
        tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        recyclerView.setEnableLoadMore(false);
        // Refresh and load-more are both off, so the list changes only through setData.
        recyclerView.setEnableRefresh(false);
        // Empty placeholder sized like a list item: a quarter of the screen height, 140:76 aspect
        int contentHeight = (int) ((Resources.getSystem().getDisplayMetrics().heightPixels - SmartUtil.dp2px(24) - SmartUtil.dp2px(34)) / 4.0);
        // Worked example at density 3 with a 1080 px tall screen: (1080 - 72 - 102) / 4 = 226.5,
        // cast to 226; width 226 * 140 / 76 = 416.3, cast to 416. Note that the height comes from
        // Resources.getSystem(), which gives the whole display's metrics rather than this view's
        // window.
        int scaleWidth = (int) (contentHeight * 140 / 76.0);
        // 2 dp is added to both width and height, and the tip gets a 6 dp left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleWidth + SmartUtil.dp2px(2), contentHeight + SmartUtil.dp2px(2));
        layoutParams.leftMargin = SmartUtil.dp2px(6);
        empty_view.setLayoutParams(layoutParams);
        mLiveRecListAdapter = new LiveRecListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mLiveRecListAdapter);
        recyclerView.setOnRefreshListener(refreshLayout -> {

        });
    }

    public void clearListPosition() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The empty tip stays visible whenever the list has three items or fewer, not only when it is
     * empty: 2 items shows both the list and the tip, 4 items hides the tip. A null or empty list
     * leaves the adapter's earlier data in place and only shows the tip.
     */
    public void setData(List<ChannelInfoBean> list) {
        if (list != null && list.size() > 0) {
            mLiveRecListAdapter.setData(list);
            if (list.size() > 3) {
                empty_view.setVisibility(GONE);
            }else{
                empty_view.setVisibility(VISIBLE);
            }
        } else {
            empty_view.setVisibility(VISIBLE);
        }
    }

    public void onSelectChannel(LiveRecListAdapter.ChannelSelectListener listener) {
        if (mLiveRecListAdapter != null) {
            mLiveRecListAdapter.setChannelSelectListener(listener);
        }
    }

    public void resetItemView() {
        if (mLiveRecListAdapter != null) {
            mLiveRecListAdapter.resetItemView();
        }
    }
}
