package com.raltenex.net;

import com.raltenex.audio.IAudioReceiver;

import java.io.IOException;

/**
 * Network layer: initialize first, then connect; reconnect moves the link to another server.
 */
public interface INetwork {
    void initialize() throws IOException;

    void connect(String server, int port) throws Exception;

    void disconnect() throws IOException;
    
    /**
     * Moves the link to the server that a redirect names.
     */
    void reconnect(String server, int port, int timeout) throws Exception;
    
    void setAudioReceiver(IAudioReceiver receiver);
    
    void setBufferSize(int size);
    
    void sendCommand(int command, String name, int value) throws Exception;
}
