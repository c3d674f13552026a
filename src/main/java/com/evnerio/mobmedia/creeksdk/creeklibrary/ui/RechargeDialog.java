/*
 * Slide-in panel that lists purchasable recharge products and, when one is tapped, shows a popup
 * with that product's contents. Making the panel VISIBLE starts a network fetch of the product
 * list. The Retrofit callback then either fills the product RecyclerView and builds the details
 * PopupWindow, or shows the empty message. Item clicks arrive through OnItemClick, report the
 * product ID to the game-store listener and place the popup beside the tapped row, anchored on the
 * view given to setContentView. Hiding the panel or calling release dismisses the popup.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.RechargeDetailsAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.RechargePackageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeDialog extends ConstraintLayout implements RechargePackageAdapter.OnItemClickListener {
    private final static String TAG = "RechargeDialog";
    private LinearLayout mResultView;
    private LinearLayout mLoadingView;
    /**
     * Latest product list from the server. showDetailsInfo indexes it by the adapter position of
     * the tapped row.
     */
    List<RechargeBean.DataBean.RechargeListBean> mData;
    private GiftListDialog.OnBillListener onBillListener;
    private PopupWindow popWnd;
    /**
     * Position whose details were last shown, or -1 when none. It tells a repeat tap on the same
     * row apart from a tap on a new one.
     */
    private int popWndPos;
    private View mContentView;
    private RechargeDetailsAdapter rechargeDetailsAdapter;

    public RechargeDialog(Context context) {
        this(context, null);
    }

    public RechargeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_res_recharge_dlg_layout, this);
        mResultView = findViewById(R.id.result_view);
        mResultView.setVisibility(GONE);
        mLoadingView = findViewById(R.id.dialog_loading);
        mLoadingView.setVisibility(VISIBLE);
        // A click listener, even an empty one, makes the panel clickable. Taps on its blank areas
        // are then consumed instead of reaching views behind it.
        setOnClickListener(v -> {
        });
        ImageView backBtn = findViewById(R.id.back_btn);
        TextView title = findViewById(R.id.dlg_title);
        // The translated title string is a format pattern whose placeholder receives the
        // configured gold currency name.
        title.setText(String.format(LanguageUtils.getInstance().getString("gss_res_recharge_tab"), AuthCheckConfig.getInstance(getContext()).getGoldName()));
        backBtn.setOnClickListener(v -> {
            // Hiding the panel alone would leave the popup on screen, so it is dismissed too.
            setVisibility(GONE);
            hideDetailsInfo();
        });
    }

    /**
     * The stored view is the parent passed to PopupWindow.showAtLocation, which takes its window
     * token from it.
     */
    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Runs on every show, so each opening replaces the product adapter, the details adapter and
     * the popup with fresh objects.
     */
    private void createData(Context mContext) {
        DataApi rechargeApi = RequestClient.getApi(DataApi.class, mContext);
        rechargeApi.getProducts().enqueue(new Callback<RechargeBean>() {
            @Override
            public void onResponse(Call<RechargeBean> call, Response<RechargeBean> response) {
                // Round-trip time in ms from OkHttp's send and receive timestamps. It is logged
                // with the server's x-cost and x-logid headers, which default to 0 and empty.
                long totalCost = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("rechargeList", "fromAudio TotalCost = " + totalCost + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                hideLoadingView();
                // Only a body with code 0 counts as success. Any other code, a non-2xx response or
                // an empty body goes to the empty view.
                if (response.body() != null && response.body().getCode() == 0) {
                    RechargeBean mRechargeBean = response.body();
                    mData = mRechargeBean.getData().getRechargeList();
                    if (mData == null || mData.isEmpty()) {
                        setEmptyView();
                    } else {
                        RecyclerView recyclerView = findViewById(R.id.pack_list);
                        RechargePackageAdapter packAdapter = new RechargePackageAdapter(getContext(), onBillListener);
                        packAdapter.setOnItemClickListener(RechargeDialog.this);
                        recyclerView.setAdapter(packAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        packAdapter.setData(mData);
                        // The adapter's own count is checked as well, so an adapter that ends up
                        // with no rows still leads to the empty view.
                        if (packAdapter.getItemCount() == 0) {
                            setEmptyView();
                            LoganHelper.DataStoreModuleReport("rechargeList", "Empty");
                            return;
                        }
                        View detailsView = LayoutInflater.from(getContext()).inflate(R.layout.gss_res_recharge_details_layout, null);
                        RecyclerView recyclerView_list = detailsView.findViewById(R.id.rcv_recharge_details_list);
                        rechargeDetailsAdapter = new RechargeDetailsAdapter(getContext());
                        recyclerView_list.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView_list.setAdapter(rechargeDetailsAdapter);
                        // The popup is built only when products exist, so showDetailsInfo cannot
                        // show details until a fetch has succeeded.
                        popWnd = new PopupWindow(getContext());
                        popWnd.setBackgroundDrawable(null);

                        popWnd.setContentView(detailsView);
                        mResultView.setVisibility(GONE);
                        LoganHelper.DataStoreModuleReport("rechargeList", "Success!");
                    }
                } else {
                    LoganHelper.DataStoreModuleReport("rechargeList", "onFailure:" + response.message());
                    setEmptyView();
                }
            }

            @Override
            public void onFailure(Call<RechargeBean> call, Throwable t) {
                hideLoadingView();
                setEmptyView();
                LogHelper.i(TAG, "failed: " + t.getMessage());
                LoganHelper.DataStoreModuleReport("rechargeList", "onFailure:: " + t.getMessage());
            }
        });
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(GONE);
    }

    /**
     * Shows the result area with the translated empty-list message and logs that the list was
     * empty.
     */
    private void setEmptyView() {
        mResultView.setVisibility(VISIBLE);
        LoganHelper.IXPlayerModuleReport("RechargeList", "list_empty");
        TextView tips = findViewById(R.id.gift_list_result_tips);
        tips.setText(LanguageUtils.getInstance().getString("gss_res_product_list_empty"));
    }

    public void setOnBillListener(GiftListDialog.OnBillListener onBillListener) {
        this.onBillListener = onBillListener;
    }

    /**
     * Sends a BI event named product with a JSON body holding productID. Nothing is sent for an
     * empty ID or when no game-store listener is registered.
     */
    private void broadcastGame(String productID) {
        if (TextUtils.isEmpty(productID)) return;
        GSSGameStoreRequestListener broadCaster = GSSLib.getGamestoreListener();
        if (broadCaster == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("productID",productID);
        broadCaster.onBIEvent("product", jsonObject);
    }

    /**
     * A second tap on the same row does not show the popup again. Tapping row 2 shows it and sets
     * popWndPos to 2. Tapping row 2 again only resets popWndPos to -1 and refreshes the list, and
     * a third tap shows it again. Rows without props still send the BI event but open nothing.
     */
    private void showDetailsInfo(View view, int position) {
        RechargeBean.DataBean.RechargeListBean rechargeListBean = mData.get(position);
        if (rechargeListBean == null) return;
        broadcastGame(rechargeListBean.getProductID());
        List<RechargeBean.DataBean.RechargeListBean.PropsBean> props = rechargeListBean.getProps();
        if (props == null || props.isEmpty()) return;
        if (popWndPos == position) {
            popWndPos = -1;
            rechargeDetailsAdapter.notifyDataSetChanged(props);
        } else if (popWnd != null) {
            // The popup is 133dp wide with wrap-content height, and it is told about touches
            // outside its window.
            int width = Utils.dp2px(getContext(), 133);
            popWnd.setWidth(width);
            popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWnd.setOutsideTouchable(true);
            rechargeDetailsAdapter.notifyDataSetChanged(props);
            // Needs setContentView to have been called first; mContentView is the popup anchor
            // and the popup's own content is the measured view.
            int[] XY = calculatePopWindowPos(view, popWnd.getContentView());
            popWnd.showAtLocation(mContentView, Gravity.END | Gravity.TOP, XY[0], XY[1]);
            popWndPos = position;
        }
    }

    private void hideDetailsInfo() {
        if (popWnd != null) {
            popWnd.dismiss();
        }
    }

    /**
     * Dismisses the popup and drops it. The next VISIBLE call builds a new one once the fetch
     * succeeds.
     */
    public void release() {
        hideDetailsInfo();
        popWnd = null;
        popWndPos = -1;
    }

    @Override
    public void OnItemClick(View view, int position) {
        LoganHelper.IXPlayerModuleReport("RechargeList", "product_item_click: " + position);
        showDetailsInfo(view, position);
    }

    /**
     * Returns {x, y} offsets for showAtLocation with END|TOP gravity, so x counts inward from the
     * right edge of the window.
     */
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int anchorWidth = anchorView.getWidth();
        final int screenHeight = DeviceUtils.getScreenHeightPixels(anchorView.getContext());
        final int screenWidth = DeviceUtils.getScreenWidthPixels(anchorView.getContext());
        // measure(0, 0) uses UNSPECIFIED specs, so the popup reports its natural size before it is
        // on screen.
        contentView.measure(0, 0);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // Opens above the row when the space below it is smaller than the popup. With a 1920px
        // screen, a row top of 1700 and a row height of 100, 120px are left below, so a 300px
        // popup goes to y 1400. Otherwise y is the row's top, because adding and subtracting
        // anchorHeight cancel out.
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[1] = anchorLoc[1] + anchorHeight - anchorHeight;
        }
        // x is the row's width, taken as an offset from the right edge.
        windowPos[0] = anchorWidth;
        return windowPos;
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing fetches the list before the panel becomes visible and resets popWndPos so no row
        // counts as already opened.
        if (visibility == VISIBLE) {
            LoganHelper.IXPlayerModuleReport("RechargeList", "show");
            createData(getContext());
            popWndPos = -1;
        }
        super.setVisibility(visibility);
        Animation animation;
        // A slide-in animation is started when showing and a slide-out animation when hiding, in
        // both cases after the visibility change.
        if (visibility == VISIBLE) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(animation);
    }
}
