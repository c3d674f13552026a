/*
 * Shows a banner for the current channel's owner, with name, rounded avatar, follower count and a
 * follow button, sliding it in from above and hiding it again on a timer. show fills the banner
 * from GSSLib's current channel and schedules the hide runnable; a follow click switches the
 * ViewAnimator to its loading child and sends the subscribe request. Success is reflected through
 * the subscription cache that initData observes, which restyles the button as followed and
 * replaces the pending hide with a 5-second one; failure restores the follow button and schedules
 * the 8-second hide again. initData must run first, since it supplies the LifecycleOwner used for
 * both the observer and the request.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideFollowLayout extends FrameLayout {

    /**
     * Child indexes in the ViewAnimator: 0 holds the loading view and 1 the follow button.
     */
    private final int SUBSCRIBE_LOADING = 0;

    private final int SUBSCRIBE_FOLLOW = 1;

    private ViewAnimator viewAnimation;

    /**
     * Set by initData; scopes the cache observer and is passed to the subscribe request.
     */
    private LifecycleOwner owner;
    private TextView userNameText;
    private ImageView userImageView;
    private TextView followNumText;

    private View subscribeLayout;
    private View subscribeImage;
    private TextView subscribeBtn;

    public GuideFollowLayout(Context context) {
        super(context);
        initView();
    }

    public GuideFollowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideFollowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_guide_follow_layout, this);
        subscribeLayout = findViewById(R.id.ll_subscribe_layout);
        subscribeImage = findViewById(R.id.view_subscribe_image);
        userNameText = findViewById(R.id.iv_guid_live_user_name);
        userImageView = findViewById(R.id.iv_guid_live_user_image);
        followNumText = findViewById(R.id.iv_guid_live_follow_num);
        TextView warningText = findViewById(R.id.tv_guide_warning_text);
        warningText.setText(LanguageUtils.getInstance().getString("gss_res_guide_warning_text"));
        View guideBtnImage = findViewById(R.id.view_guide_btn_image);
        guideBtnImage.setOnClickListener(v -> hide());
        subscribeBtn = findViewById(R.id.view_subscribe_btn);
        subscribeBtn.setOnClickListener(v -> {
            // The pending auto-hide is removed first so the banner stays up while the request is
            // in flight.
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_LOADING);
            ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
            // With no channel, no stream ID, or a stream already subscribed, there is nothing to
            // send, so the banner just closes.
            if (channelInfo == null || TextUtils.isEmpty(channelInfo.getStreamID())
                    || isSubscribed(channelInfo.getStreamID())) {
                hide();
                return;
            }
            // onSuccess only toasts and leaves the loading child on screen; within this class, the
            // followed state is drawn only by the cache observer once it reports this stream.
            RequestUtils.requestSubscribeApi(getContext(), owner, channelInfo.getStreamID(),
                    1, new RequestUtils.StateInterface() {
                @Override
                public void onSuccess() {
                    ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
                }

                @Override
                public void onFailure(String failureMsg) {
                    // Failure brings back the 8-second auto-hide, the unfollowed style and the
                    // follow button so the user can try again.
                    postDelayed(runnable, GUIDE_SHOW_TIME);
                    subscribeChange(false);
                    ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_fail"));
                    viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
                }
            });
        });
        // Looked up after the click lambda is set; the lambda reads this field only when clicked,
        // so the order does not matter.
        viewAnimation = findViewById(R.id.va_guid_subscribe_layout);
        setVisibility(GONE);
        // The slide animations are field initializers, which run before the constructor body, so
        // they already exist here.
        mShowAction.setDuration(300);
        mHiddenAction.setDuration(300);
    }

    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        RequestUtils.getLiveViewModel().getSubsLiveDataCache().observe(owner, this::subscribeChange);
    }

    /**
     * Ignored while the banner is hidden, so cache changes before show or after hide have no
     * effect; the stream ID must parse as a long. Only a true entry for the current stream acts,
     * showing the followed style and replacing the pending hide with the 5-second one; a false or
     * missing entry changes nothing.
     */
    private void subscribeChange(HashMap<Long, Boolean> listCache) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo == null) {
            return;
        }
        String streamId = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        Boolean isSubscribed = listCache.get(Long.parseLong(streamId));
        if (isSubscribed != null && isSubscribed) {
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
            subscribeChange(true);
            postDelayed(runnable, GUIDE_FOLLOWED_SHOW_TIME);
        }
    }

    /**
     * Returns the stream ID whose banner was shown, or null when the channel, its stream ID or its
     * owner name is missing, or when the stream is already subscribed.
     */
    public String show() {
        String streamId = null;
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getStreamID())
                && !TextUtils.isEmpty(channelInfo.getOwnerName())) {
            if (isSubscribed(channelInfo.getStreamID())) {
                return null;
            }
            streamId = channelInfo.getStreamID();
            // The follower count request starts before the view is visible, and its reply fills
            // the text whenever it arrives.
            requestFollowNum(Long.parseLong(streamId));
            String userName = channelInfo.getOwnerName();
            userNameText.setText(userName);
            String imageUrl = channelInfo.getOwnerAvatar();
            Glide.with(this).load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dp2px(getContext(), 1))))
                    .placeholder(R.drawable.gss_res_head_default_image)
                    .error(R.drawable.gss_res_head_default_image)
                    .into(userImageView);
            // Each showing resets the button to the unfollowed style and the follow child before
            // the 8-second hide is scheduled.
            startAnimation(mShowAction);
            subscribeChange(false);
            viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
            setVisibility(VISIBLE);
            postDelayed(runnable, GUIDE_SHOW_TIME);
        }
        return streamId;
    }

    /**
     * Removes the timer first so a pending hide cannot run again after a manual close.
     */
    private void hide() {
        removeCallbacks(runnable);
        startAnimation(mHiddenAction);
        setVisibility(GONE);
    }

    /**
     * true draws the followed look with the subscribed icon, selected background and followed text
     * in white; false restores the follow look with its own text colour.
     */
    private void subscribeChange(boolean isChange) {
        if (subscribeBtn == null) {
            return;
        }
        if (isChange) {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_schedule_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_select_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_guide_followed_string"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        } else {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_guide_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_follow_tv"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_res_follow_tv_color));
        }
    }

    /**
     * Auto-hide delays in ms: 5000 once the stream is followed, 8000 otherwise.
     */
    private static final int GUIDE_FOLLOWED_SHOW_TIME = 5 * 1000;
    private static final int GUIDE_SHOW_TIME = 8 * 1000;
    /**
     * Shared by show, the failure path and the cache observer, so removeCallbacks with it cancels
     * whichever hide is pending.
     */
    private final Runnable runnable = () -> hide();
    /**
     * Slides from one full own-height above its resting spot down into place; mHiddenAction runs
     * the reverse.
     */
    private TranslateAnimation mShowAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    private TranslateAnimation mHiddenAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

    /**
     * Asks the followers API about one stream, its ID wrapped in a one-element long array under
     * "streamers".
     */
    private void requestFollowNum(long streamId) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("streamers", new long[]{streamId});
        RequestClient.getApi(AuthApi.class, getContext())
                .getFollowers(request).enqueue(new Callback<BaseModel<HashMap<Long, String>>>() {
            @Override
            public void onResponse(Call<BaseModel<HashMap<Long, String>>> call
                    , Response<BaseModel<HashMap<Long, String>>> response) {
                // Logged for every HTTP response, failed ones included: TotalCost is received
                // minus sent time in ms, and missing x-cost or x-logid headers are logged as 0 and
                // as empty.
                LoganHelper.DataStoreModuleReport("follow_api",
                        " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                                + ", x-cost = " + response.raw().header("x-cost", "0")
                                + ", x-logid = "+ response.raw().header("x-logid", ""));
                // A non-2xx status, empty body, unsuccessful model or absent data each leave the
                // count text as it was.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                BaseModel<HashMap<Long, String>> baseModel = response.body();
                if (!baseModel.isSuccess() || baseModel.getData() == null) {
                    return;
                }
                HashMap<Long, String> followerMap = baseModel.getData();
                // The map is keyed by stream ID and the count arrives as a string, shown as count
                // then label, for example 120 followed by the localized followers text.
                String follower = followerMap.get(streamId);
                String followString = LanguageUtils.getInstance().getString("gss_res_follow_num");
                followNumText.setText(String.format("%s %s", follower, followString));
            }

            // Network failures are ignored and the count text keeps its previous value.
            @Override
            public void onFailure(Call<BaseModel<HashMap<Long, String>>> call, Throwable throwable) {

            }
        });
    }

    /**
     * Reads the view model's subscription state for the stream; the ID must parse as a long.
     */
    private boolean isSubscribed(String streamId) {
        return RequestUtils.getLiveViewModel().getSubscribeData(Long.parseLong(streamId));
    }
}
