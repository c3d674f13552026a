/*
 * Drives the streamer info bar for a video: avatar, nickname and a follow control built from views
 * found in the given root. bind installs the current VideoInfoBean, which every click handler and
 * request callback reads, and they do nothing while it is null. Following and unfollowing call
 * RequestUtils with the stored LifecycleOwner, which stays null until setLifecycleOwner is called.
 * On success the bean and button visibility are updated and VideoTopActionListener.subscribeChange
 * is called. updateFollowStatus applies a follow change made elsewhere, but only if it concerns
 * the bound streamer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

public class VideoUserInfoPresenter {
    private final ViewGroup rootView;
    private final ImageView imgAvatar;
    private final TextView textUser;
    /**
     * Callbacks read this field when a request completes, not the value it held when the request
     * started, so they see whatever the latest bind set.
     */
    private VideoInfoBean videoInfoBean;
    private final TextView btnFollow;
    private final ImageView btnFollowed;
    private VideoTopActionListener listener;

    private final LinearLayout layoutUserInfo;
    private LifecycleOwner owner;

    public VideoUserInfoPresenter(ViewGroup rootView, VideoTopActionListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        imgAvatar = rootView.findViewById(R.id.img_avatar);
        btnFollow = rootView.findViewById(R.id.btn_follow);
        // This text is replaced by the follow label on the first bind with a non-null bean.
        btnFollow.setText(LanguageUtils.getInstance().getString("gss_res_chat_i_want_too"));
        btnFollowed = rootView.findViewById(R.id.btn_followed);
        textUser = rootView.findViewById(R.id.text_user_name);
        layoutUserInfo = rootView.findViewById(R.id.layout_user);
        initListener();
    }

    private void initListener() {
        layoutUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfoBean != null) {
                    listener.openUserPage(videoInfoBean.getStreamerID());
                }
            }
        });
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfoBean == null) {
                    return;
                }
                subscribe();
            }
        });
        btnFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfoBean == null) {
                    return;
                }

                unSubscribe();
            }
        });

    }


    /**
     * A null bean is stored and turns the click handlers off, but the views keep showing the
     * previous video's avatar and name.
     */
    public void bind(VideoInfoBean videoInfo) {
        this.videoInfoBean = videoInfo;
        if (videoInfoBean != null) {
            Glide.with(rootView.getContext()).load(videoInfo.getAvatar())
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(imgAvatar);
            textUser.setText(videoInfo.getNickname());
            btnFollow.setText(LanguageUtils.getInstance().getString("gss_res_follow_tv"));
            // A streamer who is already subscribed shows no button at all; the followed badge
            // appears only briefly after a follow tap.
            btnFollow.setVisibility(videoInfo.isSubscribed() ? View.GONE : View.VISIBLE);
            btnFollowed.setVisibility(View.GONE);
        }
    }


    private void subscribe() {
        if (videoInfoBean == null) {
            return;
        }
        // Passes the stored owner and the value 2 as given. Failures are ignored, so the views
        // stay as they were.
        RequestUtils.requestSubscribeApi(rootView.getContext(), owner, videoInfoBean.getStreamerID(), 2, new RequestUtils.StateInterface() {
            @Override
            public void onSuccess() {
                if (videoInfoBean != null) {
                    videoInfoBean.setSubscribed(true);
                }
                btnFollow.setVisibility(View.GONE);
                btnFollowed.setVisibility(View.VISIBLE);
                // The followed badge stays for 3000 ms, then myRunnable hides it, which leaves
                // neither control visible for a subscribed streamer.
                btnFollowed.postDelayed(myRunnable, 3000);

                if (listener != null) {
                    if (videoInfoBean != null) {
                        listener.subscribeChange(true,videoInfoBean.getVideoID(),videoInfoBean.getStreamerID());
                    }

                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
    // Hides the "followed" badge after it has been shown briefly
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            btnFollowed.setVisibility(View.GONE);
        }
    };
    public void cancelDismissRunnable() {
    }

    private void unSubscribe() {
        if (videoInfoBean == null) {
            return;
        }
        btnFollow.removeCallbacks(dismissRunnable);
        RequestUtils.requestUnSubscribeApi(rootView.getContext(), owner, videoInfoBean.getStreamerID(), new RequestUtils.StateInterface() {
            @Override
            public void onSuccess() {
                if (videoInfoBean != null) {
                    videoInfoBean.setSubscribed(false);
                }
                // After a successful unfollow the follow button comes back, so the user can follow
                // again.
                btnFollow.setVisibility(View.VISIBLE);
                btnFollowed.setVisibility(View.GONE);
                if (listener != null) {
                    if (videoInfoBean != null) {
                        listener.subscribeChange(false,videoInfoBean.getVideoID(),videoInfoBean.getStreamerID());
                    }

                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            btnFollow.setVisibility(View.GONE);
        }
    };


    /**
     * Ignores the call when nothing is bound or the streamer differs; for example, following
     * streamer A elsewhere updates this bar only if it shows A. The followed badge is hidden at
     * once instead of waiting out its delay.
     */
    public void updateFollowStatus(String streamer, boolean subscribe) {
        if (videoInfoBean == null || !videoInfoBean.getStreamerID().equals(streamer)) {
            return;
        }
        videoInfoBean.setSubscribed(subscribe);
        btnFollow.setVisibility(videoInfoBean.isSubscribed() ? View.GONE : View.VISIBLE);
        btnFollowed.setVisibility(View.GONE);
    }

    public VideoInfoBean getVideoInfoBean() {
        return videoInfoBean;
    }

    /**
     * Stored for the follow and unfollow requests, which read it when the user taps.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.owner = owner;
    }



}
