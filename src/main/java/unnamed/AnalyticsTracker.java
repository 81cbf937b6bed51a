package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (an outside service): the page views are only recorded
 * here, in a list in memory, and go nowhere.
 */
public final class AnalyticsTracker {
    private static final List<String> views = new ArrayList<String>();

    private AnalyticsTracker() {
    }

    public static synchronized void trackView(String page) {
        views.add(page);
    }
}
