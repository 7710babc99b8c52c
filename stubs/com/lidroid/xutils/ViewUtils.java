/* Stand-in for xUtils 2: applies an activity's @ContentView, @ViewInject and @OnItemClick. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        Class<?> cls = activity.getClass();
        if (cls.isAnnotationPresent(ContentView.class)) {
            activity.setContentView(cls.getAnnotation(ContentView.class).value());
        }
        try {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(field.getAnnotation(ViewInject.class).value()));
                }
            }
        } catch (IllegalAccessException e) {
            // Throws here, unlike xUtils 2, which logs a failed injection and goes on with the
            // next field.
            throw new IllegalStateException(e);
        }
        for (final Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(OnItemClick.class)) {
                method.setAccessible(true);
                // With no null check, a missing view throws here, where xUtils 2 skips it.
                AdapterView<?> view = (AdapterView<?>) activity.findViewById(method.getAnnotation(OnItemClick.class).value());
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            method.invoke(activity, parent, view, position, id);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
