/*
 * Keeps a list of the app's live activities, learned from the application's lifecycle callbacks
 * once register is called. Activities join the list when created and leave it when destroyed.
 * delACT uses the list to finish every open screen of a given class.
 */
package com.elrolor.yunshllibrary.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, learnt from the application's lifecycle callbacks.
 */
public class MActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final MActivityManager instance = new MActivityManager();
    /**
     * Listed in creation order. It is filled only after register has been called with the
     * application.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MActivityManager getInstance() {
        return instance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes every live activity of that class.
     */
    public void delACT(Class<?> cls) {
        // Loops over a copy, so the list can change during the loop without breaking it. The class
        // must match exactly, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the entry on destroy keeps a finished screen from staying in the list and being
        // finished again.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
