package unnamed;

import android.content.Context;

import com.raltenex.platform.security.ICertificateStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's own certificate and private key (PKCS#8), kept in the app's files, and the root
 * certificate that the settings choose from the assets' cert folder.
 */
public final class CertificateStore implements ICertificateStore {
    private static final String CERTIFICATE_FILE = "client_certificate.der";
    private static final String PRIVATE_KEY_FILE = "client_key.der";

    private final Context context;

    public CertificateStore(final Context context) {
        this.context = context;
    }

    /**
     * True once both the certificate and the private key are stored.
     */
    @Override
    public final boolean isInitialized() throws IOException {
        // One file without the other counts as not initialized.
        return file(CERTIFICATE_FILE).exists() && file(PRIVATE_KEY_FILE).exists();
    }

    @Override
    public final byte[] getCertificate() throws IOException {
        // Throws FileNotFoundException when no certificate is stored yet.
        return IoUtils.readAll(new FileInputStream(file(CERTIFICATE_FILE)));
    }

    @Override
    public final byte[] getPrivateKey() throws IOException {
        return IoUtils.readAll(new FileInputStream(file(PRIVATE_KEY_FILE)));
    }

    public final void setCertificate(final byte[] certificate) throws IOException {
        // FileOutputStream replaces any earlier file.
        IoUtils.writeBytes(certificate, new FileOutputStream(file(CERTIFICATE_FILE)));
    }

    public final void setPrivateKey(final byte[] pkcs8) throws IOException {
        IoUtils.writeBytes(pkcs8, new FileOutputStream(file(PRIVATE_KEY_FILE)));
    }

    /**
     * Forgets the phone's certificate and key.
     */
    public final void reset() {
        // Results are ignored, so a file that is already missing is fine.
        file(CERTIFICATE_FILE).delete();
        file(PRIVATE_KEY_FILE).delete();
    }

    @Override
    public final byte[] getRootCertificate() throws IOException {
        // The setting names a file relative to the assets' cert folder. An unknown name makes
        // open() throw IOException.
        String root = AppSettings.getInstance().getString("auth.root_cert");
        return IoUtils.readAll(context.getAssets().open("cert/" + root));
    }

    private File file(final String name) {
        // The app's private files directory.
        return new File(context.getFilesDir(), name);
    }
}
