package unnamed;

/**
 * Custom details attached to an AnalyticsEvent.
 */
public final class EventDetails {
}
