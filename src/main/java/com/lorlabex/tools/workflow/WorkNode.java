/*
 * Adapts a Worker to FunWorkFlow's node type. doWork stores the flow's next step and hands this
 * node to the Worker, whose call to onCompleted moves the flow on.
 */
package com.lorlabex.tools.workflow;

/**
 * 工作流节点: 优先级数值小的先执行
 */
public final class WorkNode implements IWorkNode, com.milavia.sdk.base.utils.workflow.WorkNode {
    private final int mPriority;
    private final Worker mWorker;
    private Runnable mNext;

    private WorkNode(int priority, Worker worker) {
        mPriority = priority;
        mWorker = worker;
    }

    public static WorkNode build(int priority, Worker worker) {
        return new WorkNode(priority, worker);
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void doWork(Runnable next) {
        // mNext is replaced on every doWork, so a node reused in another run continues that run.
        mNext = next;
        mWorker.doWork(this);
    }

    @Override
    public void onCompleted() {
        Runnable next = mNext;
        // 只执行一次下一节点
        mNext = null;
        // A second onCompleted call finds mNext cleared and does nothing.
        if (next != null) {
            next.run();
        }
    }
}
