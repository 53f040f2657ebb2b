package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's live screens, oldest first.
 */
public final class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();

    /** The newest screen that is not finishing or destroyed, or null. */
    public static Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
