/*
 * Holds a login auth result and the current channel info in two LiveData holders with no request
 * logic, so callers must set values through the getters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;

public class HomeViewModel extends ViewModel {

    private final MutableLiveData<BaseModel<AuthBean>> loginAuthLiveData = new MutableLiveData<>();
    /**
     * Stores the channel's DataBean directly rather than wrapping it in BaseModel, so it carries
     * no result code.
     */
    private final MutableLiveData<ChannelBean.DataBean> channelInfoData = new MutableLiveData<>();

    public MutableLiveData<BaseModel<AuthBean>> getLoginAuthLiveData() {
        return loginAuthLiveData;
    }

    public MutableLiveData<ChannelBean.DataBean> getChannelInfoData() {
        return channelInfoData;
    }
}
