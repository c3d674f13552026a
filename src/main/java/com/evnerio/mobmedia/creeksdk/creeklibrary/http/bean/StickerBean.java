package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The sticker catalogue; each entry is static or dynamic by its "type".
 */
public class StickerBean {
    /**
     * Entries are kept as raw JsonElement so each can be parsed later by its "type".
     */
    @SerializedName("stickers")
    private List<JsonElement> stickers;

    public List<JsonElement> getStickers() {
        return stickers;
    }
}
