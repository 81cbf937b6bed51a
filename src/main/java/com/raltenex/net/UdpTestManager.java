/*
 * Tests candidate UDP hosts on a background thread and picks the best address, reporting results
 * through posted start and stop events and a quality level. runTests either asks for hosts through
 * a start event or re-tests the known ones. A round keeps the cycle going while two or more hosts
 * remain, by scheduling a delayed message, and posts a stop event otherwise. Connection events set
 * quality and level to 1; connecting posts the same message the timeout posts, disconnecting
 * cancels the pending one.
 */
package com.raltenex.net;

import com.raltenex.platform.ILogger;

import java.util.List;

import unnamed.BaseMessage;
import unnamed.BooleanCommand;
import unnamed.PlatformFactory;
import unnamed.BaseCallListener;
import unnamed.QualityChangeNotifier;
import unnamed.ErrorReporter;
import unnamed.HostPicker;
import unnamed.HostAddress;

public final class UdpTestManager extends BaseCallListener {
    private static final UdpTestManager INSTANCE = new UdpTestManager();

    public static final HostAddress NO_ADDRESS = HostAddress.create(0, 0);

    /**
     * Delay of the message posted by scheduleTimeout: 10 × 60 × 1000 = 600000 ms.
     */
    private static final long TEST_TIMEOUT_MS = 10 * 60 * 1000;

    private static final ILogger LOG =
            PlatformFactory.getLogger(UdpTestManager.class.getSimpleName());

    private HostPicker hostPicker;
    private QualityChangeNotifier qualityNotifier;
    /**
     * Serializes test threads so two rounds never run hostPicker.testHosts and the host check at
     * once.
     */
    private final Object lock = new Object();

    public interface QualityChangeListener {
        void onQualityDegraded(int oldLevel);
        void onQualityImproved(int oldLevel);
    }

    public static UdpTestManager getInstance() {
        return INSTANCE;
    }

    public UdpTestManager() {
        hostPicker = new HostPicker();
        qualityNotifier = new QualityChangeNotifier();
    }

    public final void reset() {
        hostPicker.reset();
    }

    public final void runTests() {
        // With no known hosts there is nothing to test, so a start event is posted instead.
        if (hostPicker.getHosts().isEmpty()) {
            sendStartEvent();
        } else {
            testHosts(hostPicker.getHosts());
        }
    }

    public final void testHosts(final List<HostAddress> hosts) {
        if (hosts.isEmpty()) {
            // An empty list only schedules the next round.
            scheduleTimeout();
        } else {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        synchronized (lock) {
                            hostPicker.testHosts(hosts);
                            List<HostAddress> currentHosts = hostPicker.getHosts();
                            // Quality 0 while any host survived the test, 1 when none did.
                            updateQuality(!currentHosts.isEmpty());
                            // Fewer than two hosts, e.g. one left after testing, ends the cycle
                            // with a stop event; two or more schedule another round in ten
                            // minutes.
                            if (currentHosts.size() < 2) {
                                sendStopEvent();
                            } else {
                                scheduleTimeout();
                            }
                        }
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }) .start();
        }
    }

    private void updateQuality(boolean isGoodQuality) {
        if (isGoodQuality) {
            qualityNotifier.setQuality(0);
        } else {
            qualityNotifier.setQuality(1);
        }
    }

    private static void scheduleTimeout() {
        // Posted with tag 3 so eventDisconnected can cancel it through cancel(3).
        ErrorReporter.getInstance().postDelayed(3,
                new BaseMessage(15), TEST_TIMEOUT_MS);
    }

    private static void sendStartEvent() {
        ErrorReporter.getInstance().post(new BooleanCommand(true));
    }

    private static void sendStopEvent() {
        ErrorReporter.getInstance().post(new BooleanCommand(false));
    }

    public final HostAddress getBestAddress() {
        // The option turns UDP off entirely; callers get NO_ADDRESS, never null, whether disabled
        // or no address was found.
        if (PlatformFactory.getOptions().getBoolean("connect.disable_udp")) {
            return NO_ADDRESS;
        }
        HostAddress address = hostPicker.getBestAddress();
        return address != null ? address : NO_ADDRESS;
    }

    public final void addQualityListener(QualityChangeListener listener) {
        qualityNotifier.addListener(listener);
    }

    private void removeQualityListener(QualityChangeListener listener) {
        qualityNotifier.removeListener(listener);
    }

    @Override
    public final void eventConnected() {
        // Posts at once the same message that scheduleTimeout delays.
        ErrorReporter.getInstance().post(new BaseMessage(15));
        qualityNotifier.setQuality(1);
        qualityNotifier.setLevel(1);
    }

    @Override
    public final void eventDisconnected(String remoteName) {
        ErrorReporter.getInstance().cancel(3);
        qualityNotifier.setQuality(1);
        qualityNotifier.setLevel(1);
    }

    public final void setQualityLevel(int messageLevel) {
        qualityNotifier.setLevel(messageLevel);
    }
}
