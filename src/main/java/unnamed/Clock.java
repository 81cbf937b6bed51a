/*
 * Holds a replaceable shared instance, but currentTimeMillis ignores it and reads
 * System.currentTimeMillis directly.
 */
package unnamed;

public final class Clock {
    private static Clock instance = new Clock();

    public static Clock getInstance() {
        return instance;
    }

    private static void setInstance(Clock instance) {
        Clock.instance = instance;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
