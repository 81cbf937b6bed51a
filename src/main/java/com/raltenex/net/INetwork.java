package com.raltenex.net;

import com.raltenex.audio.IAudioReceiver;

import java.io.IOException;

/**
 * Network layer: initialize first, then connect, then open an audio channel.
 */
public interface INetwork {
    void initialize() throws IOException;

    void connect(String server, int port) throws Exception;

    void disconnect() throws IOException;
    
    /**
     * Opens the audio channel with the requested bandwidth.
     */
    void openChannel(String server, int port, int bandwidth) throws Exception;
    
    void setAudioReceiver(IAudioReceiver receiver);
    
    void setBufferSize(int size);
    
    void sendCommand(int command, String name, int value) throws Exception;
}
