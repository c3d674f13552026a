/*
 * Gson deserializer that chooses a concrete sticker class from the JSON "type" field and hands the
 * same JSON back to the context, so a TypeInterface field can hold either sticker bean.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean;

import java.lang.reflect.Type;

public class CheckTypeDeserializer implements JsonDeserializer<TypeInterface> {

    @Override
    public TypeInterface deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The cast requires the element to be a JSON object; if the "type" key is missing, res
        // stays null and null is returned.
        JsonElement element = ((JsonObject) json).get("type");
        TypeInterface res = null;
        if (element != null) {
            String type = element.getAsString();
            // The match is exact and case-sensitive, so "static" or any other value falls to
            // default and yields null rather than an exception.
            switch (type) {
                case "STATIC":
                    res = context.deserialize(json, StaticStickerBean.class);
                    break;
                case "DYNAMIC":
                    res = context.deserialize(json, DynamicStickerBean.class);
                    break;
                default:
                    break;
            }
        }
        return res;
    }
}
