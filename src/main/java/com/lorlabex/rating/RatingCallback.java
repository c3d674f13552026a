package com.lorlabex.rating;

import org.json.JSONObject;

/**
 * Receives rating results (code 1000 committed, 1001 commit failed, 1002 cancelled) and BI events
 * ({"code":0,"data":{"type":"bi",...}}).
 */
public interface RatingCallback {
    void onResult(JSONObject result);
}
