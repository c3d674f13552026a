/*
 * Fetches video feeds, comments and video details with Retrofit and publishes each result through
 * its own LiveData, which observers read. Each request is enqueued asynchronously, and its
 * callback turns the response into a LiveData value, often an empty list or bean when the response
 * is unusable. The follow feed joins two requests, the subscription list and the latest-video
 * list, which are cached in two LiveData fields; whichever arrives second runs setFollowVideoData.
 * Stored Call references let cancel() abort requests in flight, but several methods share one
 * field, so only the latest call per field can be reached.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GetVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RecommendVideoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment.VideoCommentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoFeedViewModel extends ViewModel {

    /**
     * Receives the featured list from getVideoList: a filled list on success, an empty list when
     * the response lacks data, and null when the request itself fails.
     */
    public MutableLiveData<List<VideoItemModel>> playListLiveData = new MutableLiveData<>();
    /**
     * This field and newListResponseLiveData are the cached inputs of the follow-feed join; both
     * are written with setValue so the other request's callback can read them at once through
     * getValue.
     */
    public MutableLiveData<SubscribeListEntity> subscribeResponseLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoListBean> newListResponseLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoListBean> followListResponseLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoListBean> recommendListResponseLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoListBean> streamerRecommendVideoListLiveData = new MutableLiveData<>();

    public MutableLiveData<CommentListData> commentLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoInfoBean> videoInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> commentCountLiveData = new MutableLiveData<>();
    /**
     * Posted true when a comment request finishes, on both the response and the failure path; this
     * class never posts false to it.
     */
    public MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    /**
     * Each field keeps only the latest Call assigned to it: videoListCall is shared by
     * preLoadSomeVideo and getLatestList, and recommendVideoCall by the three recommend methods,
     * so a newer request replaces the older reference.
     */
    private Call<BaseModel<VideoListBean>> videoListCall;
    private Call<BaseModel<VideoCommentEntity>> videoCommentCall;
    private Call<BaseModel<VideoInfoBean>> videoInfoCall;
    private Call<BaseModel<VideoListBean>> recommendVideoCall;

    /**
     * Set only by getVideoList, to "featured".
     */
    private String videoListType;

    /**
     * 精选视频列表
     */
    public void getVideoList(Context context) {
        // Marks the list type, then asks for the first 100 recommended videos of type 1.
        setVideoListType("featured");
        RecommendVideoBody body = new RecommendVideoBody();
        body.limit = 100;
        body.offset = 0;
        body.type = 1;
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        recommendVideoCall = api.getRecommendVideo(GSSLib.getAccessToken(), body);
        recommendVideoCall.enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                // Each video is paired with its streamer by looking up the streamer map with the
                // streamer ID as a string key; the list keeps the response's video order.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null && response.body().getData().videos != null) {
                    ArrayList<VideoItemModel> videoItemModelArrayList = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().videos.size(); i++) {
                        VideoListBean.VideoBean videoBean = response.body().getData().videos.get(i);
                        videoItemModelArrayList.add(
                                new VideoItemModel(response.body().getData().streamers.
                                        get(String.valueOf(videoBean.getStreamerID())), videoBean)
                        );
                    }
                    playListLiveData.postValue(videoItemModelArrayList);
                } else {
                    playListLiveData.postValue(new ArrayList<VideoItemModel>());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
                // Posting null here, unlike the empty list posted for an unusable response,
                // separates a failed request from one that returned no videos.
                playListLiveData.postValue(null);
            }
        });
    }

    /**
     * 推荐视频列表
     */
    public void getRecommendVideoList(Context context) {
        // Sends the same request as getVideoList, but posts the VideoListBean unconverted and
        // posts nothing on failure, so observers keep their previous value.
        RecommendVideoBody recommendVideoBody = new RecommendVideoBody();
        recommendVideoBody.limit = 100;
        recommendVideoBody.offset = 0;
        recommendVideoBody.type = 1;
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        recommendVideoCall = api.getRecommendVideo(GSSLib.getAccessToken(), recommendVideoBody);
        recommendVideoCall.enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    recommendListResponseLiveData.postValue(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
            }
        });
    }

    /**
     * 关注视频列表
     */
    public void getFollowVideoList(final Context context) {
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        // The subscription call is not stored, so cancel() does not stop it.
        api.getSubscribeList(GSSLib.getAccessToken()).enqueue(new Callback<BaseModel<SubscribeListEntity>>() {
            @Override
            public void onResponse(Call<BaseModel<SubscribeListEntity>> call, Response<BaseModel<SubscribeListEntity>> response) {
                // A failed or empty response leaves the previous subscriptions in place.
                if (response.body() != null && response.body().getData() != null) {
                    subscribeResponseLiveData.setValue(response.body().getData());
                }
                // With a cached latest list the join runs now; otherwise getLatestList fetches the
                // list and runs the join from its own callback. A failed subscription request
                // posts nothing.
                if (newListResponseLiveData.getValue() != null) {
                    setFollowVideoData();
                } else {
                    getLatestList(context);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<SubscribeListEntity>> call, Throwable t) {
            }
        });
    }

    public void loadCommentList(Context context, String videoID, final boolean isLoadMore) {
        // A load-more continues from the current page, so with no page yet nothing is requested.
        if (isLoadMore) {
            if (commentLiveData == null || commentLiveData.getValue() == null) {
                return;
            }
        }
        // A first load sends an empty last ID; a load-more sends the current page's last comment
        // ID, which is null if that page had no comments.
        String lastID = "";
        if (commentLiveData != null && commentLiveData.getValue() != null && isLoadMore) {
            lastID = commentLiveData.getValue().lastCommentID;
        }
        // Asks for up to 20 comments after lastID.
        GetVideoCommentBody body = new GetVideoCommentBody(videoID, 20, lastID, 0);
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        videoCommentCall = api.getVideoComments(GSSLib.getAccessToken(), body);
        videoCommentCall.enqueue(new Callback<BaseModel<VideoCommentEntity>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoCommentEntity>> call, Response<BaseModel<VideoCommentEntity>> response) {
                loadingLiveData.postValue(true);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // A non-empty page is posted with its load-more flag; an empty first page is
                    // posted as an empty page so observers still get a value; an empty load-more
                    // posts nothing, keeping the current page and its last ID.
                    if (response.body().getData().comments != null && response.body().getData().comments.size() > 0) {
                        commentLiveData.postValue(new CommentListData(response.body().getData().comments, response.body().getData().users, isLoadMore));
                    } else if (!isLoadMore) {
                        commentLiveData.postValue(new CommentListData(new ArrayList<VideoCommentEntity.VideoCommentBean>(), new HashMap<String, VideoCommentEntity.VideoCommentUserBean>(), isLoadMore));
                    }
                    // The count comes from every response with data, including an empty load-more.
                    commentCountLiveData.postValue(response.body().getData().count);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoCommentEntity>> call, Throwable t) {
                // On failure a first load still yields an empty page while a load-more posts no
                // page; the count becomes 0 in both cases.
                if (!isLoadMore) {
                    commentLiveData.postValue(new CommentListData(new ArrayList<VideoCommentEntity.VideoCommentBean>(), new HashMap<String, VideoCommentEntity.VideoCommentUserBean>(), isLoadMore));
                }
                loadingLiveData.postValue(true);
                commentCountLiveData.postValue(0);
            }
        });
    }

    public void getVideoInfo(Context context, String videoID) {
        VideoInfoBody videoInfoBody = new VideoInfoBody();
        videoInfoBody.videoID = videoID;
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        videoInfoCall = api.getVideoInfo(GSSLib.getAccessToken(), videoInfoBody);
        videoInfoCall.enqueue(new Callback<BaseModel<VideoInfoBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoInfoBean>> call, Response<BaseModel<VideoInfoBean>> response) {
                // The data is posted even when it is null.
                if (response.isSuccessful() && response.body() != null) {
                    videoInfoLiveData.postValue(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoInfoBean>> call, Throwable t) {
            }
        });
    }

    public void preLoadSomeVideo(final Context context, final int preLoadCount) {
        final DataApi api = RequestClient.getApi(DataApi.class, context);
        // Fetches the latest-video list from the data endpoint, the same request getLatestList
        // makes.
        videoListCall = api.getVideos(GSSLib.DATA_URL,
                GSSLib.getGameId(),
                GSSLib.getVideoSupportLanguage());
        videoListCall.enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first preLoadCount videos go to VideoPlayManager; e.g. 10 videos
                    // with preLoadCount 3 preload indices 0, 1 and 2, and a count of zero or less
                    // preloads none.
                    int videoSize = response.body().getData().videos.size();
                    for (int i = 0; i < videoSize; i++) {
                        if (i < preLoadCount) {
                            VideoListBean.VideoBean videoInfo = response.body().getData().videos.get(i);
                            VideoPlayManager.instance().preLoad(context, videoInfo.getUrl());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
            }
        });
    }

    public void cancel() {
        // Retrofit reports a cancelled call through onFailure, so the failure branches above may
        // still post their fallback values after cancel(). Nulling each field makes a second
        // cancel() do nothing.
        if (videoListCall != null) {
            videoListCall.cancel();
            videoListCall = null;
        }
        if (recommendVideoCall != null) {
            recommendVideoCall.cancel();
            recommendVideoCall = null;
        }
        if (videoCommentCall != null) {
            videoCommentCall.cancel();
            videoCommentCall = null;
        }
        if (videoInfoCall != null) {
            videoInfoCall.cancel();
            videoInfoCall = null;
        }
    }

    /**
     * 主播推荐视频列表
     */
    public void getStreamerRecommendVideoList(final Context context, String streamerId) {
        RecommendVideoBody recommendVideoBody = new RecommendVideoBody();
        recommendVideoBody.limit = 100;
        recommendVideoBody.offset = 0;
        // Type 2 with a streamer ID asks for that streamer's videos; Integer.parseInt throws
        // NumberFormatException for a non-numeric ID before any request is made.
        recommendVideoBody.type = 2;
        recommendVideoBody.streamerID = Integer.parseInt(streamerId);
        final AuthApi api = RequestClient.getApi(AuthApi.class, context);
        recommendVideoCall = api.getRecommendVideo(GSSLib.getAccessToken(), recommendVideoBody);
        recommendVideoCall.enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                // Unlike getRecommendVideoList, every outcome posts a value: the data, or an empty
                // VideoListBean.
                if (response.isSuccessful() && response.body() != null) {
                    streamerRecommendVideoListLiveData.postValue(response.body().getData());
                } else {
                    streamerRecommendVideoListLiveData.postValue(new VideoListBean());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
                streamerRecommendVideoListLiveData.postValue(new VideoListBean());
            }
        });
    }

    /**
     * 视频最新列表
     */
    public void getLatestList(final Context context) {
        final DataApi api = RequestClient.getApi(DataApi.class, context);
        // Shares videoListCall with preLoadSomeVideo, so either request replaces the other's
        // stored call.
        videoListCall = api.getVideos(GSSLib.DATA_URL,
                GSSLib.getGameId(),
                GSSLib.getVideoSupportLanguage());
        videoListCall.enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // set synchronously so setFollowVideoData sees the new list
                    newListResponseLiveData.setValue(response.body().getData());
                    // The join runs only once subscriptions are known; otherwise the latest list
                    // stays cached for a later getFollowVideoList.
                    if (subscribeResponseLiveData.getValue() != null) {
                        setFollowVideoData();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
            }
        });
    }

    /**
     * 订阅视频列表数据
     */
    private void setFollowVideoData() {
        // Missing subscriptions, a missing streamer list or a missing latest list yield an empty
        // VideoListBean instead.
        if (subscribeResponseLiveData.getValue() != null && subscribeResponseLiveData.getValue().streamers != null
                && newListResponseLiveData.getValue() != null) {
            List<VideoListBean.VideoBean> videoBeanList = new ArrayList<>();
            HashMap<String, VideoListBean.StreamerBean> streamerHashMap = new HashMap<>();
            // Videos are grouped by subscription order, then by latest-list order: subscriptions
            // [B, A] and latest videos [A1, B1, A2] give [B1, A1, A2]. A streamer listed twice in
            // the subscriptions adds its videos twice.
            for (int i = 0; i < subscribeResponseLiveData.getValue().streamers.size(); i++) {
                VideoListBean.StreamerBean subscribeVideoBean = subscribeResponseLiveData.getValue().streamers.get(i);
                for (int j = 0; j < newListResponseLiveData.getValue().videos.size(); j++) {
                    VideoListBean.VideoBean videoBean = newListResponseLiveData.getValue().videos.get(j);
                    if (String.valueOf(videoBean.getStreamerID()).equals(subscribeVideoBean.getStreamerID())) {
                        videoBeanList.add(videoBean);
                        // The streamer entry is taken from the latest list's streamer map and put
                        // again for each matching video, each time with the same value.
                        streamerHashMap.put(subscribeVideoBean.getStreamerID(), newListResponseLiveData.getValue().streamers.get(subscribeVideoBean.getStreamerID()));
                    }
                }
            }
            VideoListBean videoListBean = new VideoListBean();
            videoListBean.videos = videoBeanList;
            videoListBean.streamers = streamerHashMap;
            // postValue updates the value asynchronously, unlike the setValue calls that feed this
            // join.
            followListResponseLiveData.postValue(videoListBean);
        } else {
            followListResponseLiveData.postValue(new VideoListBean());
        }
    }

    /**
     * 根据VideoListBean 生成list 数据
     */
    public ArrayList<VideoItemModel> getVideoModelList(VideoListBean videoListBean, int targetStreamerID) {
        // A null bean or null video list gives an empty result.
        if (videoListBean == null) {
            return new ArrayList<>();
        }
        ArrayList<VideoItemModel> result = new ArrayList<>();
        int videoListSize = videoListBean.videos == null ? 0 : videoListBean.videos.size();
        for (int index = 0; index < videoListSize; index++) {
            VideoListBean.VideoBean videoBean = videoListBean.videos.get(index);
            // A positive targetStreamerID keeps only that streamer's videos, so target 7 with
            // streamer IDs 7, 3, 7 gives two items; zero or less keeps every video.
            if (targetStreamerID > 0) {
                if (videoBean.getStreamerID() == targetStreamerID) {
                    // The streamer is looked up by the ID as a string; a missing entry gives an
                    // item with a null streamer.
                    result.add(new VideoItemModel(videoListBean.streamers.get(String.valueOf(videoBean.getStreamerID())), videoBean));
                }
            } else {
                result.add(new VideoItemModel(videoListBean.streamers.get(String.valueOf(videoBean.getStreamerID())), videoBean));
            }
        }
        return result;
    }

    public void setVideoListType(String videoListType) {
        this.videoListType = videoListType;
    }

    public String getVideoListType() {
        return videoListType;
    }

    /**
     * One page of comments ready for display, with the flag and last ID that loadCommentList needs
     * for the next page.
     */
    public static class CommentListData {
        private List<VideoCommentModel> commentList = new ArrayList<>();
        private boolean loadMore;
        private String lastCommentID;

        public CommentListData(List<VideoCommentEntity.VideoCommentBean> commentBeans, HashMap<String, VideoCommentEntity.VideoCommentUserBean> commentUserBeans, boolean loadMore) {
            // Each comment is paired with its author, looked up in the user map by the comment's
            // user ID; a null or empty comment list gives an empty page.
            if (commentBeans != null && commentBeans.size() > 0) {
                for (VideoCommentEntity.VideoCommentBean commentBean : commentBeans) {
                    commentList.add(new VideoCommentModel(commentBean, commentUserBeans.get(commentBean.getUserID())));
                }
            }
            // Records whether this page came from a load-more request.
            this.loadMore = loadMore;
            // The last ID is set whenever the page has at least one comment; with none it
            // stays null.
            if (commentBeans != null && commentBeans.size() > 0) {
                lastCommentID = commentBeans.get(commentBeans.size() - 1).getCommentID();
            }
        }

        public List<VideoCommentModel> getComments() {
            return commentList;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        public String getLastCommentID() {
            return lastCommentID;
        }
    }
}
