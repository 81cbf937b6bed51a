package unnamed;

/**
 * The platform's event bus, as the factory hands it out; nothing posts to it yet.
 */
public final class EventBus {
}
