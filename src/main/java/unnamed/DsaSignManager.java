/*
 * Signs and verifies data with SHA1withDSA. Signing takes a PKCS#8-encoded private key and
 * verification takes an X.509 certificate. The interface methods decode the key or certificate and
 * pass it to the varargs sign and verify, which feed each array into the signature in order.
 */
package unnamed;

import com.raltenex.platform.security.ISignManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

public final class DsaSignManager implements ISignManager
{
    private static byte[] signPkcs8(final byte[] privateKey, final byte[]... data) throws Exception
    {
        final KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKey);

        final PrivateKey pk = keyFactory.generatePrivate(privateKeySpec);
        return sign(pk, data);
    }

    public static byte[] sign(final PrivateKey pk, final byte[]... data) throws Exception
    {
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initSign(pk);

        // The pieces are hashed back to back, so signing (a, b) equals signing their
        // concatenation, and the verifier must pass the same bytes in the same order.
        for (byte[] datum : data)
        {
            signature.update(datum);
        }

        return signature.sign();
    }

    private static boolean verifyCertificate(final byte[] certificate, final byte[] signedData, final byte[]... data) throws Exception
    {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream inStream = new ByteArrayInputStream(certificate);

        // A certificate that cannot be parsed raises an exception rather than producing a false
        // result.
        Certificate cert = cf.generateCertificate(inStream);

        inStream.close();

        return verify(cert, signedData, data);
    }

    public static boolean verify(final Certificate cert, final byte[] signedData, final byte[]... data) throws Exception
    {
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initVerify(cert);

        for (byte[] datum : data)
        {
            signature.update(datum);
        }

        // A signature that does not match returns false, but a malformed signature encoding throws
        // instead.
        return signature.verify(signedData);
    }

    @Override
    public final byte[] sign(final byte[] pkcs8EncodedPrivateKey, final byte[] data1, final byte[] data2) throws Exception
    {
        return DsaSignManager.signPkcs8(pkcs8EncodedPrivateKey, data1, data2);
    }

    @Override
    public final boolean verify(final byte[] x509EncodedCertificate, final byte[] signedData, final byte[] data1, final byte[] data2) throws Exception
    {
        return DsaSignManager.verifyCertificate(x509EncodedCertificate, signedData, data1, data2);
    }
}
