package unnamed;

/**
 * Told the result of a UDP probe: the round trip in milliseconds, or -1 when it failed.
 */
public interface ProbeCallback {

    /**
     * The checker that ran the probe is passed in, so one callback can serve several checkers.
     */
    void onResult(UdpTransportChecker checker, long roundTripMillis);
}
