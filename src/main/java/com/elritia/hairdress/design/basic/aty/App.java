/*
 * Keeps a record of open activities on the application object so they can all be finished at once.
 * Each activity is registered at most once, and removeALLActivity_ finishes every one still
 * running and then empties the record.
 */
package com.elritia.hairdress.design.basic.aty;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口，记录打开的Activity，重新登录或退出时全部关闭
 */
public class App extends Application {

    private List<Activity> activityList = new LinkedList<>();

    public void addActivity_(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity_(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void removeALLActivity_() {
        // Activities already finishing are skipped so finish() is not called on them twice.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
