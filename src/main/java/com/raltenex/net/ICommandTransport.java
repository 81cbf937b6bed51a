package com.raltenex.net;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Command channel to the server; every call may fail with a checked exception.
 */
public interface ICommandTransport {
    /**
     * Sends a message and waits for one of the expected results, resending every retryInterval.
     */
    void sendTable(Hashtable message, Vector expectedResults,
            int retryInterval) throws Exception;

    /**
     * The oob flag selects out-of-band delivery.
     */
    void sendList(Vector data, boolean oob) throws Exception;

    void sendBytePair(byte data1[], byte data2[]) throws Exception;

    void sendStringPair(String data1, String data2) throws Exception;

    void sendText(String text) throws Exception;

    void sendMessage(int command, String number, String name,
            boolean retry) throws Exception;

    void sendHeader(byte data[]) throws Exception;

    void sendPayload(byte data[]) throws Exception;

    void sendTrailer(byte data[]) throws Exception;

    void requestStatus() throws Exception;

    void requestInfo() throws Exception;

    void requestStop() throws Exception;

    void requestStart() throws Exception;

    void requestReset() throws Exception;

    void setEnabled(boolean enable) throws Exception;
}
