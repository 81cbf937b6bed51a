package unnamed;

import com.raltenex.net.ICommandTransport;

/**
 * Keeps the link alive while connected: a ping every "connect.ping_interval" minutes, which the
 * server must answer within "connect.ping_timeout" seconds, or the link is dropped.
 */
final class PingManager {
    /** The command that sends the next ping. */
    static final int SEND_PING = 202;
    /**
     * The slots name the pending posts, so stop and handlePingResponse can cancel each one on its
     * own.
     */
    private static final int PING_SLOT = 1;
    private static final int TIMEOUT_SLOT = 2;

    static void start() {
        // The option is in minutes: 5 gives 300000 ms.
        long interval = PlatformFactory.getOptions().getInt("connect.ping_interval") * 60000L;
        ErrorReporter.getQueue().postDelayed(PING_SLOT, new BaseMessage(SEND_PING), interval);
    }

    static void stop() {
        ErrorReporter.getQueue().cancel(PING_SLOT);
        ErrorReporter.getQueue().cancel(TIMEOUT_SLOT);
    }

    static void handlePingResponse() {
        // An answer in time cancels the pending "Ping timeout" error, so the link stays up.
        ErrorReporter.getQueue().cancel(TIMEOUT_SLOT);
    }

    /**
     * Sends a ping, waits for its answer and schedules the next one.
     */
    static void sendPing(ICommandTransport transport) throws Exception {
        transport.sendPing();
        // The option is in seconds: 30 gives 30000 ms.
        long timeout = PlatformFactory.getOptions().getInt("connect.ping_timeout") * 1000L;
        ErrorReporter.getQueue().postDelayed(TIMEOUT_SLOT, new ErrorCommand("Ping timeout"), timeout);
        // The next ping is scheduled whether or not this one is answered.
        start();
    }
}
