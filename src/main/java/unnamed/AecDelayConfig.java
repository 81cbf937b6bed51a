package unnamed;

/**
 * The play delay of the voice loopback ("audio.aec.playdelay"): how many packets its link holds
 * back, as a network would, before they are played and echo back into the microphone.
 */
public final class AecDelayConfig {
    private final int packets;

    public AecDelayConfig(final int packets) {
        this.packets = packets;
    }

    public final void setNetworkConnection(final AudioEngine.LoopbackConnection connection) {
        // The value counts packets; the connection applies the delay, and this class only holds
        // it.
        connection.setDelay(packets);
    }
}
