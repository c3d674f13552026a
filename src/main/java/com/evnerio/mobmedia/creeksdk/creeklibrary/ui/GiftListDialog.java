/*
 * A side panel for sending gifts and bag items in a live stream, built as a ConstraintLayout that
 * is its own LifecycleOwner so it can observe the shared GiftDialogViewModel. show() moves the
 * lifecycle to STARTED and requests the balance, the bag and the gift list; the observer methods
 * then fill the two ViewPager tabs and the currency labels. The send button checks stream,
 * network, login and quantity, asks the view model whether the cost or bag count allows the send,
 * and posts a stage-1 request. For items with a combo cooldown it starts the combo button: a
 * one-second handler task merges repeat taps into stage-2 requests, and the end of the combo
 * animation sends stage 3. Recharge runs through the bill listener, which creates a payment order,
 * and setBillResult, which reports the billing outcome to the server.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ComboListPopupAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GiftListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.PropertyListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.SpaceItemDecoration;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftDataBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PayCallbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GameComboButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both dialog listener interfaces are served here, so the combo button and the
 * insufficient-balance page call back into this view, which then retries sends or opens the
 * currency panels.
 */
public class GiftListDialog extends ConstraintLayout implements
        GameComboButton.GameComboListener, InsufficientDialog.InsufficientDialogListener,
        LifecycleOwner {

    private final static String TAG = GiftListDialog.class.getSimpleName();
    /**
     * Upper bound for a custom quantity. The input box receives it as its limit and writes it back
     * when the typed value goes over it.
     */
    private final int DEFAULT_MAX_VALUE = 9999;
    /**
     * Holds the chosen quantity as text. sendGift parses it as an int, and showComboList matches
     * it against the dropdown entries.
     */
    private TextView mComboCount;//礼物数量
    private LinearLayout silverPanelLayout;

    private GSSListPopupWindow mComboList;
    private LinearLayout mFullScreenLoading;
    private LinearLayout mLoadingView;// loading_view
    private TextView mGiftTab;// 礼物标签栏
    private TextView mPropTab;// 道具标签栏
    private ViewPager mTabViewPager;// tab页面
    // adapter
    private PagerAdapter mPagerAdapter;
    private List<View> mTabViews;
    PropertyListAdapter mPropAdapter;
    private ConstraintLayout mRootView;// 礼物列表对话框根布局
    private GameComboButton gameComboBtn;
    private FrameLayout mSend;
    private ExChangeDialog mGiftSubDialog;
    private RechargeDialog mRechargeDialog;
    private InputBoxDialog mInputBoxDialog;
    private InsufficientDialog mInsufficientDlg;
    /**
     * Delay in milliseconds between runs of clearGiftListRunnable, which merges queued combo taps
     * into one stage-2 request per run.
     */
    private static final int SEND_GIFT_INTERVAL = 1000; // 发送礼物的时间间隔
    /**
     * Combo tap count per sent item. It starts at 1 on the first send, is incremented on each
     * accepted tap, and is cleared when the combo animation ends.
     */
    private final HashMap<GiftDataBean, Integer> comboGiftList = new HashMap<>();  // Key : Gift, Value : combo count
    /**
     * Taps accepted since the last merge. sendGiftZip drains it into batched requests, so it only
     * holds taps not yet sent.
     */
    private final ArrayList<GiftDataBean> sendBeanBodyArrayList = new ArrayList<>();
    private GiftPackedView mPropList;
    private GiftPackedView mGiftView;
    private RecyclerView mGiftListView;
    // 数据
    private GiftListAdapter mAdapter;
    /**
     * Last successful gift list. The quantity presets, the gift adapter, the bag filtering in
     * showProperties and the bag combo icon lookup all read it.
     */
    private GiftListEntity mGifts;
    // icon
    private Drawable rightArrowsDrawable;
    private Drawable rightArrowsSelectDrawable;

    private final Context mContext;

    private final View mContentView;

    // 是否游戏中调用
    private boolean isGameUser;

    /**
     * Passed to the insufficient-balance page and used to enable the gold and silver panels. It is
     * set by show().
     */
    private boolean paymentEnable;
    // 自定义数量
    private boolean customQuantitiesEnable;

    // lifeCycle
    private final LifecycleRegistry lifecycleRegistry;

    /**
     * Product id saved by beforeBilling. setBillResult falls back to it when the bill result
     * carries no product id.
     */
    private String mProductId;
    /**
     * Order id from the createPayment response. setBillResult sends it in the payment callback, so
     * it stays null if order creation failed.
     */
    private String mOrderId;
    /**
     * Created without a looper argument, so it posts to the thread that runs the constructor.
     * Toasts, refresh requests and the combo merge task all run through it.
     */
    private final Handler mHandler;

    /**
     * Comes from GSSLib.globalViewModelStore rather than from an activity, so every panel built on
     * that store shares one view model and its LiveData.
     */
    private final GiftDialogViewModel giftDialogViewModel;

    // 箭头
    private View mGoldArrowsIcon;
    private View mSliverArrowsIcon;

    /**
     * Outer callback. The gift pull-to-refresh only runs when it is set, and the silver panel and
     * exchange page use it to open the silver task dialog.
     */
    OnRefreshListenr mOnRefreshListener;
    private LinearLayout goldLayout;

    private TextView goldCount;
    /**
     * Game balance from the last successful balance response. The silver panel click passes it to
     * the exchange page.
     */
    private Long mBioCapsCount;
    private TextView silverCount;
    private Long mSilverCount;
    private Long mSilverMax;

    /**
     * Order status from createPayment. It is only stored and logged.
     */
    private String mStatus;

    public GiftListDialog(@NonNull Context context) {
        this(context, null);
    }

    public GiftListDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as the root attaches the layout to the panel, so the findViewById
        // calls below search the inflated views.
        mContentView = inflate(mContext, R.layout.gss_res_gift_list_dialog_layout, this);

        // The registry must exist before the observe calls below. CREATED keeps the observers
        // inactive until show() moves the state to STARTED.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        mHandler = new Handler();
        ViewModelProvider.Factory factory = new ViewModelProvider.NewInstanceFactory();
        // NewInstanceFactory builds the view model through its no-argument constructor the first
        // time the store is asked, then returns the same instance.
        giftDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(GiftDialogViewModel.class);
        // Each LiveData feeds one observer method. Because this view is the owner, updates are
        // delivered only while the lifecycle is STARTED.
        giftDialogViewModel.getGiftListMutableLiveData().observe(this, this::showGiftList);
        giftDialogViewModel.getPropertiesMutableLiveData().observe(this, this::showProperties);
        giftDialogViewModel.getSendGiftResultLiveData().observe(this, this::sendGiftResult);
        giftDialogViewModel.getBalanceLiveData().observe(this, this::showBalanceData);

        // initView must run first, because initAdapter in initData attaches adapters to the
        // RecyclerViews that initView creates.
        initView(context);
        initData();
    }

    protected void initView(Context context) {
        mRootView = findViewById(R.id.root_view);
        mComboCount = findViewById(R.id.combo_count);//礼物数量

        mLoadingView = findViewById(R.id.loading_view);
        mFullScreenLoading = findViewById(R.id.dialog_loading);
        //拦截点击事件
        mFullScreenLoading.setOnClickListener(v -> {
        });
        mInsufficientDlg = findViewById(R.id.insuffficient_dlg);
        mInsufficientDlg.setInsufficientDialogListener(this);
        // The loading view is shown here and hidden again by initData at the end of the
        // constructor.
        showLoadingView();
        mGiftTab = findViewById(R.id.gift_tab);
        String giftTabLable = getString("gss_res_gift_list_tab");
        mGiftTab.setText(giftTabLable);

        mPropTab = findViewById(R.id.prop_tab);
        String propTabLable = getString("gss_res_bag_list_tab");
        mPropTab.setText(propTabLable);

        mTabViewPager = findViewById(R.id.gift_viewpager);

        gameComboBtn = findViewById(R.id.gcb_game_combo_btn);
        gameComboBtn.setGameComboListener(this);

        mSend = mContentView.findViewById(R.id.send_gift_btn);
        mGiftSubDialog = findViewById(R.id.exchange_page);
        mRechargeDialog = findViewById(R.id.recharge_page);

        // The recharge page gets the whole inflated layout, and its bill events go to
        // mOnBillListener, which creates the payment order.
        mRechargeDialog.setContentView(mContentView);
        mRechargeDialog.setOnBillListener(mOnBillListener);

        TextView sentGiftTv = findViewById(R.id.send_gift_tv);
        String sendLable = getString("gss_res_send");
        sentGiftTv.setText(sendLable);
        goldCount = findViewById(R.id.gold_diamond_count);
        silverCount = findViewById(R.id.gold_sub_diamond_count);

        // The two pages are built in code and handed to the PagerAdapter by index: 0 is gifts and
        // 1 is the bag. The tab clicks and refreshTab rely on this order.
        mGiftView = new GiftPackedView(context);
        mGiftView.setLoadingLabel("GIFTS");
        mGiftView.setLoadingView();
        mPropList = new GiftPackedView(context);
        mPropList.setLoadingLabel("PROPS");
        mPropList.setLoadingView();
        mTabViews = new ArrayList<>();
        mTabViews.add(0, mGiftView);
        mTabViews.add(1, mPropList);
        mGiftListView = mGiftView.getRecyclerView();

        ImageView diamondImage = findViewById(R.id.gold_diamond);
        ImageView silverDiamondImage = findViewById(R.id.gold_sub_diamond);
        String goldIconUrl = AuthCheckConfig.getInstance(context).getGoldIcon();
        String silverIconUrl = AuthCheckConfig.getInstance(context).getSilverIcon();

        // Remote currency icons load only when a URL is configured. Otherwise the image views keep
        // their layout defaults.
        if (!TextUtils.isEmpty(goldIconUrl)){
            Glide.with(this)
                    .load(goldIconUrl)
                    .centerInside()
                    .placeholder(R.drawable.gss_res_currency_default_icon)
                    .error(R.drawable.gss_res_currency_default_icon)
                    .into(diamondImage);
        }

        if (!TextUtils.isEmpty(silverIconUrl)){
            Glide.with(this)
                    .load(silverIconUrl)
                    .centerInside()
                    .placeholder(R.drawable.gss_res_currency_default_icon)
                    .error(R.drawable.gss_res_currency_default_icon)
                    .into(silverDiamondImage);
        }

        mComboList = new GSSListPopupWindow(context);
        // Restores the closed-arrow icon when the dropdown closes. The lambda reads
        // rightArrowsDrawable when it runs, so it sees the value assigned later in initView.
        mComboList.setOnDismissListener(() -> mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsDrawable, null));
        mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
        String propTable = getString("gss_res_prop_list_req_empty_label");
        mPropList.setLableText(propTable);
        // Runs before the arrow drawables and the silver panel are looked up. The listeners it
        // installs read those fields only later, when they fire.
        initListener();

        // 默认箭头状态
        Resources resources = getResources();
        rightArrowsDrawable = ResourcesCompat.getDrawable(resources, R.drawable.gss_resicon_send_numberlist1, null);
        rightArrowsSelectDrawable = ResourcesCompat.getDrawable(resources, R.drawable.gss_resicon_send_numberlist2, null);
        mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsDrawable, null);

        mGoldArrowsIcon = findViewById(R.id.gold_diamond_hint);
        mSliverArrowsIcon = findViewById(R.id.sliver_diamond_hint);
        silverPanelLayout = findViewById(R.id.silver_panel);
    }


    /**
     * Builds the quantity dropdown from mGifts.nums. When diyNum is set, a leading -1 entry opens
     * the custom-quantity input. It does nothing when nums is empty, because its first value
     * becomes the input minimum.
     */
    private void showComboList(Context context) {
        if (mGifts == null || mGifts.nums == null || mGifts.nums.isEmpty()) {
            return;
        }
        mComboList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gss_reslist_pop_window_bg));
        List<Long> comboNums = new ArrayList<>();
        List<Long> nums = mGifts.nums;
        // -1 is the entry for a custom quantity
        if (mGifts.diyNum) {
            comboNums.add(-1L);
        }
        comboNums.addAll(nums);
        // The first preset becomes the minimum of the custom input. For example, nums [1, 10, 99]
        // with diyNum set gives the entries [-1, 1, 10, 99] and a minimum of 1.
        int minNum = nums.get(0).intValue();
        ComboListPopupAdapter adapter = new ComboListPopupAdapter(context, comboNums);
        adapter.setOnItemClickListener((item, position) -> {
            // With diyNum, position 0 is the -1 custom entry, so it opens the input box instead of
            // copying the item text into the label.
            if (mGifts.diyNum && position == 0) {
                showInputBoxDialog(minNum, DEFAULT_MAX_VALUE);
            } else {
                mComboCount.setText(item);
            }
            mComboList.dismiss();
        });
        // Highlights the first entry whose text starts with the current label. For label "10" and
        // entries [-1, 1, 10, 99], "1" fails and "10" matches, giving 2. A custom value such as
        // "250" matches nothing and leaves -1.
        int selectedPosition = -1;
        for (int i = 0; i < comboNums.size(); i++) {
            if (String.valueOf(comboNums.get(i)).startsWith(mComboCount.getText().toString())) {
                selectedPosition = i;
                break;
            }
        }
        adapter.updateSelectedPosition(selectedPosition);
        mComboList.setAdapter(adapter);
        // The popup is 10% wider than the quantity label and shifted left by a quarter of the
        // label's width, so it sits centered under the label.
        mComboList.setWidth((int) (mComboCount.getWidth() * 1.1));
        mComboList.setHorizontalOffset(-mComboCount.getWidth() / 4);
        mComboList.setAnchorView(mComboCount);
        // Non-modal, so touches outside still reach the panel.
        mComboList.setModal(false);
        mComboList.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mComboList.show();
        mComboCount.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrowsSelectDrawable, null);
    }

    private void setTabViewPagerCurrentItem(int position) {
        if (mTabViewPager != null) {
            mTabViewPager.setCurrentItem(position, true);
        }
    }

    private void initListener() {
        // A tap on the root outside the content closes the panel. The empty listener on
        // gift_list_container below consumes taps inside the content, so those taps never reach
        // this handler.
        mRootView.setOnClickListener(v -> {
            LoganHelper.w("IX_GiftListRootView_Click");
            dismiss();
        });
        mContentView.findViewById(R.id.gift_list_container).setOnClickListener(v -> {
        });
        mGiftTab.setOnClickListener(v -> setTabViewPagerCurrentItem(0));
        mPropTab.setOnClickListener(v -> setTabViewPagerCurrentItem(1));
        mSend.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The tip feature switch is checked first. When it is off, sending shows a
                // module-disabled toast instead.
                if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
                    toastShort(getString("gss_res_send_gift_module"));
                    return;
                }
                // Sending needs a balance that loaded successfully. Code -3 returns without any
                // message, and a missing or other failed balance shows the load-failed toast.
                BaseModel<BalanceBean> balance = giftDialogViewModel.getBalanceLiveData().getValue();
                if (balance != null && balance.isSuccess()) {
                    sendGift();
                    return;
                }
                if (balance != null && balance.getCode() == -3) {
                    return;
                }
                toastShort(getString("gss_res_load_balance_failed"));
            }
        });
        mComboCount.setOnClickListener(v -> {
            if (mComboList.isShow()) {
                mComboList.dismiss();
            } else {
                showComboList(mContext);
            }
        });
        // The adapter hands out the two prebuilt pages. Their indexes match the tab clicks and the
        // current-item checks in sendGift and showProperties.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabViews.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mTabViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        mTabViewPager.setAdapter(mPagerAdapter);
        mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Runs before initAdapter, so mAdapter is still null here and refreshTab(0) starts with
        // the quantity hidden and the send button disabled.
        setTabViewPagerCurrentItem(0);
        refreshTab(0);

        goldLayout = findViewById(R.id.gold_panel);
        goldLayout.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                LoganHelper.IXPlayerModuleReport("GiftListGifts", "error: network unavailable");
                return;
            }
            // Mode 2 opens the recharge page inside this panel. Any other mode opens the guide
            // dialog with the configured image.
            int goldChargeMode = AuthCheckConfig.getInstance(getContext()).getGoldChargeMode();
            LoganHelper.IXPlayerModuleReport("GiftListGifts", "goldRecharge Click, mode = " + goldChargeMode);
            if (goldChargeMode == 2) {
                mRechargeDialog.setVisibility(View.VISIBLE);
            } else {
                showRechargeDialog();
            }
        });
        mGiftView.setOnRefreshListener(new GiftPackedView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                if (mOnRefreshListener != null) {
                    LoganHelper.IXPlayerModuleReport("GiftListGifts", "pulldownRefreshList");
                    // The stream id is parsed from the current channel, and 0 is sent when there
                    // is none. The game flag goes as 1 or 0, matching the request in show().
                    mHandler.post(() -> {
                        if (giftDialogViewModel != null) {
                            Long streamId = null;
                            ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
                            if (channelInfo != null) {
                                String streamIdStr = channelInfo.getStreamID();
                                if (!TextUtils.isEmpty(streamIdStr)) {
                                    streamId = Long.parseLong(streamIdStr);
                                }
                            }
                            giftDialogViewModel.requestGiftList(getContext(), streamId == null ? 0 : streamId, isGameUser ? 1 : 0);
                        }
                    });
                }
            }
        });
        mPropList.setOnRefreshListener(new GiftPackedView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                // The bag refresh does not depend on mOnRefreshListener, unlike the gift refresh
                // above.
                mHandler.post(() -> {
                    LoganHelper.IXPlayerModuleReport("GiftListBag", "pulldownRefreshList");
                    if (giftDialogViewModel != null) {
                        giftDialogViewModel.requestProperties(getContext());
                    }
                });
            }
        });
        mGiftSubDialog.setExchangeListener(new ExChangeDialog.OnExchangeListener() {
            @Override
            public void onExchange(Long srcCount, Long destCount) {
                // After an exchange, the balance is reloaded so the gold and silver labels show
                // the new counts.
                giftDialogViewModel.requestBalanceData(getContext(), true);
            }

            @Override
            public void onShowSliverDialog() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.showSliverTaskDialog();
                }
            }
        });
    }

    private void showRechargeDialog() {
        String coinsGuideImg = AuthCheckConfig.getInstance(getContext()).getCoinsGuideImg();
        DialogHelperInstance.getInstance().showGuideRechargeDialog(getContext(), coinsGuideImg, false);
        LoganHelper.IXPlayerModuleReport("GiftListGifts", "guideRechargeDialog");
    }

    public void setOnRefreshListener(OnRefreshListenr listener) {
        this.mOnRefreshListener = listener;
    }

    /**
     * Syncs the tab highlight and the send controls with the page's adapter. The quantity label
     * shows only when the page has items and customQuantitiesEnable is set; otherwise sending is
     * disabled.
     */
    private void refreshTab(int position) {
        if (position == 0) {
            mGiftTab.setSelected(true);
            mPropTab.setSelected(false);
            if (mAdapter != null && mAdapter.getItemCount() != 0) {
                mComboCount.setVisibility(customQuantitiesEnable ? View.VISIBLE : View.GONE);
                mSend.setEnabled(true);
            } else {
                mComboCount.setVisibility(View.GONE);
                mSend.setEnabled(false);
            }
        } else {
            mGiftTab.setSelected(false);
            mPropTab.setSelected(true);
            if (mPropAdapter != null && mPropAdapter.getItemCount() != 0) {
                mComboCount.setVisibility(customQuantitiesEnable ? View.VISIBLE : View.GONE);
                mSend.setEnabled(true);
            } else {
                mComboCount.setVisibility(View.GONE);
                mSend.setEnabled(false);
            }
        }
        // A running combo is cancelled on tab change, so its taps cannot continue against the
        // other page.
        if (gameComboBtn.getVisibility() == View.VISIBLE && gameComboBtn.isRunning()) {
            gameComboBtn.cancelGameComboBtn();
        }
    }

    /**
     * Returns the gifts in the order of giftIds, skipping ids with no entry in giftsData. It
     * returns null when either collection is null, and repeated ids give repeated entries.
     */
    public List<GiftBean> getGiftList(GiftListEntity giftListEntity) {
        if (giftListEntity == null
                || giftListEntity.giftIds == null
                || giftListEntity.giftsData == null) {
            return null;
        }

        List<GiftBean> list = new ArrayList<>();

        for (String id : giftListEntity.giftIds) {
            if (giftListEntity.giftsData.get(id) != null) {
                list.add(giftListEntity.giftsData.get(id));
            }
        }
        return list;
    }

    private void showGiftList(BaseModel<GiftListEntity> baseModel) {
        // Ends any pull-to-refresh spinner whatever the result.
        mGiftView.setSwipeRefresh(false);
        LogHelper.e(TAG, "GiftList updating ...");
        if (baseModel.isSuccess()) {
            mGifts = baseModel.getData();
            // A successful response with no ids is treated like a failure: the page shows the
            // empty view and sending is disabled.
            if (mGifts == null || mGifts.giftIds == null || mGifts.giftIds.size() == 0) {
                mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
                String errLable = getString("gss_res_gift_list_req_error_label");
                mGiftView.setLableText(errLable);
                mComboCount.setVisibility(View.GONE);
                mSend.setEnabled(false);
            } else {
                // Resets the quantity to the first preset and stops any combo still tied to an
                // item from the previous list, then shows the new list.
                initComboCount();
                if (gameComboBtn.getVisibility() == View.VISIBLE && gameComboBtn.isRunning()) {
                    gameComboBtn.cancelGameComboBtn();
                }
                mAdapter.updateData(getGiftList(mGifts));
                mGiftView.setListView();
                if (customQuantitiesEnable) {
                    mComboCount.setVisibility(View.VISIBLE);
                }
                mSend.setEnabled(true);
            }
        } else {
            String message = baseModel.getMessage();
            LogHelper.e(TAG, "getGifts() code: " + baseModel.getCode() + ", message: " + message);
            LoganHelper.w("FE_GiftList_GetFailure->code: " + baseModel.getCode() + ", message: " + message);
            if (!TextUtils.isEmpty(message)) {
                toastShortDebugMode(message.trim());
            }
            mComboCount.setVisibility(View.GONE);
            mSend.setEnabled(false);
            mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
            String errLable = getString("gss_res_gift_list_req_error_label");
            mGiftView.setLableText(errLable);
        }
    }

    /**
     * Sets the quantity label to the first preset, for example "1" for nums [1, 10, 99]. It is
     * also called on each gift item click, so picking a gift resets the quantity.
     */
    private void initComboCount() {
        if (mComboCount == null || mGifts == null || mGifts.nums == null || mGifts.nums.size() <= 0) {
            return;
        }
        Long preCount = mGifts.nums.get(0);
        mComboCount.setText(String.valueOf(preCount));
    }

    private void sendGift() {
        LoganHelper.w("IX_GiftListSendBtn_Click");
        // Checks run in this order: a stream id on the current channel, a network connection, an
        // RTM login, a quantity that parses as an int, then a channel id of at least 1. Each
        // failure returns before any request is made.
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getStreamID())) {
            toastShort(getString("gss_res_unable_to_give_gifts"));
            return;
        }
        if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
            toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            return;
        }
        if (!GssRTMClient.getInstance().isLogin()) {
            LogHelper.e(TAG, "RTM login failure, can not send gift, please relogin");
            LoganHelper.w("IX_SendBtn_ClickCanNotSendGiftWhenLoginFailure");
            toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_can_not_send_gift_tip));
            return;
        }

        // The quantity label must hold an integer. Custom input is typed as decimal, so text such
        // as "1.5" or an empty label is not sent.
        int selectedGiftPos;
        try {
            selectedGiftPos = Integer.parseInt(mComboCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        // A channel id below 1 returns without a message.
        Long channelID = BehaviorControllerConfig.getInstance(mContext).getChannelId();
        if (channelID < 1) {
            return;
        }

        // Page 0 sends the selected gift and page 1 the selected bag item. Nothing happens when
        // the adapter has no selection.
        if (mTabViewPager.getCurrentItem() == 0) {
            GiftBean giftBean = mAdapter.getSelectGiftBean();
            if (null != giftBean) {
                // The view model returns a code for this send, and only 0 lets it go ahead. Any
                // other code opens the insufficient-balance page with the cost, for example gold
                // 50 times quantity 10 gives 500.
                int code = giftDialogViewModel.sendGift(getContext(), giftBean, GSSLib.getStreamId(), selectedGiftPos);
                Long gold = giftBean.getGold();
                gold = gold == null ? 0 : gold;
                if (!isCostSuccess(code, gold * selectedGiftPos)) {
                    return;
                }

                Long comboCD = giftBean.getComboCD();
                // The stage-1 request goes out before the combo check, so an item without a
                // cooldown is still sent once.
                SendBeanBody sendBeanBody = sendGift(channelID, giftBean.getId(), selectedGiftPos, 1, false);

                // A null or zero cooldown means no combo button for this item.
                if (comboCD == null || comboCD == 0) {
                    return;
                }

                // The bean keeps both the item and the stage-1 body. Combo taps later reuse the
                // body's quantity, channel and gift id.
                GiftDataBean giftDataBean = new GiftDataBean(giftBean, sendBeanBody);

                comboGiftList.put(giftDataBean, 1);
                gameComboBtn.setTag(giftDataBean);
                // comboCD is in seconds. For example, 3 gives a 3000 ms animation, during which
                // taps count as combo sends.
                gameComboBtn.setAnimationDuration(comboCD * 1000L);
                gameComboBtn.showGameComboBtn(giftBean.getIcon(), giftBean.getList_webp());
                // Starts the merge cycle. Each run of sendGiftZip(false) posts the next one until
                // the animation end removes it.
                mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);

            }
        } else {
            PropertyEntity property = mPropAdapter.getSelectPropertyEntity();
            if (null != property) {
                // The view model decides whether the bag holds enough of the item. When it does
                // not, a toast explains and nothing is sent.
                if (!giftDialogViewModel.sendProperties(property, (long) selectedGiftPos)) {
                    toastShort(getString("gss_res_property_not_enough_string"));
                    return;
                }

                SendBeanBody sendBeanBody = sendGift(channelID, property.getId(), selectedGiftPos, 1, true);

                Long comboCD = property.getComboCD();
                if (comboCD == null || comboCD == 0) {
                    return;
                }

                GiftDataBean giftDataBean = new GiftDataBean(property, sendBeanBody);

                comboGiftList.put(giftDataBean, 1);
                gameComboBtn.setTag(giftDataBean);
                gameComboBtn.setAnimationDuration(comboCD * 1000L);

                // The bag icon comes from the gift list by the property id. showProperties only
                // builds entries whose id is in mGifts.giftsData.
                gameComboBtn.showGameComboBtn(mGifts.giftsData.get(property.getId()).getIcon(), mGifts.giftsData.get(property.getId()).getList_webp());
                mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);
            }
        }


    }

    /**
     * No gift list has arrived at this point, so initAdapter builds empty adapters and the gift
     * page shows its empty label.
     */
    private void initData() {
        initAdapter();
        hideLoadingView();
    }

    /**
     * Returns true only for code 0. Any other code opens the insufficient-balance page with that
     * code, the total cost and whether payment is enabled.
     */
    private boolean isCostSuccess(int code, Long costGold) {
        if (code == 0) {
            return true;
        }

        mInsufficientDlg.show(code, costGold, paymentEnable);
        return false;
    }

    /**
     * Builds a request body stamped with the streamer id and the current time, then sends it on
     * the gift or the property channel. The body is returned so the combo flow can keep it. Stage
     * is 1 for a first send, 2 for a merged batch and 3 for the combo end.
     */
    private SendBeanBody sendGift(Long channelId, String giftId, long num, int state, boolean isProperty) {
        SendBeanBody sendBeanBody = new SendBeanBody();
        sendBeanBody.setChannelID(channelId);
        sendBeanBody.setGiftID(giftId);
        sendBeanBody.setNum(num);
        sendBeanBody.setStage(state);
        sendBeanBody.setStreamerID(GSSLib.getStreamId());
        sendBeanBody.setT(System.currentTimeMillis());

        if (isProperty) {
            giftDialogViewModel.sendPropertiesRequest(getContext(), sendBeanBody);
        } else {
            giftDialogViewModel.sendGiftRequest(getContext(), sendBeanBody);
        }

        return sendBeanBody;
    }

    /**
     * A successful send is only logged here. A failed send shows the server message when there is
     * one.
     */
    private void sendGiftResult(BaseModel<SendGiftBean> baseModel) {
        if (baseModel.isSuccess()) {
            SendGiftBean data = baseModel.getData();
            if (data == null) {
                LogHelper.e(TAG, "sendGift() SendGiftBean is null");
                LoganHelper.w("FE_SendGift_SendGiftBeanIsNull");
                toastShortDebugMode(mContext.getApplicationContext().getResources().getString(R.string.gss_res_data_is_null));
                return;
            }
            Long balance = data.getGold();
            LogHelper.e(TAG, "sendGift() balance: " + balance);
            LoganHelper.w("FE_SendGift_SendSuccessfully");
        } else {
            String message = baseModel.getMessage();
            LogHelper.e(TAG, "sendGift() code: " + baseModel.getCode() + ", message: " + message);
            LoganHelper.w("FE_SendGift_SendFailure->code: " + baseModel.getCode() + ", message: " + message);
            if (!TextUtils.isEmpty(message)) {
                toastShort(message);
            }
        }
    }

    /**
     * A success stores the game, silver and exchange-limit values and formats the gold and silver
     * labels through priceToString. A failure shows "-" in both labels.
     */
    private void showBalanceData(BaseModel<BalanceBean> baseModel) {
        if (baseModel.isSuccess()) {
            BalanceBean data = baseModel.getData();
            if (data == null) {
                LogHelper.e(TAG, "GetBalance BalanceBean is null");
                LoganHelper.w("FE_GetBalance_Null");
                toastShortDebugMode(mContext.getApplicationContext().getResources().getString(R.string.gss_res_data_is_null));
                return;
            }

            mBioCapsCount = data.getGameBalance();
            mSilverCount = data.getSilver();
            mSilverMax = data.getSilverExchangeMax();
            goldCount.setText(priceToString(data.getGold()));
            silverCount.setText(priceToString(data.getSilver()));

            // The silver click listener is replaced on each successful balance, so it always uses
            // the latest response. Until the first success it has none.
            silverPanelLayout.setOnClickListener(v -> {
                if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    toastShort(mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                    return;
                }
                // When silver exchange is switched on, the exchange page gets the limits and
                // balances from this response. Otherwise the outer listener opens the silver task
                // dialog.
                if (AuthCheckConfig.getInstance(getContext()).getSilverExSwitch()){
                    mGiftSubDialog.setConfiguation(mSilverMax.intValue(), mBioCapsCount, data.getSilverExchangeSrc(), data.getSilverExchangeDest());
                    mGiftSubDialog.setGameBalace(mBioCapsCount, mSilverCount);
                    mGiftSubDialog.show();
                }else {
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.showSliverTaskDialog();
                    }
                }

            });

        } else {
            goldCount.setText("-");
            silverCount.setText("-");
            toastShortDebugMode(baseModel.getMessage());
        }
    }

    /**
     * Shortens large amounts with whole-number arithmetic. For example, 99999 gives "99999",
     * 123456 gives 123456*10/1000/10 = 123, so "123K", and 1234567 gives 123456700/1000000 = 123,
     * then /100d = 1.23, so "1.23M". Null gives an empty string.
     */
    private String priceToString(@Nullable Long price) {
        if (price == null) {
            return "";
        }
        if (price < 100_000) {
            return String.valueOf(price);
        } else if (price > 1_000_000 || price == 1_000_000L) {
            return String.format("%.2f", (price * 100 / 1_000_000) / 100d) + "M";
        } else {
            // Truncates rather than rounds. For example, 199999 gives 1999990/1000 = 1999, then
            // /10 = 199, so "199K".
            return price * 10 / 1_000 / 10 + "K";
        }
    }

    /**
     * Bag entries need the gift list to supply their name, icon and cooldown. If the bag result
     * arrives while mGifts is still null, the bag page shows its error view.
     */
    private void showProperties(BaseModel<PropertiesBean> baseModel) {
        mPropList.setSwipeRefresh(false);
        if (baseModel.isSuccess() && mGifts != null) {
            if (baseModel.getData() == null || baseModel.getData().getProperties() == null || baseModel.getData().getProperties().size() <= 0) {
                mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
                String propLabel = getString("gss_res_prop_list_req_empty_label");
                mPropList.setLableText(propLabel);
                return;
            }
            List<PropertyEntity> data = new ArrayList<>();

            // Keeps only bag items whose gift id is in the current gift list and whose count is at
            // least 1. Other items are dropped without any message.
            for (PropertiesBean.PropertyBean propertyBean : baseModel.getData().getProperties()) {
                if (mGifts.giftsData != null && mGifts.giftsData.get(propertyBean.getGiftID()) != null) {
                    Long count = propertyBean.getNum();
                    if (count != null && count >= 1) {
                        PropertyEntity property = new PropertyEntity();
                        property.setCount(count);
                        property.setId(propertyBean.getGiftID());
                        GiftBean giftBean = mGifts.giftsData.get(propertyBean.getGiftID());
                        property.setName(giftBean.getName().getString());
                        property.setUrl(giftBean.getIcon());
                        property.setComboCD(giftBean.getComboCD());
                        data.add(property);
                    }
                }
            }

            mPropAdapter.updateData(data);
            // When filtering leaves nothing, the empty view is shown. If the bag page is open, the
            // send controls are refreshed so sending becomes disabled.
            if (data.size() == 0) {
                mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
                String propLabel = getString("gss_res_prop_list_req_empty_label");
                mPropList.setLableText(propLabel);
                // 背包标签页可见时，刷新发送按钮和数量状态
                if (mTabViewPager != null && mTabViewPager.getCurrentItem() == 1) {
                    refreshTab(1);
                }
            } else {
                mPropList.setListView();
            }
        } else {
            mPropList.setErrorView();
        }
    }

    /**
     * Posted through the handler, so network callbacks can call it.
     */
    private void toastShort(String toastContent) {
        mHandler.post(() -> ToastUtils.toastShort(mContext, toastContent));
    }

    // Debug toasts are disabled.
    private void toastShortDebugMode(String toastContent) {
    }

    /**
     * Toggles the inline loading view. The null check covers a layout without loading_view.
     */
    private void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapters. Only the empty branch runs at construction time, because mGifts is
     * still null then; later lists arrive through updateData.
     */
    private void initAdapter() {
        if (mGifts != null && getGiftList(mGifts) != null && getGiftList(mGifts).size() != 0) {
            mAdapter = new GiftListAdapter(mContext, getGiftList(mGifts));
            mGiftView.setListView();
        } else {
            mGiftView.setEmptyView(R.drawable.gss_resicon_gift_lift_item_empty);
            String errLable = getString("gss_res_gift_list_req_error_label");
            mGiftView.setLableText(errLable);
            mAdapter = new GiftListAdapter(mContext, null);
        }
        mAdapter.setOnItemClickListener((v, bean) -> {
            initComboCount();
        });
        // The bag adapter starts empty. showProperties fills it.
        mPropAdapter = new PropertyListAdapter(mContext);
        mGiftListView.setAdapter(mAdapter);
        setRecycylerViewParams(mGiftListView);

        mPropList.getRecyclerView().setAdapter(mPropAdapter);
        setRecycylerViewParams(mPropList.getRecyclerView());
    }

    private void setRecycylerViewParams(RecyclerView listView) {
        // Four-column grid with 4 dp spacing on both axes.
        listView.setLayoutManager(new GridLayoutManager(mContext, 4));
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) listView.getItemAnimator();
        // Turns off change animations so a rebind, such as a selection change, does not
        // cross-fade. requireNonNull throws if the RecyclerView has no default animator.
        Objects.requireNonNull(itemAnimator).setSupportsChangeAnimations(false);
        int spanSpace = Utils.dp2px(Objects.requireNonNull(mContext), 4f);
        listView.addItemDecoration(new SpaceItemDecoration(spanSpace, spanSpace));
    }

    /**
     * Handles a tap on the running combo button. Each tap repeats the first send's quantity after
     * the same cost or bag check, queues it for the next merge and shows the new tap count.
     */
    @Override
    public void gameComboOnclick() {
        Object tag = gameComboBtn.getTag();

        if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            toastShort(getString("gss_res_send_gift_module"));
            gameComboBtn.cancelGameComboBtn();
            return;
        }

        if (tag instanceof GiftDataBean) {
            GiftDataBean giftDataBean = (GiftDataBean) tag;
            // The count starts at 1 when the bean is not in the map, for example after the map was
            // cleared at animation end.
            Integer comboCount = 1;
            if (comboGiftList.containsKey(giftDataBean) && comboGiftList.get(giftDataBean) != null) {
                comboCount = comboGiftList.get(giftDataBean) + 1;
            }

            // The quantity of the stage-1 send is reused for every tap. For example, a first send
            // of 10 followed by 3 taps merged in one run gives one stage-2 request with 30.
            Long preNums = giftDataBean.getSendBeanBody().getNum();

            GiftBean giftBean = giftDataBean.getGiftBean();
            if (null != giftBean) {
                int code = giftDialogViewModel.sendGift(getContext(), giftBean, GSSLib.getStreamId(), preNums);
                Long gold = giftBean.getGold();
                gold = gold == null ? 0 : gold;
                if (!isCostSuccess(code, gold * preNums)) {
                    // Code 2 keeps the combo running, so confirmBtnClick type 2 can retry the tap
                    // through gameComboOnclick. Any other failure code cancels it.
                    if (code != 2) {
                        gameComboBtn.cancelGameComboBtn();
                    }
                    return;
                }
            } else {
                // A null gift bean means the bean holds a bag item. When the bag is short, the
                // combo stops and the bag page shows its empty image.
                PropertyEntity property = giftDataBean.getPropertyBean();
                if (!giftDialogViewModel.sendProperties(property, preNums)) {
                    gameComboBtn.cancelGameComboBtn();
                    mPropList.setEmptyView(R.drawable.gss_respic_props_empty);
                    return;
                }

            }

            // The tap is queued only after the check passes. clearGiftListRunnable sends it within
            // about one second.
            sendBeanBodyArrayList.add(giftDataBean);
            comboGiftList.put(giftDataBean, comboCount);
            gameComboBtn.showGiftCount(comboCount);
        }

    }

    /**
     * Runs when the combo animation ends. It sends the stage-3 closing request, then clears the
     * tap queue and the counts.
     */
    @Override
    public void gameComboAnimatorEnd() {
        // With no taps left to flush and more than one tap counted, the stored stage-1 body is
        // changed in place to quantity 0 and stage 3 and sent as the closing request.
        if (sendBeanBodyArrayList.isEmpty()) {
            Object tag = gameComboBtn.getTag();
            if (tag instanceof GiftDataBean) {
                GiftDataBean giftDataBean = (GiftDataBean) tag;
                Integer comboCount = comboGiftList.get(giftDataBean);
                if (null != comboCount && comboCount > 1) {
                    SendBeanBody sendBeanBody = giftDataBean.getSendBeanBody();
                    sendBeanBody.setNum(0L);
                    sendBeanBody.setStage(3);
                    if (null == giftDataBean.getGiftBean()) {
                        giftDialogViewModel.sendPropertiesRequest(getContext(), sendBeanBody);
                    } else {
                        giftDialogViewModel.sendGiftRequest(getContext(), sendBeanBody);
                    }
                }
            }
        }

        // With taps still queued, sendGiftZip(true) sends them as the stage-3 request instead. It
        // also removes the pending merge task, so the cycle stops here.
        sendGiftZip(true);
        sendBeanBodyArrayList.clear();
        comboGiftList.clear();
    }

    /**
     * Sends the queued taps as one summed request for gifts and one for bag items, each under the
     * channel and gift id of the last queued body of that kind. With false it reposts itself one
     * second later even when the queue is empty.
     */
    @SuppressWarnings("unchecked")
    private void sendGiftZip(boolean isAnimationEnd) {
        if (isAnimationEnd) {
            mHandler.removeCallbacks(clearGiftListRunnable);
        } else {
            mHandler.postDelayed(clearGiftListRunnable, SEND_GIFT_INTERVAL);
        }

        if (sendBeanBodyArrayList.isEmpty()) {
            return;
        }

        // The queue is copied and cleared before the requests are built. Taps that arrive while
        // building go into the next batch.
        ArrayList<GiftDataBean> clone = (ArrayList<GiftDataBean>) sendBeanBodyArrayList.clone();
        sendBeanBodyArrayList.clear();

        Long giftNum = 0L;
        Long propNum = 0L;
        SendBeanBody giftSendBean = null;
        SendBeanBody propSendBean = null;
        // Queued beans without a gift bean are bag items. Their quantities add up to propNum; gift
        // quantities add up to giftNum.
        for (GiftDataBean g : clone) {
            SendBeanBody sendBeanBody = g.getSendBeanBody();
            if (null == g.getGiftBean()) {
                Long nums = sendBeanBody.getNum();
                propNum += nums;
                propSendBean = sendBeanBody;
            } else {
                Long nums = sendBeanBody.getNum();
                giftNum += nums;
                giftSendBean = sendBeanBody;
            }
        }
        if (null != giftSendBean) {
            sendGift(giftSendBean.getChannelID(), giftSendBean.getGiftID(), giftNum, isAnimationEnd ? 3 : 2, false);
        }
        if (null != propSendBean) {
            sendGift(propSendBean.getChannelID(), propSendBean.getGiftID(), propNum, isAnimationEnd ? 3 : 2, true);
        }
    }

    /**
     * Hides the panel at once and then plays the slide-out animation. The root stays unclickable
     * during it. The lifecycle remains STARTED, so the observers keep running while hidden.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRootView.setClickable(false);
            }

            // At the end of the animation, any open exchange, recharge or insufficient-balance
            // page is closed and a running combo is cancelled.
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView.setClickable(true);
                if (null != mGiftSubDialog && mGiftSubDialog.getVisibility() == View.VISIBLE) {
                    mGiftSubDialog.dismiss();
                }
                if (null != mRechargeDialog && mRechargeDialog.getVisibility() == View.VISIBLE) {
                    mRechargeDialog.release();
                    mRechargeDialog.setVisibility(View.GONE);
                }
                if (null != mInsufficientDlg && mInsufficientDlg.getVisibility() == View.VISIBLE) {
                    mInsufficientDlg.setVisibility(View.GONE);
                }
                if (gameComboBtn.isRunning()) {
                    gameComboBtn.cancelGameComboBtn();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(animation);
    }

    /**
     * Builds the input box once and reuses it, so the minimum and maximum from the first call stay
     * in force. A second call while it is open does nothing.
     */
    private void showInputBoxDialog(int selection, int beyondNum) {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }
        if (mInputBoxDialog == null) {
            // The keyboard allows decimal input. sendGift later returns without sending when the
            // label does not parse as an int.
            mInputBoxDialog = new InputBoxDialog(mContext, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    selection, beyondNum, new InputBoxDialog.BeyondCallback() {
                @Override
                public void OnBeyond() {
                    // When the typed value goes over the limit, it is replaced with the limit and
                    // a toast appears.
                    mInputBoxDialog.setInputText(String.valueOf(DEFAULT_MAX_VALUE));
                    ToastUtils.toastShort(mContext, getString("gss_res_gift_beyond_max_alert"));
                }
            });
            // Only non-empty text is copied into the quantity label, and only then does the box
            // close.
            mInputBoxDialog.setOnSendClickListener(v -> {
                if (null != mInputBoxDialog) {
                    String selectItem = mInputBoxDialog.getInputText();
                    if (!TextUtils.isEmpty(selectItem)) {
                        mComboCount.setText(selectItem);
                        mInputBoxDialog.dismiss();
                    }
                }
            });
            // Each dismissal clears the input, so the next opening starts empty.
            mInputBoxDialog.setOnDismissListener(dialogInterface -> {
                if (null != mInputBoxDialog) {
                    mInputBoxDialog.clearInput();
                }
            });
            // Back, on key release, closes the box and consumes the event. Other keys go on to the
            // default handling.
            mInputBoxDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (null != mInputBoxDialog && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });
            mInputBoxDialog.initEditText(getString("gss_gift_input_dlg_confirm"), getString("gss_gift_input_dlg_hint"));
        }
        mInputBoxDialog.show();
    }

    /**
     * One shared instance, so removeCallbacks in sendGiftZip(true) can cancel every pending post
     * of it.
     */
    private final Runnable clearGiftListRunnable = () -> {
        sendGiftZip(false);
    };

    /**
     * Routes the insufficient-balance confirm button. Types 3 and 4 act as a gold panel click,
     * type 1 as a silver panel click, and type 2 records the stream id and then retries the combo
     * tap or the send.
     */
    @Override
    public void confirmBtnClick(int type, boolean isShowAgain) {
        if (type == 4 || type == 3) {
            goldLayout.performClick();
        } else if (type == 2){
            giftDialogViewModel.addStreamId(GSSLib.getStreamId());
            if (gameComboBtn.isRunning()) {
                gameComboOnclick();
            } else {
                sendGift();
            }
        } else if (type == 1){
            silverPanelLayout.performClick();
        }
    }

    /**
     * Types 2 and 4 act as a silver panel click on cancel. Other types do nothing.
     */
    @Override
    public void cancelBtnClick(int type) {
        if (type == 4 || type == 2){
            silverPanelLayout.performClick();
        }
    }

    /**
     * Bridge between the recharge page and this panel. beforeBilling starts an order and
     * afterBilling ends the full-screen loading state.
     */
    public interface OnBillListener {
        void beforeBilling(String productId);

        void afterBilling();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Hides the loading overlay and reports the billing result to the server. Code "0" gives
     * SUCCESS and any other code FAILED. The response is only logged.
     */
    public void setBillResult(BillBean bean) {
        String code = bean.getCode();
        String msg = bean.getMsg();
        String productId = bean.getProductId();
        mOnBillListener.afterBilling();

        LoganHelper.w("setBillResult:: code = " + code + ", msg = " + msg +
                ", productId = " + (TextUtils.isEmpty(productId) ? mProductId : productId));

        PayCallbackBody payCallbackBody = new PayCallbackBody();
        payCallbackBody.setOrderID(mOrderId);
        // Prefers the product id in the bill result and falls back to the one saved when the order
        // was created.
        if (!TextUtils.isEmpty(productId)) {
            payCallbackBody.setPayID(productId);
        } else {
            payCallbackBody.setPayID(mProductId);
        }
        payCallbackBody.setReason(code);
        if (code.equals("0")) {
            payCallbackBody.setStatus("SUCCESS");
        } else {
            payCallbackBody.setStatus("FAILED");
        }
        RequestClient.getApi(AuthApi.class, mContext)
                .paymentCallback(GSSLib.getAccessToken(), payCallbackBody)
                .enqueue(new Callback<BaseModel<CreatePaymentBean>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseModel<CreatePaymentBean>> call, @NonNull Response<BaseModel<CreatePaymentBean>> response) {
                        // The logged time is the gap between request sent and response received,
                        // together with the server's x-cost and x-logid headers.
                        long totalTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                        String cost = response.raw().header("x-cost", "0");
                        String logID = response.raw().header("x-logid", "");
                        LoganHelper.DataStoreModuleReport("rechargeList_paymentCallback", " TotalCost = " + totalTime + ", x-cost = " + cost + ", x-logid = " + logID);
                        LogHelper.i(TAG, "paymentCallback req code = " + response.code());
                        LoganHelper.w("rechargeList_paymentCallback, message: " + response.message());
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseModel<CreatePaymentBean>> call, @NonNull Throwable t) {
                        LoganHelper.w("LoganHelper.EVENT_RECHARGE_LIST + \"_paymentCallback\", failure = " + t.getMessage());
                    }
                });

    }

    /**
     * Unlike show(), it passes false to the balance request.
     */
    public void updateBalance() {
        giftDialogViewModel.requestBalanceData(getContext(), false);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the flags, starts the lifecycle so the LiveData observers receive values, slides the
     * panel in if it is hidden, and requests fresh data. A repeat call while shown with the same
     * flags does nothing.
     */
    public void show(boolean isGameUser, boolean paymentEnable, boolean customQuantitiesEnable) {
        // 防止重复调用show()方法
        if (isShowing() && this.isGameUser == isGameUser && this.paymentEnable == paymentEnable && this.customQuantitiesEnable == customQuantitiesEnable) {
            return;
        }
        this.isGameUser = isGameUser;
        this.paymentEnable = paymentEnable;
        this.customQuantitiesEnable = customQuantitiesEnable;

        LoganHelper.IXPlayerModuleReport("GiftListGifts", "show_isGameUser-" + isGameUser + "_paymentEnable-" + paymentEnable + "_customQuantitiesEnable" + customQuantitiesEnable);

        // With payment off, the gold and silver panels are disabled and their arrow hints hidden.
        goldLayout.setEnabled(paymentEnable);
        silverPanelLayout.setEnabled(paymentEnable);
        mGoldArrowsIcon.setVisibility(paymentEnable ? View.VISIBLE : View.GONE);
        mSliverArrowsIcon.setVisibility(paymentEnable ? View.VISIBLE : View.GONE);
        mComboCount.setVisibility(customQuantitiesEnable ? View.VISIBLE : View.GONE);

        // STARTED activates the observers, so any value already held by the shared LiveData is
        // delivered at once.
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mRootView.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRootView.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(animation);
        }
        // For game users, both lists are cleared and show loading until the new responses arrive.
        if (isGameUser) {
            mGiftView.setLoadingView();
            if (mAdapter != null) {
                mAdapter.updateData(new ArrayList<>());
            }
            mPropList.setLoadingView();
            if (mPropAdapter != null) {
                mPropAdapter.updateData(new ArrayList<>());
            }
        }
        // The three requests run side by side. showProperties needs mGifts, so the bag shows its
        // error view if its result arrives before the first gift list.
        giftDialogViewModel.requestBalanceData(getContext(), true);
        giftDialogViewModel.requestProperties(getContext());
        Long streamId = null;
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo != null) {
            String streamIdStr = channelInfo.getStreamID();
            if (!TextUtils.isEmpty(streamIdStr)) {
                streamId = Long.parseLong(streamIdStr);
            }
        }
        giftDialogViewModel.requestGiftList(getContext(), streamId == null ? 0 : streamId, isGameUser ? 1 : 0);
        // Reopening always starts on the gifts tab.
        if (mTabViewPager != null && mTabViewPager.getCurrentItem() != 0) {
            mTabViewPager.setCurrentItem(0);
            refreshTab(0);
        }
    }

    public boolean isGameUser() {
        return isGameUser;
    }


    /**
     * Tool methods start
     */

    private String getString(String key) {
        // Labels come from the SDK's LanguageUtils by key rather than from Android string
        // resources.
        return LanguageUtils.getInstance().getString(key);
    }

    // Tool methods end

    public void release() {
        // Hides the panel, then DESTROYED makes LiveData remove all four observers. The panel
        // cannot observe again after this.
        dismiss();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * Implemented by the host to open the silver task dialog.
     */
    public interface OnRefreshListenr {
        void showSliverTaskDialog();
    }

    /**
     * Tied to this panel's loading overlay and payment fields. The recharge page calls it around a
     * purchase.
     */
    private final OnBillListener mOnBillListener = new OnBillListener() {
        @Override
        public void beforeBilling(String productId) {
            // The full-screen loading overlay consumes taps during the purchase.
            // loadingViewTimeout hides it after 30 seconds if afterBilling has not already done
            // so.
            mFullScreenLoading.setVisibility(View.VISIBLE);
            mHandler.postDelayed(loadingViewTimeout, 30_000);
            mProductId = productId;

            CreatePaymentBody createPaymentBody = new CreatePaymentBody();
            createPaymentBody.setChannelID(BehaviorControllerConfig.getInstance(mContext).getChannelId());
            createPaymentBody.setProductID(productId);
            // Creates the order for this product on the current channel. On success the order id
            // and status are kept for setBillResult; otherwise an order-failed toast appears.
            RequestClient.getApi(AuthApi.class, mContext)
                    .createPayment(GSSLib.getAccessToken(), createPaymentBody)
                    .enqueue(new Callback<BaseModel<CreatePaymentBean>>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseModel<CreatePaymentBean>> call, @NonNull Response<BaseModel<CreatePaymentBean>> response) {
                            String totalTime = String.valueOf(response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis());
                            String cost = response.raw().header("x-cost", "0");
                            String logID = response.raw().header("x-logid", "");
                            LoganHelper.DataStoreModuleReport("createPayment", " TotalCost = " + totalTime + ", x-cost = " + cost + ", x-logid = " + logID);
                            if (response.isSuccessful() && response.body() != null) {
                                BaseModel<CreatePaymentBean> data = response.body();
                                if (data.isSuccess()) {
                                    mOrderId = data.getData().getOrderID();
                                    mStatus = data.getData().getStatus();
                                    LogHelper.i(TAG, "createPayment req succeed! orderId = " + mOrderId + ", status =" + mStatus);
                                    LoganHelper.w("createPayment succeed!  orderId = " + mOrderId + ", status =" + mStatus);
                                    return;
                                }
                            }
                            ToastUtils.toastShort(getContext(), getString("gss_res_create_payment_order_failed"));
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseModel<CreatePaymentBean>> call, @NonNull Throwable t) {
                            LogHelper.i(TAG, "createPayment req error: " + t.getMessage());
                            LoganHelper.w("createPayment failure!  error: " + t.getMessage());
                            ToastUtils.toastShort(getContext(), getString("gss_res_create_payment_order_failed"));
                        }
                    });
        }

        @Override
        public void afterBilling() {
            mFullScreenLoading.setVisibility(View.GONE);
        }
    };
    /**
     * Hides the overlay only if it is still visible, so a late run after afterBilling does
     * nothing.
     */
    private final Runnable loadingViewTimeout = new Runnable() {
        @Override
        public void run() {
            if (mFullScreenLoading.getVisibility() == View.VISIBLE) {
                mFullScreenLoading.setVisibility(View.GONE);
            }
        }
    };
}
