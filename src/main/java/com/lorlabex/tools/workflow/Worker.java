/*
 * The work a node performs. The implementation calls node.onCompleted() when finished.
 */
package com.lorlabex.tools.workflow;

/**
 * 节点要做的工作
 */
public interface Worker {
    void doWork(IWorkNode node);
}
