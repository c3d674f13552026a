/*
 * Routes account actions (auth, login, verify and showing the user center) to one of two backends,
 * chosen by the useUserCenter flag in ObterexSdk.fpUserCenter. Each public entry point first calls
 * init with that config. init sets the flag, to false when the config is null or empty, and
 * initializes ObterexFpHelper when the flag is true. Control then goes to ObterexFpHelper when the
 * flag is set, and to ObterexLorlaBexHelper or WindowManager otherwise. The single instance holds
 * the flag as the state shared between init and the dispatch that follows it.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class ObterexLoginHelp {

	private static final String LOG_TAG = ObterexLoginHelp.class.getSimpleName();

    private static ObterexLoginHelp helper;
    private boolean useUserCenter;

	private ObterexLoginHelp(){

	}

    /**
     * Synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized ObterexLoginHelp getInstance(){
        if(helper==null){
            helper = new ObterexLoginHelp();
        }
        return helper;
    }

    /**
     * 根据配置中的 useUserCenter 决定是否使用用户中心
     */
    public void init(JSONObject config){
	    if(config != null && config.length() > 0){
            // optBoolean gives false when the key is missing, so a non-empty config without
            // useUserCenter selects the LorlaBex path.
            useUserCenter = config.optBoolean("useUserCenter");
	        KGLog.i(LOG_TAG,"useUserCenter: ", useUserCenter);
	        if(useUserCenter){
                // ObterexFpHelper is initialized again on every call while useUserCenter is true,
                // since each entry point below calls init.
                ObterexFpHelper.getInstance().initialize(config);
            }
        } else {
            useUserCenter = false;
        }
    }

    /**
     * Reports the flag from the last init call without reading the config again.
     */
    public boolean useOldLorlaBex() {
	    return useUserCenter;
    }

	public void auth(String tag, ObterexCallback callback){
		// The config is read again on every call, so a change to ObterexSdk.fpUserCenter takes
		// effect on the next auth, login, verify or showUserCenter.
		init(ObterexSdk.fpUserCenter);
		if(useUserCenter){
			ObterexFpHelper.getInstance().bind(tag, callback);
		}else{
			ObterexLorlaBexHelper.getInstance().auth(tag, callback);
		}
	}

	public void login(ObterexCallback callback){
        init(ObterexSdk.fpUserCenter);
        if(useUserCenter){
            ObterexFpHelper.getInstance().login(callback);
        }else{
            ObterexLorlaBexHelper.getInstance().login(callback);
        }

    }

    public void verify(String kg_uid, ObterexCallback callback){
        init(ObterexSdk.fpUserCenter);
        if(useUserCenter){
            // In user-center mode, verify maps to unBind with the same uid.
            ObterexFpHelper.getInstance().unBind(kg_uid, callback);
        }else{
            ObterexLorlaBexHelper.getInstance().verify(kg_uid, callback);
        }
    }

    public void showUserCenter(){
        init(ObterexSdk.fpUserCenter);
        if(useUserCenter){
            ObterexFpHelper.getInstance().openUserCenter();
        }else{
            WindowManager.getInstance().showUserCenter();
        }
    }
}
