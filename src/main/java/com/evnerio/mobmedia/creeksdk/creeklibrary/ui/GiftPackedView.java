/*
 * Wraps a pull-to-refresh RecyclerView gift list, with a loading panel and a result panel for
 * error or empty states. The host takes the RecyclerView to attach its own adapter, drives the
 * refresh spinner, and switches panels with setLoadingView, setErrorView, setEmptyView and
 * setListView. Those methods look up their panel views on every call.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.CommonHeaderRefreshLayout;

public class GiftPackedView extends FrameLayout {
    private RecyclerView mRecyclerView;
    /**
     * Owns the pull gesture and spinner; its refresh callback is adapted to this class's
     * OnRefreshListener.
     */
    private CommonHeaderRefreshLayout mSwipeRefreshLayout;
    private TextView mLoadingLabel;
    private final Context mContext;
    public GiftPackedView(Context context) {
        this(context, null);
    }

    public GiftPackedView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPackedView(final Context context, final AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The shorter constructors chain to this one, so the views are looked up exactly once.
        initView(context);
    }

    void initView(Context context) {
        inflate(context, R.layout.gss_resgift_list_view_layout, this);
        mLoadingLabel = findViewById(R.id.loading_label);
        mRecyclerView = findViewById(R.id.gift_list);
        mSwipeRefreshLayout = findViewById(R.id.live_records_refresh_layout);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        // The listener is captured by the wrapper; passing null makes the later refresh callback
        // throw a NullPointerException.
        mSwipeRefreshLayout.setOnRefreshListener(new CommonHeaderRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.OnRefresh();
            }
        });
    }

    public void setSwipeRefresh(boolean enable) {
        // true shows the spinner and false stops it, for example once new data has arrived.
        mSwipeRefreshLayout.setRefreshing(enable);
    }

    public void setLoadingLabel(String text) {
        mLoadingLabel.setText(text);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLoadingView() {
        LinearLayout loadingView = findViewById(R.id.loading_view);
        LinearLayout resultView = findViewById(R.id.result_view);
        loadingView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    public void setErrorView() {
        LinearLayout resultView = findViewById(R.id.result_view);
        // Only the result panel is shown here; the loading panel keeps whatever visibility it had.
        resultView.setVisibility(View.VISIBLE);
        ImageView statusIcon =  findViewById(R.id.gift_list_status_icon);
        statusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gss_resicon_gift_lift_item_error));
    }

    /**
     * resId is the drawable resource used as the empty-state icon.
     */
    public void setEmptyView(int resId) {
        LinearLayout resultView = findViewById(R.id.result_view);
        resultView.setVisibility(View.VISIBLE);
        ImageView statusIcon = findViewById(R.id.gift_list_status_icon);
        statusIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
    }

    public void setLableText(String text) {
        TextView resultTips = findViewById(R.id.gift_list_result_tips);
        resultTips.setText(text);
    }

    public void setListView() {
        LinearLayout resultView = findViewById(R.id.result_view);
        LinearLayout loadingView = findViewById(R.id.loading_view);
        // Hides both overlay panels so that only the list remains.
        resultView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public interface OnRefreshListener {
        public void OnRefresh();
    }
}
