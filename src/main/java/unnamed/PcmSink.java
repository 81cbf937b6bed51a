package unnamed;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioPcmSink;
import com.raltenex.audio.IAudioSender;

/**
 * PCM sink that encodes each filled buffer and hands it to an audio sender.
 * 
 */
public final class PcmSink implements IAudioPcmSink {
	private IAudioSender sender;
	private short[] buffer;
	
	private IAudioCodec codec;

	/**
	 * Must be called before advance. frameSize sets the PCM buffer, which the caller fills from
	 * offset 0.
	 */
	public void configure(IAudioCodec codec, IAudioSender sender, int frameSize) {
		this.codec = codec;
		this.sender = sender;
		this.buffer = new short[frameSize];
	}

	/**
	 * The buffer is kept. advance throws NullPointerException until configure runs again.
	 */
	public void reset() {
		codec = null;
		sender = null;
	}

	@Override
	public short[] getPcmBuffer() {
		return buffer;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public void advance(int length) throws Exception {
		byte[] out = sender.getFrame();
		int offset = sender.getOffset();
		
		// get an encoded frame
		int bytesInFrame = codec.encode(buffer, length, out, offset);
		// hand the encoded frame to the sender
		sender.advance(bytesInFrame);
	}	
}
