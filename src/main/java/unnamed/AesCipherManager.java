/*
 * Provides AES-CBC encryption with PKCS7 padding and PKCS#5 v2 (PBKDF2) key derivation through the
 * SpongyCastle provider. The IV is held as instance state, so setIv must be called before encrypt
 * or decrypt, and it applies to every later call on this object. Encrypt and decrypt share one
 * transform path that differs only in cipher mode.
 */
package unnamed;

import com.raltenex.platform.security.ICipherManager;

import java.security.AlgorithmParameters;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class AesCipherManager implements ICipherManager
{
    /**
     * Registering the provider when the class loads makes the "SC" provider name used in transform
     * resolvable.
     */
    static
    {
        Security.addProvider(new BouncyCastleProvider());
    }

    private byte[] iv;

    @Override
    public final void setIv(final byte[] v)
    {
        iv = v;
    }

    @Override
    public final void wipe(final byte[] data)
    {
        java.util.Arrays.fill(data, (byte) 0);
    }

    @Override
    public final byte[] deriveKey(final char[] password, final byte[] salt, final int keySize)
    {
        // keySize is in bits, so 256 yields a 32-byte key; the iteration count is fixed at 1000.
        return deriveKey(new PBEKeySpec(password, salt, 1000, keySize), keySize);
    }

    private static byte[] deriveKey(PBEKeySpec keySpec, int keySize)
    {
        PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();

        byte[] derivedKey;

        // PKCS5PasswordToBytes turns each char into one byte. That byte copy is zeroed below once
        // the key is derived, while the caller's char array is left untouched.
        byte[] derivedPassword = PBEParametersGenerator.PKCS5PasswordToBytes(keySpec.getPassword());

        generator.init(derivedPassword, keySpec.getSalt(), keySpec.getIterationCount());

        derivedKey = ((KeyParameter) generator.generateDerivedParameters(keySize)).getKey();

        for (int i = 0; i != derivedPassword.length; i++)
        {
            derivedPassword[i] = 0;
        }

        return derivedKey;
    }

    @Override
    public final byte[] encrypt(byte[] key, byte[] data) throws Exception
    {
        return transform(key, data, Cipher.ENCRYPT_MODE, "PKCS7Padding");
    }

    @Override
    public final byte[] decrypt(byte[] key, byte[] data) throws Exception
    {
        // Removes the PKCS7 padding that encrypt adds; a bad pad (wrong key or IV) throws.
        return transform(key, data, Cipher.DECRYPT_MODE, "PKCS7Padding");
    }

    private byte[] transform(final byte[] key, final byte[] data, final int opmode, final String padding) throws Exception
    {
        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        final AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("AES", "SC");

        // A null iv makes IvParameterSpec throw here, so encryption fails until setIv has run.
        algorithmParameters.init(new IvParameterSpec(iv));

        final Cipher cipher = Cipher.getInstance("AES/CBC/" + padding, "SC");

        cipher.init(opmode, keySpec, algorithmParameters);

        return cipher.doFinal(data);
    }
}
