/*
 * Gives read access to an item's localized sticker name, cover and creator name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseLanguageBean;

public interface TypeInterface{
    BaseLanguageBean getSticker_name();
    String getCover();
    String getCreator_name();
}
