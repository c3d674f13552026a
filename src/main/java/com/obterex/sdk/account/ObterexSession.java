/*
 * Holds the single process-wide login session: player id, auth token, bound account type and
 * social fields. A static initializer restores it as a serialized object from local storage and
 * always starts it in Closed. open() tries a token_login when both fpid and authToken are present.
 * authenticate() and unbind() send requests through RequestHelper; on success they rewrite the
 * fields, set Active and persist with save(). Outcomes go back to ObterexAccount callbacks, and a
 * response is dropped when ObterexAccount.lifeId has changed since its request was sent.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexSession implements Serializable {

	/**
	 * Fixed so the object written by save() can still be read back by the static initializer;
	 * under Java serialization a changed value makes sessions already stored unreadable.
	 */
	private static final long serialVersionUID = 5549139487452678817L;
	/**
	 * Storage key for the whole serialized session, shared by the static initializer, save() and
	 * cleanSession().
	 */
	private static final String KEY_SESSION = "session";
	/**
	 * Storage key for a long holding the wall-clock millis of the first login; a stored 0 (or
	 * nothing stored) means no login has been recorded.
	 */
	private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";
	private static final String KEY_UID_CREATE_TS = "created_ts";
	private static final String KEY_IS_NEW_USER = "is_new";
	private static final String LOG_TAG = "sdk-log" + "-" + "Account";
	/**
	 * Set to true only when the static initializer restored the session from storage, or through
	 * setFromCache.
	 */
	private boolean isFromCache = false;
	/**
	 * Static, so Java serialization skips it and a restored session starts with it empty until
	 * updateSocialInfo fills it. clear() empties it and unbind removes the unbound type's entries.
	 */
	private static final Map<SocialType, SocialUserData> socialInfoMap = new ConcurrentHashMap<>();

	// 以下字段需要一起保存到LocalStorage中
	private String fpid;
	private String gameId;
	private String sessionKey;
	private String authToken;
	/**
	 * Copied from the server's is_new flag when a response has it; clear() resets it to false.
	 */
	private boolean isNew;
	/**
	 * Only written through setExpireOn and reset to 0 by clear(); it is only reported by toString
	 * and toJsonString.
	 */
	private long expireOn;
	private ObterexAccountType accountType; // 当前已绑定的账号类型
	private String snsPlatform;
	private String snsId;
	private String snsName;
	private String snsAccessToken;
	private String email;
	/**
	 * Serialized with the session, but saveFirstLoginIfNeeded and isFirstLogin reload it from
	 * storage on every call.
	 */
	private long firstLoginMillis;

	/**
	 * Serialized with the object but forced back to Closed on restore. close() sets Closed,
	 * deactive() and failed opens set Opened, and successful requests set Active.
	 */
	public State state = State.Closed;

	public interface OnRefreshSessionListener {
		void refreshSessionFinish(boolean isSuccess);
	}

	/**
	 * 单例 Session 对象
	 */
	private static ObterexSession instance;

	/**
	 * 从缓存中读取
	 */
	static {
		// A null result means nothing could be restored, so an empty session is made, which
		// already starts in Closed.
		instance = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
		if (instance == null) {
			instance = new ObterexSession();
		} else {
			instance.isFromCache = true;
			// save() writes only Active sessions, so the stored state is Active; it is reset here
			// so that open() must run again before any request is made.
			instance.state = State.Closed;
		}
	}

	/**
	 * Private so that the static field holds the only instance.
	 */
	private ObterexSession() {
	}

	// *************************************************************************
	// Manipulation
	// *************************************************************************
	public enum State {
		/**
		 * Closed: isOpened() is false, and authenticate and unbind refuse to run. Opened: requests
		 * are allowed but no player is logged in. Active: a player is logged in, and only then
		 * does save() persist.
		 */
		Closed,
		Opened,
		Active
	}

	/**
	 * Never null after class initialization, because the static block always assigns an instance.
	 */
	public static ObterexSession getInstance() {
		return instance;

	}

	/**
	 * The Active check keeps a deactivated or closed session from overwriting the stored copy with
	 * cleared fields. The first-login time is recorded only after the session has been written.
	 */
	public void save() {
		if (isActive()) {
			LocalStorageUtils.writeObject(KEY_SESSION, this);
			KGLog.i(LOG_TAG, "[ObterexSession] save session to local = " + toJsonString());
			saveFirstLoginIfNeeded();
		}
	}

	/**
	 * Clears memory only; the stored copy is not touched, so the next process start restores the
	 * last saved session.
	 */
	public void close() {
		state = State.Closed;
		clear();
	}

	/**
	 * Deactivates before notifying ObterexAccount, so the log line and any listeners see the
	 * cleared, Opened session.
	 */
	public void logout() {
		deactive();
		KGLog.i(LOG_TAG, "[ObterexSession] logout session = " + toJsonString());
		ObterexAccount.getInstance().onLogout();
	};

	/**
	 * For social account types, ObterexSdk.callApi runs Social.logout with a Bundle naming the
	 * social type. The state is set to Opened rather than Closed, so authenticate can run again
	 * without calling open().
	 */
	public void deactive() {
		if (accountType != null && accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
			Bundle bundle = new Bundle();
			bundle.putString("social_type", accountType.getSocialType());
			ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, bundle);
		}
		state = State.Opened;
		clear();
	}

	/**
	 * Drops the player: ids, tokens and social fields. accountType stays, since open() logs in
	 * again with it after a logout.
	 */
	protected void clear() {
		fpid = null;
		gameId = null;
		sessionKey = null;
		authToken = null;
		isNew = false;
		expireOn = 0;
		snsPlatform = null;
		snsId = null;
		snsName = null;
		snsAccessToken = null;
		email = null;
		socialInfoMap.clear();
	}

	/**
	 * Writes right away and skips the Active check of save(). The stored session then has no
	 * token, so open() after the next start takes the branch without a token and reports
	 * onOpenSession(false).
	 */
	public void cleanSession() {
		this.authToken = null;
		LocalStorageUtils.writeObject(KEY_SESSION, this);
	}

	/**
	 * *******************************************************************
	 * 
	 * @------------------------------ Open Session for all kinds of sign in
	 * 
	 * ********************************************************************
	 */
	public void open() {
		// Both are required; if either is null, no request is made and the session drops straight
		// to Opened.
		if (this.fpid != null && this.authToken != null) // Re-login with token
		{
			Map<String, String> loginParams = new HashMap<String, String>();
			loginParams.put("method", "token_login");
			loginParams.put("auth_token", authToken);
			KGLog.i(LOG_TAG, "[ObterexSession|open]: token_login loginParams = ", loginParams);
			RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
				@Override
				public void onSuccess(JSONObject data) {
					try {
						KGLog.i(LOG_TAG, "[ObterexSession|open|onSuccess] ==> ", data);
						// A missing fpid or auth_token throws JSONException, which the catch only
						// prints, so the state stays as it was and no onOpenSession call follows.
						instance.fpid = data.getString("fpid");
						instance.authToken = data.getString("auth_token");
						if (data.has(KEY_IS_NEW_USER)) {
							instance.isNew = data.getBoolean("is_new");
						}

						if (data.has("game_id")) {
							instance.gameId = data.optString("game_id");
						}
						// Active must be set before save(), because save() writes nothing
						// otherwise.
						state = State.Active;
						save();
						ObterexAccount.getInstance().onOpenSession(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(ObterexError error) {
					KGLog.w(LOG_TAG, "[ObterexSession|open|onError] " + error.getLocalizedErrorMsg());
					state = State.Opened;
					// AccountCanceled is matched by its int value, while InvalidAuthToken below is
					// matched by identity.
					if (error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
						ObterexAccount.getInstance().onLoginError(error);
					} else if (error == ObterexError.InvalidAuthToken) {
						// An invalid token first tries the cached LorlaBex keep-login entry.
						// Only if that does not apply does it log out and restart login with the
						// previously bound accountType.
						if (!usedUIAccountCacheLogin()) {
							ObterexAccount.getInstance().logout();
							ObterexAccount.getInstance().login(accountType);
							KGLog.w(LOG_TAG, "[ObterexSession|open|onError] login with account type");
						}
					} else {
						ObterexAccount.getInstance().onOpenSession(false);
					}
				}
			});
		} else {
			// No stored token, so no request is made. The caller learns through
			// onOpenSession(false) that a fresh login is needed.
			state = State.Opened;
			ObterexAccount.getInstance().onOpenSession(false);

		}
	}

	/**
	 * 如果之前使用了 lorlaBex 的自带界面登录，那么当登录失败时，没办法进入登录界面重新登录 所以，这里需要使用该账号，自动执行登录流程
	 * 
	 * @return 自动登录
	 */
	private boolean usedUIAccountCacheLogin() {
		// Works only for a LorlaBex account whose snsId contains a colon; the uid is the text
		// after the first colon, so an snsId of "p:42" gives "42". With no colon, false is
		// returned and open() falls back to logout and login.
		if (instance.accountType == ObterexAccountType.LorlaBex && this.snsId != null) {
			int i = this.snsId.indexOf(":");
			if (i < 0) {
				return false;
			}
			String accountUid = this.snsId.substring(i + 1);
			// The cache is a JSON array of account objects; the first entry with isKeepLogin true
			// and a matching uid supplies the token, name and level.
			String kgAccountJson = LocalStorageUtils.retrieve("LORLABEX_ACCOUNT_INFO", null);
			// A length of 2 or less covers the text "[]", which holds no accounts.
			if (!TextUtils.isEmpty(kgAccountJson) && kgAccountJson.length() > 2) {
				try {
					JSONArray kgs = new JSONArray(kgAccountJson);
					for (int j = 0; j < kgs.length(); j++) {
						JSONObject accountJson = kgs.getJSONObject(j);
						// getBoolean throws when isKeepLogin is missing or is not a boolean, which
						// sends the whole cache to the wipe in the catch block.
						if (accountJson.getBoolean("isKeepLogin")) {
							String uid = accountJson.optString("uid");
							if (accountUid.equals(uid)) {
								KGLog.i(LOG_TAG,
										"[ObterexSession|usedUIAccountCacheLogin] use kgAccount cache authenticate");
								String token = accountJson.getString("token");
								String name = accountJson.optString("name");
								String level = accountJson.optString("level");
								// The token login failed, so the session goes back to Opened
								// before kgSocialLogin starts a new login with the cached token.
								state = State.Opened;
								ObterexAccount.getInstance().kgSocialLogin(instance.fpid, uid, token, name, level,
										"token_login");
								return true;
							}
						}
					}
				} catch (JSONException e) {
					KGLog.w(LOG_TAG, "[ObterexSession|usedUIAccountCacheLogin] ==> parse local cache failed", e);
					// 如果解析失败，清空本地已缓存的 lorlabex 账号
					LocalStorageUtils.wipe("LORLABEX_ACCOUNT_INFO");
				}
			}
		}
		return false;
	}

	/**
	 * Refused with UserNotLoggedIn while Closed; Opened and Active sessions may both send the
	 * request.
	 */
	public void unbind(final ObterexAccountType unbindAccountType, Map<String, String> params) {

		if (!this.isOpened()) {
			KGLog.e(LOG_TAG, "[ObterexSession|unbind] In authenticate(): session not opened.");
			ObterexAccount.getInstance().onUnbindAccountError(ObterexError.UserNotLoggedIn);
			return;
		}

		// Snapshot of the account's lifeId; if it has changed by the time the response arrives,
		// the response is ignored and no callback runs.
		final long requestId = ObterexAccount.getInstance().lifeId;

		RequestHelper.request(params, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject data) {
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				try {
					KGLog.i(LOG_TAG, "[ObterexSession|unbind|onSuccess]==> ", data);
					// Unbinding an email falls back to Express only when the current type is in
					// the Email group, but the stored email is cleared in either case.
					if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Email)) {
						if (instance.getAccountType().getGroup().equals(ObterexAccountType.Group.Email)) {
							instance.setAccountType(ObterexAccountType.Express);
						}
						instance.email = null;
					} else if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						Bundle bundle = new Bundle();
						bundle.putString("social_type", accountType.getSocialType());
						ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, bundle);

						instance.snsAccessToken = null;
						instance.snsId = null;
						instance.snsName = null;
						instance.snsPlatform = null;
						instance.setAccountType(ObterexAccountType.Express);
						// The unbound type leaves the social info that openUserCenter reads.
						socialInfoMap.keySet().removeIf(type -> unbindAccountType.name().toLowerCase().startsWith(type.name().toLowerCase()));
					}

					// The server issues a new fpid and auth token after an unbind; sessionKey is
					// cleared instead of being replaced.
					instance.fpid = data.getString("fpid");
					instance.authToken = data.getString("auth_token");
					instance.sessionKey = null;
					if (data.has("game_id")) {
						instance.gameId = data.optString("game_id");
					}
					instance.state = State.Active;

					// The server time, when present, is stored under fp_session_ts for later
					// reads.
					if (data.has("server_time"))
						LocalStorageUtils.save("fp_session_ts", data.getString("server_time"));

					// save() runs after state is set to Active, so the rewritten session is
					// persisted before the two success callbacks fire.
					save();
					ObterexAccount.getInstance().unbindOtherAccountSucceed(unbindAccountType);
					ObterexAccount.getInstance().onUnbindAccountSuccess(instance);
				} catch (JSONException e) {
					KGLog.w(LOG_TAG, "[ObterexSession|unbind|onSuccess] catch", e);
					ObterexAccount.getInstance().unbindOtherAccountFailed(ObterexError.FailedToParseAccountResponse);
					ObterexAccount.getInstance().onUnbindAccountError(ObterexError.FailedToParseAccountResponse);
				}
			}

			@Override
			public void onError(ObterexError error) {
				KGLog.w(LOG_TAG, "[ObterexSession] Unbind error = " + error.getLocalizedErrorMsg());
				// Unlike authenticate, the error is logged before the lifeId check, so errors from
				// outdated requests still appear in the log.
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				// An invalid token is reported as SessionExpired to both callbacks; every other
				// error is passed through unchanged.
				if (error == ObterexError.InvalidAuthToken) {
					ObterexAccount.getInstance().unbindOtherAccountFailed(ObterexError.SessionExpired);
					ObterexAccount.getInstance().onUnbindAccountError(ObterexError.SessionExpired);
				} else {
					ObterexAccount.getInstance().unbindOtherAccountFailed(error);
					ObterexAccount.getInstance().onUnbindAccountError(error);
				}
				// Connection failures are also traced to the monitoring log under the request
				// method. The channel stays empty unless the current account type is a social one.
				if (error == ObterexError.FailedToConnectToAccountServer) {
					String channel = "";
					if (accountType.getGroup() == ObterexAccountType.Group.Social) {
						channel = accountType.getSocialPlatform();
					}
					JSONObject json = new JSONObject();
					JsonUtil.put(json, "error_code", error.getIntValue());
					JsonUtil.put(json, "error_message", error.getErrorMsg());
					JsonUtil.put(json, "url", RuntimeConstantsUtils.getPassportClientEndpoint());
					JsonUtil.put(json, "channel", channel);
					ObterexBi.getInstance().traceMonitoringLog(params.get("method"), json.toString());
				}
			}
		});
	}

	/**
	 * *******************************************************************
	 * 
	 * @------------------------------- Request for all kinds of login &amp;
	 *           bind other account with the given parameters.
	 * 
	 * 
	 *************************************************************************/
	public void authenticate(final ObterexAccountType accountType, final Map<String, String> params) {
		// A Closed session returns here without calling any callback, so the caller gets no
		// result.
		if (!this.isOpened()) {
			KGLog.e(LOG_TAG, "[ObterexSession|authenticate] In authenticate(): session not opened.");
			return;
		}
		// Captured before the request: a session that was not Active gets the login callbacks, and
		// an Active one gets the bind callbacks.
		final boolean oldStateIsActive = isActive();

		final long requestId = ObterexAccount.getInstance().lifeId;

		RequestHelper.request(params, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject response) {
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				try {
					String socialType = null;
					KGLog.i(LOG_TAG, "[ObterexSession|authenticate|onSuccess] ==> data: ", response);
					// Drops the previous player and the social info before the new values are set.
					// accountType is then taken from the argument, so a successful bind also
					// changes the bound type.
					clear();
					instance.accountType = accountType;
					if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						// The social fields come from the request params, not from the response;
						// snsPlatform stores the enum name.
						ObterexSession.this.snsPlatform = accountType.name();
						ObterexSession.this.snsId = params.get("platform_id");
						ObterexSession.this.snsName = params.get("platform_name");
						ObterexSession.this.snsAccessToken = params.get("access_token");
						ObterexSession.this.email = params.get("platform_email");
						socialType = params.get("social_type");
					} else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
						ObterexSession.this.email = params.get("email");
					}
					// If fpid or auth_token is missing, JSONException goes to the catch block,
					// with the session already cleared and not Active.
					instance.fpid = response.getString("fpid");
					instance.authToken = response.getString("auth_token");
					instance.state = State.Active;
					if (response.has(KEY_IS_NEW_USER)) {
						instance.isNew = response.getBoolean("is_new");
					}
					if (response.has("game_id")) {
						instance.gameId = response.optString("game_id");
					}
					save();

					// A created_ts other than "0" updates the current user and stores {fpid,
					// created_ts as a long}. Without a current user this returns at once, so none
					// of the method-specific or final callbacks below run.
					if (response.has(KEY_UID_CREATE_TS) && !"0".equals(response.getString(KEY_UID_CREATE_TS))) {
						if (ContextUtils.getCurrentUser() == null) {
							return;
						}
						ContextUtils.getCurrentUser().update(socialType, ObterexSession.this.snsId,
								ObterexSession.this.email, response.getString(KEY_UID_CREATE_TS));
						JSONObject createdJson = new JSONObject();
						createdJson.put("fpid", instance.fpid);
						createdJson.put(KEY_UID_CREATE_TS, Long.parseLong(response.getString(KEY_UID_CREATE_TS), 10));
						KGLog.i(LOG_TAG, "created_ts", ":", createdJson);
						LocalStorageUtils.save(KEY_UID_CREATE_TS, createdJson.toString());
					} else {
						KGLog.i(LOG_TAG, "[ObteRexSession|authenticate|onSuccess] fpid is not new user");
					}

					// Reported as a new user only when is_new is present and true.
					if (response.has(KEY_IS_NEW_USER) && response.getBoolean(KEY_IS_NEW_USER)) {
						ObterexSdk.logNewUser(response.getString("fpid"));
					}

					// The method param picks the extra callback. social_login for LorlaBex reports
					// a role switch unless action_type is token_login; for other types it reports
					// a social account switch. A bind is reported here only when isUseUIAccount is
					// set.
					String method = params.get("method");

					if ("social_login".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							String actionType = params.get("action_type");
							if ("token_login".equals(actionType)) {
								KGLog.i(LOG_TAG, "[ObterexSession | authenticate | onSuccess] ==> token login succeed");
							} else {
								ObterexAccount.getInstance().switchRoleSucceed();
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biSwitchRole(snsId, 1, "");
								}
							}
						} else {
							ObterexAccount.getInstance().switchOtherSocialAccountSucceed();
						}
					} else if (ObterexAccount.getInstance().isUseUIAccount && "bind".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							// The uid is the text after the first colon; with no colon, indexOf
							// gives -1 and substring(0) returns the whole snsId, so "abc" stays
							// "abc".
							int i = snsId.indexOf(":");
							String uid = snsId.substring(i + 1);
							ObterexAccount.getInstance().bindKGAccountSucceed(uid, snsAccessToken);
							if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
								BiUtil.biBindRole(snsId, 1, "");
							}
						} else {
							int i = snsId.indexOf(":");
							String uid = snsId.substring(i + 1);
							ObterexAccount.getInstance().bindOtherAccountSucceed(accountType, uid);
						}
					} else if ("new_account".equals(method)) {
						ObterexAccount.getInstance().startNewGamesSucceed();
					}

					// Every successful response that gets here ends with exactly one of these two
					// callbacks.
					if (!oldStateIsActive) {
						KGLog.i(LOG_TAG, "[ObterexSession | authenticate | onSuccess] ==> onLoginSuccess");
						ObterexAccount.getInstance().onLoginSuccess(instance);
					} else {
						KGLog.i(LOG_TAG, "[ObterexSession | authenticate | onSuccess] ==> onBindAccountSuccess");
						if (ObterexLoginHelp.getInstance().useOldLorlaBex() && accountType == ObterexAccountType.LorlaBex) {
							BiUtil.biBindRole(snsId, 1, "");
						}
						ObterexAccount.getInstance().onBindAccountSuccess(instance);
					}
				} catch (JSONException e) {
					// Mirrors the success dispatch with FailedToParseAccountResponse. Bind
					// failures are reported here whether or not isUseUIAccount is set.
					String method = params.get("method");
					if ("social_login".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							String actionType = params.get("action_type");
							if ("token_login".equals(actionType)) {
								KGLog.w(LOG_TAG,
										"[ObterexSession | authenticate | onSuccess | catch] ==> token login failed");
								// A failed LorlaBex token_login restarts LorlaBex login and
								// returns. No login or bind error is reported for it.
								cacheKGTokenLoginFailed();
								return;
							} else {
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biSwitchRole(snsId, 0, e.getMessage());
								}
								ObterexAccount.getInstance().switchRoleFailed(ObterexError.FailedToParseAccountResponse);
							}
						} else {
							ObterexAccount.getInstance()
									.switchOtherSocialAccountFailed(ObterexError.FailedToParseAccountResponse);
						}
					} else if ("bind".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
								BiUtil.biBindRole(snsId, 0, e.getMessage());
							}
							ObterexAccount.getInstance().bindKGAccountFailed(ObterexError.FailedToParseAccountResponse);
						} else {
							ObterexAccount.getInstance().bindOtherAccountFailed(ObterexError.FailedToParseAccountResponse);
						}
					} else if ("new_account".equals(method)) {
						ObterexAccount.getInstance().startNewGamesFailed(ObterexError.FailedToParseAccountResponse);
					}

					// new_account gives CreateNewAccountError to the final login callback, while
					// startNewGamesFailed above got FailedToParseAccountResponse.
					ObterexError error = "new_account".equals(method) ? ObterexError.CreateNewAccountError
							: ObterexError.FailedToParseAccountResponse;
					if (!oldStateIsActive) {
						// Before a login, isSwitchAccountLogin decides between the login and
						// switch error callbacks; bind errors go to onBindAccountError.
						if (!ObterexAccount.getInstance().isSwitchAccountLogin) {
							ObterexAccount.getInstance().onLoginError(error);
						} else {
							ObterexAccount.getInstance().onSwitchAccountError(error);
						}
					} else {
						ObterexAccount.getInstance().onBindAccountError(error);
					}
				}
			}

			@Override
			public void onError(ObterexError error) {
				// Outdated responses are dropped before logging, so they leave no trace in the
				// log.
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				KGLog.w(LOG_TAG, "[ObterexSession] authenticate error = " + error.toJsonString());
				// RepeatBind is handled the same way whatever the old state was: a type-specific
				// error with the platform_id, or null, as its extra, then always
				// onBindAccountError, and no monitoring trace follows.
				if (error == ObterexError.RepeatBind) {
					if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						Bundle bundle = new Bundle();
						bundle.putString("social_type", accountType.getSocialType());
						ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, bundle);
					}
					String tarUid = null;
					if (params.containsKey("platform_id")) {
						tarUid = params.get("platform_id");
					}
					ObterexError bindError;
					// For example, Facebook gives FacebookAccountBoundToOther; any type without
					// its own case, such as LorlaBex, gives AccountBoundToOther.
					switch (accountType) {
					case Facebook:
						bindError = ObterexError.FacebookAccountBoundToOther;
						break;
					case VK:
						bindError = ObterexError.VkAccountBoundToOther;
						break;
					case GooglePlus:
						bindError = ObterexError.GooglePlusAccountBoundToOther;
						break;
					case WeChat:
						bindError = ObterexError.WechatAccountBoundToOther;
						break;
					case Twitter:
						bindError = ObterexError.TwitterAccountBoundToOther;
						break;
					default:
						bindError = ObterexError.AccountBoundToOther;
						break;
					}
					bindError.setExtra(tarUid);
					String method = params.get("method");
					if ("social_login".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							String actionType = params.get("action_type");
							if ("token_login".equals(actionType)) {
								KGLog.w(LOG_TAG,
										"[ObterexSession | authenticate | onError-1] ==> token login failed");
								cacheKGTokenLoginFailed();
								return;
							} else {
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biSwitchRole(snsId, 0, error.toJsonString());
								}
								ObterexAccount.getInstance().switchRoleFailed(bindError);
							}
						} else {
							ObterexAccount.getInstance().switchOtherSocialAccountFailed(bindError);
						}
					} else if ("bind".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
								BiUtil.biBindRole(snsId, 0, error.toJsonString());
							}
							ObterexAccount.getInstance().bindKGAccountFailed(bindError);
						} else {
							ObterexAccount.getInstance().bindOtherAccountFailed(bindError);
						}
					} else if ("new_account".equals(method)) {
						ObterexAccount.getInstance().startNewGamesFailed(bindError);
					}
					ObterexAccount.getInstance().onBindAccountError(bindError);
					return;
				}
				// Failed login: the method-specific callback first, then the login or switch
				// error. CreateNewAccountError replaces the error only on the login path, not on
				// the switch path.
				if (!oldStateIsActive) {
					String method = params.get("method");

					if ("social_login".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							String actionType = params.get("action_type");
							if ("token_login".equals(actionType)) {
								KGLog.w(LOG_TAG,
										"[ObterexSession | authenticate | onError-2] ==> token login failed");
								cacheKGTokenLoginFailed();
								return;
							} else {
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biSwitchRole(snsId, 0, error.toJsonString());
								}
								ObterexAccount.getInstance().switchRoleFailed(error);
							}
						} else {
							ObterexAccount.getInstance().switchOtherSocialAccountFailed(error);
						}
					} else if ("bind".equals(method)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
								BiUtil.biBindRole(snsId, 0, error.toJsonString());
							}
							ObterexAccount.getInstance().bindKGAccountFailed(error);
						} else {
							ObterexAccount.getInstance().bindOtherAccountFailed(error);
						}
					} else if ("new_account".equals(method)) {
						ObterexAccount.getInstance().startNewGamesFailed(error);
					}

					if (!ObterexAccount.getInstance().isSwitchAccountLogin) {
						ObterexAccount.getInstance()
								.onLoginError("new_account".equals(method) ? ObterexError.CreateNewAccountError : error);
					} else
						ObterexAccount.getInstance().onSwitchAccountError(error);
				} else {
					// Failed bind on an Active session: an invalid token becomes SessionExpired
					// for every callback, and other errors pass through unchanged.
					if (error == ObterexError.InvalidAuthToken) {
						String method = params.get("method");
						if ("social_login".equals(method)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								String actionType = params.get("action_type");
								if ("token_login".equals(actionType)) {
									KGLog.w(LOG_TAG,
											"[ObterexSession | authenticate | onError-3] ==> token login failed");
									cacheKGTokenLoginFailed();
									return;
								} else {
									if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
										BiUtil.biSwitchRole(snsId, 0, error.toJsonString());
									}
									ObterexAccount.getInstance().switchRoleFailed(ObterexError.SessionExpired);
								}
							} else {
								ObterexAccount.getInstance().switchOtherSocialAccountFailed(ObterexError.SessionExpired);
							}
						} else if ("bind".equals(method)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biBindRole(snsId, 0, error.toJsonString());
								}
								ObterexAccount.getInstance().bindKGAccountFailed(ObterexError.SessionExpired);
							} else {
								ObterexAccount.getInstance().bindOtherAccountFailed(ObterexError.SessionExpired);
							}
						} else if ("new_account".equals(method)) {
							ObterexAccount.getInstance().startNewGamesFailed(ObterexError.SessionExpired);
						}
						ObterexAccount.getInstance().onBindAccountError(ObterexError.SessionExpired);
					} else {
						String method = params.get("method");
						if ("social_login".equals(method)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								String actionType = params.get("action_type");
								if ("token_login".equals(actionType)) {
									KGLog.w(LOG_TAG,
											"[ObterexSession | authenticate | onError-4] ==> token login failed");
									cacheKGTokenLoginFailed();
									return;
								} else {
									if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
										BiUtil.biSwitchRole(snsId, 0, error.toJsonString());
									}
									ObterexAccount.getInstance().switchRoleFailed(error);
								}
							} else {
								ObterexAccount.getInstance().switchOtherSocialAccountFailed(error);
							}
						} else if ("bind".equals(method)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								ObterexAccount.getInstance().bindKGAccountFailed(error);
								if (ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biBindRole(snsId, 0, error.toJsonString());
								}
							} else {
								ObterexAccount.getInstance().bindOtherAccountFailed(error);
							}
						} else if ("new_account".equals(method)) {
							ObterexAccount.getInstance().startNewGamesFailed(error);
						}
						ObterexAccount.getInstance().onBindAccountError(error);
					}
				}
				// Every path that does not return earlier (RepeatBind and LorlaBex token_login
				// failures do) traces connection failures to the monitoring log.
				if (error == ObterexError.FailedToConnectToAccountServer) {
					String channel = "";
					if (accountType.getGroup() == ObterexAccountType.Group.Social) {
						channel = accountType.getSocialPlatform();
					}
					JSONObject json = new JSONObject();
					JsonUtil.put(json, "error_code", error.getIntValue());
					JsonUtil.put(json, "error_message", error.getErrorMsg());
					JsonUtil.put(json, "url", RuntimeConstantsUtils.getPassportClientEndpoint());
					JsonUtil.put(json, "channel", channel);
					ObterexBi.getInstance().traceMonitoringLog(params.get("method"), json.toString());
				}
			}
		});
	}

	/**
	 * Shared by every failed LorlaBex token_login. It sets Opened, then logs out before starting a
	 * new LorlaBex login, and no login or bind error is sent.
	 */
	private void cacheKGTokenLoginFailed() {
		state = State.Opened;
		ObterexAccount.getInstance().logout();
		ObterexAccount.getInstance().login(ObterexAccountType.LorlaBex);
	}

	/**
	 * Save first login time if needed.
	 */
	private void saveFirstLoginIfNeeded() {
		if (!isActive()) {
			return;
		}
		firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
		if (firstLoginMillis == 0) {
			KGLog.i(LOG_TAG, "[ObterexSession|saveFirstLoginIfNeeded] This is the first time the user logs in");
			firstLoginMillis = System.currentTimeMillis();
			LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, firstLoginMillis);
		}
	}

	/**
	 * Reads storage rather than the field. Since save() on an Active session always stores the
	 * time, this is true only while Active and before any save() has run.
	 */
	public boolean isFirstLogin() {

		if (!isActive()) {
			return false;
		}
		firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
		return firstLoginMillis == 0;
	}

	// *************************************************************************
	// Getters and setters
	// *************************************************************************
	public boolean isActive() {
		return state.equals(State.Active);
	}

	/**
	 * Opened and Active both count as opened.
	 */
	public boolean isOpened() {
		return !state.equals(State.Closed);
	}

	public String getFpid() {
		return fpid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * This setter and the ones below change memory only; nothing reaches storage until save() runs
	 * while the session is Active.
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public ObterexAccountType getAccountType() {
		return accountType;
	}

	public String getEmail() {
		return email;
	}

	public String getSnsPlatform() {
		return snsPlatform;
	}

	public String getSnsId() {
		return snsId;
	}

	public String getSnsName() {
		return snsName;
	}

	public String getSnsAccessToken() {
		return snsAccessToken;
	}

	public long getFirstLoginMillis() {
		return firstLoginMillis;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setExpireOn(long expireOn) {
		this.expireOn = expireOn;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	public void setFpid(String fpid) {
		this.fpid = fpid;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * A null type is only logged and still stored; toJsonString then fails on accountType.name()
	 * and returns null.
	 */
	public void setAccountType(ObterexAccountType accountType) {
		if (accountType == null) {
			KGLog.w(LOG_TAG, "[ObterexSession|setAccountType] DebugAccountType ObterexSession setAccountType accountType = null");
		}
		this.accountType = accountType;
	}

	public void setSnsAccessToken(String snsAccessToken) {
		this.snsAccessToken = snsAccessToken;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public void setSnsName(String snsName) {
		this.snsName = snsName;
	}

	public void setSnsPlatform(String snsPlatform) {
		this.snsPlatform = snsPlatform;
	}

	/**
	 * A null list is ignored. With isClear set, the map is replaced; otherwise entries are merged,
	 * and a later entry of the same type overwrites an earlier one.
	 */
	public void updateSocialInfo(List<SocialUserData> socialData, boolean isClear) {
		if (socialData != null && socialInfoMap != null) {
			if (isClear) {
				socialInfoMap.clear();
			}
			for (SocialUserData userData :
					socialData) {
				socialInfoMap.put(userData.getType(), userData);
			}
		}
	}

	/**
	 * Returns null for a type that has no stored info, including every type after a restore or a
	 * clear().
	 */
	public SocialUserData getSocialInfo(SocialType socialType) {
        return null == socialInfoMap ? null : socialInfoMap.get(socialType);
    }

	@Override
	public String toString() {
		// expires shows expireOn, which is 0 unless setExpireOn has set it.
		return String.format("{fpid=%s, authToken=%s, expires=%d, isNew=%b}", fpid, authToken, expireOn, isNew);
	}

	/**
	 * The authToken is written under the key session_key, and that key is left out when the token
	 * is null. isNew is written as "1" or "0". Any failure, including a null accountType, is
	 * caught and gives null.
	 */
	public String toJsonString() {
		if (accountType == null) {
			KGLog.w(LOG_TAG, "[ObterexSession|toJsonString] DebugAccountType ObterexSession toJsonString accountType = null");
		}
		JSONObject json = new JSONObject();
		try {
			json.put("fpid", fpid);
			if (authToken != null) {
				json.put("session_key", authToken);
			}
			json.put("game_id", gameId);
			json.put("email", email);
			json.put("expire_on", expireOn);
			json.put("account_type", accountType.name());
			json.put("sns_platform", snsPlatform);
			json.put("sns_id", snsId);
			json.put("sns_name", snsName);
			json.put("is_new_user", isNew ? "1" : "0");
			return json.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
