package com.milavia.sdk.base.utils.thread.limiter;

/**
 * 任务结束后触发下一个任务
 */
interface Trigger {
    void next();
}
