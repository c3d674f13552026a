/*
 * Provides a slide-in panel for converting game currency into silver. Before the user interacts,
 * the caller sets per-step amounts, the step limit and the balance with setConfiguation, and the
 * displayed balances with setGameBalace. The slider's progress is a step count, multiplied by
 * mGold and mSilver into the two amount text views. The plus and minus buttons move that count
 * through mCount. The exchange button opens the embedded DoubleCheckDlg with those amounts.
 * Confirming reads the amounts back from the text views and sends them to the server, and a
 * success updates the balances, notifies OnExchangeListener and dismisses the panel.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExChangeDialog extends ConstraintLayout {
    private static final String TAG = "ExChangeDialog";
    /**
     * Shows the game-currency cost of the current step count. Its text is parsed back with
     * Long.parseLong when exchanging, so it must hold digits only.
     */
    private final TextView bioCapsTv;
    /**
     * Shows the silver gained for the current step count; it is parsed back the same way as
     * bioCapsTv.
     */
    private final TextView silverTv;
    private DoubleCheckDlg mDoubleCheckDlg;
    private final Context mContext;

    public ExChangeDialog(Context context) {
        this(context, null);
    }

    public ExChangeDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.gss_res_exchange_dlg_layout, this);
        // An empty listener makes the root clickable, so taps on the panel are consumed instead of
        // reaching views underneath.
        super.setOnClickListener(view -> {
        });
        findViewById(R.id.back_btn).setOnClickListener(v -> dismiss());
        bioCapsTv = findViewById(R.id.main_unit_count);
        silverTv = findViewById(R.id.second_unit_count);
        mDoubleCheckDlg = findViewById(R.id.double_check_dlg);

        StrokeTextView exchangeTv = findViewById(R.id.exchange_tv);
        exchangeTv.setText(getKey("gss_res_exchange_tab"));

        TextView everyDayTaskTxt = findViewById(R.id.tv_every_day_task);
        everyDayTaskTxt.setText(LanguageUtils.getInstance().getString("gss_res_every_day_task_string"));

        // Each of the four icons below is loaded from a URL held in AuthCheckConfig; an empty URL
        // leaves the layout's own image in place.
        String silversIconUrl = AuthCheckConfig.getInstance(context).getSilversIcon();
        if (!TextUtils.isEmpty(silversIconUrl)) {
            ImageView imageView = findViewById(R.id.seconde_sub_unit);
            Glide.with(this)
                    .load(silversIconUrl)
                    .centerInside()
                    .into(imageView);
        }
        String sliverIconUrl = AuthCheckConfig.getInstance(context).getGameCurrenciesIconUrl();
        if (!TextUtils.isEmpty(sliverIconUrl)) {
            ImageView imageViewMainTask = findViewById(R.id.main_sub_unit);
            Glide.with(this)
                    .load(sliverIconUrl)
                    .centerInside()
                    .into(imageViewMainTask);
        }

        String silverIconUrlSilver = AuthCheckConfig.getInstance(context).getSilverIcon();
        if (!TextUtils.isEmpty(silverIconUrlSilver)) {
            ImageView imgSilver = findViewById(R.id.silver_makr);
            Glide.with(this)
                    .load(silverIconUrlSilver)
                    .centerInside()
                    .into(imgSilver);
        }

        String silverIconUrlCome = AuthCheckConfig.getInstance(context).getGameCurrencyIconUrl();
        if (!TextUtils.isEmpty(silverIconUrlCome)) {
            ImageView imgCome = findViewById(R.id.come_some_nime);
            Glide.with(this)
                    .load(silverIconUrlCome)
                    .centerInside()
                    .into(imgCome);
        }

        TextView bioCapsName = findViewById(R.id.main_unit_name);
        String gameCurrencyName = AuthCheckConfig.getInstance(context).getGameCurrencyName();
        // The layout's default name is kept unless the config supplies a non-empty one.
        if (!TextUtils.isEmpty(gameCurrencyName)) {
            bioCapsName.setText(gameCurrencyName);
        }

        TextView silverName = findViewById(R.id.second_unit_name);
        String silverNames = AuthCheckConfig.getInstance(context).getSiverName();
        if (!TextUtils.isEmpty(silverNames)) {
            silverName.setText(silverNames);
        }

        TextView exchangeTitle = findViewById(R.id.dlg_title);
        exchangeTitle.setText(LanguageUtils.getInstance().getString("gss_res_exchange_tab"));

        initListener();
    }

    // animate
    public void dismiss() {
        // The view is hidden before the slide-out animation starts.
        this.setVisibility(GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() { //添加动画监听器，监听动画执行状态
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
        startAnimation(animation);
        LoganHelper.DataStoreModuleReport("ExChange", " dismiss");
        SeekBar amountSeekBar = findViewById(R.id.amount_seek_bar);
        // If the progress was above zero, this fires onProgressChanged, which writes 0 into both
        // amounts and disables the exchange button; resetting mCount then makes the next show()
        // start from zero.
        amountSeekBar.setProgress(0);
        mCount = 0L;
    }

    // animate
    public void show() {
        // show() resets nothing itself; the reset happens in dismiss().
        LoganHelper.DataStoreModuleReport("ExChange", " show");
        this.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);
        animation.setAnimationListener(new Animation.AnimationListener() { //添加动画监听器，监听动画执行状态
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
        startAnimation(animation);
    }

    /**
     * Step count moved by the plus and minus buttons. It is also synced from the slider when a
     * drag ends.
     */
    private Long mCount = 0L;
    private FrameLayout mExchangeBtn;

    private void initListener() {
        View sliverTaskLinearLayout = findViewById(R.id.ll_sliver_task_layout);
        sliverTaskLinearLayout.setOnClickListener(view -> {
            if(mExchangeListener != null) {
                LoganHelper.DataStoreModuleReport("ExChange", " silver task page show.");
                mExchangeListener.onShowSliverDialog();
            }
        });
        SeekBar amountSeekBar = findViewById(R.id.amount_seek_bar);
        amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // If the chosen steps would cost more than the balance, the slider is set to the
                // largest affordable count by integer division. For example, with mGold 50, a
                // balance of 120 and progress 3, 150 exceeds 120 and progress becomes 2. That
                // nested setProgress re-enters this listener with 2 and fills the texts, so the
                // return here skips writing the unaffordable amounts.
                if (mGold * progress > mBalanceLeft) {
                    // clamp to what the balance allows
                    amountSeekBar.setProgress(mBalanceLeft / mGold);
                    return;
                }
                bioCapsTv.setText(String.valueOf(mGold * progress));
                silverTv.setText(String.valueOf(mSilver * progress));
                // The exchange button is enabled only for a positive step count.
                mExchangeBtn.setEnabled(progress > 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // mCount takes the slider's step count, which the buttons step through.
                mCount = (long) seekBar.getProgress();
                LogHelper.e(TAG, mCount.toString());
            }
        });

        ImageView substractBtn = findViewById(R.id.substract_btn);
        substractBtn.setOnClickListener(view -> {
            // The minus button steps down to 0 but never below it.
            if (mCount - 1 >= 0) {
                amountSeekBar.setProgress((int) (long) (--mCount));
            } else {
                mCount = 0L;
                amountSeekBar.setProgress(0);
            }
        });

        ImageView plusBtn = findViewById(R.id.plus_btn);
        plusBtn.setOnClickListener(view -> {
            // The plus button steps up to mMax; past it, the slider and mCount are pinned to mMax.
            if (mCount + 1 <= mMax) {
                amountSeekBar.setProgress((int) (long) (++mCount));
            } else {
                amountSeekBar.setProgress(this.mMax);
                mCount = (long) this.mMax;
            }
        });

        mExchangeBtn = this.findViewById(R.id.operate_btn);
        mExchangeBtn.setOnClickListener(view -> {
            // The cost and gain are read back from the text views that onProgressChanged filled,
            // and passed to the confirmation panel.
            long expectConsume = Long.parseLong(bioCapsTv.getText().toString());
            long amount = Long.parseLong(silverTv.getText().toString());
            mDoubleCheckDlg.show(expectConsume, amount);
        });
        // On confirm, a spinner replaces the label and the button is disabled, so no second
        // request can be sent. Every response path below re-enables the button.
        mDoubleCheckDlg.setDoubleCheckDialogListener(() -> {
            ProgressBar progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(VISIBLE);
            TextView exchange_tv = findViewById(R.id.exchange_tv);
            exchange_tv.setVisibility(GONE);
            mExchangeBtn.setEnabled(false);
            // The amounts are read again when the task runs rather than reused from the click.
            ThreadPool.runOnUi(() -> {
                long expectConsume1 = Long.parseLong(bioCapsTv.getText().toString());
                long amount1 = Long.parseLong(silverTv.getText().toString());
                LoganHelper.DataStoreModuleReport("ExChange", " click exchange for expense: " + amount1 + " and expect: " + expectConsume1);
                // Note the order: the silver amount goes first, then the expected currency cost.
                exchange(amount1, expectConsume1);
            });
        });
    }

    /**
     * maxInt sets both the slider maximum and the plus button's cap. balanceLeft is narrowed to
     * int for the affordability check. gold and silver are the amounts per step.
     */
    public void setConfiguation(int maxInt, Long balanceLeft, int gold, int silver) {
        this.mGold = gold;
        this.mSilver = silver;
        this.mBalanceLeft = balanceLeft.intValue();
        SeekBar amountSeekBar = findViewById(R.id.amount_seek_bar);
        amountSeekBar.setMax(maxInt);
        this.mMax = maxInt;
    }

    /**
     * Updates the two balance labels and the balance used for clamping. It is also called with the
     * server's figures after a successful exchange.
     */
    public void setGameBalace(Long gameBalance, Long silver) {
        TextView comeTv = findViewById(R.id.come_some_nime_count);
        comeTv.setText(String.valueOf(gameBalance));
        TextView sliverTv = findViewById(R.id.silver_makr_count);
        sliverTv.setText(String.valueOf(silver));
        this.mBalanceLeft = gameBalance.intValue();
    }

    /**
     * Sends the silver amount and the expected currency cost, with the access token, as an
     * asynchronous Retrofit call.
     */
    private void exchange(Long amount, Long expectConsume) {
        ForExBody forExBody = new ForExBody();
        forExBody.setAmount(amount);
        forExBody.setExpectConsume(expectConsume);
        Call<ExchangeBean> exchangeBeanCall = RequestClient.getApi(AuthApi.class, mContext)
                .forEx(GSSLib.getAccessToken(), forExBody);
        exchangeBeanCall.enqueue(new Callback<ExchangeBean>() {
            @Override
            public void onResponse(Call<ExchangeBean> call, Response<ExchangeBean> response) {
                // Round-trip time from the raw OkHttp response timestamps. It is logged along with
                // the x-cost and x-logid headers, which default to "0" and "" when absent.
                long cost = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("ExChange", " TotalCost = " + cost + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                // The spinner and button are restored before any outcome check, so success and
                // every failure leave the button usable.
                ProgressBar progressBar = findViewById(R.id.progress_bar);
                progressBar.setVisibility(GONE);
                TextView exchange_tv = findViewById(R.id.exchange_tv);
                exchange_tv.setVisibility(VISIBLE);

                mExchangeBtn.setEnabled(true);
                // Retrofit leaves body() null for non-2xx responses, so those failures end here
                // with the generic failure toast.
                if (response.body() == null) {
                    LogHelper.e(TAG, response.message());
                    ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                    LoganHelper.w("FE_ExChange_Failure->response.message(): " + response.message());
                    return;
                }
                if (response.isSuccessful()) {
                    ExchangeBean body = response.body();
                    // Code 0 is success. If data is null as well, nothing further happens: there
                    // is no toast and the panel stays open.
                    if (body.getCode() == 0) {
                        if (body.getData() != null) {
                            setGameBalace(body.getData().getGameBalance(), body.getData().getSilver());

                            if(mExchangeListener != null) {
                                mExchangeListener.onExchange(body.getData().getGameBalance(),
                                        body.getData().getSilver());
                            }
                            ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_success"));
                            LoganHelper.DataStoreModuleReport("ExChange", "succeed!");
                            // Dismissing also resets the slider and step count to zero.
                            dismiss();
                        }
                    } else if (body.getCode() == 10000) {
                        LoganHelper.DataStoreModuleReport("ExChange", " failed for " + body.getMessage());
                        ToastUtils.toastShort(mContext, body.getMessage());
                    } else {
                        LoganHelper.DataStoreModuleReport("ExChange", " failed for " + body.getMessage());
                        ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                    }
                } else {
                    LoganHelper.DataStoreModuleReport("ExChange", " failed for " + response.message());
                    ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                }
            }

            @Override
            public void onFailure(Call<ExchangeBean> call, Throwable t) {
                // Network or parsing failures restore the same UI state as a response does.
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.w("FE_Exchange_Failure->Throwable.getMessage(): " + t.getMessage());
                ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                ProgressBar progressBar = findViewById(R.id.progress_bar);
                progressBar.setVisibility(GONE);
                TextView exchange_tv = findViewById(R.id.exchange_tv);
                exchange_tv.setVisibility(VISIBLE);
                mExchangeBtn.setEnabled(true);
            }
        });
    }


    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * onExchange receives the new balances after a successful exchange. onShowSliverDialog fires
     * when the silver task row is tapped.
     */
    public interface OnExchangeListener {
        void onExchange(Long gameBalance, Long silver);

        void onShowSliverDialog();
    }

    /**
     * Every use is null-checked, so the panel works without a listener.
     */
    private OnExchangeListener mExchangeListener;
    private int mGold;
    private int mSilver;
    private int mBalanceLeft;
    private int mMax;


    public void setExchangeListener(OnExchangeListener exchangeListener) {
        this.mExchangeListener = exchangeListener;
    }
}
