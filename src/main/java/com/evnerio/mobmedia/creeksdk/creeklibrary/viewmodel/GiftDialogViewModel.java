/*
 * Keeps the gift dialog's server data in LiveData holders and fetches it with Retrofit: the gift
 * list, the owned property items, the balance and the gift-send result each come from an enqueued
 * call whose callback publishes either the body or an error BaseModel. A missing body becomes code
 * -1, a transport failure becomes code -2, and the balance request first publishes code -3 before
 * it is enqueued. The local send checks (sendProperties, both sendGift overloads) read the last
 * published properties or balance, debit them in place and republish the same model, so they
 * depend on earlier requestProperties or requestBalanceData results. The property-send request
 * publishes nothing and only shows a toast on failure. onCleared cancels the gift list, properties
 * and send-gift calls and empties the stream-id list that the four-argument sendGift consults.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Between server refreshes, the balance and property LiveData values are the local record of what
 * the user can still spend, because the send checks change them directly.
 */
public class GiftDialogViewModel extends ViewModel {

    private static final String TAG = GiftDialogViewModel.class.getName();

    /**
     * Each field keeps only the most recently enqueued call of its kind, so a repeated request
     * replaces the reference.
     */
    private Call<BaseModel<GiftListBean>> giftListCall;
    private Call<BaseModel<PropertiesBean>> propertiesCall;
    private Call<BaseModel<SendGiftBean>> sendGiftCall;
    private Call<BaseModel<Object>> sendGiftBagCall;
    private Call<BaseModel<BalanceBean>> baseModelCall;

    /**
     * Receives a value only for a successful response with userType 0, while
     * giftListMutableLiveData receives every result, including the -1 and -2 error models.
     */
    private final MutableLiveData<BaseModel<GiftListEntity>> giftListLiveDataCache = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<GiftListEntity>> giftListMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<PropertiesBean>> propertiesMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<SendGiftBean>> sendGiftResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<BalanceBean>> balanceLiveData = new MutableLiveData<>();
    /**
     * Holds stream ids registered through addStreamId; the four-argument sendGift lets gold cover
     * a silver shortfall only when the stream id is present, and removes it once gold is debited.
     */
    private final ArrayList<String> streamList = new ArrayList<>();

    public MutableLiveData<BaseModel<GiftListEntity>> getGiftListLiveDataCache() {
        return giftListLiveDataCache;
    }

    public MutableLiveData<BaseModel<GiftListEntity>> getGiftListMutableLiveData() {
        return giftListMutableLiveData;
    }

    /**
     * These setters use setValue, which LiveData allows only on the main thread; the network
     * callbacks and the send checks call them directly.
     */
    public void setGiftListData(BaseModel<GiftListEntity> data) {
        giftListMutableLiveData.setValue(data);
    }

    public MutableLiveData<BaseModel<PropertiesBean>> getPropertiesMutableLiveData() {
        return propertiesMutableLiveData;
    }

    public void setPropertiesData(BaseModel<PropertiesBean> data) {
        propertiesMutableLiveData.setValue(data);
    }

    public MutableLiveData<BaseModel<SendGiftBean>> getSendGiftResultLiveData() {
        return sendGiftResultLiveData;
    }

    public void setSendGiftResultData(BaseModel<SendGiftBean> data) {
        sendGiftResultLiveData.setValue(data);
    }

    public MutableLiveData<BaseModel<BalanceBean>> getBalanceLiveData() {
        return balanceLiveData;
    }

    public void setBalanceData(BaseModel<BalanceBean> data) {
        balanceLiveData.setValue(data);
    }

    @Override
    protected void onCleared() {
        if (giftListCall != null) {
            giftListCall.cancel();
        }
        if (propertiesCall != null) {
            propertiesCall.cancel();
        }
        if (sendGiftCall != null) {
            sendGiftCall.cancel();
        }
        // Resets the registered stream ids so none carries over to a later use of the gift-send
        // rules.
        streamList.clear();
    }

    public void requestGiftList(final Context context, long streamerID) {

        // Defaults userType to 0, the only value that also fills the cache LiveData and starts
        // animation downloads.
        requestGiftList(context, streamerID, 0);
    }

    public void requestGiftList(final Context context, long streamerID, final long userType) {
        // The request body is a map of two longs: the streamer id and the user type.
        final Map<String, Long> hashMap = new HashMap<>();

        hashMap.put("streamerID", streamerID);
        hashMap.put("userType", userType);

        giftListCall = RequestClient.getApi(DataApi.class, context).getGifts(hashMap);
        giftListCall.enqueue(new Callback<BaseModel<GiftListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<GiftListBean>> call, Response<BaseModel<GiftListBean>> response) {
                // TotalCost is the gap between OkHttp's sent and received timestamps, for example
                // sent at 1000 ms and received at 1250 ms gives 250; the x-cost and x-logid
                // response headers are logged with "0" and empty defaults.
                LoganHelper.DataStoreModuleReport("GetGifts", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                LogHelper.i("GetGifts", response.message());

                BaseModel<GiftListBean> giftListBeanBaseModel = response.body();
                // Success needs a non-null body, code 0 and non-null data; an HTTP error, a
                // non-zero code or empty data all take the code -1 branch.
                if (giftListBeanBaseModel != null && giftListBeanBaseModel.getCode() == 0 && giftListBeanBaseModel.getData() != null) {
                    BaseModel<GiftListEntity> data = new BaseModel<>();
                    data.setData(new GiftListEntity());

                    // Round-trips the gifts object through JSON to rebuild it as a HashMap from
                    // gift id string to GiftBean; the raw Map cast drops the generic type on
                    // assignment.
                    String json = new Gson().toJson(giftListBeanBaseModel.getData().getGifts());
                    data.getData().giftsData = (Map) GsonUtils.json2Bean(json, new TypeToken<HashMap<String, GiftBean>>() {
                    }.getType());

                    // giftIds gives the order in which downloadGiftAnimation looks gifts up in
                    // giftsData.
                    data.getData().giftIds = giftListBeanBaseModel.getData().getGift_ids();
                    data.getData().diyNum = giftListBeanBaseModel.getData().getDiyNum();
                    data.getData().nums = giftListBeanBaseModel.getData().getNums();
                    data.getData().v = giftListBeanBaseModel.getData().getV();

                    setGiftListData(data);
                    // Only the default user type fills the cache and queues animation downloads;
                    // other types publish to giftListMutableLiveData only.
                    if (userType == 0) {
                        giftListLiveDataCache.setValue(data);
                        downloadGiftAnimation(context, data.getData());
                    }
                    LoganHelper.DataStoreModuleReport("GetGifts", " SUCCESS: " + new Gson().toJson(response.body()));
                } else {
                    // Error results carry code -1 and the HTTP status message, with no data.
                    BaseModel<GiftListEntity> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setGiftListData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GiftList_GetFailure->response.message(): " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<GiftListBean>> call, Throwable t) {
                // Transport failures carry code -2 and the throwable's message, which may be null.
                BaseModel<GiftListEntity> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                LoganHelper.w("FE_GiftList_onFailure->: " + t.getMessage());
                LogHelper.i("GetGifts", t.getMessage());
                setGiftListData(data);
            }
        });
    }

    /**
     * 开始下载礼物动画
     */
    private void downloadGiftAnimation(Context context, GiftListEntity entity) {
        // Walks giftIds in order and queues one download for each gift that has both a non-empty
        // hash and a non-empty gzip URL; ids with no entry in giftsData are skipped, and nothing
        // happens if either collection is null.
        if (entity != null && entity.giftIds != null && entity.giftsData != null) {
            for (String giftId : entity.giftIds) {
                GiftBean giftBean = entity.giftsData.get(giftId);
                if (giftBean != null) {
                    String hash = giftBean.getHash();
                    String gzipUrl = giftBean.getGzip();
                    if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(gzipUrl)) {
                        DownloadTaskManage.getInstance(context).addDownloadTask(hash, gzipUrl);
                    }
                }
            }
        }
    }

    public void requestProperties(final Context context) {
        // Authenticated with the current access token from GSSLib.
        propertiesCall = RequestClient.getApi(AuthApi.class, context).getProperties(GSSLib.getAccessToken());
        propertiesCall.enqueue(new Callback<BaseModel<PropertiesBean>>() {
            @Override
            public void onResponse(Call<BaseModel<PropertiesBean>> call, Response<BaseModel<PropertiesBean>> response) {
                LoganHelper.DataStoreModuleReport("GetProperties", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                LogHelper.i("GetProperties", response.message());
                // Unlike the gift list, any non-null body is published as it is, even with a
                // non-zero code, so consumers such as sendProperties must check isSuccess
                // themselves.
                if (response.body() == null){
                    BaseModel<PropertiesBean> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setPropertiesData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GetProperties_onFailure->: null info" + response.message());
                }else {
                    BaseModel<PropertiesBean> data = response.body();
                    setPropertiesData(data);

                    LoganHelper.DataStoreModuleReport("GetProperties", " SUCCESS: " + new Gson().toJson(response.body()));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<PropertiesBean>> call, Throwable t) {
                BaseModel<PropertiesBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setPropertiesData(data);
                LogHelper.i("GetProperties", t.getMessage());
                LoganHelper.w("FE_GetProperties_onFailure->: " + t.getMessage());
            }
        });
    }

    public void sendGiftRequest(final Context context, SendBeanBody sendBeanBody) {
        // Posts the SendBeanBody with the access token; any non-null body is published without
        // checking its code, and a null body becomes code -1.
        sendGiftCall = RequestClient.getApi(AuthApi.class, context).sendGift(GSSLib.getAccessToken(), sendBeanBody);
        sendGiftCall.enqueue(new Callback<BaseModel<SendGiftBean>>() {
            @Override
            public void onResponse(Call<BaseModel<SendGiftBean>> call, Response<BaseModel<SendGiftBean>> response) {
                LoganHelper.DataStoreModuleReport("SendGift", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

                if (response.body() == null){
                    BaseModel<SendGiftBean> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setSendGiftResultData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_SendGift_SendFailure->response.message(): " + response.message());
                }else {
                    BaseModel<SendGiftBean> data = response.body();
                    setSendGiftResultData(data);
                    LoganHelper.w("FE_SendGift_SendSuccess->response.message(): " + response.message());
                }

            }

            @Override
            public void onFailure(Call<BaseModel<SendGiftBean>> call, Throwable t) {
                LoganHelper.w("FE_SendGift_SendFailure->response.message(): " + t.getMessage());
                BaseModel<SendGiftBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setSendGiftResultData(data);
            }
        });
    }

    /**
     * Publishes nothing to LiveData; the response body on success is ignored. Debiting the local
     * property count is done separately by sendProperties.
     */
    public void sendPropertiesRequest(final Context context, SendBeanBody sendBeanBody) {
        sendGiftBagCall = RequestClient.getApi(AuthApi.class, context).sendGiftBag(GSSLib.getAccessToken(),
                sendBeanBody);
        sendGiftBagCall.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                LoganHelper.DataStoreModuleReport("SendGiftBag", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

                // isSuccessful is false for HTTP statuses outside 200 to 299; either that or a
                // null body shows the status message as a short toast.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.toastShort(context, response.message());
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_SendGiftBag_SendFailure->response.message(): " + response.message());

                }

            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LoganHelper.w("FE_SendGiftBag_SendFailure->response.message(): " + t.getMessage());
                // Transport failures show the throwable's message as a toast, with no retry.
                ToastUtils.toastShort(context, t.getMessage());
            }
        });
    }

    public void requestBalanceData(final Context context, boolean withGameBalance) {


        // Replaces the current balance at once, so until the response arrives, observers and the
        // sendGift checks see this -3 model instead of the old balance.
        BaseModel<BalanceBean> data = new BaseModel<>();
        data.setCode(-3);
        data.setMessage("");
        setBalanceData(data);

        BalanceBody balanceBody = new BalanceBody();
        // Whether the game balance is included is sent in the body; the result is handled like the
        // other requests, with -1 for a null body and -2 for a failure.
        balanceBody.setWithGameBalance(withGameBalance);
        baseModelCall = RequestClient.getApi(AuthApi.class, context).getBalance(GSSLib.getAccessToken(), balanceBody);
        baseModelCall.enqueue(new Callback<BaseModel<BalanceBean>>() {
            @Override
            public void onResponse(Call<BaseModel<BalanceBean>> call, Response<BaseModel<BalanceBean>> response) {

                LoganHelper.DataStoreModuleReport("GetBalance", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                if (response.body() == null) {
                    BaseModel<BalanceBean> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setBalanceData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GetBalance_GetFailure->response.message(): " + response.message());
                } else {
                    BaseModel<BalanceBean> data = response.body();
                    setBalanceData(data);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<BalanceBean>> call, Throwable t) {
                LoganHelper.w("FE_GetBalance_SendFailure->Throwable.getMessage(): " + t.getMessage());
                BaseModel<BalanceBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setBalanceData(data);
            }
        });
    }

    /**
     * Finds the first cached property whose gift id matches and debits sendCount from it if the
     * count allows; for example, num 5 with sendCount 3 leaves 2 and returns true, while sendCount
     * 6 returns false and changes nothing. It also returns false when the properties model is
     * missing or unsuccessful, has no data, or holds no matching id.
     */
    public boolean sendProperties(PropertyEntity data, long sendCount) {
        String giftId = data.getId();
        BaseModel<PropertiesBean> propertiesModel = getPropertiesMutableLiveData().getValue();
        if (propertiesModel != null && propertiesModel.isSuccess()) {
            PropertiesBean propertiesListBean = propertiesModel.getData();
            if (propertiesListBean != null) {
                List<PropertiesBean.PropertyBean> propertiesBeans = propertiesListBean.getProperties();
                for (PropertiesBean.PropertyBean propertyBean : propertiesBeans) {
                    if (TextUtils.equals(propertyBean.getGiftID(), giftId)) {
                        Long limit = propertyBean.getNum();
                        //gifting limit
                        if (limit < sendCount) {
                            return false;
                        } else {
                            propertyBean.setNum(limit - sendCount);
                            // Republishes the same, now changed, model object so observers see the
                            // new count.
                            getPropertiesMutableLiveData().setValue(propertiesModel);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Deprecated
    public boolean sendGift(GiftBean data, long sendCount) {
        // Prices per unit; the total cost is price times sendCount.
        Long gold = data.getGold();
        Long silver = data.getSilver();

        BaseModel<BalanceBean> balanceModel = getBalanceLiveData().getValue();
        if (balanceModel != null && balanceModel.isSuccess()) {
            BalanceBean balanceBean = balanceModel.getData();
            if (balanceBean != null) {
                Long silverBalance;
                //send silver coin
                if (silver != 0) {
                    long costValue = silver * sendCount;
                    silverBalance = balanceBean.getSilver();
                    // Equivalent to silverBalance >= costValue after unboxing; for example, silver
                    // price 10, sendCount 3 and balance 30 debits to 0 and returns true.
                    if (silverBalance > costValue || silverBalance == costValue) {
                        balanceBean.setSilver(silverBalance - costValue);
                        getBalanceLiveData().setValue(balanceModel);
                        return true;
                    }
                }
                //send gold
                if (gold != 0) {
                    long costValue = gold * sendCount;
                    silverBalance = balanceBean.getGold();
                    if (silverBalance > costValue || silverBalance == costValue) {
                        balanceBean.setGold(silverBalance - costValue);
                        getBalanceLiveData().setValue(balanceModel);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 赠送礼物
     *
     * @param data       数据
     * @param streamId   礼物流id
     * @param sendCount  送礼数量
     * @return 0:成功，1：银币不足，2：连击时银币不足，3：金币不足，4：银币和金币不足
     */
    public int sendGift(Context context, GiftBean data, String streamId, long sendCount) {
        Long gold = data.getGold();
        Long silver = data.getSilver();

        // Returns -1 when the balance model is missing or unsuccessful or has no data, a value
        // outside the documented 0 to 4 results; this includes the -3 placeholder while a balance
        // request is in flight.
        BaseModel<BalanceBean> balanceModel = getBalanceLiveData().getValue();
        if (balanceModel != null && balanceModel.isSuccess()) {
            BalanceBean balanceBean = balanceModel.getData();
            if (balanceBean != null) {
                Long silverBalance;
                // -1 means neither price has been tried yet; it becomes 0 at the return, so a gift
                // with neither price positive counts as sent with no debit.
                int insufficientCode = -1;

                //send silver coin
                if (silver != null && silver > 0) {
                    long costValue = silver * sendCount;
                    silverBalance = balanceBean.getSilver();
                    if (silverBalance > costValue || silverBalance == costValue) {
                        balanceBean.setSilver(silverBalance - costValue);
                        getBalanceLiveData().setValue(balanceModel);
                        insufficientCode = 0;
                    } else {
                        //银币不足
                        insufficientCode = 1;
                    }
                }
                //send gold
                if (gold != null && gold > 0 && insufficientCode != 0) {
                    long costValue = gold * sendCount;
                    silverBalance = balanceBean.getGold();
                    // A gold shortfall after a silver shortfall gives 4, and a gold shortfall
                    // alone gives 3; balances are left unchanged in both cases.
                    if (silverBalance < costValue) {
                        if (insufficientCode == 1) {
                            //银币和金币不足
                            insufficientCode = 4;
                        } else {
                            //金币不足
                            insufficientCode = 3;
                        }
                    } else {
                        //送礼成功
                        if (insufficientCode == 1 && !streamList.contains(streamId)) {
                            //银币不足
                            insufficientCode = 2;
                        } else {
                            // Reached when silver was not priced or the stream id was registered;
                            // for example, silver 5, gold 2, sendCount 4, silver balance 10 and
                            // gold balance 100 gives silver cost 20, which is short, and then gold
                            // 92 with a return of 0 only if streamId was added, otherwise 2.
                            // ArrayList.remove drops only the first matching id.
                            streamList.remove(streamId);
                            balanceBean.setGold(silverBalance - costValue);
                            getBalanceLiveData().setValue(balanceModel);
                            insufficientCode = 0;
                        }
                    }
                }
                return insufficientCode == -1 ? 0 : insufficientCode;
            }
        }
        return -1;
    }

    /**
     * 是否跳过时间戳限制
     *
     * @return true:跳过，false:不跳过
     */
    private boolean isSkipTime(Context context) {
        // Reads the flag from the BehaviorControllerConfig singleton for the given context.
        return BehaviorControllerConfig.getInstance(context).isSkipTime();
    }

    /**
     * 添加流id到集合
     *
     * @param streamId 流id
     */
    public void addStreamId(String streamId) {
        // Duplicates are kept, so each added copy allows one gold fallback in sendGift.
        streamList.add(streamId);
    }
}
