/*
 * Holds one process-wide list of activities that callers add and remove, so that all live
 * instances of a given activity class can later be finished.
 */
package sdk.lib.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's live activities (every BaseActivity registers itself).
 */
public class SdkActivityManager {
    private static final SdkActivityManager instance = new SdkActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static SdkActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every live instance of the class. */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy so the list may change while activities are finishing. The class match
        // is exact, so subclasses are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
