package unnamed;

import java.util.Vector;

/**
 * Type 113: a batch of uids whose presence is subscribed (force true) or unsubscribed.
 */
public final class SubscribeCommand extends BaseMessage {

    private Vector topics;
    private boolean force;

    public SubscribeCommand(Vector topics, boolean force) {
        // 113 is handled by SubscribeTransition in the connected states.
        super(113);
        this.topics = topics;
        this.force = force;
    }

    public final Vector getTopics() {
        // This returns the Vector itself, not a copy.
        return this.topics;
    }

    public final boolean isForce() {
        return this.force;
    }
}
