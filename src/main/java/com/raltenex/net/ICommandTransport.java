/*
 * Declares every outgoing command of a session, from service setup and subscriptions through
 * certificate and passphrase handshake, messaging, session start, ping and hangup. Each method
 * declares Exception, so callers must handle a failed send.
 */
package com.raltenex.net;

import java.util.Hashtable;
import java.util.Vector;

public interface ICommandTransport {
    /**
     * Sends the service message: the codec settings, the uids' list and the ping interval.
     */
    void sendServiceMessage(Hashtable codecSettings, Vector uids,
            int pingInterval) throws Exception;

    /**
     * With subscribe false, the uids are unsubscribed.
     */
    void sendSubscribeRequest(Vector uids, boolean subscribe) throws Exception;

    void sendCertificateResponse(byte certificate[], byte signature[]) throws Exception;

    void sendMessage(String to, String message) throws Exception;

    void sendInitSessionOut(String to) throws Exception;

    /**
     * Unlike the two-argument form, this overload carries a caller-chosen id and a flag asking for
     * a delivery status.
     */
    void sendMessage(int id, String to, String message,
            boolean requestDeliveryStatus) throws Exception;

    void sendHandshakeCertificate(byte data[]) throws Exception;

    void sendHandshakePassphrase(byte data[]) throws Exception;

    void sendPassphraseResponse(byte data[]) throws Exception;

    void sendHandshakeDebug() throws Exception;

    void sendReady() throws Exception;

    void sendInitSessionAccept() throws Exception;

    void sendHangup() throws Exception;

    void sendPing() throws Exception;

    void sendUdpListRequest(boolean accepted) throws Exception;
}
