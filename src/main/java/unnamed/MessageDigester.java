/*
 * Adapts a java.security.MessageDigest to the IDigester interface. The update methods return this
 * for chaining, and the digest methods finish the hash.
 */
package unnamed;

import com.raltenex.platform.security.IDigester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implementation of {@link IDigester} interface on top of {@link java.security.MessageDigest}.
 * 
 */
public final class MessageDigester implements IDigester {
    

    /**
     * Constructs a digester for the given algorithm.
     * 
     * @throws NoSuchAlgorithmException
     *             if the algorithm is not available.
     */
    public MessageDigester(String alg) throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance(alg);
        digest.reset();
    }

    @Override
    public final IDigester update(byte[] input, int offset, int len)
            throws Exception {
        digest.update(input, offset, len);
        return this;
    }

    @Override
    public final byte[] digest(byte[] input, int offset, int len)
            throws Exception {
        // The result covers everything fed through earlier update calls plus this slice, so
        // digest(b) equals update(b).digest(). MessageDigest.digest resets the state afterwards,
        // leaving the instance ready for a new hash.
        return update(input, offset, len).digest();
    }

    @Override
    public final IDigester update(byte[] input) throws Exception {
        // Whole-array overload; a null input throws NullPointerException on input.length.
        return update(input, 0, input.length);
    }

    @Override
    public final byte[] digest(byte[] input) throws Exception {
        return digest(input, 0, input.length);
    }

    @Override
    public final byte[] digest() throws Exception {
        return digest.digest();
    }

    @Override
    public final IDigester reset() {
        digest.reset();
        return this;
    }

   

    private MessageDigest digest;

}
