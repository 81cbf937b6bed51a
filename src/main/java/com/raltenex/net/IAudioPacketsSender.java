/*
 * Outgoing audio path: one packet per call, a buffer plus its length.
 */
package com.raltenex.net;

public interface IAudioPacketsSender {
    void sendAudioPacket(byte buf[], int len) throws Exception;
}
