package com.raltenex.chains;

import java.io.IOException;

/**
 * A link's blocking read or write was interrupted; the chain goes on with its next pass.
 */
public class ChainInterruptedException extends IOException {

	public ChainInterruptedException(String message) {
		// An IOException, so callers that catch IOException also catch it.
		super(message);
	}
}
