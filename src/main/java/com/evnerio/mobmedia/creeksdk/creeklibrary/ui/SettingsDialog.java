/*
 * Shows a full-size, end-aligned settings panel with two notification switches and keeps them in
 * step with a server through a shared view model. The dialog is its own lifecycle owner:
 * construction leaves it CREATED, show moves it to STARTED so the view model's LiveData observers
 * become active and then asks for the current status, and release moves it to DESTROYED. The
 * switches start from the global config and stay disabled until a status arrives. A finished touch
 * sends the intended new state, and a failed update puts the switches back as they were at that
 * touch.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.SettingsDialogViewModel;

import java.util.Objects;

/**
 * 直播设置弹窗
 */

public class SettingsDialog extends GSSDialog implements LifecycleOwner {

    private final String TAG = SettingsDialog.class.getSimpleName();

    /**
     * 全局配置实例
     */
    private final BehaviorControllerConfig mGlobalConfig;

    private final View mContentView;

    Switch informSwitch;
    Switch updateSwitch;

    /**
     * Switch states saved at the last finished touch, before the switch toggles;
     * updateSwitchStatus(Boolean) restores them when an update fails.
     */
    boolean informSwitchOn;
    boolean updateSwitchOn;

    private SettingsDialogViewModel settingsDialogViewModel;

    private final LifecycleRegistry lifecycleRegistry;

    /**
     * Created on the constructing thread, so switch updates are posted to that thread's looper;
     * the no-argument Handler needs that thread to have one.
     */
    private final Handler mHandler;

    public SettingsDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        mGlobalConfig = BehaviorControllerConfig.getInstance(context);
        mContentView = LayoutInflater.from(context).inflate(R.layout.gss_res_settings_dialog_layout, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        Objects.requireNonNull(getWindow()).setGravity(Gravity.END);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
        lifecycleRegistry = new LifecycleRegistry(this);
        // Kept at CREATED until show, so the LiveData observers registered in initView receive
        // nothing before the dialog is visible.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        mHandler = new Handler();
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        ((ConstraintLayout) mContentView.findViewById(R.id.settings_btn)).setOnClickListener(v -> {});
        ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
        // Taken from the library-wide store rather than per dialog, so the view model and its
        // LiveData outlive this dialog and a later instance gets the last posted value once
        // started.
        settingsDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(SettingsDialogViewModel.class);
        // Both sources feed overloads of updateSwitchStatus: fetched settings arrive as a bean,
        // the outcome of an update as a Boolean.
        settingsDialogViewModel.getSettingsSwitch().observe(this, this::updateSwitchStatus);
        settingsDialogViewModel.updateSettingsSwitch().observe(this, this::updateSwitchStatus);
        initTextView();
        initListener();
    }

    @Override
    protected void initTextView() {
        ((StrokeTextView) findViewById(R.id.settings_title)).setStrokeText(getString("gss_res_dialog_setting_title"));
        ((TextView) findViewById(R.id.barrage_label)).setText(getString("gss_res_live_setting_label"));
        ((TextView) findViewById(R.id.position_label)).setText(getString("gss_res_live_setting_notification_title"));
        ((TextView) findViewById(R.id.tv_live_notification)).setText(getString("gss_res_live_setting_anchor_inform_label"));
        ((TextView) findViewById(R.id.other_position_label)).setText(getString("gss_res_live_setting_video_notification_title"));
        ((TextView) findViewById(R.id.tv_video_notification)).setText(getString("gss_res_live_setting_anchor_update_label"));
    }

    private void initListener() {
        informSwitch = findViewById(R.id.anchor_go_live_notify_switch_btn);
        informSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogHelper.i(TAG, "live switch checked: " + isChecked);
            // Runs on every checked change, including those made by setChecked in this class, so
            // server values and reverts are also stored in the global config.
            mGlobalConfig.setAnchorInforSwitch(isChecked);
        });
        informSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogHelper.i(TAG, "live switch touch" + event.getAction());
                // 1 is MotionEvent.ACTION_UP. This listener runs before the switch's own touch
                // handling toggles it, so isChecked still gives the old state and the bean carries
                // the inverse for this switch. For example, with inform on and update off, the
                // request asks for stream false and video false.
                if (event.getAction() == 1) {
                    informSwitchOn = informSwitch.isChecked();
                    updateSwitchOn = updateSwitch.isChecked();

                    SettingsNotificationBean notificationBean = new SettingsNotificationBean();
                    notificationBean.setStream(!informSwitchOn);
                    notificationBean.setVideo(updateSwitchOn);
                    settingsDialogViewModel.requestUpdateSettingsStatus(getContext(), notificationBean
                    );
                }
                // Returning false lets the switch handle the event itself, which is what toggles
                // it.
                return false;
            }
        });
        updateSwitch = findViewById(R.id.anchor_video_update_notify_switch_btn);
        updateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogHelper.i(TAG, "video switch checked: " + isChecked);
            mGlobalConfig.setAnchorVideoUpdateSwitch(isChecked);
        });
        updateSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogHelper.i(TAG, "Video switch touch" + event.getAction());
                if (event.getAction() == 1) {
                    informSwitchOn = informSwitch.isChecked();
                    updateSwitchOn = updateSwitch.isChecked();
                    SettingsNotificationBean notificationBean = new SettingsNotificationBean();
                    notificationBean.setStream(informSwitchOn);
                    // Mirror of the inform handler: here the video flag is inverted and the stream
                    // flag is sent unchanged.
                    notificationBean.setVideo(!updateSwitchOn);
                    settingsDialogViewModel.requestUpdateSettingsStatus(getContext(), notificationBean
                    );
                }
                return false;
            }
        });
        informSwitch.setChecked(mGlobalConfig.getAnchorInforSwitch());
        updateSwitch.setChecked(mGlobalConfig.getAnchorVideoUpdateSwitch());
        // Disabled until a status bean arrives; while a view is disabled the framework does not
        // call its touch listener, so no update can be sent before then.
        informSwitch.setEnabled(false);
        updateSwitch.setEnabled(false);
    }

    public void setOnContainerClickListener(View.OnClickListener listener) {
        mContentView.findViewById(R.id.settings_container).setOnClickListener(listener);
    }

    private void updateSwitchStatus(SettingsNotificationBean bean) {
        // A null bean is ignored and the switches stay disabled.
        if (bean != null) {
            mHandler.post(() -> {
                informSwitch.setEnabled(true);
                informSwitch.setChecked(bean.isStream());
                updateSwitch.setEnabled(true);
                updateSwitch.setChecked(bean.isVideo());
            });
        }
    }

    private void updateSwitchStatus(Boolean result) {
        LogHelper.i(TAG, "updateSwitchStatus: " + result);
        mHandler.post(() -> {
            // Only on failure: the saved states predate the toggle, so the switches return to
            // where they were at the touch, while a success leaves the toggled state as it is.
            if (!result) {
                informSwitch.setChecked(informSwitchOn);
                updateSwitch.setChecked(updateSwitchOn);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // DESTROYED makes LiveData drop the observers this dialog registered in initView.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void show() {
        super.show();
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED)
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        // Requested after the lifecycle reaches STARTED, so the observers are active when the
        // result is posted.
        settingsDialogViewModel.requestSettingsStatus(getContext());
    }
}
