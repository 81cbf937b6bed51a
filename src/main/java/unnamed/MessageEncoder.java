/*
 * Translates between protocol-buffer Packet messages and the application's commands. decode parses
 * incoming bytes and dispatches on the packet type to a ProtocolMapper parser, while the build
 * methods assemble outgoing Packets and serialize them to bytes, each with the type tag matching
 * the sub-message it sets. The three handshake builders share version, platform and system blocks
 * and read the uid, user hash and domain, so those must be set before a handshake is built.
 * PROTOCOL_VERSION comes from the compiled protocol defaults and is reported both by getVersion
 * and inside every handshake.
 */
package unnamed;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.raltenex.platform.IOptions;
import com.raltenex.protocol.IMVProtocol.CertificateResponse;
import com.raltenex.protocol.IMVProtocol.Codec;
import com.raltenex.protocol.IMVProtocol.EBitrateType;
import com.raltenex.protocol.IMVProtocol.ECodec;
import com.raltenex.protocol.IMVProtocol.ECodecBand;
import com.raltenex.protocol.IMVProtocol.EDestination;
import com.raltenex.protocol.IMVProtocol.EMessage;
import com.raltenex.protocol.IMVProtocol.EPlatforms;
import com.raltenex.protocol.IMVProtocol.ESubscribeRequest;
import com.raltenex.protocol.IMVProtocol.ETransport;
import com.raltenex.protocol.IMVProtocol.EType;
import com.raltenex.protocol.IMVProtocol.EUserListAction;
import com.raltenex.protocol.IMVProtocol.Endpoint;
import com.raltenex.protocol.IMVProtocol.HandshakeCertificate;
import com.raltenex.protocol.IMVProtocol.HandshakeDebug;
import com.raltenex.protocol.IMVProtocol.HandshakePassphrase;
import com.raltenex.protocol.IMVProtocol.Hangup;
import com.raltenex.protocol.IMVProtocol.InitSessionAccept;
import com.raltenex.protocol.IMVProtocol.InitSessionOut;
import com.raltenex.protocol.IMVProtocol.Message;
import com.raltenex.protocol.IMVProtocol.Packet;
import com.raltenex.protocol.IMVProtocol.PassphraseResponse;
import com.raltenex.protocol.IMVProtocol.Ping;
import com.raltenex.protocol.IMVProtocol.PlatformInfo;
import com.raltenex.protocol.IMVProtocol.ProtocolVersion;
import com.raltenex.protocol.IMVProtocol.Ready;
import com.raltenex.protocol.IMVProtocol.SubscribeRequest;
import com.raltenex.protocol.IMVProtocol.SystemInfo;
import com.raltenex.protocol.IMVProtocol.UdpListRequest;
import com.raltenex.protocol.IMVProtocol.UserList;
import com.raltenex.protocol.IMVProtocol.VersionInfo;
import com.raltenex.sm.cmd.ICommand;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Protocol message producer
 */
public final class MessageEncoder extends ProtocolHandler {
    /**
     * Supplies the user hash and domain part sent in every handshake; they are read at build time,
     * so changes made elsewhere show up in the next handshake.
     */
    private DomainIdentity credentials;
    /**
     * Source of the "auth.uid" and "auth.login" settings used by the handshake builders.
     */
    private IOptions options;

    public MessageEncoder(DomainIdentity credentials, IOptions options) {
        this.credentials = credentials;
        this.options = options;
    }

    @Override
    public final Version getVersion() {
        return PROTOCOL_VERSION;
    }

    @Override
    public final ICommand decode(byte[] data) throws TransportException {
        try {
            // Bytes that are not a valid Packet raise InvalidProtocolBufferException, which is
            // rethrown below as a TransportException.
            Packet message = Packet.parseFrom(data);
            ICommand result;
            // Each supported type maps to one ProtocolMapper call; Ping needs no parsing and
            // yields a fresh heartbeat command.
            switch (message.getType()) {
            case EType_ServerAccept:
                result = ProtocolMapper.parseLocationInfo(message);
                break;
            case EType_ServerDisconnect:
                result = ProtocolMapper.parseDisconnect(message);
                break;
            case EType_InitSessionIn:
                result = ProtocolMapper.parseInitSession(message);
                break;
            case EType_InitSessionResponse:
                result = ProtocolMapper.parseCodecInfo(message);
                break;
            case EType_BeginSession:
                result = ProtocolMapper.parseRemoteHosts(message);
                break;
            case EType_Hangup:
                result = ProtocolMapper.parseCommand(message);
                break;
            case EType_Message:
                result = ProtocolMapper.parseMessage(message);
                break;
            case EType_SubscribeResponse:
                result = ProtocolMapper.parseRoster(message);
                break;
            case EType_Ping:
                result = ProtocolMapper.createHeartbeat();
                break;
            case EType_CertificateRequest:
                result = ProtocolMapper.parseMedia(message);
                break;
            case EType_PassphraseRequest:
                result = ProtocolMapper.parseFrameCommand(message);
                break;
            case EType_MakeUdpTest:
                result = ProtocolMapper.parseConnectCommand(message);
                break;
            // Any packet type not listed, such as Ready or the handshake types built below, is
            // rejected rather than ignored.
            default:
                throw new TransportException(
                        "This type of incoming message is not supported.");
            }
            return result;
        } catch (InvalidProtocolBufferException e) {
            throw new TransportException(e);
        }
    }

    /**
     * Handshake without a credential payload: only version, platform, system, uid, hash and domain
     * are sent.
     */
    @Override
    public final byte[] buildHandshakeDebug() {
        String uid = options.getString("auth.uid");
        Packet message = Packet
                .newBuilder()
                .setHandshakeDebug(HandshakeDebug
                        .newBuilder()
                        .setVersion(buildVersionInfo())
                        .setPlatform(buildPlatformInfo())
                        .setSystem(buildSystemInfo())
                        .setUid(uid)
                        .setHash(credentials.getUserHash())
                        .setDomain(credentials.getDomainPart()))
                .setType(EType.EType_HandshakeDebug).build();
        return message.toByteArray();
    }

    /**
     * Same shared fields as the debug handshake plus the certificate bytes; copyFrom copies the
     * array, so later changes to certificate do not affect the packet.
     */
    @Override
    public final byte[] buildHandshakeCertificate(byte[] certificate) {
        String uid = options.getString("auth.uid");
        Packet message = Packet
                .newBuilder()
                .setHandshakeCertificate(HandshakeCertificate
                        .newBuilder()
                        .setVersion(buildVersionInfo())
                        .setPlatform(buildPlatformInfo())
                        .setSystem(buildSystemInfo())
                        .setUid(uid)
                        .setCertificate(ByteString.copyFrom(certificate))
                        .setHash(
                                credentials.getUserHash())
                        .setDomain(credentials.getDomainPart()))
                .setType(EType.EType_HandshakeCertificate).build();
        return message.toByteArray();
    }

    /**
     * Adds the "auth.login" setting and the passphrase hash to the shared handshake fields.
     */
    @Override
    public final byte[] buildHandshakePassphrase(byte[] passwordHash) {
        String uid = options.getString("auth.uid");
        String login = options.getString("auth.login");
        Packet message = Packet
                .newBuilder()
                .setHandshakePassphrase(HandshakePassphrase
                        .newBuilder()
                        .setVersion(buildVersionInfo())
                        .setPlatform(buildPlatformInfo())
                        .setSystem(buildSystemInfo())
                        .setUid(uid)
                        .setPassphrase(ByteString.copyFrom(passwordHash))
                        .setLogin(login)
                        .setHash(
                                credentials.getUserHash())
                        .setDomain(credentials.getDomainPart()))
                .setType(EType.EType_HandshakePassphrase).build();
        return message.toByteArray();
    }

    /**
     * Client build reported to the server as major 0, minor 87, build 715, fixed here rather than
     * read from the package.
     */
    private static SystemInfo.Builder buildSystemInfo() {
        return SystemInfo.newBuilder().setMajor(0)
                .setMinor(87).setBuild(715);
    }

    /**
     * Reports the display build string and device name from android.os.Build; RAM size is always
     * sent as 0.
     */
    private static PlatformInfo.Builder buildPlatformInfo() {
        return PlatformInfo.newBuilder()
                .setPlatform(EPlatforms.EPlatforms_ANDROID)
                .setDisplay(
                        Build.DISPLAY)
                .setRamSize(0).setDevice(
                        Build.DEVICE);
    }

    /**
     * Copies the three components of PROTOCOL_VERSION, so handshakes advertise the same version
     * that getVersion returns.
     */
    private static VersionInfo.Builder buildVersionInfo() {
        return VersionInfo
                .newBuilder()
                .setMajor(PROTOCOL_VERSION.getMajor())
                .setMinor(PROTOCOL_VERSION.getMinor())
                .setPatch(
                        PROTOCOL_VERSION.getPatch());
    }

    /**
     * Sets an empty Ready sub-message next to the Ready type tag.
     */
    @Override
    public final byte[] buildReady() {
        Packet ready = Packet.newBuilder()
                .setType(EType.EType_Ready)
                .setReady(Ready.newBuilder())
                .build();
        return ready.toByteArray();
    }

    /**
     * Plain text message; destination and content must be non-null, since protobuf setters reject
     * null strings.
     */
    @Override
    public final byte[] buildMessage(String destination,
            String content) {
        Packet message = Packet
                .newBuilder()
                .setMessage(Message.newBuilder()
                        .setDestination(destination)
                        .setContent(content))
                .setType(EType.EType_Message)
                .build();
        return message.toByteArray();
    }

    /**
     * An invite is a Message with type INVITE and a destination but no content.
     */
    @Override
    public final byte[] buildInvite(String destination) {
        Packet message = Packet
                .newBuilder()
                .setMessage(Message.newBuilder()
                        .setDestination(destination)
                        .setMessageType(EMessage.EMessage_INVITE))
                .setType(EType.EType_Message).build();
        return message.toByteArray();
    }

    /**
     * Both byte arrays are copied into the response; a null array makes copyFrom throw.
     */
    @Override
    public final byte[] buildCertificateResponse(byte[] certChain, byte[] signature) {
        CertificateResponse.Builder response = CertificateResponse.newBuilder()
                .setCertificate(ByteString.copyFrom(certChain))
                .setSignature(
                        ByteString.copyFrom(signature));
        Packet message = Packet.newBuilder()
                .setCertificateResponse(response)
                .setType(EType.EType_CertificateResponse)
                .build();
        return message.toByteArray();
    }

    /**
     * The passphrase hash is copied into the response unchanged.
     */
    @Override
    public final byte[] buildPassphraseResponse(byte[] passwordHash) {
        Packet message = Packet
                .newBuilder()
                .setPassphraseResponse(PassphraseResponse.newBuilder().setPassphrase(
                        ByteString.copyFrom(passwordHash)))
                .setType(EType.EType_PassphraseResponse)
                .build();
        return message.toByteArray();
    }

    /**
     * accepted is sent exactly as given in the UDP list request.
     */
    @Override
    public final byte[] buildUdpListRequest(boolean accepted) {
        Packet message = Packet
                .newBuilder()
                .setUdpListRequest(UdpListRequest.newBuilder()
                        .setAccepted(accepted))
                .setType(EType.EType_UDPListRequest)
                .build();
        return message.toByteArray();
    }

    /**
     * codecSettings maps codec names (String keys) to Settings2 arrays. Each array element becomes
     * one Codec entry, so a key with two settings yields two entries with the same codec.
     */
    @Override
    public final byte[] buildServiceMessage(Hashtable codecSettings,
            Vector uids,
            int pingInterval) {
        Message.Builder message = Message
                .newBuilder()
                .setMessageType(EMessage.EMessage_SERVICE);
        if (codecSettings != null) {
            for (Enumeration codecs = codecSettings.keys(); codecs
                    .hasMoreElements();) {
                String codecName = (String) codecs.nextElement();
                // The cast requires every value to be a Settings2 array; any other value type
                // throws ClassCastException.
                Settings2[] codecSettingList = (Settings2[]) codecSettings
                        .get(codecName);
                for (int i = 0; i < codecSettingList.length; i++) {
                    Settings2 settings = codecSettingList[i];
                    message.addCodec(Codec
                            .newBuilder()
                            .setCodec(EnumLookup.find(ECodec.class, codecName))
                            .setBitrate(settings.getBitrate())
                            .setBand(EnumLookup.find(ECodecBand.class, settings.getBand()))
                            .setBitrateType(
                                    EnumLookup.find(EBitrateType.class,
                                            settings.getBitrateType())));
                }
            }
        }
        // A null uids vector omits the user list entirely. The ping timeout set next is
        // pingInterval * 60 + 60, so an interval of 5 gives 360, which is 60 more than the
        // interval in seconds.
        if (uids != null)
            message.setUserList(UserList.newBuilder().addAllUids(
                    uids));
        // ping interval is configured in minutes
        message.setPingTimeout(pingInterval * 60 + 60);
        Packet packet = Packet.newBuilder()
                .setType(EType.EType_Message)
                .setMessage(message)
                .build();
        return packet.toByteArray();
    }

    /**
     * uids must not be null and every element must be a String. subscribe chooses ADD, otherwise
     * DELETE, and the request type is always presence.
     */
    @Override
    public final byte[] buildSubscribeRequest(Vector uids, boolean subscribe) {
        UserList.Builder uidsMessage = UserList.newBuilder();
        for (int i = 0; i < uids.size(); i++) {
            uidsMessage.addUids((String) uids
                    .elementAt(i));
        }
        if (subscribe) {
            uidsMessage.setAction(EUserListAction.EUserListAction_ADD);
        } else {
            uidsMessage.setAction(EUserListAction.EUserListAction_DELETE);
        }
        Packet message = Packet
                .newBuilder()
                .setSubscribeRequest(SubscribeRequest.newBuilder()
                        .setUserList(uidsMessage)
                        .setRequestType(ESubscribeRequest.ESubscribeRequest_PRESENCE))
                .setType(EType.EType_SubscribeRequest).build();
        return message.toByteArray();
    }

    /**
     * Outgoing session invite to addressTo, carrying our endpoint and marked as an in-system
     * destination; a null sp falls back to DEFAULT_ENDPOINT.
     */
    @Override
    public final byte[] buildInitSessionOut(String addressTo, HostAddress sp) {
        Endpoint.Builder responseEndpoint = buildEndpoint(sp);
        Packet message = Packet
                .newBuilder()
                .setInitSessionOut(InitSessionOut.newBuilder()
                        .setEndpoint(responseEndpoint)
                        .setDestination(EDestination.EDestination_IN_SYSTEM)
                        .setTo(addressTo))
                .setType(EType.EType_InitSessionOut)
                .build();
        return message.toByteArray();
    }

    /**
     * Accepts an incoming session with our endpoint; as in buildInitSessionOut, a null sp uses
     * DEFAULT_ENDPOINT.
     */
    @Override
    public final byte[] buildInitSessionAccept(HostAddress sp) {
        Endpoint.Builder responseEndpoint = buildEndpoint(sp);
        Packet message = Packet
                .newBuilder()
                .setInitSessionAccept(InitSessionAccept.newBuilder()
                        .setEndpoint(responseEndpoint))
                .setType(EType.EType_InitSessionAccept)
                .build();
        return message.toByteArray();
    }

    /**
     * Copies address, port and transport from sp, or from DEFAULT_ENDPOINT when sp is null, into a
     * new Endpoint builder.
     */
    private static Endpoint.Builder buildEndpoint(HostAddress sp) {
        HostAddress result;
        if (sp == null) {
            result = DEFAULT_ENDPOINT;
        } else {
            result = sp;
        }
        return Endpoint
                .newBuilder().setAddress(result.getAddress())
                .setPort(result.getPort())
                .setTransport(transportOf(result.getTransport()));
    }

    /**
     * Hangup packets built here always carry reason 0.
     */
    @Override
    public final byte[] buildHangup() {
        Packet message = Packet.newBuilder()
                .setHangup(Hangup.newBuilder().setReason(0))
                .setType(EType.EType_Hangup)
                .build();
        return message.toByteArray();
    }

    /**
     * Heartbeat packet with an empty Ping body.
     */
    @Override
    public final byte[] buildPing() {
        Packet message = Packet.newBuilder()
                .setPing(Ping.newBuilder())
                .setType(EType.EType_Ping)
                .build();
        return message.toByteArray();
    }

    /**
     * Endpoint used whenever no HostAddress is supplied.
     */
    private static final HostAddress DEFAULT_ENDPOINT = HostAddress
            .create(0, 0);

    /**
     * Assigned from the protocol's default values in the static block at the end of the class.
     */
    private static final Version PROTOCOL_VERSION;

    /**
     * Transport code 0 maps to UDP and every other value maps to TCP, so 1 and -1 both give TCP.
     */
    private static ETransport transportOf(int transport) {
        return transport == 0 ? ETransport.ETransport_UDP
                : ETransport.ETransport_TCP;
    }

    static {
        // Reads the defaults of the ProtocolVersion message, so the version follows the protocol
        // definition compiled into the app.
        ProtocolVersion protocolVersion = ProtocolVersion.getDefaultInstance();
        PROTOCOL_VERSION = new Version(protocolVersion.getMajor(),
                protocolVersion.getMinor(), protocolVersion.getPatch());
    }

}
