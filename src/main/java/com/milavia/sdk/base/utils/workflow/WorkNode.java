package com.milavia.sdk.base.utils.workflow;

/**
 * 工作流节点, 完成后调用 next 以执行下一节点
 */
public interface WorkNode {
    int getPriority();

    void doWork(Runnable next);
}
