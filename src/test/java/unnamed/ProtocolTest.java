/*
 * Tests MessageEncoder in both directions. Packets the client builds are parsed with the generated
 * IMVProtocol classes, and server packets built with the same classes are decoded into the app's
 * command objects. setUp puts a uid, user hash and domain part into the shared AppSettings, and
 * the encoder reads its identity from there through DomainIdentity. Another test checks that the
 * package's CodedOutputStream writes sint32 and enum values that the protobuf library's
 * CodedInputStream reads back. The last test checks that input the client cannot take ends in
 * TransportException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltenex.protocol.IMVProtocol.CodecInfo;
import com.raltenex.protocol.IMVProtocol.Command;
import com.raltenex.protocol.IMVProtocol.Connect;
import com.raltenex.protocol.IMVProtocol.Disconnect;
import com.raltenex.protocol.IMVProtocol.EMessage;
import com.raltenex.protocol.IMVProtocol.EPlatforms;
import com.raltenex.protocol.IMVProtocol.ESubscribeRequest;
import com.raltenex.protocol.IMVProtocol.EType;
import com.raltenex.protocol.IMVProtocol.EUserListAction;
import com.raltenex.protocol.IMVProtocol.HandshakeDebug;
import com.raltenex.protocol.IMVProtocol.Host;
import com.raltenex.protocol.IMVProtocol.HostList;
import com.raltenex.protocol.IMVProtocol.InitSession;
import com.raltenex.protocol.IMVProtocol.LocationInfo;
import com.raltenex.protocol.IMVProtocol.Media;
import com.raltenex.protocol.IMVProtocol.Message;
import com.raltenex.protocol.IMVProtocol.Packet;
import com.raltenex.protocol.IMVProtocol.SubscribeRequest;
import com.raltenex.sm.cmd.ICommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/** The protocol rules the connection rests on: what the client sends, what the server's packets become. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * The app-wide settings; setUp overwrites the keys the encoder reads before every test.
     */
    private final AppSettings options = AppSettings.getInstance();
    private MessageEncoder encoder;

    @Before
    public void setUp() {
        options.setString("auth.uid", "1001");
        options.setInt("connect.user_hash", 77);
        options.setString("connect.domain_part", "x4D");
        // DomainIdentity takes its values from the same settings, with null as its second
        // argument.
        encoder = new MessageEncoder(new DomainIdentity(options, null), options);
    }

    private ICommand decode(Packet.Builder packet) throws TransportException {
        // Serializes the built packet and decodes its bytes as if they had come from the server.
        return encoder.decode(packet.build().toByteArray());
    }

    @Test
    public void clientPacketsCarryTheFieldsGiven() throws Exception {
        Packet hello = Packet.parseFrom(encoder.buildHandshakeDebug());
        assertEquals(EType.EType_HandshakeDebug, hello.getType());
        HandshakeDebug debug = hello.getHandshakeDebug();
        // The handshake carries the uid, hash and domain set in setUp.
        assertEquals("1001 77 x4D", debug.getUid() + " " + debug.getHash() + " " + debug.getDomain());
        assertEquals("1.0.0", debug.getVersion().getMajor() + "." + debug.getVersion().getMinor() + "." + debug.getVersion().getPatch());
        // Neither the version nor the system triple is set in setUp.
        assertEquals("0.87.715", debug.getSystem().getMajor() + "." + debug.getSystem().getMinor() + "." + debug.getSystem().getBuild());
        assertEquals(EPlatforms.EPlatforms_ANDROID, debug.getPlatform().getPlatform());

        Packet ping = Packet.parseFrom(encoder.buildPing());
        assertEquals(EType.EType_Ping, ping.getType());
        // Only the presence of the ping field is checked.
        assertTrue(ping.hasPing());

        // A raw Vector of uids; passing false gives a DELETE action on a presence request.
        Packet subscribe = Packet.parseFrom(encoder.buildSubscribeRequest(new Vector(Arrays.asList("2001", "2002")), false));
        assertEquals(EType.EType_SubscribeRequest, subscribe.getType());
        SubscribeRequest request = subscribe.getSubscribeRequest();
        assertEquals(Arrays.asList("2001", "2002"), request.getUserList().getUidsList());
        assertEquals(EUserListAction.EUserListAction_DELETE, request.getUserList().getAction());
        assertEquals(ESubscribeRequest.ESubscribeRequest_PRESENCE, request.getRequestType());
    }

    @Test
    public void whatTheClientSendsReadsBackWithTheSameFields() throws Exception {
        // Built and then decoded by the same encoder: type 7, with recipient and text kept.
        SendMessageCommand text = (SendMessageCommand) encoder.decode(encoder.buildMessage("2001", "hi"));
        assertEquals("7 2001 hi", text.getType() + " " + text.getTo() + " " + text.getMessage());
        // An invite decodes to the same class, with type 13 and the recipient kept.
        SendMessageCommand invite = (SendMessageCommand) encoder.decode(encoder.buildInvite("2002"));
        assertEquals("13 2002", invite.getType() + " " + invite.getTo());

        // The codec the client offers comes back by the same name and settings.
        Hashtable codecs = new Hashtable();
        // Maps the codec name to an array of settings, here a single entry built from 7950.
        codecs.put("AMR", new Settings2[] {Settings2.create(7950)});
        Message service = Packet.parseFrom(encoder.buildServiceMessage(codecs, new Vector(), 5)).getMessage();
        assertEquals(EMessage.EMessage_SERVICE, service.getMessageType());
        // For the argument 5 the packet carries 360, written here as 6 * 60.
        assertEquals(6 * 60, service.getPingTimeout());
        // The codec taken from the service message is fed back in an incoming InitSession, so its
        // name and settings must survive both directions.
        InitSessionCommand in = (InitSessionCommand) decode(Packet.newBuilder().setType(EType.EType_InitSessionIn)
                .setInitSession(InitSession.newBuilder().setCaller("2003").setCodec(service.getCodec(0))));
        assertEquals("3 2003 AMR", in.getType() + " " + in.getCaller() + " " + in.getCodecName());
        // The settings are compared by their toString forms.
        assertEquals(Settings2.create(7950).toString(), in.getCodecSettings().toString());
    }

    @Test
    public void eachServerPacketKindBecomesItsCommand() throws Exception {
        // A server disconnect becomes type 2, with code, hash and domain copied over.
        DisconnectCommand disconnect = (DisconnectCommand) decode(Packet.newBuilder().setType(EType.EType_ServerDisconnect)
                .setDisconnect(Disconnect.newBuilder().setCode(301).setHash(5).setDomain("x5")));
        assertEquals("2 301 5 x5", disconnect.getType() + " " + disconnect.getCode() + " " + disconnect.getHash() + " " + disconnect.getDomain());

        Message.Builder message = Message.newBuilder().setDestination("1001").setFrom("2001").setContent("hi");
        // clone keeps the shared builder without an id, so the next packet can be built from it.
        SendMessageCommand withId = (SendMessageCommand) decode(Packet.newBuilder().setType(EType.EType_Message).setMessage(message.clone().setId("42")));
        assertEquals("7 42 1001 2001 hi", withId.getType() + " " + withId.getId() + " " + withId.getTo() + " " + withId.getFrom() + " " + withId.getMessage());
        SendMessageCommand withoutId = (SendMessageCommand) decode(Packet.newBuilder().setType(EType.EType_Message).setMessage(message));
        // Without an id, getId reads 0 and the sender is still filled in.
        assertEquals("7 0 2001", withoutId.getType() + " " + withoutId.getId() + " " + withoutId.getFrom());

        HostList hosts = HostList.newBuilder()
                .addHosts(Host.newBuilder().setAddress(0x7f000001).setPort(7556))
                .addHosts(Host.newBuilder().setAddress(0x0a000002).setPort(7557)).build();
        // A UDP test request becomes a type-11 ValueWrapper whose payload holds one HostAddress
        // per host, in order.
        ValueWrapper udpTest = (ValueWrapper) decode(Packet.newBuilder().setType(EType.EType_MakeUdpTest).setConnect(Connect.newBuilder().setHosts(hosts)));
        assertEquals(11, udpTest.getType());
        Vector items = udpTest.getPayload().getItems();
        assertEquals(2, items.size());
        // intToIpString turns each int address back into the dotted form asserted here.
        assertEquals("127.0.0.1:7556", ByteUtils2.intToIpString(((HostAddress) items.get(0)).getAddress()) + ":" + ((HostAddress) items.get(0)).getPort());
        assertEquals("10.0.0.2:7557", ByteUtils2.intToIpString(((HostAddress) items.get(1)).getAddress()) + ":" + ((HostAddress) items.get(1)).getPort());

        HangupCommand hangup = (HangupCommand) decode(Packet.newBuilder().setType(EType.EType_Hangup).setCommand(Command.newBuilder().setType(404)));
        // The decoded hangup is type 6, with its reason taken from the command's type field.
        assertEquals("6 404", hangup.getType() + " " + hangup.getReason());
        // A hangup the client creates has type 110, not the decoded 6.
        assertEquals(110, HangupCommand.create().getType());

        // An empty CodecInfo decodes to AMR with Settings2.create(5150), so absent fields take
        // these values.
        NamedPayload codecInfo = (NamedPayload) decode(Packet.newBuilder().setType(EType.EType_InitSessionResponse).setCodecInfo(CodecInfo.newBuilder()));
        assertEquals("4 AMR " + Settings2.create(5150), codecInfo.getType() + " " + codecInfo.getName() + " " + codecInfo.getPayload());
        HandshakeChallenge challenge = (HandshakeChallenge) decode(Packet.newBuilder().setType(EType.EType_CertificateRequest)
                .setMedia(Media.newBuilder().addParts(com.google.protobuf.ByteString.copyFrom(new byte[] {1, 2}))));
        // Each media part becomes one entry of the certificate chain; the 2-byte part keeps its
        // length.
        assertEquals("10 2", challenge.getType() + " " + challenge.getCertChain()[0].length);

        // The remaining kinds are told apart by their command types alone.
        assertEquals(1, decode(Packet.newBuilder().setType(EType.EType_ServerAccept).setLocationInfo(LocationInfo.newBuilder())).getType());
        assertEquals(5, decode(Packet.newBuilder().setType(EType.EType_BeginSession)).getType());
        assertEquals(9, decode(Packet.newBuilder().setType(EType.EType_Ping)).getType());
        assertEquals(12, decode(Packet.newBuilder().setType(EType.EType_PassphraseRequest)).getType());
        // A subscribe response is only checked to be a SessionCommand.
        assertTrue(decode(Packet.newBuilder().setType(EType.EType_SubscribeResponse)) instanceof SessionCommand);
    }

    @Test
    public void signedAndEnumValuesTakeTheSizeTheyAreWrittenIn() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The package's own CodedOutputStream; the reader below is the protobuf library's.
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeSInt32(1, -2);
        out.writeEnumNoTag(-1);
        out.flush();
        // The bytes written must equal the sizes the compute methods predict, with the tag counted
        // for the sint32.
        assertEquals(CodedOutputStream.computeSInt32Size(1, -2) + CodedOutputStream.computeEnumSizeNoTag(-1), bytes.size());
        com.google.protobuf.CodedInputStream in = com.google.protobuf.CodedInputStream.newInstance(bytes.toByteArray());
        // Skips the sint32's tag; the enum was written without one.
        in.readTag();
        // The ZigZag-encoded -2 reads back as -2, and the negative enum as -1.
        assertEquals(-2, in.readSInt32());
        assertEquals(-1, in.readEnum());
    }

    @Test
    public void aPacketTheClientCannotTakeThrowsTransportException() {
        byte[][] bad = {
                Packet.newBuilder().setType(EType.EType_Ready).build().toByteArray(), // a client packet kind
                {8, 99}, // a type no kind has
                {1, 2, 3}, // not a packet
        };
        // Each input must throw; fail's AssertionError is not caught by the TransportException
        // catch.
        for (byte[] data : bad) {
            try {
                encoder.decode(data);
                fail("decoded " + Arrays.toString(data));
            } catch (TransportException expected) {
            }
        }
    }
}
