/*
 * Implements the public phone interface by turning each request into a command posted to the
 * shared state-machine queue from ErrorReporter. The work therefore happens when the queue
 * processes the command, not in the caller. Listener registration is passed straight to
 * ConnectionController, and presence subscriptions are split into batches before posting.
 */
package unnamed;

import com.raltenex.IEventListener;
import com.raltenex.IPhone;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;

import java.util.Vector;

public final class PhoneImpl implements IPhone {
    private static ILogger log = PlatformFactory.getLogger("Phone");
    private static final int MAX_UIDS_PER_BATCH = 1000;
    /**
     * Captured once at construction; every public method posts to this same queue.
     */
    private final SMQueue queue;

    public PhoneImpl() {
        queue = ErrorReporter.getQueue();
    }

    public final void init() {
        log.info("Initializing");
        queue.post(new BaseMessage(104));
    }

    @Override
    public final void connect() {
        log.info("Connecting");
        queue.post(new BaseMessage(105));
    }

    @Override
    public final void disconnect() {
        log.info("Disconnecting");
        queue.post(new BaseMessage(106));
    }

    @Override
    public final void call(String id) {
        log.info("Calling " + id);
        // id must be non-null. An empty id or the user's own uid is rejected with an error event,
        // and nothing is posted.
        if (!id.equals("")
                && !id.equals(PlatformFactory.getOptions().getString("auth.uid")))
            queue.post(new NumberCommand(id));
        else
            ConnectionController.getInstance().fireError("Number incorrect");
    }

    @Override
    public final void startSession() {
        log.info("Accepting");
        queue.post(new BaseMessage(108));
    }

    /**
     * Declining a session and hanging up post the same HangupCommand.
     */
    @Override
    public final void endSession() {
        log.info("Declining");
        queue.post(HangupCommand.create());
    }

    @Override
    public final void hangup() {
        log.info("Sending hangup");
        queue.post(HangupCommand.create());
    }

    @Override
    public final void addListener(IEventListener listener) {
        ConnectionController.getInstance().addListener(listener);
    }

    @Override
    public final void removeListener(IEventListener listener) {
        ConnectionController.getInstance().removeListener(listener);
    }

    @Override
    public final void sendMessage(int type, String to, String subject,
            boolean bcFlag) {
        queue.post(SendMessageCommand.createMessageWithFlag(type, to, subject, bcFlag));
    }

    @Override
    public final void setStatus(String to, String subject) {
        queue.post(SendMessageCommand.createSimple(to, subject));
    }

    @Override
    public final void subscribePresence(Vector ids) {
        sendUidList(ids, true);
    }

    @Override
    public final void unsubscribePresence(Vector ids) {
        sendUidList(ids, false);
    }

    private void sendUidList(Vector uids, boolean subscribe) {
        // An empty list posts nothing. Each batch returned by partition becomes one
        // SubscribeCommand with the same subscribe flag, so a list split into three batches posts
        // three commands.
        if (uids.size() != 0) {
            // split into batches of at most MAX_UIDS_PER_BATCH uids
            Object[] uidsArray = ByteUtils2.partition(uids, MAX_UIDS_PER_BATCH);
            for (int i = 0; i < uidsArray.length; i++) {
                Vector smallerList = (Vector) uidsArray[i];
                queue.post(new SubscribeCommand(smallerList, subscribe));
            }
        }
    }
}
