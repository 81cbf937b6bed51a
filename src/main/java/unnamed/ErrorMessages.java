/*
 * Loads a properties file from the app assets and maps server response codes to message text, with
 * a generic fallback for unknown codes.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ErrorMessages {
    private static final String PROPERTIES_FILE = "call-response-codes.properties";
    private Properties properties;

    public static ErrorMessages fromContext(Context context) {
        try {
            // A missing or unreadable asset becomes a RuntimeException, so callers need no
            // IOException handling.
            return new ErrorMessages(context.getAssets().open(PROPERTIES_FILE));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private ErrorMessages(InputStream stream) throws IOException {
        try {
            properties = new Properties();
            properties.load(stream);
        } finally {
            // Closes the asset stream whether or not load succeeded.
            IoUtils.closeAll(stream);
        }
    }

    public final String get(String code) {
        return properties.getProperty(code, "Unknown message " + code
                + " from the Ringfield server. Please write a feedback to the Ringfield support.");
    }

}
