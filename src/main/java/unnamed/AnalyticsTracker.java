package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (an outside service): each page view becomes an
 * AnalyticsEvent that is only recorded here, in a list in memory, and goes nowhere.
 */
public final class AnalyticsTracker {
    /**
     * Guarded by the class lock that trackView holds; nothing here reads or clears it.
     */
    private static final List<AnalyticsEvent> views = new ArrayList<AnalyticsEvent>();

    private AnalyticsTracker() {
    }

    public static synchronized void trackView(String page) {
        // The whole screen's size from the system resources, read again for each view.
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        // One session per process; a page view carries no label and no value (-1).
        views.add(new AnalyticsEvent(1, "pageview", AnalyticsEvent.PAGE_VIEW_CATEGORY, page, null, -1,
                screen.widthPixels, screen.heightPixels));
    }
}
