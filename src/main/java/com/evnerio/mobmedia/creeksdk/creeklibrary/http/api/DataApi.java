/*
 * Declares Retrofit calls that fetch static JSON files, the gift and recharge lists, and arbitrary
 * files by URL. The static-file paths are templates whose braces the @Path arguments fill.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DataApi {
    /**
     * DataUrl goes in unescaped (encoded = true), so it may hold slashes, while GameId and
     * language are escaped. For example, cdn/v1, 7 and en give cdn/v1/stickers_7_en.json.
     */
    String GSS_GET_GIF_LIST_JSON = "{DataUrl}/stickers_{GameId}_{language}.json";
    String GSS_VIDEOS_JSON = "{DataUrl}/latestVideos_{GameId}_{RegionId}.json";
    /**
     * These paths have no leading slash, so they resolve beneath the base URL's path rather than
     * replacing it.
     */
    String GSS_POST_GET_GIFT_LIST = "sdk/getGiftList";
    String GSS_POST_GET_GAME_PRODUCTS_LIST = "sdk/getRechargeList";


    @GET(DataApi.GSS_GET_GIF_LIST_JSON)
    public Call<BaseModel<StickerBean>> getGifs(@Path(value = "DataUrl", encoded = true) String dataUrl, @Path("GameId") String gameId, @Path("language") String language);

    @POST(DataApi.GSS_POST_GET_GIFT_LIST)
    public Call<BaseModel<GiftListBean>> getGifts(@Body Map data);

    @POST(DataApi.GSS_POST_GET_GAME_PRODUCTS_LIST)
    public Call<RechargeBean> getProducts();

    @GET(DataApi.GSS_VIDEOS_JSON)
    public Call<BaseModel<VideoListBean>> getVideos(@Path(value = "DataUrl", encoded = true) String dataUrl, @Path("GameId") String gameId, @Path("RegionId") String regionId);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
