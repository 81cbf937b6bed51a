/*
 * Runs a handshake over a command transport and returns an integer result.
 */
package com.raltenex.platform;

import com.raltenex.net.ICommandTransport;

public interface IHandshaker {

	int start(ICommandTransport transport) throws Exception;
}
