/*
 * Keeps one static list of live BaseActivity instances in the order they were added, treating the
 * last element as the top of the back stack. addActivity and removeActivity maintain the list and
 * log when it becomes non-empty or empty again. The finish methods walk the list from the top down
 * to a stopping point, push the walked activities onto a Stack, and only then finish them. getRoot
 * and getTop read the list without changing it, and because the list is static every caller in the
 * process shares it.
 */
package com.lordedex.hwas.activity;

import com.lordedex.hwas.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Activity管理器
 */
public class ActivityCollector {
    private static final String TAG = "ActivityCollector";

    /**
     * Oldest first: index 0 is the first activity added, and index size-1 is the top that getTop
     * returns and that the finish methods start from.
     */
    public static List<BaseActivity> activities = new ArrayList<>();

    /**
     * Logs only on the change from an empty list, that is, for the first activity added after the
     * list was last emptied.
     */
    public static void addActivity(BaseActivity activity) {
        if (activities.size() == 0) LogUtil.log(TAG, "APP\u8fdb\u5165\u524d\u53f0");
        activities.add(activity);
    }

    /**
     * The check follows the removal, so the log is written when the last tracked activity leaves.
     */
    public static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
        if (activities.size() == 0) LogUtil.log(TAG, "APP\u8fdb\u5165\u540e\u53f0");
    }

    /**
     * 关闭栈顶到MainActivity之间的所有Activity
     */
    public static void finishToRoot() {
        // 关闭打开的最后一个Activity到MainActivity之间的页面（不包含首页）
        if (activities != null && activities.size() > 0) {
            // The whole walk is done before any activity is finished, so finishing does not
            // interleave with reading the list by index.
            Stack<BaseActivity> activityStack = new Stack<>();
            // 将关闭的Activity入栈，然后循环弹出并结束
            for (int i = activities.size() - 1; i >= 0; i--) {
                BaseActivity activity = activities.get(i);
                // Stops at the MainActivity nearest the top, which is kept along with everything
                // below it. Example: [Main, A, B] pushes B then A, and popping finishes A then B.
                // With no MainActivity in the list, every activity is finished.
                if (activity instanceof MainActivity) {
                    break;
                } else {
                    activityStack.push(activity);
                }
            }
            while (activityStack.size() > 0) {
                BaseActivity activity = activityStack.pop();
                // Activities already finishing are skipped, so finish() is not called on them
                // again.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 关闭栈顶到目标Activity之间的所有Activity
     * @param targetClass 目标类名
     */
    public static void finishToTarget(String targetClass) {
        // 关闭打开的最后一个Activity到目标Activity或MainActivity之间的页面（不包含目标页和首页）
        if (activities != null && activities.size() > 0) {
            Stack<BaseActivity> activityStack = new Stack<>();
            // 将关闭的Activity入栈，然后循环弹出并结束
            for (int i = activities.size() - 1; i >= 0; i--) {
                BaseActivity activity = activities.get(i);
                // Matches on the simple class name, so callers pass a name like "AddressActivity"
                // rather than a package-qualified one. Whichever of the target or a MainActivity
                // is met first from the top stops the walk and is kept. A null targetClass never
                // matches, so the call then acts like finishToRoot.
                if (activity.getClass().getSimpleName().equals(targetClass) || activity instanceof MainActivity) {
                    break;
                } else {
                    activityStack.push(activity);
                }
            }
            while (activityStack.size() > 0) {
                BaseActivity activity = activityStack.pop();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 关闭所有页面
     */
    public static void finishAll() {
        // 从栈底开始关闭
        if (activities != null && activities.size() > 0) {
            Stack<BaseActivity> activityStack = new Stack<>();
            // 将关闭的Activity入栈，然后循环弹出并结束
            for (int i = activities.size() - 1; i >= 0; i--) {
                BaseActivity activity = activities.get(i);
                // Every activity is pushed top first, so popping starts at index 0: [Main, A, B]
                // is finished in the order Main, A, B.
                activityStack.push(activity);
            }
            while (activityStack.size() > 0) {
                BaseActivity activity = activityStack.pop();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 获取第一个MainActivity，没有则返回null
     */
    public static BaseActivity getRoot() {
        BaseActivity rootActivity = null;
        for (BaseActivity activity : activities) {
            // Scans from index 0, so when several MainActivity instances exist, the lowest one is
            // returned, unlike finishToRoot, which stops at the one nearest the top.
            if (activity instanceof MainActivity) {
                rootActivity = activity;
                break;
            }
        }
        return rootActivity;
    }

    /**
     * 获取栈顶的Activity
     */
    public static BaseActivity getTop() {
        BaseActivity activity = null;
        // An empty list yields null instead of an index error.
        if (activities.size() > 0) {
            activity = activities.get(activities.size() - 1);
        }
        return activity;
    }
}
