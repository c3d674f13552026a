/*
 * Builds a named group of gift packages from JSON. parse reads the group's id, name and
 * description, then parses every gift_package entry into a GiftPackage and keeps them in array
 * order.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftGroup {
    private String desc;
    private String groupId;
    private String name;
    public List<GiftPackage> packages;

    public GiftGroup() {
    }

    public static GiftGroup parse(JSONObject jSONObject) throws JSONException {
        GiftGroup giftGroup = new GiftGroup();
        giftGroup.groupId = jSONObject.optString("group_id");
        giftGroup.name = jSONObject.optString("name");
        giftGroup.desc = jSONObject.optString("desc");
        // gift_package is required because getJSONArray throws when it is missing, and a single
        // package missing a required key makes the whole group parse throw.
        JSONArray jSONArray = jSONObject.getJSONArray("gift_package");
        giftGroup.packages = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            GiftPackage giftPackage = new GiftPackage();
            giftPackage.parse(jSONArray.getJSONObject(i));
            giftGroup.packages.add(giftPackage);
        }
        return giftGroup;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getName() {
        return this.name;
    }
}
