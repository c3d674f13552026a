/*
 * Chains work nodes on FunWorkFlow. Nodes are added through the Builder, then start() runs the
 * built flow, which advances only as each node reports completion.
 */
package com.lorlabex.tools.workflow;

import com.milavia.sdk.base.utils.workflow.FunWorkFlow;

/**
 * 工作流: 前一节点完成后才执行下一节点, 由 {@link FunWorkFlow} 实现
 */
public final class WorkFlow {
    private final FunWorkFlow mFlow;

    private WorkFlow(FunWorkFlow flow) {
        mFlow = flow;
    }

    public void start() {
        mFlow.start();
    }

    public static class Builder {
        private final FunWorkFlow.Builder mBuilder = new FunWorkFlow.Builder();

        public Builder addNode(WorkNode node) {
            mBuilder.addNode(node);
            return this;
        }

        public WorkFlow build() {
            return new WorkFlow(mBuilder.build());
        }
    }
}
