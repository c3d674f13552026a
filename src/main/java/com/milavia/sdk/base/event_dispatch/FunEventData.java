package com.milavia.sdk.base.event_dispatch;

import java.util.HashMap;

/**
 * 事件携带的数据
 */
public final class FunEventData extends HashMap<String, Object> {
}
