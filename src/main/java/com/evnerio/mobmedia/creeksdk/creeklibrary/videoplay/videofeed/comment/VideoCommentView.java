/*
 * Shows a full-screen comment panel for a video that slides in from the right, lists comments from
 * a shared view model, and lets the user post and delete comments. The view is its own lifecycle
 * owner, so the comment-list, comment-count and loading LiveData observers only deliver while it
 * is attached and STARTED. show() stores the video and streamer ids, slides the panel in and then
 * asks for the first page; pull-to-refresh and load-more ask for further pages, and the observers
 * fill the adapter. Sending and deleting go through VideoChatHelper, whose callbacks update the
 * list, the shared count and the empty view. hide() slides the panel out and then reset() clears
 * the page state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonLoadingView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements LifecycleOwner so that initData can register LiveData observers with this view as
 * owner, tying their delivery to window attachment rather than to an activity.
 */
public class VideoCommentView extends ConstraintLayout implements LifecycleOwner {
    /**
     * Replaced in onAttachedToWindow after a detach has moved it to DESTROYED, because a destroyed
     * registry cannot be started again and its observers have already been removed.
     */
    private LifecycleRegistry lifecycleRegistry;
    private VideoCommentAdapter adapter;
    private TextView titleView;
    /**
     * Taken from GSSLib.globalViewModelStore, so any other code that gets VideoFeedViewModel from
     * that store shares the same instance and LiveData.
     */
    private VideoFeedViewModel videoFeedViewModel;
    /**
     * Set by show() and set to an empty string by reset(); every load, send, delete and report
     * uses the id that is current at that moment.
     */
    private String videoID;
    private TextView textInput;
    private InputBoxDialog mInputBoxDialog;
    private View leftArea;
    /**
     * Kept as text: show() converts the int to a string, reset() empties it, and the event reports
     * parse it back with Double.valueOf.
     */
    private String streamerId;
    private ImageView imgBack;
    private RefreshRecyclerView recyclerComment;
    private ProgressBar inputLoading;
    /**
     * One callback object serves both sendChatMessage and deleteMessage.
     */
    private VideoChatHelper.OnHelperResult helperResult;
    private TextView textEmpty;
    private CommonLoadingView loadingView;
    private LinearLayout emptyView;
    /**
     * One popup is reused for every long press; showDeletePop replaces its content view each time.
     */
    private PopupWindow deletePop;
    private OnPageStateListener inputStateListener;

    public VideoCommentView(Context context) {
        super(context);
        init();
    }

    public VideoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the merge layout into this view and sets the registry to CREATED, so observers
     * registered in initData stay inactive until onAttachedToWindow starts it. It then wires the
     * list, input and close controls, builds the send and delete callback, subscribes to the view
     * model and prepares the delete popup. The adapter and helperResult exist before initData
     * runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_video_comment_merge_layout, this);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        // During construction the view has no parent yet, so getRootView() returns this view and
        // the lookups search the inflated layout.
        titleView = getRootView().findViewById(R.id.text_title);
        titleView.setText(LanguageUtils.getInstance().getString("gss_res_video_comment_title"));
        imgBack = getRootView().findViewById(R.id.img_back);
        recyclerComment = getRootView().findViewById(R.id.recycler_comment);
        recyclerComment.setLayoutManager(new LinearLayoutManager(getContext()));
        inputLoading = getRootView().findViewById(R.id.input_loading);
        textEmpty = getRootView().findViewById(R.id.text_empty_tip);
        textEmpty.setText(getString("gss_res_video_comment_empty"));
        adapter = new VideoCommentAdapter(new VideoCommentAdapter.OnCommentActionListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onLongClick(int position, View itemView) {
                VideoCommentModel item = adapter.getItem(position);
                if (item.getCommentBean().getUserID().equals(String.valueOf(GSSLib.getUserInfo().getSuid()))) {
                    showDeletePop(getContext(), itemView, item);
                }
            }
        });
        // Refresh requests the first page with loadMore false, and the commentLiveData observer
        // then replaces the list; load more passes true, so the observer appends instead.
        recyclerComment.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                videoFeedViewModel.loadCommentList(getContext(), videoID, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                videoFeedViewModel.loadCommentList(getContext(), videoID, true);
            }
        });
        recyclerComment.setAdapter(adapter);
        textInput = getRootView().findViewById(R.id.text_input);
        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputBoxDialog();
            }
        });
        leftArea = getRootView().findViewById(R.id.view_left_area);
        leftArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        loadingView = getRootView().findViewById(R.id.layout_loading);
        emptyView = getRootView().findViewById(R.id.layout_empty);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        helperResult = new VideoChatHelper.OnHelperResult() {
            @Override
            public void onSendSuccess(VideoCommentEntity.VideoCommentBean commentBean, VideoCommentEntity.VideoCommentUserBean userBean) {
                // After a successful send, the dialog text is cleared, the send spinner hidden,
                // the placeholder restored and the dialog dismissed before the new comment is
                // inserted at the top.
                mInputBoxDialog.clearInput();
                inputLoading.setVisibility(View.GONE);
                resetRightInputBtnText();
                hideKeyboard();
                //更新评论列表 和评论总数
                VideoCommentModel model = new VideoCommentModel(commentBean, userBean, true);
                adapter.addNewOne(model, 0);
                recyclerComment.scrollToPosition(0);
                emptyView.setVisibility(GONE);
                // The count becomes 1 when the LiveData has no value yet, otherwise the current
                // value plus one; for example, 7 becomes 8, and the title observer then shows
                // "(8)".
                int commentCount = 1;
                if (videoFeedViewModel.commentCountLiveData.getValue() != null) {
                    commentCount = videoFeedViewModel.commentCountLiveData.getValue() + 1;
                }
                videoFeedViewModel.commentCountLiveData.postValue(commentCount);
                //上报
                HashMap<String, Object> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("video_id", videoID);
                // The streamer id is added as a number only when it is non-empty, because
                // Double.valueOf throws NumberFormatException on an empty string.
                if (!TextUtils.isEmpty(streamerId)) {
                    stringStringHashMap.put("streamer_id", Double.valueOf(streamerId));
                }
                stringStringHashMap.put("ext4", commentBean.getContent());
                stringStringHashMap.put("ext5", streamerId);
                stringStringHashMap.put("ext6", String.valueOf(System.currentTimeMillis()));
                VideoLogUtil.uploadEvent(getContext(), "click", "sms_comment", stringStringHashMap);
            }

            @Override
            public void onDeleteSuccess(String commentID) {
                // The count falls back to 0 when unset, otherwise it drops by one, for example
                // from 8 to 7. The empty view reappears once the last item is removed.
                int commentCount = 0;
                if (videoFeedViewModel.commentCountLiveData.getValue() != null) {
                    commentCount = videoFeedViewModel.commentCountLiveData.getValue() - 1;
                }
                videoFeedViewModel.commentCountLiveData.postValue(commentCount);
                adapter.deleteOne(commentID);
                emptyView.setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
            }

            @Override
            public void onHideKeyboard() {
                hideKeyboard();
            }
        };
        initData();
        deletePop = new PopupWindow(getContext());
        deletePop.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.gss_res_comment_pop_window_bg, null));
        deletePop.setOutsideTouchable(true);
    }

    /**
     * Runs from init and again from onAttachedToWindow with a fresh registry, registering the
     * three observers with this view as owner each time.
     */
    private void initData() {
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        videoFeedViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(VideoFeedViewModel.class);
        videoFeedViewModel.commentLiveData.observe(this, new Observer<VideoFeedViewModel.CommentListData>() {
            @Override
            public void onChanged(VideoFeedViewModel.CommentListData data) {
                // A load-more page is appended as it is; a first page replaces the data and shows
                // the empty view only when it has no comments.
                if (data.isLoadMore()) {
                    adapter.addMore(data.getComments());
                } else {
                    emptyView.setVisibility(data.getComments().size() == 0 ? VISIBLE : GONE);
                    adapter.setData(data.getComments());
                }
            }
        });

        videoFeedViewModel.commentCountLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer commentCount) {
                // Only a positive count is appended to the title, so 0 or a negative count leaves
                // the bare title.
                if (commentCount > 0) {
                    titleView.setText(LanguageUtils.getInstance().getString("gss_res_video_comment_title")
                            + " (" + commentCount + ")");
                } else {
                    titleView.setText(LanguageUtils.getInstance().getString("gss_res_video_comment_title"));
                }

            }
        });

        // Any emission, whatever its value, hides the loading view and ends both the refresh and
        // the load-more indicators.
        videoFeedViewModel.loadingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                hideLoading();
                recyclerComment.finishRefresh();
                recyclerComment.finishLoadMore();
            }
        });
    }

    /**
     * Does nothing while the dialog is showing. The dialog and its listeners are created once and
     * reused, and every show notifies onInputShow.
     */
    private void showInputBoxDialog() {
        if (!(mInputBoxDialog != null && mInputBoxDialog.isShowing())) {
            if (mInputBoxDialog == null) {
                mInputBoxDialog = new InputBoxDialog(getContext());
                // Cancel and dismiss both copy the draft into textInput: an empty draft restores
                // the grey placeholder, and any other text is shown in white so the unsent draft
                // stays visible.
                mInputBoxDialog.setOnCancelListener((dialog) -> {
                    if (mInputBoxDialog != null) {
                        String inputText = mInputBoxDialog.getInputText();
                        if (TextUtils.isEmpty(inputText)) {
                            resetRightInputBtnText();
                        } else {
                            updateEditContainer(inputText);
                        }

                    }
                });
                mInputBoxDialog.setOnDismissListener(dialog -> {
                    if (mInputBoxDialog != null) {
                        String inputText = mInputBoxDialog.getInputText();
                        if (TextUtils.isEmpty(inputText)) {
                            resetRightInputBtnText();
                        } else {
                            updateEditContainer(inputText);
                        }
                    }
                    // Only dismissal, not cancel, reports onInputDismiss to the page listener.
                    if (inputStateListener != null) {
                        inputStateListener.onInputDismiss();
                    }
                });
                mInputBoxDialog.setOnSendClickListener(view -> {
                    // Without a network, a toast is shown, the dialog is closed and nothing is
                    // sent; otherwise the spinner stays visible until onSendSuccess hides it.
                    if (!NetworkUtils.isNetworkAvaialble(getContext(), false)) {
                        ToastUtils.toastShort(getContext(), getString("gss_res_network_error"));
                        hideKeyboard();
                    } else {
                        inputLoading.setVisibility(View.VISIBLE);
                        // 数据上报
                        HashMap<String, Object> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("video_id", videoID);
                        stringStringHashMap.put("streamer_id", Double.valueOf(streamerId));
                        VideoLogUtil.uploadEvent(getContext(), "click", "btn_comment_send", stringStringHashMap);
                        // 发送评论
                        VideoChatHelper.sendChatMessage(getContext(), videoID, mInputBoxDialog.getInputText()
                                , (int) (VideoPlayManager.instance().getCurrentPosition() / 1000)
                                , helperResult);

                    }
                });

                // The back key closes the dialog and consumes the event only on release while the
                // dialog is showing; the key-down event and all other keys are left to default
                // handling.
                mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                            mInputBoxDialog.dismiss();
                            return true;
                        }
                    }
                    return false;
                });
            }
            mInputBoxDialog.show();
            if (inputStateListener != null) {
                inputStateListener.onInputShow();
            }
        }
    }

    /**
     * Despite its name, this dismisses the input dialog, and the dismissal is queued on the view's
     * message queue rather than run at once.
     */
    public void hideKeyboard() {
        post(() -> {
            if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                mInputBoxDialog.dismiss();
            }
        });

    }

    /**
     * Posted to the view's message queue, so the text and colour change after the current dismiss
     * or cancel callback returns.
     */
    private void updateEditContainer(String inputText) {
        post(() -> {
            textInput.setText(inputText);
            textInput.setTextColor(getResources().getColor(android.R.color.white));
            textInput.setEnabled(true);
        });
    }

    /**
     * Applies at once, unlike updateEditContainer, and restores the grey placeholder text.
     */
    private void resetRightInputBtnText() {
        textInput.setTextColor(getResources().getColor(R.color.gss_rescolor_ff7b7b7b));
        textInput.setEnabled(true);
        String cancel = getString("gss_res_write_a_comment");
        textInput.setText(cancel);
    }

    /**
     * translationX animates from the screen width to 0 over 500 ms. The view becomes visible when
     * the animation starts, so the slide can be seen, and the loading view and first-page request
     * wait until it ends.
     */
    public void show(String videoID, int streamerId) {
        this.videoID = videoID;
        this.streamerId = String.valueOf(streamerId);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", DeviceUtils.getScreenWidthPixels(getContext()), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                VideoCommentView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showLoading();
                videoFeedViewModel.loadCommentList(getContext(),videoID, false);
            }

        });
        animator.setDuration(500);
        animator.start();
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * This is the reverse slide, and visibility is set to GONE and reset runs only after the slide
     * finishes.
     */
    public void hide() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0, DeviceUtils.getScreenWidthPixels(getContext()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                reset();
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Clears the list, both ids and the title count, then notifies onPageDismiss; the view model's
     * count LiveData keeps its value.
     */
    public void reset() {
        adapter.setData(new ArrayList<VideoCommentModel>());
        videoID = "";
        streamerId = "";
        titleView.setText(LanguageUtils.getInstance().getString("gss_res_video_comment_title"));
        if (inputStateListener != null) {
            inputStateListener.onPageDismiss();
        }
    }

    /**
     * Moving to DESTROYED removes the observers, so a detached panel stops receiving LiveData
     * updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * A destroyed registry is replaced and the observers are registered again. Moving to STARTED
     * makes them active, and each then receives the latest value its LiveData holds.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            initData();
        }
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private void showLoading() {

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new label each time and sets it as the popup content; a tap reports the event,
     * requests deletion and closes the popup. The x offset centres the label on the row, for
     * example (1080 − 80) / 2 = 500, and the y offset lifts it by half the row height, for example
     * −100 for a 200 px row.
     */
    private void showDeletePop(Context context, View view, final VideoCommentModel item) {
        TextView textView = new TextView(context);
        int dp6 = Utils.dp2px(context, 6f);
        int dp10 = Utils.dp2px(context, 10f);
        textView.setTextSize(10);
        textView.setPadding(dp10, dp6, dp10, dp6);
        textView.setText(getString("gss_res_delete"));
        textView.setTextColor(getResources().getColor(R.color.gss_rescolor_FFA94D));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 数据上报
                HashMap<String, Object> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("video_id", videoID);
                stringStringHashMap.put("streamer_id", Double.valueOf(streamerId));
                VideoLogUtil.uploadEvent(getContext(), "click", "video_delete_comment", stringStringHashMap);

                VideoChatHelper.deleteMessage(getContext(), item.getCommentBean().getCommentID(), helperResult);
                deletePop.dismiss();
            }
        });
        deletePop.setContentView(textView);
        deletePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        int xOff = (view.getWidth() - textView.getMeasuredWidth()) / 2;
        int yOff = -view.getHeight() / 2;
        PopupWindowCompat.showAsDropDown(deletePop, view, xOff, yOff, Gravity.START);
        LogHelper.e("comment", " showDeletePop ");
    }

    /**
     * Keeps one listener, and a later call replaces it; every call site checks for null before
     * using it.
     */
    public void setOnInputStateListener(OnPageStateListener listener) {
        this.inputStateListener = listener;
    }

    /**
     * onInputShow follows each dialog show, onInputDismiss follows each dialog dismissal, and
     * onPageDismiss comes from reset.
     */
    public interface OnPageStateListener {
        void onInputShow();

        void onInputDismiss();

        void onPageDismiss();
    }


}
