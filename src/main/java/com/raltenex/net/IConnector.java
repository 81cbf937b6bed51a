/*
 * Chain link that connects to a host and port and disconnects.
 */
package com.raltenex.net;

import com.raltenex.chains.IChainLink;

import java.io.IOException;

public interface IConnector extends IChainLink {
    void connect(String host, int port) throws IOException;

    void disconnect() throws IOException;
}
