/*
 * Receives the WeChat SDK's callback intents and passes them through the shared helper's API
 * object back into this activity's handler methods. A login response becomes either an auth code
 * handed to the helper or an error on the helper's login callback. The activity closes itself
 * after each response, so it lives for one round trip.
 */
package com.obterex.kingofavalon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "WXEntryActivity onCreate");
        if (getIntent() != null) {
            try {
                // handleIntent parses the intent and calls onReq or onResp on this activity; any
                // exception it throws here is printed and otherwise ignored.
                ObterexWechatHelper.getInstance().api.handleIntent(getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "getIntent was null !!!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "WXEntryActivity onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest delivery when the
        // activity is reused.
        setIntent(intent);
        ObterexWechatHelper.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "WeChat Login onReq BaseReq" + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:   // fall through
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatUserCancel);
                break;
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp authResp = (SendAuth.Resp)resp;
                String code = authResp.code;
                String state = authResp.state;
                String url = authResp.url;
                String lang = authResp.lang;
                String country = authResp.country;
                Log.i(TAG, "WXEntryActivity onResp code = " + code + " state = " + state + " url = " + url + " lang = " + lang + " country = " + country);
                // Only a response carrying exactly this state string passes its code on; any other
                // state, including null, is reported as a white-list error.
                if("fp_wechat_sdk".equals(state)) {
                    if(code != null) {
                        ObterexWechatHelper.getInstance().onReceivedWechatAuthCode(code);
                    }
                } else {
                    ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatNotInWhiteList);
                }
                break;
            default:
                ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatLoginFailed);
                break;
        }
        // Runs for every outcome, so the activity closes after reporting cancel, success or
        // failure.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "WXEntryActivity onActivityResult");
    }
}
