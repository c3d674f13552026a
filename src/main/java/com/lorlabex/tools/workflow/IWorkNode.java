package com.lorlabex.tools.workflow;

/**
 * 工作流节点, 任务完成后调用 {@link #onCompleted()} 以执行下一节点
 */
public interface IWorkNode {
    /**
     * If this is never called, the rest of the flow never runs.
     */
    void onCompleted();
}
