/*
 * A modal GSSDialog that previews a schedule notification. The constructor inflates the layout,
 * applies the dialog style and lets outside taps cancel it, then initView wires the buttons and
 * initTextView fills the localized texts. The close button and the confirm button both just
 * dismiss the dialog while it is showing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;

public class ScheduleInfoDialog extends GSSDialog {
	private TextView notificationContextText;
	public ScheduleInfoDialog(Context context) {
		super(context, R.style.gss_res_settings_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.gss_res_schedule_dialog_layout, null);
		setContentView(view);
		setDialogStyle();
		// A tap outside the dialog closes it, in the same way as the two buttons.
		setCanceledOnTouchOutside(true);
		initView(context);
	}

	@Override
	protected void initView(Context mContext) {
		findViewById(R.id.view_close_button).setOnClickListener(v -> {
			if (isShowing()) {
				dismiss();
			}
		});
		StrokeTextView confirmTextView = findViewById(R.id.stv_verify_btn);
		confirmTextView.setStrokeText(getString("gss_res_btn_submit_context"));
		confirmTextView.setOnClickListener(v -> {
			if (isShowing()) {
				dismiss();
			}
		});
		initTextView();
	}

	@Override
	public void initTextView() {
		((TextView) findViewById(R.id.view_title_string)).setText(getString("gss_res_dialog_schedule_title"));
		//通知标题 使用的应用名称
		TextView notificationTitleText = findViewById(R.id.tv_notification_title);
		// The app name from DeviceUtils is the preferred notification title. If it is empty, the
		// localized game-name string is used instead.
		String appName = DeviceUtils.getAppName(getContext());
		if (TextUtils.isEmpty(appName)) {
			notificationTitleText.setText(this.getString("gss_res_game_name_string"));
		} else {
			notificationTitleText.setText(appName);
		}
		//通知内容
		notificationContextText = findViewById(R.id.tv_notification_context);
		String notificationText  = getString("gss_res_dialog_schedule_notification_context");
		notificationContextText.setText(notificationText);
		//提示词
		((TextView) findViewById(R.id.tv_schedule_text)).setText(getString("gss_res_dialog_schedule_hint_context"));
	}
}
