/*
 * Declares the Retrofit endpoints for login, channels, gifts, payments, subscriptions, VIP
 * settings and video comments. Retrofit turns each method into a single-use Call that POSTs the
 * body and decodes the reply, but nothing is sent until the caller runs execute or enqueue on it.
 * Most replies come wrapped in BaseModel, a few are decoded straight into their own bean, and some
 * are dropped as Void. Authenticated calls take the token as a plain String argument that becomes
 * the Authorization header.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BoxGrabBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChanneListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreateVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GetVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GrabBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IllegalCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinLotteryBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PayCallbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RankBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RecommendVideoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ReportFeedbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubsApiBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoFavoriteCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthApi {
    String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host root of the base URL
     * and drops any path the base URL carries: with a base URL ending in /api/, the /api/ part is
     * replaced rather than extended.
     */
    String GSS_AUTH_LOGIN = "/sdk/login";
    String GSS_AUTH_CHECK = "/sdk/check";
    String GSS_REFRESH_CHANNEL = "/sdk/getChannel";
    String GSS_AGORA_REFRESH_TOKEN = "/sdk/refreshAgoraToken";
    String GSS_GET_FOLLOW = "/sdk/getSubscribeList";
    String GSS_SUBSCRIBE_API = "/sdk/subscribe";
    String GSS_UN_SUBSCRIBE_API = "/sdk/unsubscribe";
    String GSS_GET_CHANNELS = "/sdk/getChannelList";
    String GSS_OWN_RANK = "/sdk/rank";
    String GSS_POST_SEND_GIFT_BAG = "/sdk/sendGiftInBag";
    String GSS_GET_PROPERTIES = "/sdk/getPropertiesInBag";
    String GSS_GET_BALANCE = "/sdk/getBalance";
    String GSS_BOX_GRAB = "/sdk/grab";
    String GSS_FOREX = "/sdk/exchangeSilver";
    /**
     * This path sits under /lego rather than /sdk, and both gameBoxPost and joinLottery post to
     * it.
     */
    String GSS_LOTTERY_JOIN_API = "/lego/draw";
    String GSS_CREATE_PAYMENT = "/sdk/createPayment";
    String GSS_PAYMENT_RESULT = "/sdk/paymentCallback";
    String GSS_ROOM_MESSAGE = "/sdk/sendRoomMessage";
    String GSS_ILLEGAL_COMMENT = "/sdk/illegalComment";
    String GSS_REPORT_FEEDBACK = "/sdk/feedback";
    String GSS_GAME_IS_LIVE_JSON = "/sdk/isLive";
    String GSS_JOIN_CHANNEL = "/sdk/joinChannel";
    String GSS_LEAVE_CHANNEL = "/sdk/leaveChannel";
    String GSS_TICK_CHANNEL = "/sdk/tickChannel";
    String GSS_GET_SUBS_API = "/sdk/getSubs";
    String GSS_SETTINGS_NOTIFICATION_GET = "/sdk/getNotifySettings";
    String GSS_SETTINGS_NOTIFICATION_SET = "/sdk/updateNotifySettings";
    String GSS_GET_FOLLOWERS = "/sdk/getFollowers";
    String GSS_SEND_RTT = "/sdk/rtt";
    String GSS_CHANGE_PRIVILEGE_LIST_API = "/sdk/vip/getPrivilegeList";
    String GSS_CHANGE_PERK_EFFECTS_API = "/sdk/vip/updatePrivilegeSettings";
    String GSS_GET_PERK_EFFECTS_API = "/sdk/vip/getPrivilegeSettings";
    String GSS_CHANNEL_LIST_V2_API = "/sdk/getChannelList/v2";
    String GSS_SEND_GIFT = "/sdk/sendGift";
    String GSS_GET_VIDEO_COMMENTS = "/sdk/video/getComments";
    String GSS_GET_VIDEO_DELETE_COMMENT = "/sdk/video/destroyComment";
    String GSS_GET_VIDEO_CREATE_COMMENT = "/sdk/video/createComment";
    String GSS_VIDEO_FAVORITE = "/sdk/video/createFavorite";
    String GSS_VIDEO_CANCEL_FAVORITE = "/sdk/video/destroyFavorite";
    String GSS_GET_VIDEO_INFO = "/sdk/video/getVideo";
    String GSS_SHORT_VIDEO_LIST = "/sdk/video/getVideoList";
    /**
     * This holds the same path as GSS_SHORT_VIDEO_LIST, so either constant reaches one endpoint;
     * getRecommendVideo uses the other one.
     */
    String GSS_GET_RECOMMEND_VIDEO = "/sdk/video/getVideoList";


    @POST(AuthApi.GSS_GET_VIDEO_CREATE_COMMENT)
    Call<BaseModel<VideoCommentCreateEntity>> sendVideoComment(@Header(HEADER_AUTHORIZATION) String authToken, @Body CreateVideoCommentBody body);

    /**
     * Takes a prebuilt okhttp RequestBody, which Retrofit sends as-is without the converter, so
     * the caller picks its media type and encoding; the reply data stays untyped as Object.
     */
    @POST(AuthApi.GSS_GET_VIDEO_DELETE_COMMENT)
    Call<BaseModel<Object>> deleteVideoComment(@Header(HEADER_AUTHORIZATION) String authToken, @Body RequestBody body);

    /**
     * Like deleteVideoComment, the caller supplies the raw RequestBody, and favoriteVideo and
     * cancelFavoriteVideo decode the same VideoFavoriteCreateEntity.
     */
    @POST(AuthApi.GSS_VIDEO_FAVORITE)
    Call<BaseModel<VideoFavoriteCreateEntity>> favoriteVideo(@Header(HEADER_AUTHORIZATION) String authToken, @Body RequestBody body);

    @POST(AuthApi.GSS_VIDEO_CANCEL_FAVORITE)
    Call<BaseModel<VideoFavoriteCreateEntity>> cancelFavoriteVideo(@Header(HEADER_AUTHORIZATION) String authToken, @Body RequestBody body);

    /**
     * The absolute URL overrides the base URL entirely, and no Authorization header is sent; the
     * converter serializes the raw Map's entries as the body.
     */
    @POST("https://videoupload.example")
    Call<BaseModel<Object>> uploadVideoEvent(@Body Map body);

    @POST(AuthApi.GSS_GET_VIDEO_COMMENTS)
    Call<BaseModel<VideoCommentEntity>> getVideoComments(@Header(HEADER_AUTHORIZATION) String authToken, @Body GetVideoCommentBody body);

    /**
     * There is no token argument, so any identifying fields must travel inside the untyped Map.
     */
    @POST(AuthApi.GSS_CHANNEL_LIST_V2_API)
    Call<BaseModel<ChannelInfoList>> getHomeChannels(@Body Map body);

    @POST(AuthApi.GSS_LEAVE_CHANNEL)
    Call<BaseModel<Object>> leaveChannel(@Header(HEADER_AUTHORIZATION) String authToken, @Body JoinChannelBody body);

    /**
     * Login and authCheck send no Authorization header; their request beans are the only input.
     */
    @POST(AuthApi.GSS_AUTH_LOGIN)
    Call<BaseModel<AuthBean>> login(@Body AuthBeanBody data);

    @POST(AuthApi.GSS_AUTH_CHECK)
    Call<BaseModel<AuthCheckBean>> authCheck(@Body AuthCheckBody data);

    /**
     * Two overloads share this path. This one sends the token and decodes the whole reply into
     * ChannelBean, while the Map overload below sends no header and unwraps ChannelBean.DataBean
     * from a BaseModel, so callers read the result differently depending on the overload.
     */
    @POST(AuthApi.GSS_REFRESH_CHANNEL)
    Call<ChannelBean> refreshChannel(@Header(HEADER_AUTHORIZATION) String authToken, @Body JoinChannelBody channelsBean);

    @POST(AuthApi.GSS_REFRESH_CHANNEL)
    Call<BaseModel<ChannelBean.DataBean>> refreshChannel(@Body Map channelsBean);

    @POST(AuthApi.GSS_AGORA_REFRESH_TOKEN)
    Call<BaseModel<AgoraBean>> refreshToken(@Header(HEADER_AUTHORIZATION) String authToken, @Body AgoraBeanBody data);

    @POST(AuthApi.GSS_GET_FOLLOW)
    Call<BaseModel<SubscribeListEntity>> getSubscribeList(@Header(HEADER_AUTHORIZATION) String authToken);

    @POST(AuthApi.GSS_SUBSCRIBE_API)
    Call<BaseModel<JsonObject>> subscribeApi(@Body SubscribeBean data);

    @POST(AuthApi.GSS_UN_SUBSCRIBE_API)
    Call<BaseModel<JsonObject>> unSubscribeApi(@Body SubscribeBean data);

    /**
     * ChanneListBean is the whole reply, not a BaseModel. With no body argument, Retrofit still
     * sends an empty body because POST requires one.
     */
    @POST(AuthApi.GSS_GET_CHANNELS)
    Call<ChanneListBean> getChannels(@Header(HEADER_AUTHORIZATION) String authToken);

    @POST(AuthApi.GSS_OWN_RANK)
    Call<RankBean> getRank(@Header(HEADER_AUTHORIZATION) String authToken, @Body JoinChannelBody joinChannelBody);

    /**
     * This follows the same pairing as refreshChannel: the typed overload returns a bare
     * ChannelBean and the Map overload a BaseModel-wrapped DataBean. Neither passes an
     * Authorization header.
     */
    @POST(AuthApi.GSS_JOIN_CHANNEL)
    Call<ChannelBean> joinChannel(@Body JoinChannelBody joinChannelBody);

    @POST(AuthApi.GSS_JOIN_CHANNEL)
    Call<BaseModel<ChannelBean.DataBean>> joinChannel(@Body  Map joinChannelBody);

    /**
     * sendGiftBag and sendGift share SendBeanBody but hit different paths, and only sendGift
     * decodes a SendGiftBean from the reply.
     */
    @POST(AuthApi.GSS_POST_SEND_GIFT_BAG)
    Call<BaseModel<Object>> sendGiftBag(@Header(HEADER_AUTHORIZATION) String authToken, @Body SendBeanBody data);

    @POST(AuthApi.GSS_SEND_GIFT)
    Call<BaseModel<SendGiftBean>> sendGift(@Header(HEADER_AUTHORIZATION) String authToken, @Body SendBeanBody data);

    @POST(AuthApi.GSS_GET_PROPERTIES)
    Call<BaseModel<PropertiesBean>> getProperties(@Header(HEADER_AUTHORIZATION) String authToken);

    @POST(AuthApi.GSS_GET_BALANCE)
    Call<BaseModel<BalanceBean>> getBalance(@Header(HEADER_AUTHORIZATION) String authToken,@Body BalanceBody data);

    /**
     * GrabBean, like the ExchangeBean of forEx, is decoded unwrapped rather than through
     * BaseModel.
     */
    @POST(AuthApi.GSS_BOX_GRAB)
    Call<GrabBean> getBoxGrab(@Header(HEADER_AUTHORIZATION) String authToken,@Body BoxGrabBody data);

    /**
     * The Map is sent with no token argument, and the reply data is ignored as Object.
     */
    @POST(AuthApi.GSS_SEND_RTT)
    Call<BaseModel<Object>> sendRTT(@Body Map data);

    @POST(AuthApi.GSS_FOREX)
    Call<ExchangeBean> forEx(@Header(HEADER_AUTHORIZATION) String authToken, @Body ForExBody forExBody);

    /**
     * paymentCallback and createPayment both decode CreatePaymentBean, so both replies are read
     * with one shape.
     */
    @POST(AuthApi.GSS_PAYMENT_RESULT)
    Call<BaseModel<CreatePaymentBean>> paymentCallback(@Header(HEADER_AUTHORIZATION) String authToken,@Body PayCallbackBody data);

    @POST(AuthApi.GSS_CREATE_PAYMENT)
    Call<BaseModel<CreatePaymentBean>> createPayment(@Header(HEADER_AUTHORIZATION) String authToken,@Body CreatePaymentBody data);

    /**
     * Posts a raw Gson JsonObject to the lottery path, while joinLottery posts a typed
     * JoinLotteryBody to the same path; both carry the token.
     */
    @POST(AuthApi.GSS_LOTTERY_JOIN_API)
    Call<BaseModel<Object>> gameBoxPost(@Header(HEADER_AUTHORIZATION) String authToken, @Body JsonObject data);

    @POST(AuthApi.GSS_LOTTERY_JOIN_API)
    Call<BaseModel<Object>> joinLottery(@Header(HEADER_AUTHORIZATION) String authToken,@Body JoinLotteryBody data);

    /**
     * There is no token argument, and the reply is a bare RoomMessageBean.
     */
    @POST(AuthApi.GSS_ROOM_MESSAGE)
    Call<RoomMessageBean> sendRoomMessage(@Body RoomMessageBody body);

    /**
     * Void makes Retrofit discard the response body, so the caller can only inspect the HTTP
     * status.
     */
    @POST(AuthApi.GSS_ILLEGAL_COMMENT)
    Call<Void> illegalComment(@Header(HEADER_AUTHORIZATION) String authToken, @Body IllegalCommentBody data);

    @POST(AuthApi.GSS_REPORT_FEEDBACK)
    Call<BaseModel<Object>> reportFeedback(@Header(HEADER_AUTHORIZATION) String authToken, @Body ReportFeedbackBody data);

    @POST(AuthApi.GSS_GAME_IS_LIVE_JSON)
    Call<BaseModel<IsLiveBean>> isLive(@Body IsLiveBody data);

    @POST(AuthApi.GSS_TICK_CHANNEL)
    Call<Void> tickChannel(@Header(HEADER_AUTHORIZATION) String authToken, @Body TickChannelBody data);

    /**
     * The reply data is a HashMap from Long keys to Boolean values, so every key in the reply
     * object must parse as a Long.
     */
    @POST(AuthApi.GSS_GET_SUBS_API)
    Call<BaseModel<HashMap<Long, Boolean>>> getSubsApi(@Body SubsApiBean data);

    @POST(AuthApi.GSS_SETTINGS_NOTIFICATION_GET)
    Call<BaseModel<SettingsNotificationBean>> getNotification(@Header(HEADER_AUTHORIZATION) String authToken);

    /**
     * Sends the same SettingsNotificationBean type that getNotification returns, so a
     * read-modify-post round trip needs no conversion; the reply body is discarded as Void.
     */
    @POST(AuthApi.GSS_SETTINGS_NOTIFICATION_SET)
    Call<Void> setNotification(@Header(HEADER_AUTHORIZATION) String authToken, @Body SettingsNotificationBean body);

    /**
     * This maps Long keys to String values and, like the other Map-bodied calls, takes no token
     * argument.
     */
    @POST(AuthApi.GSS_GET_FOLLOWERS)
    Call<BaseModel<HashMap<Long, String>>> getFollowers(@Body Map data);

    /**
     * The privilege and perk-effect reads take no arguments, so these methods supply neither a
     * body nor an Authorization header; updatePerkEffectsApi writes settings through an untyped
     * Map.
     */
    @POST(AuthApi.GSS_CHANGE_PRIVILEGE_LIST_API)
    Call<BaseModel<PrivilegeBean>> getPrivilegeList();

    @POST(AuthApi.GSS_GET_PERK_EFFECTS_API)
    Call<BaseModel<PerkEffectsBean>> getPerkEffectsApi();

    @POST(AuthApi.GSS_CHANGE_PERK_EFFECTS_API)
    Call<BaseModel<Object>> updatePerkEffectsApi(@Body Map data);

    /**
     * Decodes the same VideoListBean that DataApi.getVideos reads from its static file.
     */
    @POST(AuthApi.GSS_SHORT_VIDEO_LIST)
    Call<BaseModel<VideoListBean>> getRecommendVideo(@Header(HEADER_AUTHORIZATION) String authToken, @Body RecommendVideoBody body);

    @POST(AuthApi.GSS_GET_VIDEO_INFO)
    Call<BaseModel<VideoInfoBean>> getVideoInfo(@Header(HEADER_AUTHORIZATION) String authToken, @Body VideoInfoBody body);
}
