/*
 * Shows a full channel list as a four-column refreshable grid under a row of category tabs,
 * fetched from the home-channels API by category type. A refresh, a call to load or a tab tap goes
 * through loadData, which calls requestChannels; the network callback then updates the tabs, the
 * grid and the empty or error view. curType is the category being viewed and lastType the tab
 * drawn as selected; responses for any other category are dropped. The tab row is built from the
 * first successful response that carries types, and setOwner must be called before loading because
 * responses with no live owner are discarded.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveAllListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveListAllView extends FrameLayout {
    private RefreshRecyclerView recyclerView;
    private LiveAllListAdapter mLiveAllListAdapter;

    private LiveListInterface mLiveListInterface;
    private LifecycleOwner owner;
    private LinearLayout empty_view;
    private CommonLoadingView loading_view;
    private ImageView img_empty_tip;
    private TextView tipTextView;
    private HorizontalScrollView list_scroll;
    /**
     * Category sent to the server and the only one whose responses are applied; load() resets it
     * to "ALL".
     */
    private String curType = "ALL";
    /**
     * Tag of the tab currently drawn as selected, so the tab click handler can find it with
     * findViewWithTag and un-highlight it.
     */
    private String lastType = "";
    private LinearLayout gss_id_live_tab;
    /**
     * Categories from the first response that listed any; while this stays empty, each later
     * success tries to build the tab row again.
     */
    private List<ChannelInfoList.ChannelType> types = new ArrayList<>();

    /**
     * Holds one placeholder bean with channel ID -1, added in init; the adapter gets this list
     * whenever there is nothing real to show: before loading, on a tab switch, on an empty result
     * and on failure.
     */
    List<ChannelInfoBean> dataList = new ArrayList<>();

    public LiveListAllView(Context context) {
        super(context);
        init();
    }


    public LiveListAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LiveAllListAdapter getLiveAllListAdapter() {
        return mLiveAllListAdapter;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public void setOwner(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    private void init() {
        ChannelInfoBean dataBean = new ChannelInfoBean();
        dataBean.setChannelID(-1L);
        dataList.clear();
        dataList.add(dataBean);
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_all_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        img_empty_tip = findViewById(R.id.img_empty_tip);

        tipTextView = findViewById(R.id.text_empty_tip);
        list_scroll = findViewById(R.id.list_scroll);
        StrokeTextView stvTitle = findViewById(R.id.text_list);
        tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        stvTitle.setText(LanguageUtils.getInstance().getString("gss_res_watch_rec_live_string"));
        gss_id_live_tab = findViewById(R.id.gss_id_live_tab);
        // The close button hides this whole view first and only then tells the host, so the host
        // is notified after the view is already gone.
        findViewById(R.id.gss_id_live_rec_bt).setOnClickListener(v -> {
            setVisibility(GONE);
            if (mLiveListInterface != null) {
                mLiveListInterface.close();
            }
        });
        recyclerView.setEnableLoadMore(false);
        // Pull to refresh reloads whatever category is current, not always ALL.
        recyclerView.setOnRefreshListener(refreshLayout -> {
            loadData(curType);
        });
        mLiveAllListAdapter = new LiveAllListAdapter();
        mLiveAllListAdapter.setOnItemClickListener((data, position) -> {
            if (mLiveListInterface != null) {
                mLiveListInterface.onItemClick(data, position);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(mLiveAllListAdapter);

        ImageView iv_close_image_bg = findViewById(R.id.iv_close_image_bg);
        CenterCrop centerCrop = new CenterCrop();
        // The close-button background gets a center crop for both ordinary bitmaps and animated
        // WebP drawables, and shows a placeholder until it loads.
        Glide.with(getContext()).load(R.drawable.gss_res_close_live_btn_bg).placeholder(R.drawable.gss_res_icon_live_right_all).optionalTransform(centerCrop).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop)).into(iv_close_image_bg);
    }

    public void load() {
        // The placeholder is shown first, so channels from an earlier load are not visible while
        // the new request runs.
        mLiveAllListAdapter.setData(dataList);
        // The grid header is forced to 658 dp wide; setData applies the same width after every
        // result.
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width = Utils.dp2px(getContext(), 658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
        empty_view.setVisibility(GONE);
        // curType must be reset before autoRefresh, because the refresh listener from init reads
        // curType when it runs.
        curType = "ALL";
        recyclerView.autoRefresh();
        lastType = curType;
    }

    /**
     * Requests channels for type, and applies the result only if type is still curType when the
     * answer arrives. Both callbacks stop the refresh spinner and hide the loading view before
     * that check, so an answer for an abandoned tab still clears them. For example, tap tab A and
     * then tab B before A answers: A's answer only hides the indicators, and B's answer fills the
     * grid.
     */
    public void loadData(String type) {
        requestChannels(type, getContext(), getOwner(), new RequestUtils.DataStateInterface() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                recyclerView.finishRefresh();
                loading_view.setVisibility(GONE);
                if (!curType.equals(type)) return;
                Object object = baseModel.getData();
                if (object instanceof ChannelInfoList) {
                    ChannelInfoList channelInfoList = (ChannelInfoList) object;
                    List<ChannelInfoBean> list = channelInfoList.getChannelInfoBeans();
                    List<ChannelInfoList.ChannelType> typeList = channelInfoList.getChannelTypeList();
                    // Tabs are built only while types is empty, so later responses never rebuild
                    // the row. If the first response lists no types, types stays empty and
                    // removeAllViews clears the row before the next attempt.
                    if (types.size() == 0) {
                        gss_id_live_tab.removeAllViews();
                        if (typeList != null && typeList.size() > 0) {
                            types.addAll(typeList);
                            gss_id_live_tab.setVisibility(VISIBLE);
                            for (ChannelInfoList.ChannelType channelType : types) {
                                String name = channelType.getName();
                                // A type with an empty name gets no tab, so it cannot be picked
                                // from the row.
                                if (!TextUtils.isEmpty(name)) {
                                    TextView textView = new TextView(getContext());
                                    textView.setText(name);
                                    textView.setTextSize(10);
                                    // The tab whose type equals the requested type starts
                                    // highlighted; after load() this is the tab whose type is ALL,
                                    // if there is one.
                                    if (type.equals(channelType.getType())) {
                                        textView.setTextColor(Color.parseColor("#FFA94D"));
                                        textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                                    } else {
                                        textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_7B7B7B));
                                    }
                                    textView.setGravity(Gravity.CENTER);
                                    // The tag holds the type string, and both the click check and
                                    // the findViewWithTag(lastType) lookup depend on it.
                                    textView.setTag(channelType.getType());
                                    textView.setOnClickListener(v -> {
                                        // Tapping the tab that is already current does nothing, so
                                        // it sends no second request.
                                        if (!curType.equals(textView.getTag())) {
                                            curType = (String) textView.getTag();
                                            empty_view.setVisibility(GONE);
                                            // The grid falls back to the placeholder, and the
                                            // loading view stays up until the new category
                                            // answers.
                                            mLiveAllListAdapter.setData(dataList);
                                            textView.setTextColor(Color.parseColor("#FFA94D"));
                                            textView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                                            // lastType still names the previously selected tab at
                                            // this point; it is updated only after that tab is
                                            // un-highlighted.
                                            TextView lastTextView = gss_id_live_tab.findViewWithTag(lastType);
                                            if (lastTextView != null) {
                                                lastTextView.setTextColor(Color.parseColor("#7B7B7B"));
                                                lastTextView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                                            }
                                            lastType = curType;
                                            Log.e("aaa", "curType:" + curType);
                                            loading_view.setVisibility(VISIBLE);
                                            loadData(curType);
                                        }
                                    });
                                    gss_id_live_tab.addView(textView);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SmartUtil.dp2px(70), SmartUtil.dp2px(22));
                                    layoutParams.rightMargin = SmartUtil.dp2px(10);
                                    textView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                    // setData runs for every success that matches the current category, even when
                    // the tabs were not rebuilt; a null or empty channel list shows the empty
                    // view.
                    setData(list);
                }
            }

            @Override
            public void onFailure(String message) {
                recyclerView.finishRefresh();
                loading_view.setVisibility(GONE);
                if (!curType.equals(type)) return;
                // The tab row is hidden only if no tabs were ever built; once built, it stays
                // visible across errors.
                if (types.size() == 0) {
                    gss_id_live_tab.setVisibility(GONE);
                }
                // On failure the grid shows the placeholder, and the empty view switches to the
                // network-error image and text, unlike the no-live image that setData uses.
                mLiveAllListAdapter.setData(dataList);
                empty_view.setVisibility(VISIBLE);
                img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_net_err);
                tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_net_string"));
            }
        });
    }

    /**
     * A non-empty list replaces the grid contents and reveals the tab scroll row. A null or empty
     * list shows the placeholder with the no-live image and text, which also resets text that a
     * network error may have changed.
     */
    public void setData(List<ChannelInfoBean> list) {
        if (list != null && list.size() > 0) {
            mLiveAllListAdapter.setData(list);
            empty_view.setVisibility(GONE);
            list_scroll.setVisibility(VISIBLE);
        } else {
            mLiveAllListAdapter.setData(dataList);
            empty_view.setVisibility(VISIBLE);
            img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_empty);
            tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        }
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width = Utils.dp2px(getContext(), 658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
    }

    public void setLiveListInterface(LiveListInterface liveListInterface) {
        mLiveListInterface = liveListInterface;
    }


    /**
     * Calls getHomeChannels and adds a "type" query parameter only when roomType is non-empty.
     * Each outcome goes to onSuccess or onFailure on dataStateInterface, except cancelled calls
     * and calls whose lifecycleOwner is null or destroyed, which end with neither callback.
     */
    private void requestChannels(String roomType, Context context, LifecycleOwner lifecycleOwner, final RequestUtils.DataStateInterface dataStateInterface) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(roomType)) {
            map.put("type", roomType);
        }
        RequestClient.getApi(AuthApi.class, context).getHomeChannels(map).enqueue(new Callback<BaseModel<ChannelInfoList>>() {
            @Override
            public void onResponse(Call<BaseModel<ChannelInfoList>> call, Response<BaseModel<ChannelInfoList>> response) {
                if (call.isCanceled()) {
                    return;
                }
                // The x-logid header, or an empty string when it is absent, tags each report
                // below.
                String requestTraceId = response.raw().header("x-logid", "");
                // TotalCost is the OkHttp send-to-receive time in milliseconds; for example, sent
                // at 1000 and received at 1250 gives 250. x-cost falls back to "0" when the header
                // is missing.
                LoganHelper.DataStoreModuleReport("getChannels_V2", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", " + "x-cost = " + response.raw().header("x-cost", "0") + ", " + "x-logid = " + requestTraceId);

                // This check runs after the timing log, so timing is still recorded when the
                // result is thrown away; with no owner every response ends here, which is why
                // setOwner must come first.
                if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_Lifecycle_DESTROYED" + "-logId-" + requestTraceId);
                    return;
                }


                // An HTTP success with a body still fails if the model's own isSuccess is false;
                // in that case the body's message is passed on, and for an HTTP error the status
                // message is passed on.
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<ChannelInfoList> body = response.body();
                    if (body.isSuccess()) {
                        LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success" + "-logId-" + requestTraceId);
                        if (dataStateInterface != null) {
                            dataStateInterface.onSuccess(body);
                        }
                    } else {
                        LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-failure-" + body.getMessage());
                        if (dataStateInterface != null) {
                            dataStateInterface.onFailure(body.getMessage());
                        }
                    }
                } else {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-sever-failure-" + response.message());
                    if (dataStateInterface != null) {
                        dataStateInterface.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<ChannelInfoList>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-net-failure-" + t.getMessage());

                // Network failures are also not passed to the view when the owner is missing or
                // destroyed.
                if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_failure_DESTROYED" + "-message-" + t.getMessage());
                    return;
                }
                if (dataStateInterface != null) {
                    dataStateInterface.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Implemented by the host: onItemClick receives the tapped bean and its grid position, and
     * close is called after the view has hidden itself.
     */
    public interface LiveListInterface {
        void onItemClick(ChannelInfoBean channelInfoBean, int position);

        void close();
    }

}
