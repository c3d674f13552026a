/*
 * Factories for the gift store's work-flow nodes. Each one is a WorkNode built from a numeric id
 * and a Worker whose doWork decides when node.onCompleted is called. The init and delayed-popup
 * nodes complete at once. The popup and load-check nodes hand a Cancelable to the store config and
 * complete only when the config invokes it, though the load-check node completes at once if the
 * config is already ready.
 */
package com.lorlabex.giftstore.event;

import android.os.Handler;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.GiftStoreData.Cancelable;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.workflow.IWorkNode;
import com.lorlabex.tools.workflow.WorkNode;
import com.lorlabex.tools.workflow.Worker;

import org.json.JSONObject;

public final class GiftWorkFlow {

    public WorkNode createInitNode() {

        return WorkNode.build(2, new Worker() {
            @Override
            public void doWork(IWorkNode node) {
                // The init-data callback runs synchronously before the node completes.
                KGGiftStore.get().callbackInitData();
                node.onCompleted();
            }
        });
    }

    public WorkNode createPopupNode() {

        return WorkNode.build(1, new Worker() {
            @Override
            public void doWork(IWorkNode node) {
                // Completion waits until the config calls cancel on this refresh canceler.
                KGGiftStore.get().getConfig().setRefreshCanceler(new Cancelable() {
                    @Override
                    public void cancel() {
                        node.onCompleted();

                        // With no pages and no selected item, the node still completes, but the
                        // host receives no popup message.
                        if (KGGiftStore.get().getConfig().pageCount == 0
                                && KGGiftStore.get().getConfig().getSelectedItem() == null) {
                            return;
                        }

                        // The message sent to the host is
                        // {"code":0,"message":"ok","data":{"type":"popup"}}.
                        JSONObject object = new JSONObject();
                        JsonUtil.put(object, "code", 0);
                        JsonUtil.put(object, "message", "ok");

                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "type", "popup");
                        JsonUtil.put(object, "data", data);

                        KGGiftStore.get().getCallback().onGiftStoreCallback(object);
                    }
                });
            }
        });
    }

    public WorkNode createDelayedPopupNode() {

        return WorkNode.build(4, new Worker() {
            @Override
            public void doWork(IWorkNode node) {
                // Completes first and then schedules the config's countdownTask on the main thread
                // 3000 ms later, so the flow does not wait for that task.
                node.onCompleted();

                Handler handler = ThreadPools.getInstance().getMainHandler();
                handler.postDelayed(KGGiftStore.get().getConfig().countdownTask, 3000);
            }
        });
    }

    public WorkNode createLoadCheckNode() {

        return WorkNode.build(3, new Worker() {
            @Override
            public void doWork(IWorkNode node) {
                // A ready config completes the node now. Otherwise the node completes when the
                // config triggers the load canceler.
                if (KGGiftStore.get().getConfig().isReady()) {
                    node.onCompleted();
                } else {
                    KGGiftStore.get().getConfig().setLoadCanceler(new Cancelable() {
                        @Override
                        public void cancel() {
                            node.onCompleted();
                        }
                    });
                }
            }
        });
    }

}
