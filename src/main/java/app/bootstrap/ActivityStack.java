/*
 * Keeps one shared list of activities: push appends and pop removes, so the list runs in push
 * order, and getActivity searches it from the newest end.
 */
package app.bootstrap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The live activities, oldest first, as the lifecycle tracker reports them. */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void pop(Activity activity) {
        // Only the first occurrence is removed, so an activity pushed twice is still listed once
        // after one pop.
        activities.remove(activity);
    }

    /** The newest live activity of that class, or null. */
    public Activity getActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Classes are compared exactly, so a subclass of cls doesn't match.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }
}
