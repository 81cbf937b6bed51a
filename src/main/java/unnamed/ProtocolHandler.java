/*
 * Declares the codec between commands and wire bytes, with no implementation of its own. decode
 * turns one received byte array into an ICommand, and each build method returns the bytes of one
 * outgoing packet. Subclasses supply the encoding and report it through getVersion.
 */
package unnamed;

import com.raltenex.sm.cmd.ICommand;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the packets the client sends and decodes the ones the server sends.
 */
public abstract class ProtocolHandler {

    public abstract Version getVersion();

    /**
     * Declared to throw TransportException, so callers must treat bytes that cannot be decoded as
     * a transport error.
     */
    public abstract ICommand decode(byte[] data) throws TransportException;

    public abstract byte[] buildHandshakeDebug();

    public abstract byte[] buildHandshakeCertificate(byte[] certificate);

    public abstract byte[] buildHandshakePassphrase(byte[] passwordHash);

    public abstract byte[] buildReady();

    public abstract byte[] buildMessage(String destination, String content);

    public abstract byte[] buildInvite(String destination);

    public abstract byte[] buildCertificateResponse(byte[] certChain, byte[] signature);

    public abstract byte[] buildPassphraseResponse(byte[] passwordHash);

    public abstract byte[] buildUdpListRequest(boolean accepted);

    /**
     * The ping interval travels in the same service message as the codec settings and the uids.
     */
    public abstract byte[] buildServiceMessage(Hashtable codecSettings, Vector uids,
            int pingInterval);

    public abstract byte[] buildSubscribeRequest(Vector uids, boolean subscribe);

    public abstract byte[] buildInitSessionOut(String addressTo, HostAddress sp);

    public abstract byte[] buildInitSessionAccept(HostAddress sp);

    public abstract byte[] buildHangup();

    public abstract byte[] buildPing();
}
