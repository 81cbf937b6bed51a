/*
 * Holds static millisecond timeout values, and the private constructor blocks instantiation
 * elsewhere.
 */
package unnamed;

public final class Timeouts {

	private static int connectTimeoutMs = 30000;
	@SuppressWarnings("unused")
	private static int retryDelayMs = 5000;

	private Timeouts() {
	}

}
