/*
 * Shows a full-screen, end-anchored panel where the user turns welcome (entry) effects on or off
 * and picks which owned effect is active. Each time the dialog starts it asks the shared
 * SettingsDialogViewModel to load the effects data, and the observer set up in onCreate fills the
 * switch and the effect list from the result. A user toggle or a list selection sends a partial
 * update through RequestUtils.requestUpdatePerkEffects. The views change once that request
 * answers. Turning effects on is refused locally when the user's VIP level is below the unlock
 * level.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.PerkEffectAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.SettingsDialogViewModel;

import java.util.HashMap;
import java.util.Objects;

public class PerkSettingDialog extends GSSDialog implements PerkEffectAdapter.PerkEffectInterface {
  private ViewAnimator switchViewAnimator;

  /**
   * Child indexes for switchViewAnimator. Child 0 is displayed whenever the switch state is
   * settled, and child 1 from a user toggle until the server request answers.
   */
  private static final int VIEW_ONE_SELECT = 0x00, VIEW_TWO_SELECT = 0x01;

  private View contentLayout;
  private Switch switchButtonView;
  private View effectsContentLayout;

  /**
   * Holds the last successfully loaded data. It is null after a failed or empty load, and then the
   * toggle handler refuses to enable effects.
   */
  private PerkEffectsBean data;
  private PerkEffectAdapter perkEffectAdapter;
  private SettingsDialogViewModel settingsDialogViewModel;

  public PerkSettingDialog(@NonNull Context context) {
    super(context, R.style.gss_res_settings_dialog);
    setContentView(R.layout.gss_res_perk_setting_dialog_layout);
    setCanceledOnTouchOutside(true);
    // Anchors the window to the end edge at full size, with the custom enter animation.
    Objects.requireNonNull(getWindow()).setGravity(Gravity.END);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    getWindow().setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
  }

  @Override
  protected void initView(Context context) {

  }

  @Override protected void initTextView() { }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The outer container covers the whole window, so a tap anywhere outside the panel dismisses
    // the dialog.
    findViewById(R.id.settings_container).setOnClickListener(v -> {
      if (isShowing()) {
        dismiss();
      }
    });
    contentLayout = findViewById(R.id.view_perk_setting_bg);
    // The empty listener consumes taps on the panel itself, so they never reach the container and
    // close the dialog.
    contentLayout.setOnClickListener(v -> {});
    ((StrokeTextView) findViewById(R.id.settings_title)).setStrokeText(getString("gss_res_perk_settings_string"));
    ((StrokeTextView) findViewById(R.id.tv_perk_label)).setStrokeText(getString("gss_res_perk_welcome_effect_string"));
    ((StrokeTextView) findViewById(R.id.position_label)).setStrokeText(getString("gss_res_perk_enable_title_string"));
    ((TextView) findViewById(R.id.tv_live_notification)).setText(getString("gss_res_perk_enable_des_string"));
    ((StrokeTextView) findViewById(R.id.other_position_label)).setStrokeText(getString("gss_res_perk_own_effects_string"));
    ((TextView) findViewById(R.id.tv_video_notification)).setText(getString("gss_res_perk_select_effects_string"));
    switchButtonView = findViewById(R.id.anchor_go_live_notify_switch_btn);
    switchButtonView.setOnCheckedChangeListener(onCheckedChangeListener);
    RecyclerView mainLoginPageServer = findViewById(R.id.rlv_effect_list);
    mainLoginPageServer.setNestedScrollingEnabled(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    mainLoginPageServer.setLayoutManager(layoutManager);
    perkEffectAdapter = new PerkEffectAdapter(getContext());
    mainLoginPageServer.setAdapter(perkEffectAdapter);
    perkEffectAdapter.setPerkEffectInterface(this);
    effectsContentLayout = findViewById(R.id.cl_effects_content_layout);
    switchViewAnimator = findViewById(R.id.vat_switch_btn_layout);
    ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
    // The view model comes from the library-wide GSSLib.globalViewModelStore rather than from this
    // dialog.
    settingsDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(SettingsDialogViewModel.class);
    // The dialog is the lifecycle owner, so results are delivered to showSettingDetail only while
    // it is active.
    settingsDialogViewModel.getPerkEffectsBeanMutableLiveData().observe(this, this::showSettingDetail);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloads on every start; the result arrives through the observer registered in onCreate.
    settingsDialogViewModel.getPerkEffectsData(getContext());
  }

  private void showSettingDetail(BaseModel<PerkEffectsBean> perkEffectsModel) {
    // Only a successful response that carries data updates the views; otherwise data is cleared
    // and the views keep their previous state.
    if (perkEffectsModel != null && perkEffectsModel.isSuccess() && perkEffectsModel.getData() != null) {
      data = perkEffectsModel.getData();
      //设置开关状态
      changeSwitchStatus(data.isShowEntryEffects());
      perkEffectAdapter.updateData(data.getEffectsBeanList());
    } else {
      data = null;
    }
  }

  private void changeSwitchStatus(boolean showEntryEffects) {
    // Guards calls made before onCreate has looked up the views.
    if (switchButtonView == null) {
      return;
    }
    // Calling setChecked here fires the change listener, but that listener ignores it because the
    // button is not pressed.
    switchViewAnimator.setDisplayedChild(VIEW_ONE_SELECT);
    switchButtonView.setChecked(showEntryEffects);
    effectsContentLayout.setVisibility(showEntryEffects ? View.VISIBLE:View.GONE);
  }

  private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
    // Lets only real user taps through, so programmatic setChecked calls never trigger a server
    // request.
    if (!buttonView.isPressed()){
      return;
    }
    switchViewAnimator.setDisplayedChild(VIEW_TWO_SELECT);
    UserInfoBean userInfo = GSSLib.getUserInfo();
    // Turning off is always sent. Turning on needs loaded data, a known user and unlock level <=
    // VIP level: with unlock 10, VIP 12 sends the request, while VIP 8 reverts the switch and
    // shows the warning.
    if (!isChecked || (data != null && userInfo != null && data.getEntryEffectsUnlockLevel() <= userInfo.getIgsVipLevel())) {
      switchServerEffectStatus(isChecked);
    } else {
      //用户等级不够，无法开启使用进场特效
      changeSwitchStatus(false);
      int level = data == null ? 50 : data.getEntryEffectsUnlockLevel();
      // The localized warning string gets the required unlock level substituted into it.
      ToastUtils.toastVideoCenter(getContext(), contentLayout, String.format(LanguageUtils.getInstance().getString("gss_res_unlock_perk_warning_string"), level));
    }
  };

  private void switchServerEffectStatus(boolean isCheck) {
    HashMap<String, Object> showEntryEffects = new HashMap<>();
    showEntryEffects.put("showEntryEffects", isCheck);
    RequestUtils.requestUpdatePerkEffects(getContext(), this, showEntryEffects, new RequestUtils.StateInterface() {
      @Override
      public void onSuccess() {
        // On success the animator returns to child 0, and the effect list is shown only when
        // effects were enabled.
        switchViewAnimator.setDisplayedChild(VIEW_ONE_SELECT);
        if (effectsContentLayout != null) {
          effectsContentLayout.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        }
      }

      @Override
      public void onFailure(String msg) {
        //更改开关状态
        changeSwitchStatus(!isCheck);
        ToastUtils.toastShort(getContext(), msg);
      }
    });
  }

  @Override
  public void onSelect(PerkEffectsBean.EffectsBean effectsBean) {
    // Only the active effect ID is sent; the adapter highlights the new choice only after the
    // server accepts it.
    String entryEffectsID = effectsBean.getEntryEffectsID();
    HashMap<String, Object> showEntryEffects = new HashMap<>();
    showEntryEffects.put("activeEntryEffectsID", entryEffectsID);
    RequestUtils.requestUpdatePerkEffects(getContext(), this, showEntryEffects, new RequestUtils.StateInterface() {
      @Override
      public void onSuccess() {
        if (perkEffectAdapter != null) {
          perkEffectAdapter.setSelectId(entryEffectsID);
        }
      }

      @Override
      public void onFailure(String msg) {
        if (perkEffectAdapter != null) {
          // A failure clears the highlight entirely instead of restoring the previous selection.
          perkEffectAdapter.setSelectId(null);
        }
        ToastUtils.toastShort(getContext(), msg);
      }
    });
  }
}
