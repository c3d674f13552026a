/*
 * Holds one game entry of the account and parses the server's array into a list. A null array
 * gives an empty list, non-object items are skipped, and missing keys become empty strings or a
 * role count of 0 through the opt getters.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game of the account, from /rolesapi/get_fp_game_list.
 */
public class FPGame {
    public String appId;
    public String icon;
    public String name;
    public int role_count;

    public static List<FPGame> parseJsonArray(JSONArray array) {
        List<FPGame> games = new ArrayList<>();
        if (array == null) {
            return games;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FPGame game = new FPGame();
            game.appId = item.optString("app_id");
            game.icon = item.optString("icon");
            game.name = item.optString("name");
            game.role_count = item.optInt("role_count");
            games.add(game);
        }
        return games;
    }
}
