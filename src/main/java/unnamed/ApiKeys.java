package unnamed;

/**
 * The key the app shows the registration host. Its value is the operator's; the stand-in host
 * takes any key.
 */
public final class ApiKeys {
    private static final int KEY = 1;

    private ApiKeys() {
    }

    public static int getKey() {
        return KEY;
    }
}
