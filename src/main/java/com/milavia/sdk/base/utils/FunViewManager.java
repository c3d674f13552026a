/*
 * Keeps a global registry of IFunView objects, identified by a group id and a view id, and places
 * their views into the current activity's content view. add and remove update the registry and
 * notify registered lifecycle callbacks; the lookup, show, hide and close helpers then find
 * entries by group and id, mostly scanning from the most recently added. The back-key handler
 * picks the newest visible entry and closes it if it is cancelable. showView only attaches a view
 * to the screen and does not register it, so a view must also be passed to add to be found.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.milavia.sdk.base.widget.toast.FunToastView;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理全局的所有View或嵌套View控制器
 */
public final class FunViewManager {

    /**
     * 添加 View
     *
     */
    public static void showView(IFunView funView) {
        ViewGroup.LayoutParams params = funView.viewImpl().getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ViewGroup content = getActivityContentView();
        // toast都是置于前台的
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View childAt = content.getChildAt(i);
            if (!(childAt instanceof FunToastView)) {
                content.addView(funView.viewImpl(), i + 1, params);
                break;
            }
        }

    }

    /**
     * 根据 group 和 view 的 Id 找到对应的 View并展示到前台
     *
     */
    public static <T extends IFunView> T show(String group, String id) {
        // Returns null without acting when no entry matches; the generic type is cast unchecked,
        // so asking for the wrong subtype fails only where the caller uses the result.
        T view = getView(group, id);
        if (view != null) {
            view.show();
        }
        return view;
    }

    /**
     * 根据 group 和 view 的 Id 找到对应的 View并隐藏为Gone
     *
     */
    public static <T extends IFunView> T hideGone(String group, String id) {
        T view = getView(group, id);
        if (view != null) {
            view.hideGone();
        }
        return view;
    }

    /**
     * 根据 group 和 view 的 Id 找到对应的 View并隐藏为Invisible
     *
     */
    public static <T extends IFunView> T hideInvisible(String group, String id) {
        T view = getView(group, id);
        if (view != null) {
            view.hideInvisible();
        }
        return view;
    }

    /**
     * 将View添加到管理器中.
     */
    public static synchronized void add(IFunView funView) {
        // Both ids must be non-empty before registering, since lookups compare them with equals;
        // duplicates are allowed and the later one wins in getView.
        FunChecker.checkNotEmpty(funView.getGroupId(), "[FunViewManager.add] groupId is empty");
        FunChecker.checkNotEmpty(funView.getViewId(), "[FunViewManager.add] viewId is empty");

        FunLog.d("[FunViewManager|add] {0}#{1}", funView.getGroupId(), funView.getViewId());
        //添加信息
        sManager.add(funView);
        // Callbacks are iterated over a copy, so a callback may register or unregister callbacks
        // during notification without disturbing this loop.
        for (ViewLifecycleCallback callback : new ArrayList<>(LIFECYCLE_CALLBACK)) {
            callback.addView(funView);
        }
    }

    /**
     * 从管理器中移除相应的.
     */
    public static synchronized void remove(IFunView funView) {
        FunLog.d("[FunViewManager|remove] {0}#{1}", funView.getGroupId(), funView.getViewId());
        sManager.remove(funView);
        for (ViewLifecycleCallback callback : new ArrayList<>(LIFECYCLE_CALLBACK)) {
            callback.removeView(funView);
        }
    }


    /**
     * 清除所有的View
     */
    public static synchronized void cleanAllViews() {
        // Iterating from the end keeps the remaining indices valid if closing an entry removes it
        // from the list.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView view = sManager.get(i);
            view.closeCurrentView();
        }
    }

    /**
     * 根据群组和ID获取对象.
     *
     */
    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T getView(String group, String id) {
        IFunView funView = null;
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView temp = sManager.get(i);
            // Scanning backwards returns the most recently added match when several entries share
            // a group and id.
            if (group.equals(temp.getGroupId()) && id.equals(temp.getViewId())) {
                funView = temp;
                break;//已经找到
            }
        }
        return (T) funView;
    }

    /**
     * 关闭对话框（注意是可能有多个同名的对话框被关闭）
     *
     */
    public static boolean closeView(String group, String id) {
        boolean close = false;
        // Unlike getView, this does not stop at the first match: every entry with the group and id
        // is closed, and true means at least one was.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView temp = sManager.get(i);
            if (group.equals(temp.getGroupId()) && id.equals(temp.getViewId())) {
                temp.closeCurrentView();
                close = true;
            }
        }
        return close;
    }

    /**
     * 关闭业务下配置的所有弹窗
     *
     */
    public static boolean closeAllView(String group) {
        boolean close = false;
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView temp = sManager.get(i);
            if (group.equals(temp.getGroupId())) {
                temp.closeCurrentView();
                close = true;
            }
        }
        return close;
    }

    /**
     * 存在group组的View
     *
     */
    public static boolean containsGroup(String group) {
        for (int i = 0, size = sManager.size(); i < size; i++) {
            if (group.equals(sManager.get(i).getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在{group,id}的View
     *
     */
    public static boolean contains(String groupId, String viewId) {
        for (int i = 0, size = sManager.size(); i < size; i++) {
            IFunView funView = sManager.get(i);
            if (groupId.equals(funView.getGroupId()) && viewId.equals(funView.getViewId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 消费返回键，由最前面的可见View消费，根据情况消费.
     *
     */
    public static boolean isConsumeBackPressed() {
        if (sManager.isEmpty()) {
            return false;
        }
        IFunView topFunView = null;
        for (int i = sManager.size() - 1; i >= 0; i--) {
            topFunView = sManager.get(i);
            // Entries whose view is gone or invisible are passed over, so the newest view the user
            // can see decides the back-key outcome.
            if (topFunView != null && topFunView.viewImpl().getVisibility() == View.VISIBLE) {
                break;
            }
        }
        if (topFunView == null) {
            return false;
        }
        if (topFunView.isCancelable()) {
            //如果是可以取消的，不要影响其他View
            topFunView.closeCurrentView();
        } else {
            FunLog.d("[FunViewManager|isConsumeBackPressed] cannot dismiss:{0}#{1}", topFunView.getGroupId(), topFunView.getViewId());
        }
        // True is returned for non-cancelable views as well, so the back press is swallowed while
        // such a view is the chosen entry.
        return true;
    }


    // #################################### 辅助接口 #################################
    public interface ViewLifecycleCallback {
        /**
         * 有view添加
         * @param funView [IFunView]
         */
        void addView(IFunView funView);

        /**
         * 有view移除
         * @param funView [IFunView]
         */
        void removeView(IFunView funView);
    }


    // #################################### 私有 ################################
    private static final List<ViewLifecycleCallback> LIFECYCLE_CALLBACK = new ArrayList<>();

    private static final ArrayList<IFunView> sManager = new ArrayList<>();

    private static ViewGroup getActivityContentView() {
        Activity activity = FunSdk.getActivity();
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    // #################################### 公开方法 #################################
    /**
     * 注册View的生命周期回调
     */
    public static synchronized void registerViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null) {
            // The same callback can be added more than once and will then be notified once per
            // registration; unregistering takes out one occurrence.
            LIFECYCLE_CALLBACK.add(callback);
        }
    }

    /**
     * 取消注册View的生命周期回调
     */
    public static synchronized void unregisterViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null) {
            LIFECYCLE_CALLBACK.remove(callback);
        }
    }

}
