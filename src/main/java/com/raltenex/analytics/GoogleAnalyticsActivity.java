package com.raltenex.analytics;

import android.app.Activity;

/**
 * Stand-in for the analytics service's base activity: analytics is an outside service, so this is
 * a plain Activity; the page views its screens report are kept by {@link unnamed.AnalyticsTracker}.
 */
public class GoogleAnalyticsActivity extends Activity {
}
