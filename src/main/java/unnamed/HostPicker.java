/*
 * Probes a list of UDP hosts in parallel and keeps those that answered, ordered by round-trip
 * time. testHosts opens one UdpConnector and one probe thread per candidate, and each probe's
 * callback stores its time in a map shared by all threads. It waits until one common deadline,
 * closes every socket and joins all threads before it filters and sorts. The kept list is swapped
 * in whole under the object's lock, so getHosts, getBestAddress and reset each see either the old
 * list or the new one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rates UDP hosts by probing each one and keeps those that answered, fastest first.
 */
public final class HostPicker {
    private static final int PROBES = 2;
    /** How long a host has to answer its probes. */
    private static final long PROBE_TIMEOUT_MS = 3000;

    private List<HostAddress> hosts = new ArrayList<HostAddress>();

    public final synchronized void reset() {
        hosts = new ArrayList<HostAddress>();
    }

    public final synchronized List<HostAddress> getHosts() {
        return hosts;
    }

    /**
     * Probes all hosts at once; a host that does not answer in time is dropped.
     */
    public final void testHosts(final List<HostAddress> candidates) throws InterruptedException {
        // Probe threads write their round-trip here under the map's own lock, and the sort below
        // reads it.
        final Map<HostAddress, Long> results = new HashMap<HostAddress, Long>();
        final List<UdpConnector> connectors = new ArrayList<UdpConnector>();
        final List<Thread> threads = new ArrayList<Thread>();
        for (final HostAddress host : candidates) {
            try {
                UdpConnector connector = new UdpConnector();
                connector.connect(ByteUtils2.intToIpString(host.getAddress()), host.getPort());
                connectors.add(connector);
                Thread thread = new Thread(new UdpTransportChecker(connector, new ProbeCallback() {
                    @Override
                    public void onResult(UdpTransportChecker checker, long roundTripMillis) {
                        synchronized (results) {
                            results.put(host, roundTripMillis);
                        }
                    }
                }, PROBES), "UdpProbe");
                threads.add(thread);
                thread.start();
            } catch (java.io.IOException e) {
                // -1 marks a host whose socket could not be opened; the filter below drops it just
                // like a host that never answered.
                results.put(host, -1L);
            }
        }
        // All threads share one deadline: if the first join takes 2500 ms, the next waits at most
        // about 500 ms, so the whole wait stays near 3000 ms and not 3000 ms per host. Math.max
        // keeps each timeout at 1 ms or more, because join(0) would wait forever.
        long deadline = System.currentTimeMillis() + PROBE_TIMEOUT_MS;
        for (Thread thread : threads) {
            thread.join(Math.max(1, deadline - System.currentTimeMillis()));
        }
        // A probe still waiting gets its socket closed, which fails it.
        for (UdpConnector connector : connectors) {
            try {
                connector.disconnect();
            } catch (java.io.IOException e) {
            }
        }
        // Waits for every probe thread to end, so no callback writes to results while the answers
        // are read and sorted below.
        for (Thread thread : threads) {
            thread.join();
        }
        List<HostAddress> answered = new ArrayList<HostAddress>();
        for (HostAddress host : candidates) {
            Long rtt = results.get(host);
            // A null time means the probe never reported before its socket was closed.
            if (rtt != null && rtt >= 0) {
                answered.add(host);
            }
        }
        // Collections.sort is stable, so hosts with equal times keep their order in candidates;
        // every host compared here has a non-null time, because it passed the filter.
        Collections.sort(answered, new Comparator<HostAddress>() {
            @Override
            public int compare(HostAddress a, HostAddress b) {
                return Long.compare(results.get(a), results.get(b));
            }
        });
        // The field gets a new list and no list is changed in place, so a list handed out earlier
        // by getHosts stays as it was.
        synchronized (this) {
            hosts = answered;
        }
    }

    /**
     * The fastest host, or null when none answered.
     */
    public final synchronized HostAddress getBestAddress() {
        return hosts.isEmpty() ? null : hosts.get(0);
    }
}
