/*
 * Floating entry for a lottery event (type 1) or a red-packet event (any other type), fed by
 * RTMLotteryBean objects through setLotteryData. A per-channel record of closed event ids, loaded
 * from BehaviorControllerConfig, keeps a dismissed event hidden. updateInfo cancels the previous
 * countdown, the pending auto-close and the join request, then renders the bean's state. When the
 * delay is positive it starts a CountDownTimer, whose finish zeroes the delay, renders the bean
 * again and schedules the auto-close after `over` seconds. Taps go through startLotteryModule,
 * which either opens details through the listener, shows a toast, or sends a join request.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinLotteryBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotteryView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = LotteryView.class.getCanonicalName();
    private CountDownTimer mTimer;
    private StrokeTextView timerView;
    private TextView lotteryTextInfo;
    /**
     * Maps a channel id, as a string, to the id of the event the user closed on that channel;
     * onClick writes it and setLotteryData reads it.
     */
    private Map<String, String> lotteryCloseStatus;
    private RTMLotteryBean lotteryBean;
    /**
     * Null until setLotteryData accepts a bean; it is only set alongside updateInfo, so when it is
     * non-null lotteryBean is too.
     */
    private Long channelID;
    /**
     * Remaining milliseconds from the last countdown tick; it is 0 before the first tick, after
     * onFinish and after each updateInfo.
     */
    private long millisUntilFinished;
    private LotteryListener lotteryListener;
    private ImageView lotteryImageView;
    private Call<BaseModel<Object>> baseModelCall;

    /**
     * True while a join request is in flight, so further taps are ignored; both callbacks and
     * cancelNetWork reset it.
     */
    private boolean isLoading = false;
    /**
     * Auto-close task posted by startOverTime and removed by cancelMessage and
     * onDetachedFromWindow.
     */
    private final Runnable runnable = () -> closeView();

    public LotteryView(Context context) {
        super(context);
        init();
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.gss_res_lottery_layout, this);
        // Loaded once per view and kept in memory; each close mutates this same map and saves it
        // back.
        lotteryCloseStatus = BehaviorControllerConfig.getInstance(getContext()).getLotteryCloseStatus();
        lotteryImageView = findViewById(R.id.iv_lottery_image);
        timerView = findViewById(R.id.tv_timer_view);
        lotteryTextInfo = findViewById(R.id.tv_lottery_context);
        findViewById(R.id.gift_bag_close_btn).setOnClickListener(this);
        findViewById(R.id.fl_lottery_layout).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startLotteryModule();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gift_bag_close_btn) {
            if (null != channelID) {
                // Recording the current event id under this channel makes setLotteryData hide the
                // view when the same event arrives again on that channel.
                lotteryCloseStatus.put(String.valueOf(channelID), lotteryBean.getId());
                BehaviorControllerConfig.getInstance(getContext()).saveLotteryCloseStatus(lotteryCloseStatus);
            }
            closeView();
        }
    }

    private void startLotteryModule() {
        // Taps do nothing until a listener and a bean are set, and while a join request is
        // pending.
        if (null == lotteryListener) {
            return;
        }
        if (null == lotteryBean) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (lotteryBean.getType() == 1) {
            //抽奖
            luckFunction(getCurrentStatus(lotteryBean));
        } else {
            //抢红包
            randomFunction();
        }
    }

    /**
     * 抢红包
     */
    private void randomFunction() {
        Long delay = lotteryBean.getDelay();
        // A missing, zero or negative delay means the red packet has been drawn, so details open;
        // while it is still counting down, a participant who has not joined sends a join request
        // and one who has gets a "coming" toast.
        if (delay == null || delay == 0 || delay < 0) {
            lotteryListener.openLotteryDetails(lotteryBean);
        } else {
            if (!lotteryBean.isJoined()) {
                joinLotteryView();
            } else {
                lotteryListener.showToast(getKey("gss_res_lottery_coming_toast_string"));
            }
        }
    }

    /**
     * 抽奖
     */
    private void luckFunction(int status) {
        // Status 0 (joined) opens details and status 1 joins. Status 2 (not started) shows a toast
        // while a countdown tick reports time left, and joins if no tick has recorded any
        // remaining time yet.
        if (status == 0) {
            lotteryListener.openLotteryDetails(lotteryBean);
        } else if (status == 1) {
            joinLotteryView();
        } else {
            if (millisUntilFinished > 0) {
                lotteryListener.showToast(getKey("gss_res_lottery_coming_toast_string"));
            } else {
                joinLotteryView();
            }
        }
    }

    public void setLotteryData(Object object, Long channelID) {
        // Anything that is not an RTMLotteryBean, or a null channel, hides the view.
        if (object instanceof RTMLotteryBean && null != channelID) {
            RTMLotteryBean logRbean = (RTMLotteryBean) object;
            String id = lotteryCloseStatus.get(String.valueOf(channelID));
            if (TextUtils.equals(id, logRbean.getId())) {
                closeView();
            } else {
                this.channelID = channelID;
                setVisibility(View.VISIBLE);
                updateInfo(logRbean);
            }
        } else {
            closeView();
        }
    }

    private void closeView() {
        // Teardown order: stop the countdown, drop the auto-close, cancel the join request, then
        // hide.
        cancelTimer();
        cancelMessage();
        cancelNetWork();
        setVisibility(View.GONE);
    }

    private void cancelNetWork() {
        // Only a request that was already enqueued is cancelled, but isLoading is cleared in every
        // case so a later tap can try again.
        if (baseModelCall != null && baseModelCall.isExecuted()) {
            baseModelCall.cancel();
        }
        isLoading = false;
    }

    private void cancelTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void cancelMessage() {
        Handler handler = getHandler();
        // getHandler returns null while the view is not attached, and then there is nothing to
        // remove here.
        if (handler == null) {
            return;
        }
        // Handler.hasCallbacks exists from API 29; on older versions removeCallbacks is called
        // directly, which does nothing when the task is not queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (handler.hasCallbacks(runnable)) {
                handler.removeCallbacks(runnable);
            }
        } else {
            handler.removeCallbacks(runnable);
        }
    }

    private void updateInfo(RTMLotteryBean logRbean) {
        lotteryBean = logRbean;
        cancelTimer();
        cancelMessage();
        cancelNetWork();
        // Must be zeroed before rendering, because initRandom starts a countdown for a joined,
        // waiting red packet only when this is 0.
        millisUntilFinished = 0;
        String iconUrl = logRbean.getIcon();
        // With an empty icon URL the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(this)
                    .load(iconUrl)
                    .fitCenter()
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .into(lotteryImageView);
        }
        if (logRbean.getType() == 1) {
            // 抽奖
            initLuckView(logRbean);
        } else {
            // 抢红包
            initRandom(logRbean);
        }
        Long delay = logRbean.getDelay();
        // A joined event that is already drawn gets no countdown, so no onFinish will schedule the
        // auto-close; it is scheduled here instead.
        if (logRbean.isJoined() && (delay == null || delay == 0 || delay < 0)) {
            startOverTime();
        }
    }

    /**
     * 抢红包
     */
    private void initRandom(RTMLotteryBean logRbean) {
        timerView.setStrokeText("");
        // Joined: a drawn packet shows the winners text in orange, and an undrawn one shows the
        // waiting text in grey. Not joined: the text is orange, showing winners when drawn, or the
        // join text plus a countdown when undrawn.
        if (logRbean.isJoined()) {
            // 已参与
            Long delay = logRbean.getDelay();
            if (delay == null || delay == 0 || delay < 0) {
                // 已开奖
                lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
                lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
            } else {
                // 未开奖
                lotteryTextInfo.setText(getKey("gss_res_lottery_waiting_string"));
                lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_DFE0E1));
                // Skips a new countdown while one is ticking, for example when a successful join
                // renders the bean again mid-countdown.
                if (millisUntilFinished == 0) {
                    startTimer(delay);
                }
            }
        } else {
            // 未参与
            Long delay = logRbean.getDelay();
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
            if (delay == null || delay == 0 || delay < 0) {
                // 已开奖
                lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
            } else {
                // 未开奖
                lotteryTextInfo.setText(getKey("gss_res_lottery_join_string"));
                startTimer(delay);
            }
        }
    }

    /**
     * 抽奖
     */
    private void initLuckView(RTMLotteryBean logRbean) {
        // Status 0 (joined) shows winners, status 1 shows the in-progress text in yellow, and
        // status 2 starts the countdown with the coming text; status 2 implies a positive non-null
        // delay, so startTimer can unbox it.
        int status = getCurrentStatus(logRbean);
        if (status == 0) {
            //已开奖
            timerView.setStrokeText("");
            lotteryTextInfo.setText(getKey("gss_res_lottery_winners_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
        } else if (status == 1) {
            //进行中
            timerView.setStrokeText("");
            lotteryTextInfo.setText(getKey("gss_res_lottery_begin_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_FFE449));
        } else {
            //未开始
            startTimer(logRbean.getDelay());
            lotteryTextInfo.setText(getKey("gss_res_lottery_coming_string"));
            lotteryTextInfo.setTextColor(getResources().getColor(R.color.gss_rescolor_DFE0E1));
        }
    }

    private void startTimer(Long delay) {
        // Delay is in seconds, and the timer ticks once per second; for example, a delay of 90
        // gives a 90000 ms countdown shown through TimeUtils.formatDuration.
        long mill = delay * 1000;
        mTimer = new CountDownTimer(mill, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LotteryView.this.millisUntilFinished = millisUntilFinished;
                String timeString = TimeUtils.formatDuration(millisUntilFinished);
                timerView.setStrokeText(timeString);
            }

            @Override
            public void onFinish() {
                millisUntilFinished = 0;
                timerView.setStrokeText("");
                // Setting the delay to 0 makes the next render compute the drawn or in-progress
                // state instead of the countdown state.
                lotteryBean.setDelay(0L);
                if (lotteryBean.getType() == 1) {
                    initLuckView(lotteryBean);
                } else {
                    initRandom(lotteryBean);
                }
                // The auto-close is armed only after the render, so the final state stays visible
                // for `over` seconds.
                startOverTime();
            }
        }.start();
    }

    private void startOverTime() {
        if (null == lotteryBean) {
            return;
        }
        Long overTime = lotteryBean.getOver();
        LogHelper.e(TAG, "onFinish over = " + overTime);
        // `over` is in seconds; for example, 5 closes the view 5000 ms later, while null or a
        // value of 0 or less keeps it open.
        if (null != overTime && overTime > 0) {
            postDelayed(runnable, overTime * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Handler handler = getHandler();
        if (handler != null) {
            // Drops this view's pending auto-close so it does not run after detach; the
            // CountDownTimer is not stopped here.
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 0.已完成、1.进行中、2未开始
     */
    private int getCurrentStatus(RTMLotteryBean logRbean) {
        // Joined counts as done whatever the delay; otherwise a null, negative or zero delay means
        // in progress and a positive one means not started.
        if (logRbean.isJoined()) {
            return 0;
        } else {
            Long delay = logRbean.getDelay();
            if (delay == null || delay < 0) {
                return 1;
            } else if (delay == 0) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    private String getKey(String key) {
        // Looks up a localized string by resource key name through LanguageUtils.
        return LanguageUtils.getInstance().getString(key);
    }

    public void setLotteryListener(LotteryListener lotteryListener) {
        this.lotteryListener = lotteryListener;
    }

    private void joinLotteryView() {
        if (null == lotteryBean) {
            return;
        }
        // Network and RTM login are checked first; each failure shows its own toast and returns
        // before isLoading is set.
        if (!NetworkUtils.isNetworkAvaialble(getContext(), false)) {
            ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            return;
        }
        if (!GssRTMClient.getInstance().isLogin()) {
            ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_can_not_send_gift_tip));
            return;
        }
        isLoading = true;
        // The request carries the event, flow and lottery ids plus the current channel, and is
        // authorized with the token from GSSLib.
        JoinLotteryBody lotteryBody = new JoinLotteryBody(lotteryBean.getEventID(), lotteryBean.getFlowID(),
                lotteryBean.getId(), channelID);
        AuthApi api = RequestClient.getApi(AuthApi.class, getContext());
        baseModelCall = api.joinLottery(GSSLib.getAccessToken(), lotteryBody);
        baseModelCall.enqueue(new Callback<BaseModel<Object>>() {

            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                isLoading = false;
                BaseModel<Object> data = response.body();
                // An HTTP error or an empty body is reported to the user as a network error.
                if (!response.isSuccessful() || null == data) {
                    LoganHelper.w("FE_Lottery_JoinFailure->response.message(): " + response.message());
                    ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
                    return;
                }
                LoganHelper.w("FE_Lottery_JoinSuccessful->response: " + new Gson().toJson(data));
                // The join counts as accepted when the server reports success or returns code
                // 31003; any other result shows the server's message.
                if (!(data.isSuccess() || data.getCode() == 31003) || null == lotteryBean) {
                    ToastUtils.toastShort(getContext(), data.getMessage());
                    return;
                }
                // Marking the bean joined before rendering moves a lottery into status 0 and a red
                // packet into its waiting or winners state.
                lotteryBean.setJoined(true);
                if (lotteryBean.getType() == 1) {
                    // 抽奖
                    initLuckView(lotteryBean);
                    if (null != lotteryListener) {
                        lotteryListener.openLotteryDetails(lotteryBean);
                    }
                } else {
                    // 抢红包
                    ToastUtils.toastShort(getContext(), getKey("gss_res_lottery_waiting_result_string"));
                    initRandom(lotteryBean);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                isLoading = false;
                LoganHelper.w("FE_Lottery_JoinFailure->net error: " + t.getMessage());
                ToastUtils.toastShort(getContext(), getContext().getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            }
        });
    }


    /**
     * Implemented by the host screen: showToast receives the localized in-view notices, and
     * openLotteryDetails receives the bean whose details should open.
     */
    public interface LotteryListener {
        void showToast(String toast);

        void openLotteryDetails(RTMLotteryBean lotteryBean);
    }
}
