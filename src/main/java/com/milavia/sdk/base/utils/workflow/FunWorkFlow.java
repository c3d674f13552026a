/*
 * Runs work nodes one after another in ascending priority order, starting each node only when the
 * previous one invokes the completion callback it was given. The Builder sorts nodes by priority
 * in a SparseArray and stores them in descending order, so each step removes and runs the last
 * list element.
 */
package com.milavia.sdk.base.utils.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class FunWorkFlow {
    private final List<WorkNode> mFlowNodes;

    private FunWorkFlow(int capacity){
        mFlowNodes = new ArrayList<>(capacity);
    }

    /**
     * 运行工作流<br>
     * 前一任务回调完成后才执行下一任务,按照优先级数值由小至大进行执行
     */
    public void start() {
        if (mFlowNodes.size() == 0) {
            return;
        }
        // Nodes are removed as they run, so once the chain ends the list is empty and a later
        // start does nothing.
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }

    /**
     * 获取下一任务,如果没有：{@link #mFlowNodes} 为空则不执行
     */
    private void findAndExecuteNextNodeIfExist() {
        if (this.mFlowNodes.size() == 0) {
            return;
        }
        this.mFlowNodes.remove(this.mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }


    public static class Builder {
        private final SparseArray<WorkNode> mArray;
        public Builder(){
            mArray = new SparseArray<>();
        }

        public Builder addNode(WorkNode node) {
            if (node != null) {
                // SparseArray keeps keys sorted; adding a node whose priority is already present
                // replaces the earlier node.
                mArray.append(node.getPriority(), node);
            }

            return this;
        }

        public FunWorkFlow build() {
            final FunWorkFlow flow = new FunWorkFlow(mArray.size());
            // Copies in reverse, e.g. priorities 3, 1, 2 become the list [3, 2, 1], so removing
            // from the end runs 1, then 2, then 3.
            for (int i = mArray.size() - 1; i >= 0; i--) {
                flow.mFlowNodes.add(mArray.valueAt(i));
            }

            return flow;
        }
    }
}
