/*
 * Window model with type code 3 that reads the common window fields through BaseWindow's parsing,
 * then reads its top image and top title keys.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerWindow extends BaseWindow {

    public BannerWindow() {
        super(3);
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws JSONException {
        super.parseJson(jsonObj);

        String window_top_img;
        window_top_img = jsonObj.optString("window_top_img");

        String window_top_title;
        window_top_title = jsonObj.optString("window_top_title");
    }
}
