package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of the gold to silver exchange.
 */
public class ExchangeBean extends BaseModel<SendGiftBean> {
}
