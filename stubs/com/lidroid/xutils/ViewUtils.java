package com.lidroid.xutils;

// Stand-in for the xUtils library (com.lidroid.xutils): fills an activity's @ViewInject fields
// with the views of the given ids.

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
    public static void inject(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(activity, activity.findViewById(inject.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
