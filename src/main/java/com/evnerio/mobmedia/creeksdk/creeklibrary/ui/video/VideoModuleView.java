/*
 * Shows a full-screen video feed that pages horizontally, one video at a time, surrounded by a
 * title bar, a bottom control bar, a user info panel, a lazily inflated comment sheet, a web list
 * page and a report menu. Items come from playListLiveData in a VideoFeedViewModel held in a
 * global store. The scroll listener turns each page change into a title update, an info request,
 * playback and a preload of the next item. Every listener finds the active page through the shared
 * currentPos. initData(owner) must run before show or showList, and onResume, onPause, close and
 * detaching drive the player from outside.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ListPopupWindowAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ReportDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerFactory;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.ControlUIChangeListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view.IGSVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.SnapPageScrollListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment.VideoCommentView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.VideoListWebPresenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoBottomActionListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoBottomControlPresenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoEmptyPresenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoPagerAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoTopActionListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoUserInfoPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoModuleView extends FrameLayout {

  private RecyclerView videoPager;
  private ConstraintLayout titleBar;
  private ConstraintLayout bottomControl;
  private ConstraintLayout btnList;
  private ImageView imgLike;
  private ImageView imgLiked;
  private TextView clippedView;
  private View viewDot;
  private TextView titleView;
  private ImageView btnReport;

  private VideoPagerAdapter adapter;
  private LifecycleOwner owner;
  private VideoCommentView videoCommentView;

  private VideoEmptyPresenter emptyPresenter;
  private VideoBottomControlPresenter bottomControlPresenter;
  private VideoListWebPresenter videoListPresenter;
  private VideoUserInfoPresenter userInfoPresenter;

  private PagerSnapHelper snapHelper;
  private VideoFeedViewModel videoFeedViewModel;
  private ReportDialog mReportDialog;
  private TextView btnListText;

  private GSSListPopupWindow mReportMenu;

  /**
   * Adapter position of the page on screen. Listeners read it to reach the active holder through
   * findViewHolderForAdapterPosition. onPageSelected updates it, and show resets it to 0 or to the
   * start video's index.
   */
  private int currentPos = 0;
  /**
   * Set at the end of show. close reports the whole seconds elapsed since then.
   */
  private long startTime;
  /**
   * Set only at the end of show. It fills the ext5 live_on/live_off value of the follow and
   * unfollow events.
   */
  private boolean isLiveOn;

  /**
   * True after showList, when the module opens straight onto the list page. Dismissing the list
   * then closes the whole module through statusListener instead of resuming playback. It is
   * cleared when a video is picked from the list and in close.
   */
  private boolean jumpToList = false;
  /**
   * Player state saved by pausePosition and by the recommend "more" action. continuePlayOrPause
   * with isFromList resumes only when this holds 1, 2 or 3, so a video that was not playing before
   * the pause stays paused.
   */
  private int originalStateBeforePause;
  /**
   * A non-empty list hides the empty view and replaces the adapter data. For null or an empty
   * list, the empty view is shown with a flag that is true only for null, and the adapter gets a
   * fresh empty list so no stale pages remain.
   */
  private Observer<List<VideoItemModel>> videoObserver =
      new Observer<List<VideoItemModel>>() {
        @Override
        public void onChanged(List<VideoItemModel> videoItemModels) {
          if (videoItemModels != null && videoItemModels.size() > 0) {
            emptyPresenter.dismissEmpty();
            adapter.setData(videoItemModels);
          } else {
            emptyPresenter.showEmpty(videoItemModels == null);
            adapter.setData(new ArrayList<VideoItemModel>());
          }
        }
      };
  /**
   * Attached to the pager only after the opening animation in show, or at once in showList. The
   * play log is written before onPageSelected changes currentPos, so the event still describes the
   * video being left.
   */
  private SnapPageScrollListener pageChangeCallback =
      new SnapPageScrollListener() {
        @Override
        public void onPageSelected(int position, boolean isGesture) {
          // Stops a pending auto-hide of the user info panel, so the panel is not hidden in the
          // middle of the new page.
          userInfoPresenter.cancelDismissRunnable();
          if (!VideoPlayManager.instance().isReleased()) {
            logCurrentPlay(isGesture); // 若未释放播放器，记录当前播放日志
          }
          VideoModuleView.this.onPageSelected(position);
        }
      };

  /**
   * Handles the bottom bar's buttons and progress bar. Each action works on the page at
   * currentPos.
   */
  private final VideoBottomActionListener controlListener =
      new VideoBottomActionListener() {
        @Override
        public void last() {
          // The first page has no previous page, so scrolling to index -1 is skipped.
          if (currentPos == 0) {
            return;
          }
          videoPager.smoothScrollToPosition(currentPos - 1);
        }

        @Override
        public void next() {
          videoPager.smoothScrollToPosition(currentPos + 1);
        }

        @Override
        public void clickComment() {
          // The comment view is inflated from its ViewStub on the first click, and the same
          // instance is reused after that. Its listener pauses the video without hiding the
          // controls while the input is open. When the input closes it resumes without the control
          // layer, and only if the state saved at pause was 1, 2 or 3.
          if (videoCommentView == null) {
            videoCommentView =
                (VideoCommentView) ((ViewStub) findViewById(R.id.video_comment_stub)).inflate();
            videoCommentView.setOnInputStateListener(
                new VideoCommentView.OnPageStateListener() {
                  @Override
                  public void onInputDismiss() {
                    continuePlayOrPause(
                        currentPos, true, false); // 恢复输入前的播放状态，不显示控制层
                  }

                  @Override
                  public void onInputShow() {
                    pausePosition(currentPos, false);
                  }

                  @Override
                  public void onPageDismiss() {
                    IGSVideoView videoView = getCurrentVideoView();
                    if (videoView != null) {
                      // When the comment page closes, the control layer comes back only if the
                      // player's state is 2.
                      if (videoView.getCurrentState() == 2) {
                        videoView.showControlView();
                      }
                    }
                  }
                });
          }

          // The comment list is opened only when a loaded item with a video exists at currentPos.
          if (adapter.getItem(currentPos) != null
              && adapter.getItem(currentPos).getVideoBean() != null) {
            videoCommentView.show(
                adapter.getItem(currentPos).getVideoBean().getVideoID(),
                adapter.getItem(currentPos).getVideoBean().getStreamerID());
          }
          // The control layer is toggled on every comment click, even when no comment list could
          // be opened for the current item.
          IGSVideoView videoView = getCurrentVideoView();
          if (videoView != null) {
            videoView.onClickUiToggle(null); // 切换控制层显示
          }

          // The event carries video_id and streamer_id only when the current item has a video
          // bean. The streamer id is sent as a double.
          if (adapter.getItem(currentPos) == null
              || adapter.getItem(currentPos).getVideoBean() == null) {
            VideoLogUtil.uploadEvent(getContext(), "click", "show_comment_click");
          } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("video_id", adapter.getItem(currentPos).getVideoBean().getVideoID());
            map.put(
                "streamer_id", (double) adapter.getItem(currentPos).getVideoBean().getStreamerID());
            VideoLogUtil.uploadEvent(getContext(), "click", "show_comment_click", map);
          }
        }

        @Override
        public void clickLike() {
          // A tap on like only plays the animation. The double-tap path below also calls checkLike
          // on the bottom bar.
          scaleLikeAnimation();
        }

        @Override
        public void clickStart() {
          // isFromList is false here, so the saved state is ignored and the start icon logic
          // always runs, followed by hiding the recommend overlay.
          continuePlayOrPause(currentPos, false, true);
        }

        @Override
        public void seekToProgress(long time) {
          // 拖动了进度，不再显示推荐列表
          IGSVideoView videoView = getCurrentVideoView();
          // The seek goes through the player view, and the recommend overlay is then hidden on the
          // bound holder. If the holder is not laid out, both steps are skipped silently.
          if (videoView != null) {
            videoView.seekToTime(time);
          }
          RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(currentPos);
          if (holder != null) {
            ((VideoPagerAdapter.VideoItemHolder) holder).hideRecommend();
          }
        }

        @Override
        public void onProgressTrackingTouch(boolean isTracking) {
          IGSVideoView videoView = getCurrentVideoView();
          if (videoView != null) {
            // While the user drags, the auto-hide timer is cancelled so the controls stay on
            // screen. On release the timer starts again.
            if (isTracking) {
              videoView.cancelDismissControlViewTimer();
            } else {
              videoView.startDismissControlViewTimer();
            }
          }
        }
      };
  /**
   * Receives events from the player views that the adapter creates. It animates the bars, shows
   * errors, and reacts to double taps and to the end of playback.
   */
  private ControlUIChangeListener uiChangeListener =
      new ControlUIChangeListener() {
        @Override
        public void onTopUIChange(final int visibility) {
          // Returns early when the bar already has the requested visibility, so repeated events do
          // not restart the slide.
          if (visibility == titleBar.getVisibility()) {
            return;
          }
          // The title bar slides vertically by its own height. For a height of 120 px, showing
          // animates translationY from -120 to 0 and hiding from 0 to -120.
          float start1 = visibility == View.VISIBLE ? -titleBar.getHeight() : 0;
          float end1 = visibility == View.VISIBLE ? 0 : -titleBar.getHeight();
          ObjectAnimator animator1 = ObjectAnimator.ofFloat(titleBar, "translationY", start1, end1);
          // The list button slides out to the right by its width plus Utils.dp2px(30). For a width
          // of 200 px, if dp2px returns 90, it moves between 290 and 0.
          int offset =
              btnList.getWidth()
                  + Utils.dp2px(getContext(), 30); // 列表按钮的宽度加右侧间距 30
          float start2 = visibility == View.VISIBLE ? offset : 0;
          float end2 = visibility != View.VISIBLE ? offset : 0;
          ObjectAnimator animator2 = ObjectAnimator.ofFloat(btnList, "translationX", start2, end2);

          AnimatorSet animSet = new AnimatorSet();
          animSet.play(animator1).with(animator2);
          animSet.addListener(
              new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                  // Both views are made visible at the start so a slide-in can be seen. The
                  // requested visibility is applied only at the end, so a slide-out finishes
                  // before the views are hidden. Any open report menu is dismissed because its
                  // anchor moves.
                  titleBar.setVisibility(View.VISIBLE);
                  btnList.setVisibility(View.VISIBLE);
                  if (mReportMenu != null && mReportMenu.isShow()) {
                    mReportMenu.dismiss();
                  }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                  titleBar.setVisibility(visibility);
                  btnList.setVisibility(visibility);
                }
              });
          animSet.setDuration(300);
          animSet.start();
        }

        @Override
        public void onBottomUIChange(final int visibility) {
          if (visibility == bottomControl.getVisibility()) {
            return;
          }
          // The bottom bar slides down by its own height to hide and back up to 0 to show, using
          // the same visible-at-start, final-visibility-at-end order as the top bar.
          float start = visibility == View.VISIBLE ? bottomControl.getHeight() : 0;
          float end = visibility != View.VISIBLE ? bottomControl.getHeight() : 0;
          ObjectAnimator animator =
              ObjectAnimator.ofFloat(bottomControl, "translationY", start, end);
          animator.addListener(
              new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                  bottomControl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                  bottomControl.setVisibility(visibility);
                }
              });
          animator.setDuration(300);
          animator.start();
        }

        @Override
        public void onVideoError(int error) {
          // An error code of 0 shows the empty view with the flag set to true. Any other code
          // dismisses it.
          if (error == 0) {
            emptyPresenter.showEmpty(true);
          } else {
            emptyPresenter.dismissEmpty();
          }
        }

        @Override
        public void updateStartImage(boolean isPlaying) {
          bottomControlPresenter.updateStartImage(isPlaying);
        }

        @Override
        public void onDoubleTap() {
          scaleLikeAnimation();
          bottomControlPresenter.checkLike();
        }

        // Needs a streamer on the current item. The recommend request it starts is answered
        // through streamerRecommendVideoListLiveData, whose observer shows the list over the
        // current page. A completed-watch event is then logged.
        @Override
        public void onComplete() {
          if (adapter.getItem(currentPos) == null || adapter.getItem(currentPos).getStreamerBean() == null) {
            return;
          }
          videoFeedViewModel.getStreamerRecommendVideoList(
              getContext(), adapter.getItem(currentPos).getStreamerBean().getStreamerID());
          HashMap<String, Object> map = new HashMap<>();
          map.put("ext4", videoFeedViewModel.getVideoListType());
          map.put("ext5", bottomControlPresenter.isSeeked() ? "1" : "0");
          map.put("ext6", "1"); // video_play_status: completed
          // Integer division truncates the position, so a value of 65432 becomes "65".
          map.put("ext7", String.valueOf(VideoPlayManager.instance().getCurrentPosition() / 1000)); // playtime
          if (adapter.getItem(currentPos) != null && adapter.getItem(currentPos).getVideoBean() != null){
            map.put("video_id", adapter.getItem(currentPos).getVideoBean().getVideoID());
          }
          VideoLogUtil.uploadEvent(getContext(), "play", "video_watch", map);
        }
      };
  /**
   * Callbacks from the web list page: picking a video, changing a follow, and closing the page.
   */
  private VideoListWebPresenter.ActionListener videoListListener =
      new VideoListWebPresenter.ActionListener() {
        @Override
        public void playVideo(String listType, int position, int videoId) {
          videoFeedViewModel.setVideoListType(listType);

          // The list type chooses which cached response the play list is rebuilt from. For an
          // unknown type nothing is selected, but jumpToList is still cleared.
          if (listType.equals("featured")) {
            onListItemSelected(
                videoFeedViewModel.getVideoModelList(
                    videoFeedViewModel.recommendListResponseLiveData.getValue(), videoId),
                position);
          } else if (listType.equals("followed")) {
            onListItemSelected(
                videoFeedViewModel.getVideoModelList(
                    videoFeedViewModel.followListResponseLiveData.getValue(), videoId),
                position);
          } else if (listType.equals("latest")) {
            onListItemSelected(
                videoFeedViewModel.getVideoModelList(
                    videoFeedViewModel.newListResponseLiveData.getValue(), videoId),
                position); // pos为列表中的实际position
          } else if (listType.equals("profile")) {
            onListItemSelected(
                videoFeedViewModel.getVideoModelList(
                    videoFeedViewModel.newListResponseLiveData.getValue(),
                    videoId), // 没有recommend，用最新视频列表
                position);
          }
          // Cleared so that closing the list after a pick resumes playback instead of closing the
          // module.
          jumpToList = false;
        }

        @Override
        public void subscribeChange(String streamerId, boolean isSubscribe) {
          // streamerId must be a decimal number, because Long.parseLong and Double.valueOf throw
          // NumberFormatException otherwise.
          RequestUtils.getLiveViewModel().changeSubscribeData(Long.parseLong(streamerId), isSubscribe);

          HashMap<String, Object> map = new HashMap<>();
          map.put("ext4", "profile_page");
          map.put("ext6", "game_off");
          map.put("ext5", isLiveOn ? "live_on" : "live_off");
          map.put("streamer_id", Double.valueOf(streamerId));
          if (adapter.getItem(currentPos) != null && adapter.getItem(currentPos).getVideoBean() != null){
            map.put("video_id", adapter.getItem(currentPos).getVideoBean().getVideoID());
          }
          VideoLogUtil.uploadEvent(getContext(), "click", isSubscribe ? "follow" : "unfollow", map);
        }

        @Override
        public void onDismiss() {
          // If the list was the entry point, the host is told to close the module. Otherwise
          // playback resumes, but only when the state saved at the pause was 1, 2 or 3.
          if (jumpToList) {
            if (statusListener != null) {
              statusListener.onDismiss();
            }
          } else {
            continuePlayOrPause(currentPos, true, true);
          }
        }
      };
  private PageStatusListener statusListener;

  public VideoModuleView(Context context) {
    super(context);
    init(context);
  }

  public VideoModuleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The layout must be inflated before initViews, which looks up its children. The player
    // manager is chosen before any player view is set up.
    inflate(context, R.layout.gss_res_video_module_layout, this);
    setPlayerManager();

    initViews();
  }

  /**
   * Must be called before show or showList. The view model is fetched from
   * GSSLib.globalViewModelStore, so every instance that uses that store and class gets the same
   * VideoFeedViewModel. The list and empty presenters are rebuilt on each call, and
   * userInfoPresenter, created in the constructor, only receives the new owner.
   */
  public void initData(LifecycleOwner owner) {
    this.owner = owner;
    if (videoFeedViewModel == null) {
      ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
      videoFeedViewModel =
          new ViewModelProvider(GSSLib.globalViewModelStore, factory)
              .get(VideoFeedViewModel.class);
    }
    videoListPresenter =
        new VideoListWebPresenter(
            owner,
            videoFeedViewModel,
            (ViewStub) findViewById(R.id.video_web_view),
            videoListListener);
    emptyPresenter =
        new VideoEmptyPresenter(
            (ViewStub) findViewById(R.id.layout_empty_stub),
            new VideoEmptyPresenter.VideoEmptyActionListener() {
              @Override
              public void refresh() {
                // Retry from the empty view fetches the default video list again. The result
                // reaches the adapter through videoObserver.
                videoFeedViewModel.getVideoList(getContext());
              }

              @Override
              public void close() {
                if (statusListener != null) {
                  statusListener.onDismiss();
                }
              }
            });
    if (userInfoPresenter != null) {
      userInfoPresenter.setLifecycleOwner(owner);
    }
  }

  private void initViews() {
    // Runs from the constructor, before any owner or view model exists. Only callbacks that fire
    // later may use videoFeedViewModel or videoListPresenter.
    videoPager = findViewById(R.id.layout_video_list);
    titleBar = findViewById(R.id.layout_top);
    bottomControl = findViewById(R.id.layout_bottom_control);
    imgLike = findViewById(R.id.img_like_holder);
    imgLiked = findViewById(R.id.img_liked_holder);
    titleView = findViewById(R.id.text_title);
    clippedView = findViewById(R.id.text_clipped);
    viewDot = findViewById(R.id.view_dot);
    btnReport = findViewById(R.id.btn_report);
    btnListText = findViewById(R.id.text_list);
    btnListText.setText(getString("gss_res_video_list_btn"));
    btnList = findViewById(R.id.layout_btn_list);
    // PagerSnapHelper together with a horizontal LinearLayoutManager makes each swipe settle on
    // exactly one full-width page.
    snapHelper = new PagerSnapHelper();
    snapHelper.attachToRecyclerView(videoPager);
    videoPager.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    userInfoPresenter =
        new VideoUserInfoPresenter(
            findViewById(R.id.layout_user),
            new VideoTopActionListener() {
              @Override
              public void openUserPage(String streamerId) {
                // The pause hides the controls and saves the player state, so closing the streamer
                // page can resume the video through onDismiss.
                pausePosition(currentPos, true);
                videoListPresenter.openVideoList(VideoListWebPresenter.PageType.STREAMER, streamerId, true);
              }

              @Override
              public void subscribeChange(boolean isSubscribe, String videoId, String streamerId) {
                // A follow change refreshes the followed-video list and pushes the new state into
                // the list page before the event is logged.
                videoFeedViewModel.getFollowVideoList(getContext()); // 刷新关注视频列表
                videoListPresenter.updateFollowStatus(userInfoPresenter.getVideoInfoBean()); // 关注列表的状态

                HashMap<String, Object> map = new HashMap<>();
                map.put("ext4", "video_play_window");
                map.put("ext6", "game_off");
                map.put("ext5", isLiveOn ? "live_on" : "live_off");
                map.put("video_id", videoId);
                map.put("streamer_id", Double.valueOf(streamerId));
                VideoLogUtil.uploadEvent(
                    getContext(), "click", isSubscribe ? "follow" : "unfollow", map);
              }
            });
    adapter = new VideoPagerAdapter();
    videoPager.setAdapter(adapter);
    adapter.setOnControlUIChangeListener(uiChangeListener);
    adapter.setOnRecommendItemActionListener(
        new VideoPagerAdapter.OnRecommendItemActionListener() {
          @Override
          public void onItemSelect(List<VideoItemModel> list, VideoItemModel item, int position) {
            onListItemSelected(list, position);
          }

          // Assumes the current item has a video bean, because its streamer id is read without a
          // check. The player state is saved so onDismiss can decide whether to resume.
          @Override
          public void onMore(List<VideoItemModel> list) {
            videoListPresenter.openVideoList(
                VideoListWebPresenter.PageType.STREAMER,
                String.valueOf(adapter.getItem(currentPos).getVideoBean().getStreamerID()),
                true);
            IGSVideoView videoView = getCurrentVideoView();
            if (videoView != null) {
              originalStateBeforePause = videoView.getCurrentState();
            }
          }
        });

    bottomControlPresenter = new VideoBottomControlPresenter(bottomControl, controlListener);
    // The list button pauses the current video with the controls hidden, then opens the list page
    // with an empty tag.
    btnList.setOnClickListener(
        view -> {
          pausePosition(currentPos, true);
          videoListPresenter.openVideoList(VideoListWebPresenter.PageType.LIST, "", true);
        });
    btnReport.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Without an item at currentPos there is nothing to report, so the menu is not shown.
            if (adapter.getItem(currentPos) == null) {
              return;
            }
            showReportMenu(getContext(), view);
          }
        });
  }

  /**
   * Called by show and showList. It needs owner and videoFeedViewModel from initData. Every
   * response is applied to the page at currentPos at the time it arrives.
   */
  private void observerLiveData() {
    videoFeedViewModel.playListLiveData.observe(owner, videoObserver);
    videoFeedViewModel.videoInfoLiveData.observe(
        owner,
        new Observer<VideoInfoBean>() {
          @Override
          public void onChanged(VideoInfoBean videoInfoBean) {
            // 更新介绍内容
            VideoItemModel item = adapter.getItem(currentPos);
            if (item != null) {
              // The info response takes the nickname and avatar from the current item's streamer.
              // Without a current item or streamer it is bound unchanged, and a null response is
              // still passed to both presenters.
              if (videoInfoBean != null && item.getStreamerBean() != null) {
                // The info response is filled in with nickname and avatar from the current list
                // item when the item has a streamer.
                videoInfoBean.setNickname(item.getStreamerBean().getNickname());
                videoInfoBean.setAvatar(item.getStreamerBean().getAvatar());
              }
            }
            userInfoPresenter.bind(videoInfoBean);

            // 更新互动数据
            bottomControlPresenter.bind(videoInfoBean);
          }
        });
    videoFeedViewModel.commentCountLiveData.observe(
        owner,
        new Observer<Integer>() {
          @Override
          public void onChanged(Integer currentCommentCount) {
            bottomControlPresenter.updateCommentCount(currentCommentCount);
          }
        });
    videoFeedViewModel.streamerRecommendVideoListLiveData.observe(
        owner,
        new Observer<VideoListBean>() {
          @Override
          public void onChanged(VideoListBean videoListBean) {
            // Recommendations appear only if the current page's holder is laid out. Otherwise the
            // response is dropped for this page.
            RecyclerView.ViewHolder holder =
                videoPager.findViewHolderForAdapterPosition(currentPos);
            if (holder != null) {
              ((VideoPagerAdapter.VideoItemHolder) holder)
                  .showRecommend(videoFeedViewModel.getVideoModelList(videoListBean, 0));
            }
          }
        });
    // The shared subscription cache is keyed by streamer id. The follow button changes only when
    // the cache has an entry for the streamer on display, and a missing entry leaves it as it is.
    RequestUtils.getLiveViewModel().getSubsLiveDataCache().observe(owner, new Observer<HashMap<Long, Boolean>>() {
      @Override
      public void onChanged(HashMap<Long, Boolean> map) {
        // 更新关注状态
        if (userInfoPresenter.getVideoInfoBean() != null) {
          Boolean subscribed = map.get(Long.valueOf(userInfoPresenter.getVideoInfoBean().getStreamerID()));
          if (subscribed != null) {
            userInfoPresenter.updateFollowStatus(userInfoPresenter.getVideoInfoBean().getStreamerID(), subscribed);
          }
        }
      }
    });
  }

  /**
   * Updates the title and editor line, requests the video info and starts playback. Moving forward
   * also stops preloading the page just reached and preloads the next one. Assumes every item has
   * a video bean.
   */
  private void onPageSelected(int position) {
    int visitedPos = currentPos;
    // direction is 1 for a forward move or for a first selection where both positions are 0, and 0
    // otherwise. From 3 to 4 gives 1, from 4 to 3 gives 0, and opening at 0 gives 1.
    int direction = (position > visitedPos || (position == 0 && position == visitedPos)) ? 1 : 0;
    currentPos = position;

    // 内容展示
    VideoItemModel item = adapter.getItem(position);
    if (item != null) {
      titleView.setText(item.getVideoBean().getTitle()); // 视频标题
      // The editor line and its separator dot appear only for a non-empty editor. Otherwise both
      // are hidden and the text is cleared, so the previous video's editor does not remain.
      if (!TextUtils.isEmpty(item.getVideoBean().getEditor())) {
        viewDot.setVisibility(View.VISIBLE);
        clippedView.setVisibility(View.VISIBLE);
        clippedView.setText(
            String.format(
                getString("gss_res_video_clipped_by"),
                item.getVideoBean().getEditor())); // 剪辑者
      } else {
        viewDot.setVisibility(View.GONE);
        clippedView.setVisibility(View.GONE);
        clippedView.setText("");
      }

      videoFeedViewModel.getVideoInfo(getContext(), adapter.getItem(position).getVideoBean().getVideoID());
      playPosition(position);
    }

    // 预加载
    if (direction != 0) {
      // Position 0 is skipped: there is no preload to stop when the feed opens on its first page.
      if (currentPos != 0) {
        stopPreparePosition(currentPos);
      }
      preparePosition(currentPos + 1);
    }
  }

  /**
   * Does nothing if the pager is null or the holder at this position is not laid out yet. In that
   * case the bottom bar also keeps its old position and count.
   */
  private void playPosition(int position) {
    if (videoPager == null) {
      return;
    }
    RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      ((VideoPagerAdapter.VideoItemHolder) holder).getVideoView().startButtonLogic();
      bottomControlPresenter.updateCurrentStatus(position, adapter.getItemCount());
    }
  }

  /**
   * With isFromList, playback resumes only when the state saved at the pause was 1, 2 or 3.
   * Without it, playback always resumes. clickStart picks the start icon logic over a resume that
   * keeps the control layer hidden, and the recommend overlay is hidden whenever playback is
   * resumed.
   */
  private void continuePlayOrPause(int position, boolean isFromList, boolean clickStart) {
    RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      VideoPagerAdapter.VideoItemHolder itemHolder = (VideoPagerAdapter.VideoItemHolder) holder;
      // 从评论、视频列表页面回来
      if (isFromList) {
        if (originalStateBeforePause == 2
            || originalStateBeforePause == 1
            || originalStateBeforePause == 3) {
          if (clickStart) {
            itemHolder.getVideoView().clickStartIcon();
          } else {
            itemHolder.getVideoView().videoResumeWithoutControlView();
          }
          itemHolder.hideRecommend();
        }
      } else {
        if (clickStart) {
          itemHolder.getVideoView().clickStartIcon();
        } else {
          itemHolder.getVideoView().videoResumeWithoutControlView();
        }
        itemHolder.hideRecommend();
      }
    }
  }

  /**
   * Releases the player of the bound holder. If the page is not laid out, every video is released
   * through VideoPlayManager instead.
   */
  private void stopPosition(int position) {
    RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      ((VideoPagerAdapter.VideoItemHolder) holder).getVideoView().release();
    } else {
      VideoPlayManager.releaseAllVideos();
    }
  }

  /**
   * Saves the player state in originalStateBeforePause before pausing. isHide, or any state other
   * than 2, uses onVideoPause. A playing video paused with isHide false keeps its controls. For
   * example, opening the comment input with state 2 calls videoPauseWithOutControlView.
   */
  private void pausePosition(int position, boolean isHide) {
    RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      VideoPagerAdapter.VideoItemHolder itemHolder = (VideoPagerAdapter.VideoItemHolder) holder;
      // With state 5 and the list page open, the method returns before saving, so the state
      // recorded earlier survives for the later resume.
      if (itemHolder.getVideoView().getCurrentState() == 5
          && videoListPresenter.isShowing()) {
        return;
      }
      originalStateBeforePause = itemHolder.getVideoView().getCurrentState();
      if (isHide || originalStateBeforePause != 2) {
        itemHolder.getVideoView().onVideoPause();
      } else {
        itemHolder.getVideoView().videoPauseWithOutControlView();
      }
    }
  }

  /**
   * Preloads the item's URL through the shared player manager. Nothing happens when the adapter
   * returns no item for the position.
   */
  private void preparePosition(int position) {
    VideoItemModel item = adapter.getItem(position);
    if (item != null) {
      VideoPlayManager.instance().preLoad(getContext(), item.getVideoBean().getUrl());
    }
  }

  /**
   * Counterpart of preparePosition. It stops the preload of the item's URL if an item exists
   * there.
   */
  private void stopPreparePosition(int position) {
    VideoItemModel item = adapter.getItem(position);
    if (item != null) {
      VideoPlayManager.instance().stopPreLoad(item.getVideoBean().getUrl());
    }
  }

  /**
   * Returns null when the current page's holder is not laid out, so every caller checks before
   * using the view.
   */
  private IGSVideoView getCurrentVideoView() {
    RecyclerView.ViewHolder holder = videoPager.findViewHolderForAdapterPosition(currentPos);
    if (holder != null) {
      return ((VideoPagerAdapter.VideoItemHolder) holder).getVideoView();
    } else {
      return null;
    }
  }

  /**
   * Logs the play first, while the player still holds the position. Then it releases the player,
   * empties the list asynchronously through postValue, cancels view model work and removes the
   * scroll listener so the next show attaches it again. The stay time is sent in whole seconds:
   * 95400 ms gives "95".
   */
  public void close() {
    jumpToList = false;
    logCurrentPlay(false);
    stopPosition(currentPos);
    videoFeedViewModel.playListLiveData.postValue(new ArrayList<VideoItemModel>());
    videoFeedViewModel.cancel();
    videoPager.clearOnScrollListeners();

    HashMap<String, Object> map = new HashMap<>();
    map.put("ext4", String.valueOf((System.currentTimeMillis() - startTime)/1000));
    VideoLogUtil.uploadEvent(getContext(), "click", "btn_back_to_video", map);
  }

  public void onResume() {
    // While the list page is open it keeps control of playback, so nothing resumes here.
    if (videoListPresenter.isShowing()) {
      return;
    }
    // Resumes only if the state saved at onPause was 1, 2 or 3, so a video that was paused before
    // the host paused stays paused.
    continuePlayOrPause(currentPos, true, true);
  }

  public void onPause() {
    // isHide true pauses through onVideoPause and saves the state that onResume will check.
    pausePosition(currentPos, true);
  }

  private void setPlayerManager() {
    // If PlayerFactory reports that the player was already changed, that choice is kept.
    if (PlayerFactory.isChangePlayer()) {
      return;
    }
    // 默认使用 exoplayer
    ClassLoader classLoader = getContext().getClassLoader();
    if (classLoader == null) {
      return;
    }
    Class clazz = null;
    // The player class is loaded by name through the context's class loader. If it is not found,
    // the stack trace is printed and the factory is left unchanged.
    try {
      clazz =
          classLoader.loadClass(
              "com.evnerio.mobmedia.creeksdk.viedeolibrary.player.ExoPlayerManager");
      if (clazz != null) {
        PlayerFactory.setPlayManager(clazz);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * The popup is created once and reconfigured on every call with a single report entry. Its width
   * comes from the measured adapter, and it is centred under the anchor: a width of 300 and an
   * anchor of 100 give an offset of -(300-100)/2 = -100.
   */
  private void showReportMenu(Context context, View anchorView) {
    if (mReportMenu == null) {
      mReportMenu = new GSSListPopupWindow(context);
    }
    mReportMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.gss_reslist_pop_window_bg, null));
    List<SettingPopupBean> mReportList = new ArrayList<>();
    mReportList.add(new SettingPopupBean(getString("gss_res_video_report_label"), ""));
    ListPopupWindowAdapter reportAdapter = new ListPopupWindowAdapter(context, mReportList);
    reportAdapter.updateSelectedPosition(-1);
    reportAdapter.setOnItemClickListener(
        (text, position) -> {
          reportMenuDismiss();

          // Only the localized report label leads to the dialog. The menu is dismissed first in
          // every case.
          if (!TextUtils.equals(text, getString("gss_res_video_report_label"))) {
            return;
          }

          // If a report dialog is already showing, a second one is not opened.
          if (mReportDialog != null && mReportDialog.isShowing()) {
            reportMenuDismiss();
            return;
          }

          if (mReportDialog == null) {
            mReportDialog = new ReportDialog(VideoModuleView.this, getContext());
          }

          // The dialog is created before this check, but it is shown only for an existing item,
          // with that item's video id.
          if (adapter.getItem(currentPos)==null){
            return;
          }
          VideoItemModel item = adapter.getItem(currentPos);
          mReportDialog.show(item.getVideoBean().getVideoID(), ReportDialog.ReportType.VIDEO, adapter.getItem(currentPos));
        });

    int width = reportAdapter.getMeasureView();
    mReportMenu.setAdapter(reportAdapter);
    mReportMenu.setWidth(width);
    mReportMenu.setAnchorView(anchorView);
    mReportMenu.setHorizontalOffset(-(width - anchorView.getWidth()) / 2);
    mReportMenu.setModal(false);
    mReportMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    mReportMenu.setOnDismissListener(
        () -> {
          reportMenuDismiss();
        });
    mReportMenu.show();
  }

  /**
   * The popup is dismissed after a 150 ms delay. This runs both on item clicks and from the
   * popup's own dismiss listener.
   */
  private void reportMenuDismiss() {
    postDelayed(
        () -> {
          if (mReportMenu != null) {
            mReportMenu.dismiss();
          }
        },
        150);
  }

  /**
   * Looks up a localized string by its resource key through LanguageUtils.
   */
  private String getString(String output) {
    return LanguageUtils.getInstance().getString(output);
  }

  /**
   * Forwards the index to the view model so it can preload videos ahead of time.
   */
  public void preCacheSomeVideo(int index) {
    videoFeedViewModel.preLoadSomeVideo(getContext(), index);
  }

  /**
   * The outgoing video is logged and released before the list is replaced. setValue runs
   * videoObserver at once, and the scroll is posted 300 ms later so the pager has its new data.
   */
  private void onListItemSelected(List<VideoItemModel> videoList, final int pos) {
    logCurrentPlay(false);
    stopPosition(currentPos);
    videoFeedViewModel.playListLiveData.setValue(videoList);
    postDelayed(
        new Runnable() {
          @Override
          public void run() {
            videoPager.scrollToPosition(pos);
            // When currentPos already equals pos, the page callback is called directly after the
            // scroll, so the new item at that index gets selected and played.
            if (currentPos == pos) {
              pageChangeCallback.onPageSelected(pos, false);
            }
          }
        },
        300);
  }

  /**
   * Registers the observers, then either requests the default list or builds the play list from
   * the given response. The module slides up, and the page listener is attached only after the
   * slide ends. Missing data, a failed response or a null bean all lead to a new request.
   */
  public void show(
      BaseModel<VideoListBean> model,
      VideoListBean.VideoBean bean,
      String source,
      boolean isLiveOn) {
    observerLiveData();
    currentPos = 0;
    if (model == null || !model.isSuccess() || model.getData() == null || model.getData().videos == null || model.getData().videos.size() == 0 || bean == null) {
      videoFeedViewModel.getVideoList(getContext());
    } else {
      ArrayList<VideoItemModel> videoList = new ArrayList<>();
      int size = model.getData().videos.size();
      for (int i = 0; i < size; i++) {
        VideoListBean.VideoBean item = model.getData().videos.get(i);
        // Each video is paired with its streamer through the streamers map, keyed by the streamer
        // id as a string. A missing key gives a null streamer.
        videoList.add(
            new VideoItemModel(
                model.getData().streamers.get(String.valueOf(item.getStreamerID())), item));
        // The start page is the index whose video id matches bean. For [A, B, C] with bean B,
        // currentPos becomes 1. If ids repeat, the last match is used.
        if (item.getVideoID().equals(bean.getVideoID())) {
          currentPos = i;
        }
      }
      videoFeedViewModel.playListLiveData.setValue(videoList);
    }
    // The whole view slides up over 300 ms from one screen height below to its place.
    ObjectAnimator animator =
        ObjectAnimator.ofFloat(this, "translationY", DeviceUtils.getScreenHeightPixels(getContext()), 0);
    animator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            videoPager.scrollToPosition(currentPos); // 先定位到起始位置，稍后再开放slide事件
            setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // The listener is added 200 ms after the slide ends. The start page is then selected
            // by a direct call, because the earlier scrollToPosition fired with no listener
            // attached.
            postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    videoPager.addOnScrollListener(pageChangeCallback);
                    onPageSelected(currentPos);
                  }
                },
                200);
          }
        });
    animator.setDuration(300);
    animator.start();

    HashMap<String, Object> map = new HashMap<>();
    map.put("ext4", source);
    map.put("ext5", isLiveOn ? "live_on" : "live_off");
    VideoLogUtil.uploadEvent(getContext(), "click", "show_video_page", map);
    startTime = System.currentTimeMillis();

    this.isLiveOn = isLiveOn;
  }

  /**
   * Sends a video_next_video event: ext4 is gesture or click, ext5 whether a seek happened, ext6
   * whether playback completed, and ext7 the truncated position divided by 1000. The video id is
   * added when the current item has one.
   */
  private void logCurrentPlay(boolean isGesture) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("ext4", isGesture ? "gesture" : "click");
    map.put("ext5", bottomControlPresenter.isSeeked() ? "1" : "0");
    map.put("ext6", !VideoPlayManager.instance().isComplete() ? "0" : "1");
    map.put(
        "ext7",
        String.valueOf(VideoPlayManager.instance().getCurrentPosition() / 1000)); // 设置当前playtime, int, s
    if (adapter.getItem(currentPos) != null && adapter.getItem(currentPos).getVideoBean() != null) {
      map.put("video_id", adapter.getItem(currentPos).getVideoBean().getVideoID());
    }

    VideoLogUtil.uploadEvent(
        getContext(), "play", "video_next_video", map);
  }

  /**
   * Opens the list page first, on the "featured" list, and flags jumpToList so closing it
   * dismisses the module. A non-empty tag also requests that streamer's recommended videos.
   */
  public void showList(VideoListWebPresenter.PageType type, String tag, String source) {
    observerLiveData();

    videoListPresenter.openVideoList(type, tag, source, false, "featured");
    if (!TextUtils.isEmpty(tag) ){
      videoFeedViewModel.getStreamerRecommendVideoList(getContext(), tag);
    }
    jumpToList = true;
    // Unlike show, the listener is attached at once, because the first page appears only after a
    // pick from the list.
    videoPager.addOnScrollListener(pageChangeCallback);

    ObjectAnimator animator =
        ObjectAnimator.ofFloat(this, "translationY", DeviceUtils.getScreenHeightPixels(getContext()), 0);
    animator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animator animation) {}
        });
    animator.setDuration(300);
    animator.start();
  }

  /**
   * Runs in two stages. The outline icon shrinks to nothing over 200 ms around its bottom-left
   * corner. Then the filled icon grows from 0 to 1 while rotating from 30 to -30 degrees over 300
   * ms, and disappears 200 ms after that.
   */
  private void scaleLikeAnimation() {
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(imgLike, "scaleX", 1, 0);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(imgLike, "scaleY", 1, 0);

    AnimatorSet animSet = new AnimatorSet();
    animSet.play(animator1).with(animator2);
    animSet.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            imgLike.setPivotX(0);
            imgLike.setPivotY(imgLike.getHeight());
            imgLike.setVisibility(VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(imgLiked, "scaleX", 0, 1);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(imgLiked, "scaleY", 0, 1);
            ObjectAnimator animatorRotate =
                ObjectAnimator.ofFloat(imgLiked, "rotation", 30, -30);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(animator1).with(animator2).with(animatorRotate);
            animSet.addListener(
                new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    imgLiked.setPivotX(0);
                    // The filled icon's pivot uses the outline icon's height, so both scale around
                    // the same bottom edge.
                    imgLiked.setPivotY(imgLike.getHeight());
                    imgLiked.setVisibility(VISIBLE);
                  }

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    imgLike.setVisibility(GONE);

                    imgLiked.postDelayed(
                        new Runnable() {
                          @Override
                          public void run() {
                            imgLiked.setVisibility(GONE);
                          }
                        },
                        200);
                  }
                });
            animSet.setDuration(300);
            animSet.start();
          }
        });
    animSet.setDuration(200);
    animSet.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Detaching stops the scroll callbacks and releases the player. The view model check covers a
    // view that was never given one through initData.
    if (videoPager != null) {
      videoPager.clearOnScrollListeners();
      stopPosition(currentPos);
    }
    if (videoFeedViewModel != null) {
      videoFeedViewModel.cancel();
    }
    super.onDetachedFromWindow();
  }

  public void setPageStatusListener(PageStatusListener listener) {
    this.statusListener = listener;
  }

  /**
   * Implemented by the host to close the module. It is called from the empty view's close action
   * and when the list page is dismissed in jumpToList mode.
   */
  public interface PageStatusListener {
    void onDismiss();
  }
}
