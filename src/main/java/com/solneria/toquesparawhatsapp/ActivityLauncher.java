/*
 * Starts another screen from a parent Activity. launchIntent passes a ready Intent to
 * LifecycleHelper. launchActivityByName builds a full class name from the app package and a short
 * name. If that class is an Activity, it is launched the same way. Otherwise an instance is
 * created and each declared method named runIntent is called with the parent. Both launch paths
 * call LifecycleHelper.prepare and then LifecycleHelper.runTask with a LaunchTask, so keep that
 * order.
 */
package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity parentActivity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.runTask(parentActivity, new LaunchTask(parentActivity, intent));
    }

    public static void launchActivityByName(Activity parentActivity, String activityName, String displayName) {
        // Only the package name and a dot are prefixed, so activityName must be relative to the
        // package, for example "Audio45611" gives "com.solneria.toquesparawhatsapp.Audio45611".
        String fullClassName = parentActivity.getPackageName() + '.' + activityName;
        try {
            Class<?> activityClass = Class.forName(fullClassName);
            // isAssignableFrom is true for Activity and any subclass, and only those classes take
            // the Intent path.
            if (Activity.class.isAssignableFrom(activityClass)) {
                Intent launchIntent = new Intent(parentActivity, activityClass);
                // If the activity is already in the task,
                // the activities above it are finished instead of a new copy being stacked.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.runTask(parentActivity, new LaunchTask(parentActivity, launchIntent));
                return;
            }
            // Not an activity: instantiate it and invoke its runIntent methods reflectively
            Object activityInstance = activityClass.newInstance();
            // Every declared runIntent is invoked on the same instance with the parent as its
            // single argument.
            for (Method method : activityClass.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // A runIntent that throws is wrapped in InvocationTargetException and
                        // ignored here, so the loop goes on to the next match.
                        method.invoke(activityInstance, new Object[]{parentActivity});
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}
