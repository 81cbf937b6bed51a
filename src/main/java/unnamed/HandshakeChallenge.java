/*
 * Holds the server's handshake reply: its certificate chain, its Diffie-Hellman public value and
 * an encrypted field read through getIv. The arrays are stored and returned as given, without
 * copying.
 */
package unnamed;

public final class HandshakeChallenge extends BaseMessage
{
    private byte[] publicValue;
    private byte[] iv;
    private byte[][] certChain;

    public HandshakeChallenge(byte[][] certChain, byte[] publicValue, byte[] iv)
    {
        super(10); // 0x0A

        this.certChain = certChain;
        this.publicValue = publicValue;
        this.iv = iv;
    }

    public final byte[][] getCertChain()
    {
        return this.certChain;
    }

    public final byte[] getPublicValue()
    {
        return this.publicValue;
    }

    public final byte[] getIv()
    {
        return this.iv;
    }
}
