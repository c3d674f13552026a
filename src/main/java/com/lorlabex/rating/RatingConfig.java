/*
 * Holds the rating session's settings. RatingManager fills the request and user fields from the
 * caller's config, and the init response supplies the three page objects that the getters read
 * text from. Each text getter returns null when its page object is absent. Through optString, it
 * returns an empty string when the page exists but lacks the key.
 */
package com.lorlabex.rating;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RatingConfig {
    String       actId;
    UserInfo2    userInfo;
    String       baseUrl;
    int          styleType;
    JSONObject   onePage;
    String       gameVersion;
    JSONObject   lowPage;
    String       sdkVersion;
    JSONObject   highPage;
    String       giftId;
    String       eventId;
    String       appStoreUrl;

    /**
     * Platform is fixed to android; the other fields come from the userInfo object of
     * startRating's config.
     */
    class UserInfo2 {
        String fpid;
        String platform = "android";
        String gameUid;
        String pkgChannel;
        String serverId;
        String gameId;
        String lang;
        String gameToken;

        UserInfo2() {
        }
    }

    /**
     * These defaults hold until the init response overwrites styleType. styleType 1 selects style
     * A in RatingView, and sdkVersion is sent as the sdk request field.
     */
    RatingConfig() {
        this.sdkVersion = "2.2";
        this.userInfo = new UserInfo2();
        this.styleType = 1;
    }

    String getGreeting() {
        if (this.onePage == null) {
            return null;
        } else {
            return this.onePage.optString("rating_greeting");
        }
    }

    String getGreetingDetail() {
        if (this.onePage == null) {
            return null;
        } else {
            return this.onePage.optString("rating_greeting_detail");
        }
    }

    String getNegativeGuide() {
        if (this.lowPage == null) {
            return null;
        } else {
            return this.lowPage.optString("rating_negative_guide");
        }
    }

    String getNegativeGreetingDetail() {
        if (this.lowPage == null) {
            return null;
        } else {
            return this.lowPage.optString("rating_negative_greeting_detail");
        }
    }

    // Each entry is {option key, option text} from the low-score page's "option" object.
    ArrayList<String[]> getOptions() {
        // A missing page or a missing option object yields an empty list, not null, so callers can
        // iterate without checks.
        if (this.lowPage == null) {
            return new ArrayList();
        } else {
            ArrayList options = new ArrayList();
            JSONObject option = this.lowPage.optJSONObject("option");
            if (option == null) {
                return options;
            } else {
                String[] array;
                // The add runs as the loop's update step, after the body has filled the pair. For
                // option {"a":"Slow"} the list gets one entry {"a", "Slow"}.
                for(Iterator keys = option.keys(); keys.hasNext(); options.add(array)) {
                    array = new String[2];
                    array[0] = (String)keys.next();
                    array[1] = option.optString(array[0]);
                }

                return options;
            }
        }
    }

    String getPositiveGreeting() {
        if (this.highPage == null) {
            return null;
        } else {
            return this.highPage.optString("rating_positive_greeting");
        }
    }

    String getPositiveGreetingDetail() {
        if (this.highPage == null) {
            return null;
        } else {
            return this.highPage.optString("rating_positive_greeting_detail");
        }
    }
}
