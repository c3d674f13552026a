/*
 * An overlay view that collects a feedback report and sends it to the server. The two-argument
 * constructor stores the parent FrameLayout, and show() and dismiss() need it, since they add this
 * view to that parent and remove it again. show() fills a FlowLayout with one CheckBox per issue
 * from the chosen ReportType and sets mReason from whichever box is checked. Confirm shows a
 * loading view and, 150 ms later, sends a ReportFeedbackBody through Retrofit. A failed network
 * check, each response branch and a request failure all end in cancelDialog, which hides the
 * loader and detaches the view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ReportFeedbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.KeyboardUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unused")
public class ReportDialog extends FrameLayout {

	private static final String TAG = ReportDialog.class.getSimpleName();
	/**
	 * Maps each CheckBox view id to the language key of its label for the current ReportType. The
	 * insertion order sets the order of the boxes on screen. At submit it turns mReason back into
	 * the reason text.
	 */
	private final LinkedHashMap<Integer, String> checkBoxesMap = new LinkedHashMap<>();
	/**
	 * Field initializers run after super(), so getContext() already returns the constructor's
	 * context here.
	 */
	private final int checkPadding = Utils.dp2px(getContext(), 5);
	private Context mContext;
	private EditText mTextBox;
	private EditText mEmailInputView;
	/**
	 * -1 means no reason is chosen. Since -1 is not a key in checkBoxesMap, a submit in that state
	 * would send "" as the reason.
	 */
	private int mReason = -1;
	private FrameLayout parentView;
	private CommonLoadingView mLoadingView;
	private ConstraintLayout videoInfoLayout;
	private FrameLayout mConfirmBtn;
	private TextView titleView;
	private Handler mHandler;
	private FlowLayout reportFlowLayout;
	private String operationalId;
	private StrokeTextView mConfirmTv;


	private ReportType reportType;
	/**
	 * setCheckBoxStatus unchecks the previously checked box, which calls this listener again with
	 * false and disables confirm. The enable logic must therefore run after that call, so the
	 * button ends up in the right state.
	 */
	private final CompoundButton.OnCheckedChangeListener mCheckBoxesListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mReason = buttonView.getId();
				setCheckBoxStatus(mReason);

				// The "others" reason also needs a non-blank description. For example, "  " trims
				// to empty and keeps confirm disabled.
				if (mReason == R.id.dialog_report_others_issues_type) {
					String input = mTextBox.getText().toString().trim();
					mConfirmBtn.setEnabled(!TextUtils.isEmpty((input)));
				} else {
					mConfirmBtn.setEnabled(true);
				}
			} else {
				// Covers the user unchecking the selected box, which leaves no box checked.
				mConfirmBtn.setEnabled(false);
			}
		}

	};

	/**
	 * The constructor for use from code; without it parentView stays null and show()/dismiss()
	 * cannot attach or detach the view.
	 */
	public ReportDialog(FrameLayout parentView, Context context) {
		this(context, null);
		this.parentView = parentView;
	}

	public ReportDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.gss_res_report_dialog_layout, this);
		// Clickable with an empty listener, the full-size overlay consumes taps so they don't fall
		// through to the views beneath it.
		setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gss_rescolor_e6000000, null));
		setFocusable(true);
		setClickable(true);
		setOnClickListener(v -> {
		});
		mContext = context;
		// Created without a Looper, so the handler is bound to the looper of the thread that
		// builds the view.
		mHandler = new Handler();
		initView(context);
	}

	public void dismiss() {
		// Clears the selection and text first, so the next show() starts with no reason and empty
		// fields.
		resetViews();
		parentView.removeView(this);
		setVisibility(GONE);
	}

	/**
	 * 显示报告弹出窗口
	 *
	 * @param obId 管道ID
	 */
	public void show(String obId, ReportType reportType) {
		// Both fields must be set before initReportType, which reads reportType and builds the
		// boxes. Passing no video item hides the video info block.
		this.operationalId = obId;
		this.reportType = reportType;
		initReportType();
		parentView.addView(this);
		setVideoItem(null);
		setVisibility(View.VISIBLE);
	}

	public void show(String obID, ReportType reportType, VideoItemModel videoItem) {
		this.operationalId = obID;
		this.reportType = reportType;
		initReportType();
		parentView.addView(this);
		setVisibility(View.VISIBLE);
		setVideoItem(videoItem);
	}

	/**
	 * 重置选中的原因和输入框
	 */
	private void resetViews() {
		mReason = -1;
		// No box has id -1, so every CheckBox ends up unchecked.
		setCheckBoxStatus(mReason);
		if (mTextBox != null) {
			mTextBox.setText("");
		}
		if (mEmailInputView != null) {
			mEmailInputView.setText("");
		}
	}

	private void initReportType() {
		titleView.setText(reportType.getReportTitle());
		// Clears the old map and boxes first, so changing ReportType between shows doesn't stack
		// two sets of boxes.
		checkBoxesMap.clear();
		reportFlowLayout.removeAllViews();
		checkBoxesMap.putAll(reportType.getReportIssues());
		for (int id : checkBoxesMap.keySet()) {
			String resName = checkBoxesMap.get(id);
			CheckBox checkboxBtn = new CheckBox(getContext());
			// The map key becomes the view id, so buttonView.getId() in the listener returns the
			// same key.
			checkboxBtn.setId(id);
			checkboxBtn.setBackground(null);
			checkboxBtn.setButtonDrawable(R.drawable.gss_resreport_item_selector);
			checkboxBtn.setChecked(false);
			checkboxBtn.setPadding(checkPadding, checkPadding, checkPadding, checkPadding);
			checkboxBtn.setTextSize(12);
			checkboxBtn.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gss_rescolor_ffdfe0e1, null));
			checkboxBtn.setText(getString(resName));
			checkboxBtn.setOnCheckedChangeListener(mCheckBoxesListener);
			reportFlowLayout.addView(checkboxBtn);
		}
	}

	protected void initView(Context context) {
		reportFlowLayout = findViewById(R.id.fl_checkbox_layout);
		findViewById(R.id.dlg_close_btn)
				.setOnClickListener(v -> dismiss());

		// Same view as mTextBox; the tap handlers use it to hide the soft keyboard, and the submit
		// handler reads the description from it.
		EditText text = findViewById(R.id.input_view);
		findViewById(R.id.report_dialog_container).setOnClickListener(v -> {
			if (KeyboardUtils.keyboardIsShowing(text)) {
				KeyboardUtils.hideKeyboard(text);
			}
		});
		findViewById(R.id.report_dialog_content).setOnClickListener((v) -> {
			if (KeyboardUtils.keyboardIsShowing(text)) {
				KeyboardUtils.hideKeyboard(text);
			}
		});
		mLoadingView = findViewById(R.id.loading_view);
		videoInfoLayout = findViewById(R.id.layout_video_info);

		//确认按钮
		mConfirmBtn = findViewById(R.id.confirm);
		// Stays disabled until a reason is checked, and for "others" until the description is
		// non-blank.
		mConfirmBtn.setEnabled(false);
		mConfirmTv = findViewById(R.id.confirmTv);
		mConfirmTv.setStrokeText(getString("gss_res_report_submit"));
		mConfirmBtn.setOnClickListener(v -> {
			//先检查网络
			if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
				cancelDialog();
				toastShort(getString("gss_res_network_error"));
			} else {
				Editable input = text.getText();
				// The description is sent untrimmed, while the email is trimmed.
				String feedback = input != null ? input.toString() : "";

				Editable emailInput = mEmailInputView.getText();
				String emailContext = emailInput != null ? emailInput.toString().trim() : "";

				String reason = checkBoxesMap.containsKey(mReason)
						? getString(checkBoxesMap.get(mReason)) : "";
				mLoadingView.setVisibility(VISIBLE);
				// The loading view is already visible during the 150 ms delay before the request
				// is queued.
				mHandler.postDelayed(() -> {
					feedback(operationalId, reason, feedback, emailContext);
					LoganHelper.ixReportLoganMessage("IX_Report_Dialog_ReportBtnClick: ", "channelID = " + operationalId + ", reason = " + mReason + ", descr = " + feedback);
				}, 150);
			}
		});
		initTextView();
	}

	/**
	 * Checks only the CheckBox whose id equals resId and unchecks every other one. Each state
	 * change fires mCheckBoxesListener.
	 */
	private void setCheckBoxStatus(int resId) {
		if (reportFlowLayout != null && reportFlowLayout.getChildCount() > 0) {
			for (int i = 0; i < reportFlowLayout.getChildCount(); i++) {
				View view = reportFlowLayout.getChildAt(i);
				if (view instanceof CheckBox) {
					((CheckBox) view).setChecked(((CheckBox) view).getId() == resId);
				}
			}
		}
	}

	public void initTextView() {
		// initReportType needs titleView, so initTextView must have run in the constructor before
		// any show().
		titleView = findViewById(R.id.dlg_title);
		titleView.getPaint().setFakeBoldText(true);
		TextView itemsTitle = findViewById(R.id.dlg_items_title);
		itemsTitle.setText(getString("gss_res_report_dlg_instruction"));
		TextView descriptionTitle = findViewById(R.id.dlg_description_title);
		descriptionTitle.setText(getString("gss_res_report_edit_description"));
		TextView emailTitle = findViewById(R.id.dlg_email_title);
		emailTitle.setText(getString("gss_res_email_string"));
		mTextBox = findViewById(R.id.input_view);
		mTextBox.setHint(getString("gss_res_report_edit_hint"));
		mEmailInputView = findViewById(R.id.et_email_input_view);
		mEmailInputView.setHint(getString("gss_res_email_input_hint_string"));
		mTextBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Re-checks the confirm state on each edit, but only while "others" is the chosen
				// reason.
				if (mReason == R.id.dialog_report_others_issues_type) {
					String input = editable.toString().trim();
					mConfirmBtn.setEnabled(!TextUtils.isEmpty(input));
				}
			}
		});

	}

	/**
	 * 提交反馈
	 *
	 * @param operationalId 管道Id
	 * @param reason        选中的原因文本
	 * @param description   用户输入的描述
	 * @param contact       用户输入的邮箱
	 */
	private void feedback(String operationalId, String reason, String description, String contact) {
		ReportFeedbackBody body = new ReportFeedbackBody();
		body.obID = operationalId;
		// The enum constant's name, "LIVE" or "VIDEO", is sent as the report type.
		body.obType = reportType.name();
		body.reason = reason;
		body.description = description;
		body.email = contact;
		AuthApi authApi = RequestClient.getApi(AuthApi.class, mContext);
		String accessToken = GSSLib.getAccessToken();

		Call<BaseModel<Object>> call = authApi.reportFeedback(accessToken, body);
		call.enqueue(new Callback<BaseModel<Object>>() {
			@Override
			public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
				BaseModel<Object> baseModel;
				// Success requires an HTTP success code, a non-null body and isSuccess(); only
				// then does the user get the success toast.
				if (response.isSuccessful() && response.body() != null) {
					baseModel = response.body();

					if (baseModel.isSuccess()) {
						LoganHelper.DataStoreModuleReport("ReportFeedback", "SUCCESS: " + response.toString());
						toastShort(getString("gss_res_report_submit_success"));
					} else {
						LogHelper.e(TAG, baseModel.getMessage());
						LoganHelper.DataStoreModuleReport("ReportFeedback", "Error: message =" + baseModel.getMessage());
						toastShortDebugMode(baseModel.getMessage());
					}
				} else {
					LogHelper.e(TAG, response.message());
					LoganHelper.DataStoreModuleReport("ReportFeedback", "Error: message =" + response.message());
					toastShortDebugMode(response.message());
				}
				// Reached on every response branch, so the dialog closes whether or not the report
				// was accepted.
				cancelDialog();
			}

			@Override
			public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
				LogHelper.e(TAG, t.getMessage());
				LoganHelper.DataStoreModuleReport("ReportFeedback", "NetworkError: message =" + t.getMessage());
				cancelDialog();
				toastShortDebugMode(t.getMessage());
			}
		});
	}

	/**
	 * 隐藏加载视图并关闭对话框
	 */
	private void cancelDialog() {
		// Posting to mHandler hides the loader and dismisses on that handler's thread, whichever
		// thread calls cancelDialog.
		mHandler.post(() -> {
			mLoadingView.setVisibility(GONE);
			LoganHelper.ixReportLoganMessage("IX_Report_Dialog: ", "Cancel.");
			dismiss();
		});
	}

	private void toastShort(String msg) {
		ToastUtils.toastShort(mContext, msg);
	}

	private void toastShortDebugMode(String msg) {
	}

	public boolean isShowing() {
		// Based only on visibility; dismiss() sets GONE after removing the view.
		return getVisibility() == VISIBLE;
	}

	public String getString(String strId) {
		return LanguageUtils.getInstance().getString(strId);
	}

	private void setVideoItem(VideoItemModel videoItemBean) {
		TextView videoInfoTitle = findViewById(R.id.dlg_video_title);
		videoInfoTitle.setText(getString("gss_res_report_video_title"));
		if (videoItemBean != null) {
			videoInfoLayout.setVisibility(VISIBLE);
			// Loads the cover, then the avatar cropped to a circle, with a default head image as
			// placeholder and on error.
			Glide.with(getContext()).load(videoItemBean.getVideoBean().getCover()).into((ImageView) findViewById(R.id.img_video_cover));
			Glide.with(getContext()).load(videoItemBean.getStreamerBean().getAvatar())
					.transform(new CircleCrop())
					.placeholder(R.drawable.gss_res_head_default_circle_image)
					.error(R.drawable.gss_res_head_default_circle_image)
					.into((ImageView) findViewById(R.id.img_video_avatar));
			((TextView) findViewById(R.id.text_video_title)).setText(videoItemBean.getVideoBean().getTitle());
			((TextView) findViewById(R.id.text_video_user)).setText(videoItemBean.getStreamerBean().getNickname());
		} else {
			videoInfoLayout.setVisibility(GONE);
		}
	}

	/**
	 * Each constant supplies its own ordered issue map and localized title. The LIVE keys are view
	 * resource ids, including the "others" id that the listener and text watcher treat specially.
	 * The VIDEO keys are the literals 1001 to 1007.
	 */
	public enum ReportType {
		LIVE {
			@Override
			public LinkedHashMap<Integer, String> getReportIssues() {
				// Each call builds a new map, which initReportType copies into the dialog's own
				// map.
				LinkedHashMap<Integer, String> checkBoxesMap = new LinkedHashMap<>();
				checkBoxesMap.put(R.id.dialog_report_live_stream_issues_type, "gss_res_report_item_live_stream_issues");
				checkBoxesMap.put(R.id.dialog_report_video_issues_type, "gss_res_report_item_video_issues");
				checkBoxesMap.put(R.id.dialog_report_payment_issues_type, "gss_res_report_item_payment_issues");
				checkBoxesMap.put(R.id.dialog_report_exchange_issues_type, "gss_res_report_item_exchange_issues");
				checkBoxesMap.put(R.id.dialog_report_gifting_issues_type, "gss_res_report_item_gifting_issues");
				checkBoxesMap.put(R.id.dialog_report_lottery_issues_type, "gss_res_report_item_lottery_issues");
				checkBoxesMap.put(R.id.dialog_report_leader_boards_issues_type, "gss_res_report_item_leader_boards_issues");
				checkBoxesMap.put(R.id.dialog_report_others_issues_type, "gss_res_report_item_others_issues");
				return checkBoxesMap;
			}

			@Override
			public String getReportTitle() {
				return LanguageUtils.getInstance().getString("gss_res_report_label");
			}
		},
		VIDEO {
			@Override
			public LinkedHashMap<Integer, String> getReportIssues() {
				LinkedHashMap<Integer, String> checkBoxesMap = new LinkedHashMap<>();
				checkBoxesMap.put(1001, "gss_res_report_video_sexually_issues");
				checkBoxesMap.put(1002, "gss_res_report_video_terrorism_issues");
				checkBoxesMap.put(1003, "gss_res_report_video_harmful_issues");
				checkBoxesMap.put(1004, "gss_res_report_video_child_abuse_issues");
				checkBoxesMap.put(1005, "gss_res_report_video_hate_issues");
				checkBoxesMap.put(1006, "gss_res_report_video_violence_issues");
				checkBoxesMap.put(1007, "gss_res_report_video_spam_issues");
				return checkBoxesMap;
			}

			@Override
			public String getReportTitle() {
				return LanguageUtils.getInstance().getString("gss_res_video_report_label");
			}
		};


		public abstract LinkedHashMap<Integer, String> getReportIssues();

		public abstract String getReportTitle();
	}


}
