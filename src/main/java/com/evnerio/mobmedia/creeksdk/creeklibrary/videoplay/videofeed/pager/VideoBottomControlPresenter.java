/*
 * Drives the bottom control bar of the video player: it looks up the bar's views once, routes
 * button taps to a VideoBottomActionListener, and mirrors playback progress pushed by
 * VideoPlayManager into the seek bar and time labels. bind attaches the current video's info bean,
 * resetting progress and refreshing comment and like display. The like button and checkLike send
 * favorite or unfavorite requests from a worker thread and, when the server answers with code 0,
 * update the bean and the display. Dragging the seek bar sets hadSeekTouch so player progress is
 * ignored until release, when the 0 to 100 seek value is converted to milliseconds for the player
 * and the listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoFavoriteCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.VideoProgressListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoBottomControlPresenter implements SeekBar.OnSeekBarChangeListener {


    private final ViewGroup rootView;
    private final TextView textComment;
    private final TextView textLike;
    private final TextView textCurrentTime;
    private final TextView textTotalTime;
    private final SeekBar progressBar;
    private final ImageView btnPlay;
    private final ImageView btnLast;
    private final ImageView btnNext;
    private final ImageView btnLike;
    private final ImageView btnComment;
    private final VideoBottomActionListener actionListener;
    /**
     * True while the user drags the seek bar; setProgressAndTime skips updates then so the thumb
     * is not pulled back mid-drag.
     */
    protected boolean hadSeekTouch = false;

    /**
     * Info for the currently bound video; null until bind, and the like, comment and like-display
     * paths return early while it is null.
     */
    private VideoInfoBean videoInfoBean;

    /**
     * Applies player progress directly to the seek bar, which this class treats as a 0 to 100
     * scale, and positions in milliseconds to the labels.
     */
    private VideoProgressListener progressListener = new VideoProgressListener() {
        @Override
        public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
            setProgressAndTime(progress, secProgress, currentPosition, duration);
        }
    };
    /**
     * Set when a drag ends and cleared by bind, so callers can tell whether the user seeked within
     * the current video.
     */
    private boolean isSeeked;
    private int seekProgress;

    public VideoBottomControlPresenter(ViewGroup root, VideoBottomActionListener listener){
        rootView = root;
        btnPlay = rootView.findViewById(R.id.btn_play);
        btnLast = rootView.findViewById(R.id.btn_last);
        btnNext = rootView.findViewById(R.id.btn_next);
        btnComment = rootView.findViewById(R.id.img_comment);
        btnLike = rootView.findViewById(R.id.img_like);
        textComment = rootView.findViewById(R.id.text_comment_count);
        textLike = rootView.findViewById(R.id.text_like_count);
        textCurrentTime = rootView.findViewById(R.id.text_current);
        textTotalTime = rootView.findViewById(R.id.text_total);
        progressBar = rootView.findViewById(R.id.progress);
        // Registered here so drags drive hadSeekTouch, the drag-time label and the seek on
        // release.
        progressBar.setOnSeekBarChangeListener(this);

        actionListener = listener;
        // Registers this presenter's progress listener with the player singleton and wires the
        // button taps.
        initListener();
    }

    /**
     * Call once per new video; with null, progress is reset but the previous comment and like text
     * stay on screen.
     */
    public void bind(VideoInfoBean infoBean){
        videoInfoBean = infoBean;
        isSeeked = false;
        resetProgressAndTime();
        if (videoInfoBean != null){
            textComment.setText(videoInfoBean.getComments());
        }
        setLikeData();
    }

    private void initListener() {
        VideoPlayManager.instance().setVideoProgressListener(progressListener);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("videoView", "btnPlay click ");
                if (actionListener != null){
                    actionListener.clickStart();
                }
            }
        });

        btnNext.setOnClickListener(v -> {
            if (actionListener != null){
                actionListener.next();
            }
        });

        btnLast.setOnClickListener(v -> {
            if (actionListener != null){
                actionListener.last();
            }
        });

        btnComment.setOnClickListener(v -> {
            if (actionListener != null){
                actionListener.clickComment();
            }
        });

        // Animation and request run only when a video is bound and an action listener exists; the
        // icon flips at once, while the count changes only after the server replies.
        btnLike.setOnClickListener(v -> {
            if (videoInfoBean == null){
                return;
            }
            if (actionListener != null){
                // Target state is the opposite of the current one, e.g. an unliked video animates
                // to the liked icon.
                scaleLikeAnimation(!videoInfoBean.isFavorited());
                if (videoInfoBean.isFavorited()){
                    cancelLike();
                }else{
                    doLike();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("video_id", videoInfoBean.getVideoID());
                    map.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
                    map.put("ext4", "btn_like_click");
                    VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like", map);
                }
            }
        });
    }

    public void updateStartImage(boolean playing) {
        if (playing) {
            btnPlay.setImageResource(R.drawable.icon_video_pause);
        } else {
            btnPlay.setImageResource(R.drawable.icon_video_play);
        }
    }

    /**
     * page is zero-based: on page 0 of 5 previous is disabled, on page 4 next is disabled, and
     * with totalPage 1 both are disabled.
     */
    public void updateCurrentStatus(int page, int totalPage){
        btnLast.setEnabled(page != 0);
        btnNext.setEnabled(page != totalPage - 1);
    }

    private void scaleLikeAnimation(boolean like){
        // Shrinks to half size and back on both axes together over the 600 ms set below.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(btnLike, "scaleX", 1.0f, 0.5f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(btnLike, "scaleY", 1.0f, 0.5f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnLike.setImageResource(like ? R.drawable.gss_res_icon_video_liked : R.drawable.gss_res_icon_video_like);
            }
        });
        set.setDuration(600);
        set.start();
    }


    private void doLike(){

        if (videoInfoBean == null){
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("videoID", videoInfoBean.getVideoID());
        // Watch time in whole seconds, e.g. 12,500 ms of playback sends 12.
        params.put("watchDuration", (int)(VideoPlayManager.instance().getCurrentPosition() / 1000));
        RequestBody body = RequestClient.makeRequestBody(params);
        // The callback updates the bean that was bound when the request was made, even if bind
        // was called in the meantime.
        final VideoInfoBean bean = videoInfoBean;
        // The request is built and enqueued from a worker thread; the callback changes state only
        // when the server answers with code 0.
        ThreadPool.runOnWorker(() -> RequestClient.getApi(AuthApi.class, rootView.getContext()).favoriteVideo(GSSLib.getAccessToken(), body).enqueue(new Callback<BaseModel<VideoFavoriteCreateEntity>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoFavoriteCreateEntity>> call, Response<BaseModel<VideoFavoriteCreateEntity>> response) {
                if (response.isSuccessful() && response.body() != null){
                    if (response.body().getCode() == 0) {
                        VideoFavoriteCreateEntity entity = response.body().getData();
                        if (bean != null) {
                            // Local count is adjusted by one instead of being re-read, e.g. 41
                            // becomes 42.
                            bean.setFavorited(true);
                            bean.setFavoritesNumber(bean.getFavoritesNumber() + 1);
                        }

                        // Refreshes from the currently bound bean, which may differ from bean if
                        // another video was bound meanwhile.
                        setLikeData();
                    } else if (response.body().getCode() == 20014) {
                        ToastUtils.toastShort(rootView.getContext(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoFavoriteCreateEntity>> call, Throwable t) {

            }
        }));
        // Notified right after the request is queued, before its outcome is known.
        actionListener.clickLike();
    }

    private void cancelLike(){

        if (videoInfoBean == null){
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("videoID", videoInfoBean.getVideoID());
        params.put("watchDuration", (int)(VideoPlayManager.instance().getCurrentPosition() / 1000));
        RequestBody body = RequestClient.makeRequestBody(params);
        // Captured as in doLike, so the reply updates the bean the request was made for.
        final VideoInfoBean bean = videoInfoBean;
        ThreadPool.runOnWorker(() -> RequestClient.getApi(AuthApi.class, rootView.getContext()).cancelFavoriteVideo(GSSLib.getAccessToken(), body).enqueue(new Callback<BaseModel<VideoFavoriteCreateEntity>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoFavoriteCreateEntity>> call, Response<BaseModel<VideoFavoriteCreateEntity>> response) {
                if (response.isSuccessful() && response.body() != null){
                    if (response.body().getCode() == 0) {
                        VideoFavoriteCreateEntity entity = response.body().getData();
                        if (bean != null) {
                            bean.setFavorited(false);
                            // Count drops by one, e.g. 42 becomes 41.
                            bean.setFavoritesNumber(bean.getFavoritesNumber() - 1);
                        }

                        setLikeData();
                    } else if (response.body().getCode() == 20014) {
                        ToastUtils.toastShort(rootView.getContext(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoFavoriteCreateEntity>> call, Throwable t) {

            }
        }));

        // Cancel is logged here on every call, whereas like events are logged by the callers of
        // doLike.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ext4", "btn_like_click");
        map.put("video_id", videoInfoBean.getVideoID());
        map.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
        VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like_cancel", map);
    }

    private void setLikeData(){
        if (videoInfoBean == null){
            return;
        }
        // Shows the local bean values, which the like callbacks keep in step with each successful
        // toggle.
        textLike.setText(String.valueOf(videoInfoBean.getFavoritesNumber()));
        btnLike.setImageResource(videoInfoBean.isFavorited() ? R.drawable.gss_res_icon_video_liked : R.drawable.gss_res_icon_video_like);
    }

    public void updateCommentCount(int count){
        if (videoInfoBean == null){
            return;
        }

        // The bean keeps the comment count as text, so the number is stored as its string form
        // before display.
        videoInfoBean.setComments(String.valueOf(count));
        textComment.setText(videoInfoBean.getComments());
    }

    private void resetProgressAndTime() {
        // Returns early if the layout lacks any of these views.
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) return;

        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        textCurrentTime.setText(stringForTime(0));
        textTotalTime.setText(stringForTime(0));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time label; programmatic progress leaves it to
        // setProgressAndTime.
        showDragProgressTextOnSeekBar(fromUser, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks player progress updates until onStopTrackingTouch clears the flag.
        hadSeekTouch = true;
        if (actionListener != null){
            actionListener.onProgressTrackingTouch(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeked = true;
        // A seek exception is only logged; the flag reset and listener calls below still run.
        if (VideoPlayManager.instance() != null) {
            try {
                // Converts the 0 to 100 value to milliseconds, e.g. 30 on a 200,000 ms video gives
                // 60,000; multiplying before dividing keeps integer division from rounding to
                // zero.
                int time = seekBar.getProgress() * getDuration() / 100;
                VideoPlayManager.instance().seekTo(time);
            } catch (Exception e) {
                LogHelper.e("videoView", e.toString());
            }
        }
        // Cleared after seeking so the next progress callback resumes normal updates.
        hadSeekTouch = false;
        if (actionListener != null){
            // The listener gets the same millisecond target, recomputed from the current duration.
            actionListener.seekToProgress(seekBar.getProgress() * getDuration() / 100);
        }
        if (actionListener != null){
            actionListener.onProgressTrackingTouch(false);
        }
    }


    /**
     * Example: dragging to 50 on a 90,000 ms video shows 00:45.
     */
    private void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
        if (fromUser) {
            int duration = getDuration();
            if (textCurrentTime != null) {
                textCurrentTime.setText(stringForTime(progress * duration / 100));
            }
        }
    }

    /**
     * Returns 0 when the player call throws, which makes every derived seek time 0.
     */
    public int getDuration() {
        int duration;
        try {
            duration = (int) VideoPlayManager.instance().getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return duration;
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) return;
        if (hadSeekTouch) return;
        if (progress >= 0) {
            progressBar.setProgress(progress);
        }
        // A positive buffered percentage from the player overrides the value passed in; anything
        // above 94 is then shown as a full bar, e.g. 95 becomes 100.
        if (VideoPlayManager.instance().getBufferedPercentage() > 0) {
            secProgress = VideoPlayManager.instance().getBufferedPercentage();
        }
        //循环设置视频缓冲进度
        setSecondaryProgress(secProgress > 94 ? 100 : secProgress);
        //设置总的视频时长
        textTotalTime.setText(stringForTime(totalTime));

        // Zero or negative current time leaves the label as it was.
        if (currentTime > 0) textCurrentTime.setText(stringForTime(currentTime));


    }

    /**
     * A zero value never clears the bar, and no buffer progress is drawn while the player reports
     * a cached file.
     */
    protected void setSecondaryProgress(int secProgress) {
        if (progressBar != null) {
            //不等于0才显示。
            if (secProgress != 0 && !VideoPlayManager.instance().isCacheFile()) {
                progressBar.setSecondaryProgress(secProgress);

            }
        }
    }


    /**
     * 毫秒转化为时分秒
     */
    private String stringForTime(int timeMs) {
        // Zero, negative and values of 24 hours or more all show 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // Example: 3,725,000 ms is 3,725 s, giving 1 hour, 2 minutes, 5 seconds and the text
        // 1:02:05; 65,000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        // A fresh builder and Formatter per call, so text from earlier calls never accumulates.
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Snaps the bar to full and copies the total-time label into the current label, so the display
     * reads complete whatever position was last reported.
     */
    public void videoComplete() {
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        if (textCurrentTime != null) {
            if (textTotalTime != null) {
                textCurrentTime.setText(textTotalTime.getText());
            }
        }
    }

    /**
     * Like-only path: an already liked video is left as is, so repeated calls never unlike it; the
     * event is logged as a double tap.
     */
    public void checkLike() {
        if (videoInfoBean == null){
            return;
        }

        if (!videoInfoBean.isFavorited()) {
            doLike();
            HashMap<String, Object> map = new HashMap<>();
            map.put("ext4", "double_tap");
            map.put("video_id", videoInfoBean.getVideoID());
            map.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
            VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like", map);
        }
    }

    public boolean isSeeked() {
        return isSeeked;
    }
}
