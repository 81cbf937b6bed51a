/*
 * Holds a two-dimensional block array, a nonce and a signature, passing 12 to the BaseMessage
 * constructor; the arrays are stored and returned as given.
 */
package unnamed;

public final class SignedMessage extends BaseMessage  {
	
	private byte[][] blocks;
	private byte[] nonce;
	private byte[] signature;
	
	public SignedMessage(byte[][] blocks, byte[] nonce, byte[] signature) {
		super(12);
		this.blocks = blocks;
		this.nonce = nonce;
		this.signature = signature;
	}
	
	public final byte[][] getBlocks() { return blocks; }
	public final byte[] getNonce() { return nonce; }
	public final byte[] getSignature() { return signature; }
	
}
