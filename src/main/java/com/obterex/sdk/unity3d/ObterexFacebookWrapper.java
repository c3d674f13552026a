/*
 * Makes Facebook helper operations callable from Unity as static methods. Each call forwards to
 * the ObterexFacebookHelper singleton with a listener. The listener turns the result into a string
 * and sends it to the gameObject through UnitySendMessage, under a method name fixed for each
 * operation, usually a Success and Error pair. The two friend-list calls reshape the list on a
 * background thread into objects holding id, name, pic and, when present, gender. They then post
 * the Unity message back through a main-looper Handler. The only shared state is the static target
 * object name.
 */
package com.obterex.sdk.unity3d;

import android.os.Handler;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge from Unity to ObterexFacebookHelper. Every result is delivered as a string through
 * UnitySendMessage to gameObject, so setGameObject must be called before any request.
 */
public class ObterexFacebookWrapper {
    /**
     * Read when each callback fires, not when the request starts. Changing it while requests are
     * pending sends their results to the new object.
     */
    private static String gameObject;

    public static void setGameObject(String name) {
        gameObject = name;
    }

    /**
     * Synchronous; the helper's answer is returned directly instead of being sent as a message.
     */
    public static boolean hasFriendsPermission() {
        return ObterexFacebookHelper.getInstance().hasFriendsPermission();
    }

    public static void askFriendsPermission() {
        ObterexFacebookHelper.getInstance().askFriendsPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                // Unity receives the string "true" or "false", not a boolean.
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                // The error object is discarded; Unity sees only "false".
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "false");
            }
        });
    }

    public static boolean hasPublishPermission() {
        return ObterexFacebookHelper.getInstance().hasPublishPermission();
    }

    public static void askPublishPermission() {
        ObterexFacebookHelper.getInstance().askPublishPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                // Reported as not granted
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "false");
            }
        });
    }

    public static void getUserData() {
        ObterexFacebookHelper.getInstance().getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                // On success Unity gets the user's JSON text; on error it gets the error's own
                // JSON string.
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataSuccess", user.toJson().toString());
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataError", error.toJsonString());
            }
        });
    }

    public static void getGameFriends() {
        ObterexFacebookHelper.getInstance().getGameFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                // The Handler is made from the current activity's main looper before the worker
                // thread starts. All three outcomes from the worker are posted through it, so
                // UnitySendMessage runs on that looper rather than on the worker. The onError path
                // below sends directly from whatever thread the helper calls it on.
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is reported as FacebookGetFriendsDataFailed, so Unity
                        // never receives an empty success array.
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friend = friends.optJSONObject(i);
                                    // picture is read as text and parsed, then its data field is
                                    // read as text and parsed again. For example, picture
                                    // {"data":{"url":"p.png"}} yields pic "p.png".
                                    String picture = friend.getString("picture");
                                    JSONObject picJson = new JSONObject(picture);
                                    String data = picJson.getString("data");
                                    JSONObject dataJson = new JSONObject(data);
                                    String url = dataJson.getString("url");
                                    HashMap<String, String> friendHashMap = new HashMap<>();
                                    friendHashMap.put("id", friend.getString("id"));
                                    friendHashMap.put("name", friend.getString("name"));
                                    friendHashMap.put("pic", url);
                                    // gender is copied only when the friend has it, so the key is
                                    // absent from that friend's output otherwise.
                                    if (friend.has("gender")) {
                                        friendHashMap.put("gender", friend.getString("gender"));
                                    }
                                    // Each map becomes a JSONObject; because it comes from a
                                    // HashMap, the key order in the output is not fixed.
                                    friendsJsonArray.put(new JSONObject(friendHashMap));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", error.toJsonString());
            }
        });
    }

    /**
     * Same reshaping as getGameFriends, reported under the InvitableFriends method names, and the
     * parse failure's stack trace is also printed.
     */
    public static void getGameInvitableFriends() {
        ObterexFacebookHelper.getInstance().getGameInvitableFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friend = friends.optJSONObject(i);
                                    String picture = friend.getString("picture");
                                    JSONObject picJson = new JSONObject(picture);
                                    String data = picJson.getString("data");
                                    JSONObject dataJson = new JSONObject(data);
                                    String url = dataJson.getString("url");
                                    HashMap<String, String> friendHashMap = new HashMap<>();
                                    friendHashMap.put("id", friend.getString("id"));
                                    friendHashMap.put("name", friend.getString("name"));
                                    friendHashMap.put("pic", url);
                                    if (friend.has("gender")) {
                                        friendHashMap.put("gender", friend.getString("gender"));
                                    }
                                    friendsJsonArray.put(new JSONObject(friendHashMap));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", error.toJsonString());
            }
        });
    }

    public static void sendGameRequest(String message) {
        ObterexFacebookHelper.getInstance().sendGameRequest(message, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                // Builds the payload by concatenation. requestId "123" with ids a and b gives
                // {"request_id": "123","platform_ids":["a","b"]}.
                String platformIdsJsonString = new JSONArray(platformIds).toString();
                String jsonString = "{\"request_id\": \"" + requestId + "\"," +
                        "\"platform_ids\":" + platformIdsJsonString + "}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", jsonString);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    /**
     * Sends to one given platform id. It reports under the same method names as sendGameRequest,
     * so Unity cannot tell the two calls' results apart by name.
     */
    public static void sendGameRequestWithPlatformId(String message, String platformId) {
        ObterexFacebookHelper.getInstance().sendGameRequest(message, platformId, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                String platformIdsJsonString = new JSONArray(platformIds).toString();
                String jsonString = "{\"request_id\": \"" + requestId + "\"," +
                        "\"platform_ids\":" + platformIdsJsonString + "}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", jsonString);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    public static void shareLink(String url, String title, String description,
                                 String imageUrl) {
        ObterexFacebookHelper.getInstance().shareLink(url, title, description, imageUrl, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                // The post id is placed between quotes as it stands. Post id 9 gives {"post_id":
                // "9"}.
                String jsonString = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", jsonString);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    public static void shareImage(String url, String title, String description,
                                  String imageUrl) {
        // Only url and imageUrl are passed to the helper. Results arrive under the same
        // OnFacebookShareSuccess and OnFacebookShareError names as shareLink.
        ObterexFacebookHelper.getInstance().shareImage(url, imageUrl, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                String jsonString = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", jsonString);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    public static void shareOpenGraphStory(String actionType, String objectType, String contentType,
                                           String actionPropertyKey, String actionPropertyValue,
                                           String objectPropertyKey, String objectPropertyValue) {
        // All seven strings go to the helper in the order received. Results use
        // OpenGraphStory-specific method names, unlike the link and image shares.
        ObterexFacebookHelper.getInstance().shareOpenGraphStory(actionType, objectType, contentType,
                actionPropertyKey, actionPropertyValue, objectPropertyKey, objectPropertyValue,
                new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        String jsonString = "{\"post_id\": \"" + postId + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareSuccess", jsonString);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareError", error.toJsonString());
                    }
                });
    }

    public static void logEvent(String eventName){
        // The empty-string concatenation means a null name is logged as "null" rather than
        // throwing.
        KGLog.i("ObterexFacebookWrapper", eventName + "");
        ObterexFacebookHelper.getInstance().logEvent(eventName);
    }

    private static OnFacebookShareListener shareListener = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String postId) {
            String jsonString = "{\"post_id\": \"" + postId + "\"}";
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", jsonString);
        }

        @Override
        public void onError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
        }
    };
}
