// Stand-in for the app's call server, for local runs and tests: not the real server. It speaks the
// app's framing (0xAC frames of IMVProtocol packets, the 0xAF redirect) on 127.0.0.1 only, answers
// logins, pings and UDP test requests from what it receives and what it holds, routes calls (between
// its clients, to the echoing test number, to a far end steered from stdin or tests), carries the
// calls' media frames (0xAA) over TCP or a UDP socket per call leg without decoding them, answers
// presence subscriptions with the status of the numbers (online while a client of that number is
// logged in, or as set by hand) and sends each change to the subscribers, carries text messages
// between its clients, answers a message to a number that is not online as the sender's request
// to invite it (an INVITE message back with an invite link that RegistrationHost accepts), and logs
// one line per message received and sent. See main() for the flags and the stdin commands.
package stubs;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;
import com.raltenex.platform.security.IDiffieHellman;
import com.raltenex.protocol.IMVProtocol.*;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CallServer {
    private static final String USAGE = "usage: disconnect CODE | pings on|off | answer | busy | hangup CODE | ring NUMBER"
            + " | codec AMR|SPEEX | lose N | online NUMBER | offline NUMBER | message FROM TEXT | invite NUMBER | stop | start | quit";
    private static final String TEST_NUMBER = "EC_012103";
    private static final Codec AMR = Codec.newBuilder().setCodec(ECodec.ECodec_AMR).setBitrate(5150)
            .setBand(ECodecBand.ECodecBand_AMR).setBitrateType(EBitrateType.EBitrateType_AMR).build();
    private static final Codec SPEEX = Codec.newBuilder().setCodec(ECodec.ECodec_SPEEX).setBitrate(8000)
            .setBand(ECodecBand.ECodecBand_NARROWBAND).setBitrateType(EBitrateType.EBitrateType_CBR).build();
    private static final int MEDIA = 0xAA; // a media frame: 0xAA, n-1, n bytes of encoded audio
    private static final int UDP_HEADER = 12; // session id, sequence, crc
    private static final int MAX_PACKET = 65535;
    private static final byte[] LOCALHOST = {127, 0, 0, 1};
    private static final Provider SC = new BouncyCastleProvider();
    // The app's DH group (1024-bit modulus, generator 5, 128-bit private values), as unnamed.DiffieHellman.
    private static final DHParameterSpec DH_GROUP = new DHParameterSpec(new BigInteger(1, IDiffieHellman.MODULUS),
            BigInteger.valueOf(IDiffieHellman.GENERATOR), 128);

    private final int port;
    private final String redirect;
    private final Map<String, String> users;
    private final Map<String, Integer> refused;
    private final int udpEchoPort;
    private final List<Integer> udpDeadPorts;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final AtomicInteger connIds = new AtomicInteger();
    private final AtomicInteger logins = new AtomicInteger();
    private final Set<String> known = ConcurrentHashMap.newKeySet(); // digits of the far end's numbers
    private final Map<Conn, Call> calls = new HashMap<>(); // each party's call; guarded by this
    private final Map<String, Boolean> presenceByHand = new HashMap<>(); // digits -> online; guarded by presenceLock
    private final Object presenceLock = new Object();
    // Rosters go out in the order they were made, on one thread: outside the presence lock, since a
    // link that closes holds its own lock while it changes a presence.
    private static final ExecutorService PRESENCE_SENDS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CallServer-presence");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private volatile boolean pingsAnswered = true;
    private volatile Codec codec = AMR; // offered in InitSessionResponse and InitSessionIn
    private volatile String inviteHost = "127.0.0.1:8080"; // the registration host named in invite links
    private final AtomicInteger messageIds = new AtomicInteger();
    private int loseNext; // media frames still to drop on purpose; guarded by this
    private ServerSocket listener;
    private DatagramSocket udpEcho;
    private byte[] serverCert;
    private PrivateKey serverKey;

    /**
     * @param redirect     "host:port" to redirect every new connection to, or null to serve it
     * @param users        login -> passphrase, for passphrase logins
     * @param refusedUids  uid -> the ServerDisconnect code its logins are refused with
     * @param udpEchoPort  UDP port of the echo listed for UDP tests; 0 for none
     * @param udpDeadPorts further UDP ports listed for UDP tests that nothing answers on
     */
    public CallServer(int port, String redirect, Map<String, String> users, Map<String, Integer> refusedUids,
            int udpEchoPort, List<Integer> udpDeadPorts) {
        this.port = port;
        this.redirect = redirect;
        this.users = Map.copyOf(users);
        this.refused = Map.copyOf(refusedUids);
        this.udpEchoPort = udpEchoPort;
        this.udpDeadPorts = List.copyOf(udpDeadPorts);
    }

    /** Binds 127.0.0.1:port (and the UDP echo, if any) and accepts connections on a thread. */
    public synchronized void start() throws IOException {
        if (listener != null) return;
        InetAddress lo = InetAddress.getByAddress(LOCALHOST);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(lo, port));
        if (udpEchoPort > 0) {
            try {
                udpEcho = new DatagramSocket(new InetSocketAddress(lo, udpEchoPort));
            } catch (IOException e) {
                ss.close();
                throw e;
            }
            DatagramSocket ds = udpEcho;
            daemon(() -> echoLoop(ds), "CallServer-udp-" + udpEchoPort);
        }
        listener = ss;
        daemon(() -> acceptLoop(ss), "CallServer-" + port);
        log("listening on 127.0.0.1:" + port + (redirect != null ? ", redirecting to " + redirect : "")
                + (udpEchoPort > 0 ? ", UDP echo on " + udpEchoPort : ""));
    }

    /** The server goes away: closes the listener, the UDP echo and every connection at once. */
    public synchronized void stop() {
        if (listener == null) return;
        closeQuietly(listener);
        listener = null;
        if (udpEcho != null) udpEcho.close();
        udpEcho = null;
        for (Conn c : conns) c.close();
        log("stopped");
    }

    /** Sends ServerDisconnect with this code to every connected client, then closes each link. */
    public void disconnectAll(int code) {
        for (Conn c : conns) c.disconnect(code);
    }

    /** Off: client Pings get no answer, so the client drops the link by its ping timeout. */
    public void setPingsAnswered(boolean answered) {
        pingsAnswered = answered;
        log("pings " + (answered ? "answered" : "not answered"));
    }

    /** The types of the packets received so far, in order ("HandshakeDebug", "Ping", ...). */
    public List<String> received() {
        return received;
    }

    /** Calls to this number ring at the far end until answer(), busy() or hangup(code). */
    public void knowNumber(String number) {
        known.add(digits(number));
        log("far end answers for " + number);
    }

    /** The far end answers the call ringing there: BeginSession to its caller. */
    public synchronized void answer() {
        Call k = ringingAtFarEnd("answer");
        if (k == null) return;
        k.talking = true;
        log("call " + k.name + ": answered by the far end");
        beginSession(k, k.caller);
    }

    /** The far end is busy: Hangup 486 to the caller of the call ringing there. */
    public synchronized void busy() {
        Call k = ringingAtFarEnd("busy");
        if (k != null) end(k, null, 486, "busy at the far end");
    }

    /** The far end ends its call (placed or received, ringing or talking) with this code. */
    public synchronized void hangup(int code) {
        Call k = farCall();
        if (k == null) log("hangup: the far end has no call");
        else end(k, null, code, "ended by the far end");
    }

    /** The far end calls from number the client that logged in last: InitSessionIn. */
    public synchronized void ring(String number) {
        Conn c = conns.stream().filter(o -> o.loginOrder > 0).max(Comparator.comparingInt(o -> o.loginOrder)).orElse(null);
        if (c == null || calls.containsKey(c)) {
            log("ring " + number + ": " + (c == null ? "no client logged in" : "#" + c.id + " is in a call"));
            return;
        }
        Call k = new Call(null, c, number);
        calls.put(c, k);
        log("call " + k.name + ": ringing");
        c.send(initSessionIn(number), " caller=" + number);
    }

    /** The far end's call: "idle", "ringing" or "talking". */
    public synchronized String callState() {
        Call k = farCall();
        return k == null ? "idle" : k.talking ? "talking" : "ringing";
    }

    /** The codec offered from now on: "AMR" (AMR 5150, as before) or "SPEEX" (Speex narrowband 8000, CBR). */
    public void codec(String name) {
        codec = switch (name.toUpperCase(Locale.ROOT)) {
            case "AMR" -> AMR;
            case "SPEEX" -> SPEEX;
            default -> throw new IllegalArgumentException("codec " + name);
        };
        log("codec offered: " + TextFormat.shortDebugString(codec));
    }

    /** The registration host ("host:port") that invite links name. */
    public void setInviteHost(String hostPort) {
        inviteHost = hostPort;
    }

    /** Sends the latest client logged in a text from the number, as a message from another user. */
    public void message(String from, String text) {
        Conn c = latestClient();
        if (c == null) {
            log("message from " + from + ": no client logged in");
            return;
        }
        deliver(c, from, text);
    }

    /** Sends the latest client logged in the INVITE for the number, as if it had asked to invite it. */
    public void invite(String number) {
        Conn c = latestClient();
        if (c == null) {
            log("invite " + number + ": no client logged in");
            return;
        }
        sendInvite(c, number, "Join me on Raltenex.");
    }

    private Conn latestClient() {
        return conns.stream().filter(o -> o.loginOrder > 0).max(Comparator.comparingInt(o -> o.loginOrder)).orElse(null);
    }

    /**
     * A client's message: to a logged-in client of that number (its uid, compared by digits) it is
     * delivered; to a number online by hand without a client it is logged as undeliverable (the
     * protocol carries no status back); to a number not online it is the sender's request to invite
     * it, answered with the INVITE message. A service message (no destination) is only logged.
     */
    private void message(Conn c, Message m) {
        if (m.hasMessageType() && m.getMessageType() == EMessage.EMessage_SERVICE || !m.hasDestination()) return;
        String d = digits(m.getDestination());
        Conn to = conns.stream().filter(o -> o.loginOrder > 0 && o.uid != null && digits(o.uid).equals(d))
                .max(Comparator.comparingInt(o -> o.loginOrder)).orElse(null);
        if (to != null) {
            deliver(to, c.uid != null ? c.uid : "", m.getContent());
        } else if (isOnline(d)) {
            log(c.id, "message to " + m.getDestination() + " undeliverable: no client of it logged in");
        } else {
            sendInvite(c, m.getDestination(), m.getContent());
        }
    }

    private void deliver(Conn to, String from, String text) {
        to.send(Packet.newBuilder().setType(EType.EType_Message).setMessage(Message.newBuilder()
                .setFrom(from).setDestination(to.uid != null ? to.uid : "").setContent(text)
                .setId(String.valueOf(messageIds.incrementAndGet()))).build(), " from=" + from);
    }

    /** The INVITE for the number: the text, then the link with the number and its token. */
    private void sendInvite(Conn c, String number, String text) {
        String d = digits(number);
        String link = "http://" + inviteHost + "/?number=" + d + "&token=" + RegistrationHost.inviteToken(d);
        c.send(Packet.newBuilder().setType(EType.EType_Message).setMessage(Message.newBuilder()
                .setMessageType(EMessage.EMessage_INVITE).setDestination(number).setContent(text + " " + link)
                .setCode(0)).build(), " invite for " + number);
    }

    /** The number is online from now on, whether or not a client of it is logged in. */
    public void online(String number) {
        setPresence(number, true);
    }

    /** The number is offline from now on, whether or not a client of it is logged in. */
    public void offline(String number) {
        setPresence(number, false);
    }

    private void setPresence(String number, boolean online) {
        presenceChange(digits(number), () -> presenceByHand.put(digits(number), online));
        log("presence of " + number + " set by hand: " + (online ? "online" : "offline"));
    }

    /** Online as set by hand, else while a client whose uid has these digits is logged in. */
    private boolean isOnline(String digits) {
        Boolean byHand = presenceByHand.get(digits);
        if (byHand != null) return byHand;
        return conns.stream().anyMatch(o -> o.loginOrder > 0 && o.uid != null && digits(o.uid).equals(digits));
    }

    /**
     * Runs the change (a login, a logout, a setting by hand) and, if it changed the presence of the
     * number with these digits, sends the subscribers of that number a Roster with its new status.
     */
    private void presenceChange(String digits, Runnable change) {
        synchronized (presenceLock) {
            boolean before = isOnline(digits);
            change.run();
            boolean now = isOnline(digits);
            if (digits.isEmpty() || now == before) return;
            for (Conn c : conns) {
                List<String> subscribed = c.subscribed.stream().filter(n -> digits(n).equals(digits)).toList();
                if (subscribed.isEmpty()) continue;
                Packet roster = roster(subscribed);
                PRESENCE_SENDS.execute(() -> c.send(roster, " (presence change)"));
            }
        }
    }

    /** A SubscribeRequest: ADD answers with the numbers' Roster and keeps them; DELETE drops them. */
    private void subscribe(Conn c, SubscribeRequest request) {
        List<String> numbers = request.getUserList().getUidsList();
        synchronized (presenceLock) {
            if (request.getUserList().getAction() == EUserListAction.EUserListAction_DELETE) {
                c.subscribed.removeAll(numbers);
                log(c.id, "unsubscribed " + numbers);
                return;
            }
            c.subscribed.addAll(numbers);
            Packet roster = roster(numbers);
            PRESENCE_SENDS.execute(() -> c.send(roster, ""));
        }
    }

    /** The Roster of these numbers (as the subscriber wrote them), with their status now. */
    private Packet roster(List<String> numbers) {
        Roster.Builder roster = Roster.newBuilder();
        for (String n : numbers) {
            roster.addContacts(RosterContact.newBuilder().setUserName(n)
                    .setStatus(isOnline(digits(n)) ? EUserStatus.EUserStatus_ONLINE : EUserStatus.EUserStatus_OFFLINE));
        }
        return Packet.newBuilder().setType(EType.EType_SubscribeResponse).setRoster(roster).build();
    }

    /** The next n media frames the server would deliver (relay or echo) are dropped, each logged. */
    public synchronized void lose(int n) {
        if (n < 0) throw new IllegalArgumentException("lose " + n);
        loseNext = n;
        log("lose: the next " + n + " media frames are dropped");
    }

    /** A call; a null caller or callee is the far end, whose number it is. */
    private static final class Call {
        final Conn caller, callee;
        final String name;
        boolean talking; // BeginSession sent
        boolean callerUdp, calleeUdp; // the endpoint each client gave: UDP if its address is non-zero
        Leg callerLeg, calleeLeg; // each client's media leg, from its BeginSession on
        int delivered, lost, undeliverable; // media frames relayed or echoed, dropped by lose, to no address yet

        Call(Conn caller, Conn callee, String number) {
            this.caller = caller;
            this.callee = callee;
            name = caller == null ? number + " -> " + callee.id : caller.id + " -> " + number;
        }

        Leg legOf(Conn c) {
            return c == null ? null : c == caller ? callerLeg : c == callee ? calleeLeg : null;
        }
    }

    /**
     * A client's media in one call: over TCP on its connection, or over its own UDP socket on
     * 127.0.0.1, whose peer is the address of the first datagram received there.
     */
    private final class Leg {
        final Call call;
        final Conn conn;
        final DatagramSocket udp; // null: TCP
        volatile SocketAddress peer;
        private int sequence; // of the datagrams sent; guarded by this
        private final CRC32 crc = new CRC32(); // guarded by this
        boolean flowing, warned; // guarded by CallServer.this: media received; told it has no UDP peer yet
        int badDatagrams; // touched by its receiving thread only

        Leg(Call call, Conn conn, DatagramSocket udp) {
            this.call = call;
            this.conn = conn;
            this.udp = udp;
        }

        /** Receives the client's datagrams: header, then one media frame; passes on the valid ones. */
        void receiveLoop() {
            byte[] buf = new byte[2048];
            CRC32 check = new CRC32();
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    udp.receive(p);
                } catch (IOException e) {
                    if (!udp.isClosed()) log(conn.id, "media udp receive failed: " + e.getMessage());
                    continue;
                }
                if (peer == null) {
                    peer = p.getSocketAddress();
                    log(conn.id, "media udp peer of call " + call.name + " is " + peer);
                }
                int len = p.getLength();
                String problem = null;
                if (len < UDP_HEADER + 3) problem = "only " + len + " bytes";
                else {
                    ByteBuffer b = ByteBuffer.wrap(buf, 0, len);
                    int sid = b.getInt(), seq = b.getInt(), crc = b.getInt();
                    check.reset();
                    check.update(new byte[4]);
                    check.update(buf, UDP_HEADER, len - UDP_HEADER);
                    if (sid != 0) problem = "session id " + sid;
                    else if (crc != (int) check.getValue()) problem = "bad crc (seq " + seq + ")";
                    else if ((buf[UDP_HEADER] & 0xFF) != MEDIA) problem = "not a media frame (0x"
                            + Integer.toHexString(buf[UDP_HEADER] & 0xFF) + ")";
                    else if ((buf[UDP_HEADER + 1] & 0xFF) + 1 != len - UDP_HEADER - 2) problem = "media frame of "
                            + ((buf[UDP_HEADER + 1] & 0xFF) + 1) + " bytes in " + (len - UDP_HEADER - 2);
                }
                if (problem != null) {
                    if (badDatagrams++ < 5) log(conn.id, "media udp datagram from " + p.getSocketAddress() + " dropped: " + problem);
                    continue;
                }
                media(conn, this, Arrays.copyOfRange(buf, UDP_HEADER, len));
            }
        }

        /** Sends the media frame to this leg's client; false if it failed. */
        boolean deliver(byte[] frame) {
            if (udp == null) return conn.sendMedia(frame);
            SocketAddress to = peer;
            if (to == null) return false;
            ByteBuffer b = ByteBuffer.allocate(UDP_HEADER + frame.length);
            synchronized (this) {
                crc.reset();
                crc.update(new byte[4]); // the key: four zero bytes
                crc.update(frame);
                b.putInt(0).putInt(sequence++).putInt((int) crc.getValue()).put(frame);
            }
            try {
                udp.send(new DatagramPacket(b.array(), b.capacity(), to));
                return true;
            } catch (IOException e) {
                if (!udp.isClosed()) log(conn.id, "media udp send failed: " + e.getMessage());
                return false;
            }
        }

        void close() {
            if (udp != null) udp.close();
        }

        String transport() {
            return udp == null ? "tcp" : "udp 127.0.0.1:" + udp.getLocalPort();
        }
    }

    /**
     * A media frame from c, over UDP on leg from or over TCP (from null): to the other client's leg
     * in its call, or echoed on c's own leg in a call to the test number or the far end.
     */
    private void media(Conn c, Leg from, byte[] frame) {
        Leg to;
        synchronized (this) {
            Call k = calls.get(c);
            Leg own = k == null || !k.talking ? null : k.legOf(c);
            if (own == null || from != null && from != own) {
                if (!c.strayMedia) log(c.id, "media outside a call in conversation: dropped (further ones too, unlogged)");
                c.strayMedia = true;
                return;
            }
            if (!own.flowing) log(c.id, "media from " + (c.uid != null ? c.uid : "#" + c.id) + ": " + (from != null ? "udp" : "tcp"));
            own.flowing = true;
            Conn other = k.caller == c ? k.callee : k.caller;
            to = other == null ? own : k.legOf(other);
            if (to == null || to.udp != null && to.peer == null) {
                k.undeliverable++;
                if (to != null && !to.warned) log(to.conn.id, "media to its udp leg: no datagram from it yet, frames dropped until one comes");
                if (to != null) to.warned = true;
                return;
            }
            if (loseNext > 0) {
                loseNext--;
                k.lost++;
                log(to.conn.id, "media frame of " + (frame.length - 2) + " bytes from #" + c.id + " lost on purpose ("
                        + loseNext + " more to lose)");
                return;
            }
            k.delivered++;
        }
        to.deliver(frame);
    }

    /** The leg of c in call k, on a new UDP socket if c asked for UDP (or when none can be opened, TCP). */
    private Leg openLeg(Call k, Conn c, boolean udp) {
        DatagramSocket ds = null;
        if (udp) {
            try {
                ds = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(LOCALHOST), 0));
            } catch (IOException e) {
                log(c.id, "no media udp socket, media over tcp: " + e.getMessage());
            }
        }
        Leg leg = new Leg(k, c, ds);
        if (ds != null) daemon(leg::receiveLoop, "CallServer-media-" + ds.getLocalPort());
        c.strayMedia = false;
        return leg;
    }

    private Call farCall() {
        return calls.values().stream().filter(k -> k.caller == null || k.callee == null).findFirst().orElse(null);
    }

    private Call ringingAtFarEnd(String command) {
        Call k = calls.values().stream().filter(c -> c.callee == null && !c.talking).findFirst().orElse(null);
        if (k == null) log(command + ": no call rings at the far end");
        return k;
    }

    /** Routes InitSessionOut: the test number, a logged-in client's uid, a known number, else 404. */
    private synchronized void placeCall(Conn c, String to, boolean udp) {
        if (calls.containsKey(c)) clientHangup(c);
        String d = digits(to);
        Conn callee = to.equals(TEST_NUMBER) || d.isEmpty() ? null : conns.stream()
                .filter(o -> o != c && o.loginOrder > 0 && o.uid != null && digits(o.uid).equals(d)).findFirst().orElse(null);
        if (callee == null ? !to.equals(TEST_NUMBER) && !known.contains(d) : calls.containsKey(callee)) {
            int code = callee == null ? 404 : 486;
            log("call " + c.id + " -> " + to + ": " + (callee == null ? "unknown number" : "#" + callee.id + " is busy"));
            c.send(serverHangup(code), " code=" + code);
            return;
        }
        Call k = new Call(c, callee, to);
        k.callerUdp = udp;
        calls.put(c, k);
        c.send(Packet.newBuilder().setType(EType.EType_InitSessionResponse)
                .setCodecInfo(CodecInfo.newBuilder().setCodec(codec)).build(), "");
        if (callee != null) {
            calls.put(callee, k);
            log("call " + k.name + ": ringing at " + callee.id);
            callee.send(initSessionIn(c.uid), " caller=" + c.uid);
        } else if (to.equals(TEST_NUMBER)) {
            k.talking = true;
            log("call " + k.name + ": answered by the test number, echoing");
            beginSession(k, c);
        } else log("call " + k.name + ": ringing at the far end");
    }

    private synchronized void acceptCall(Conn c, boolean udp) {
        Call k = calls.get(c);
        if (k == null || k.callee != c || k.talking) {
            log(c.id, "no incoming call to accept: ignored");
            return;
        }
        k.talking = true;
        k.calleeUdp = udp;
        log("call " + k.name + ": accepted by " + c.id);
        if (k.caller != null) beginSession(k, k.caller);
        beginSession(k, c);
    }

    private synchronized void clientHangup(Conn c) {
        Call k = calls.get(c);
        if (k == null) log(c.id, "no call to hang up: ignored");
        else if (k.talking || c == k.caller) end(k, c, k.talking ? 200 : 487, "ended by " + c.id);
        else end(k, c, 603, "declined by " + c.id);
    }

    private synchronized void linkLost(Conn c) {
        Call k = calls.get(c);
        if (k != null) end(k, c, k.talking ? 200 : 487, "link of " + c.id + " lost");
    }

    /** Ends a call by one side (null: the far end): the other side, if a client, gets Hangup code. */
    private void end(Call k, Conn by, int code, String how) {
        calls.remove(k.caller);
        calls.remove(k.callee);
        Conn other = by == k.caller ? k.callee : k.caller;
        log("call " + k.name + ": " + how + " (code " + code + " to " + (other == null ? "the far end" : other.id) + ")");
        // The legs' sockets close a little later: a frame that a client sends before its Hangup
        // comes would else bring it a port-unreachable error on its media socket.
        daemon(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // closes now
            }
            for (Leg leg : new Leg[] {k.callerLeg, k.calleeLeg}) if (leg != null) leg.close();
        }, "CallServer-end-" + k.name);
        if (k.talking) log("call " + k.name + ": media: " + k.delivered + " frames relayed/echoed, " + k.lost + " lost on purpose"
                + (k.undeliverable > 0 ? ", " + k.undeliverable + " dropped before the receiver's first datagram" : ""));
        if (other != null) other.send(serverHangup(code), " code=" + code);
    }

    private Packet initSessionIn(String caller) {
        return Packet.newBuilder().setType(EType.EType_InitSessionIn)
                .setInitSession(InitSession.newBuilder().setCodec(codec).setCaller(caller)).build();
    }

    /**
     * Opens c's media leg in call k and sends c BeginSession: listing the leg's own UDP socket as
     * the only host if c gave a UDP endpoint, else no host (media over TCP).
     */
    private void beginSession(Call k, Conn c) {
        Leg leg = openLeg(k, c, c == k.caller ? k.callerUdp : k.calleeUdp);
        if (c == k.caller) k.callerLeg = leg;
        else k.calleeLeg = leg;
        HostList.Builder hosts = HostList.newBuilder();
        if (leg.udp != null) hosts.addHosts(Host.newBuilder().setAddress(0x7F000001).setPort(leg.udp.getLocalPort()));
        c.send(Packet.newBuilder().setType(EType.EType_BeginSession)
                .setRemoteHosts(RemoteHosts.newBuilder().setAddresses(hosts)).build(), " media=" + leg.transport());
    }

    private static boolean wantsUdp(Endpoint e) {
        return e.getAddress() != 0;
    }

    private static Packet serverHangup(int code) {
        return Packet.newBuilder().setType(EType.EType_Hangup).setCommand(Command.newBuilder().setType(code)).build();
    }

    private static String digits(String number) {
        return number.replaceAll("\\D", "");
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Conn c = new Conn(ss.accept(), connIds.incrementAndGet());
                conns.add(c);
                if (ss.isClosed()) c.close(); // stopped meanwhile
                else daemon(c::run, "CallServer-conn-" + c.id);
            } catch (IOException e) {
                if (!ss.isClosed()) log("accept failed: " + e.getMessage());
            }
        }
    }

    private void echoLoop(DatagramSocket ds) {
        byte[] buf = new byte[2048];
        while (!ds.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ds.receive(p);
                ds.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                log("udp " + p.getSocketAddress() + ": echoed " + p.getLength() + " bytes");
            } catch (IOException e) {
                if (!ds.isClosed()) log("udp echo failed: " + e.getMessage());
            }
        }
    }

    /** One client link: reads frames on its own thread and answers them. */
    private final class Conn {
        final Socket socket;
        final int id;
        volatile boolean closing;
        volatile int loginOrder; // from logins once accepted; 0 before
        boolean strayMedia; // told of media outside a call; guarded by CallServer.this
        final Set<String> subscribed = ConcurrentHashMap.newKeySet(); // numbers whose presence it asked for
        String uid, domain, login;
        Integer hash;
        byte[] clientNonce, serverNonce, signature;
        byte[] clientDh, serverDh, aesKey, aesIv; // of the certificate login

        Conn(Socket socket, int id) {
            this.socket = socket;
            this.id = id;
        }

        void run() {
            log(id, "connected from " + socket.getRemoteSocketAddress());
            try {
                if (redirect != null) sendRedirect();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] buf = null;
                int got = 0;
                for (int sig; (sig = in.read()) >= 0; ) {
                    if (sig == MEDIA) { // a media frame, between (or within) the packets' frames
                        int n = in.readUnsignedByte() + 1;
                        byte[] frame = new byte[2 + n];
                        frame[0] = (byte) MEDIA;
                        frame[1] = (byte) (n - 1);
                        in.readFully(frame, 2, n);
                        if (!closing && redirect == null) media(this, null, frame);
                        continue;
                    }
                    if (sig != 0xAC) throw new IOException("bad frame signature 0x" + Integer.toHexString(sig));
                    int n = in.readUnsignedByte() + 1;
                    if (buf == null) {
                        int len = n >= 4 ? in.readInt() : -1;
                        if (len < 0 || len > MAX_PACKET) throw new IOException("bad first frame: size " + n + ", length " + len);
                        buf = new byte[len];
                        got = 0;
                        n -= 4;
                    }
                    if (n > buf.length - got) throw new IOException("frame of " + n + " runs past the packet length");
                    in.readFully(buf, got, n);
                    got += n;
                    if (got == buf.length) {
                        byte[] packet = buf;
                        buf = null;
                        receive(packet);
                    }
                }
                log(id, "closed by the client");
            } catch (Exception e) {
                if (!socket.isClosed()) log(id, "link error: " + e);
            } finally {
                close();
                linkLost(this);
            }
        }

        void receive(byte[] bytes) throws IOException, GeneralSecurityException {
            Packet p;
            try {
                p = Packet.parseFrom(bytes);
            } catch (InvalidProtocolBufferException e) {
                received.add("?");
                log(id, "<- unparsable packet of " + bytes.length + " bytes: " + e.getMessage());
                return;
            }
            received.add(typeName(p.getType()));
            log(id, "<- " + describe(p));
            if (closing || redirect != null) return; // refused, or redirected: only wait for the close
            switch (p.getType()) {
                case EType_HandshakeDebug -> {
                    var h = p.getHandshakeDebug();
                    remember(h.hasUid() ? h.getUid() : null, h.hasHash() ? h.getHash() : null, h.hasDomain() ? h.getDomain() : null);
                    if (!refuse()) accept();
                }
                case EType_HandshakePassphrase -> {
                    var h = p.getHandshakePassphrase();
                    remember(h.hasUid() ? h.getUid() : null, h.hasHash() ? h.getHash() : null, h.hasDomain() ? h.getDomain() : null);
                    if (!refuse()) challenge(h.getLogin(), h.getPassphrase().toByteArray());
                }
                case EType_HandshakeCertificate -> {
                    var h = p.getHandshakeCertificate();
                    remember(h.hasUid() ? h.getUid() : null, h.hasHash() ? h.getHash() : null, h.hasDomain() ? h.getDomain() : null);
                    if (!refuse()) certificateLogin(this, p);
                }
                case EType_PassphraseResponse -> checkResponse(p.getPassphraseResponse().getPassphrase().toByteArray());
                case EType_CertificateResponse -> checkCertificate(this, p.getCertificateResponse());
                case EType_Ping -> {
                    if (pingsAnswered) send(Packet.newBuilder().setType(EType.EType_Ping).setPing(Ping.newBuilder()).build(), "");
                }
                case EType_UDPListRequest -> {
                    if (p.getUdpListRequest().getAccepted()) sendUdpHosts();
                    else log(id, "client fell back to TCP for media");
                }
                case EType_InitSessionOut -> placeCall(this, p.getInitSessionOut().getTo(), wantsUdp(p.getInitSessionOut().getEndpoint()));
                case EType_InitSessionAccept -> acceptCall(this, wantsUdp(p.getInitSessionAccept().getEndpoint()));
                case EType_Hangup -> clientHangup(this);
                case EType_SubscribeRequest -> subscribe(this, p.getSubscribeRequest());
                case EType_Message -> message(this, p.getMessage());
                default -> { }
            }
        }

        void accept() {
            presenceChange(uid == null ? "" : digits(uid), () -> loginOrder = logins.incrementAndGet());
            send(Packet.newBuilder().setType(EType.EType_ServerAccept)
                    .setLocationInfo(LocationInfo.newBuilder().setHosts(HostList.newBuilder())).build(), "");
        }

        void remember(String uid, Integer hash, String domain) {
            this.uid = uid;
            this.hash = hash;
            this.domain = domain;
        }

        /** Refuses the login of a refused uid; true if it did. */
        boolean refuse() {
            Integer code = uid == null ? null : refused.get(uid);
            if (code != null) disconnect(code);
            return code != null;
        }

        /** Answers HandshakePassphrase with the signed challenge, or 401 for an unknown login. */
        void challenge(String login, byte[] clientNonce) throws IOException, GeneralSecurityException {
            if (!users.containsKey(login)) {
                log(id, "unknown login " + login);
                disconnect(401);
                return;
            }
            loadServerKey();
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            // The server key's q has 224 bits, which the JDK's DSA refuses with SHA-1; spongycastle
            // signs it (the client verifies through the same provider, which the app registers).
            Signature dsa = Signature.getInstance("SHA1withDSA", new BouncyCastleProvider());
            dsa.initSign(serverKey);
            dsa.update(nonce);
            dsa.update(clientNonce);
            this.login = login;
            this.clientNonce = clientNonce;
            this.serverNonce = nonce;
            this.signature = dsa.sign();
            send(Packet.newBuilder().setType(EType.EType_PassphraseRequest).setFrame(Frame.newBuilder()
                    .addParts(ByteString.copyFrom(serverCert)).setHeader(ByteString.copyFrom(nonce))
                    .setBody(ByteString.copyFrom(signature))).build(), " (certificate, nonce, signature)");
        }

        /** PassphraseResponse must be clientNonce||serverNonce encrypted with the login's passphrase. */
        void checkResponse(byte[] encrypted) throws GeneralSecurityException {
            if (signature == null) {
                log(id, "PassphraseResponse without a challenge");
                disconnect(401);
                return;
            }
            PBEParametersGenerator gen = new PKCS5S2ParametersGenerator();
            gen.init(PBEParametersGenerator.PKCS5PasswordToBytes(users.get(login).toCharArray()),
                    login.getBytes(StandardCharsets.UTF_8), 1000);
            byte[] key = ((KeyParameter) gen.generateDerivedParameters(256)).getKey();
            byte[] iv = MessageDigest.getInstance("MD5").digest(signature);
            byte[] expected = new byte[clientNonce.length + serverNonce.length];
            System.arraycopy(clientNonce, 0, expected, 0, clientNonce.length);
            System.arraycopy(serverNonce, 0, expected, clientNonce.length, serverNonce.length);
            signature = null; // one answer per challenge
            boolean ok;
            try {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding"); // PKCS7 for AES blocks
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                ok = MessageDigest.isEqual(aes.doFinal(encrypted), expected);
            } catch (GeneralSecurityException e) {
                ok = false;
            }
            log(id, "passphrase of " + login + (ok ? " matches" : " does not match"));
            if (ok) accept();
            else disconnect(401);
        }

        void sendUdpHosts() {
            HostList.Builder hosts = HostList.newBuilder();
            List<Integer> ports = new ArrayList<>();
            if (udpEchoPort > 0) ports.add(udpEchoPort);
            ports.addAll(udpDeadPorts);
            for (int port : ports) hosts.addHosts(Host.newBuilder().setAddress(0x7F000001).setPort(port));
            send(Packet.newBuilder().setType(EType.EType_MakeUdpTest).setConnect(Connect.newBuilder().setHosts(hosts)).build(),
                    " hosts=" + ports.stream().map(p -> "127.0.0.1:" + p).toList());
        }

        void sendRedirect() throws IOException {
            int colon = redirect.lastIndexOf(':');
            byte[] ip = InetAddress.getByName(redirect.substring(0, colon)).getAddress();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0xAF, 0x0B, (byte) 0xFF, (byte) 0xFA});
            out.write(ip, 0, 4);
            out.writeShort(Integer.parseInt(redirect.substring(colon + 1)));
            out.writeInt(0); // timeout
            write(bytes.toByteArray(), "redirect (accepted) to " + redirect);
        }

        /** Sends ServerDisconnect (with the hash and domain the client gave), then closes the link. */
        synchronized void disconnect(int code) {
            if (closing || socket.isClosed()) return;
            Disconnect.Builder d = Disconnect.newBuilder().setCode(code);
            if (hash != null) d.setHash(hash);
            if (domain != null) d.setDomain(domain);
            send(Packet.newBuilder().setType(EType.EType_ServerDisconnect).setDisconnect(d).build(), " code=" + code);
            closing = true;
            try {
                socket.shutdownOutput(); // the client reads the disconnect, then sees the end
            } catch (IOException e) {
                close();
                return;
            }
            daemon(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                close();
            }, "CallServer-close-" + id);
        }

        /** Frames a packet as the client does: AC, n-1, length, data; then AC, m-1, data. */
        void send(Packet p, String detail) {
            byte[] data = p.toByteArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
            int first = Math.min(255, data.length + 4);
            out.write(0xAC);
            out.write(first - 1);
            out.write(data.length >>> 24);
            out.write(data.length >>> 16);
            out.write(data.length >>> 8);
            out.write(data.length);
            out.write(data, 0, first - 4);
            for (int off = first - 4; off < data.length; off += 255) {
                int m = Math.min(255, data.length - off);
                out.write(0xAC);
                out.write(m - 1);
                out.write(data, off, m);
            }
            try {
                write(out.toByteArray(), typeName(p.getType()) + detail);
            } catch (IOException e) {
                log(id, "send failed: " + e.getMessage());
                close();
            }
        }

        /** Writes a media frame raw, unlogged; false if it failed (the link is then closed). */
        boolean sendMedia(byte[] frame) {
            try {
                synchronized (this) {
                    if (closing) return false;
                    socket.getOutputStream().write(frame);
                    socket.getOutputStream().flush();
                }
                return true;
            } catch (IOException e) {
                log(id, "media send failed: " + e.getMessage());
                close();
                return false;
            }
        }

        synchronized void write(byte[] bytes, String what) throws IOException {
            if (closing) return;
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            log(id, "-> " + what);
        }

        void close() {
            presenceChange(uid == null || loginOrder == 0 ? "" : digits(uid), () -> {
                if (conns.remove(this)) log(id, "connection closed");
            });
            closeQuietly(socket);
        }
    }

    /**
     * Answers HandshakeCertificate (whose certificate is the client's DH public value) with
     * CertificateRequest: the server certificate, the server's DH public value, and its signature of
     * clientDh||serverDh encrypted with AES-256-CBC under the keys CertAuthenticator derives from the
     * shared secret: key SHA-256(s[0..32]), IV MD5(s[0..32] || s[96..128]).
     */
    private void certificateLogin(Conn c, Packet handshake) throws IOException, GeneralSecurityException {
        loadServerKey();
        c.clientDh = handshake.getHandshakeCertificate().getCertificate().toByteArray();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DH", SC);
        gen.initialize(DH_GROUP);
        KeyPair pair = gen.generateKeyPair();
        KeyAgreement dh = KeyAgreement.getInstance("DH", SC);
        dh.init(pair.getPrivate(), DH_GROUP);
        try {
            dh.doPhase(KeyFactory.getInstance("DH", SC).generatePublic(
                    new DHPublicKeySpec(new BigInteger(1, c.clientDh), DH_GROUP.getP(), DH_GROUP.getG())), true);
        } catch (GeneralSecurityException e) {
            log(c.id, "bad client DH value: " + e.getMessage());
            c.disconnect(403);
            return;
        }
        byte[] secret = dh.generateSecret(); // 128 bytes: spongycastle pads it to the modulus length
        c.serverDh = ((DHPublicKey) pair.getPublic()).getY().toByteArray();
        c.aesKey = MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(secret, 32));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(secret, 0, 32);
        md5.update(secret, 96, 32);
        c.aesIv = md5.digest();
        Signature dsa = Signature.getInstance("SHA1withDSA", SC); // SC: see challenge()
        dsa.initSign(serverKey);
        dsa.update(c.clientDh);
        dsa.update(c.serverDh);
        byte[] proof = aes(Cipher.ENCRYPT_MODE, c.aesKey, c.aesIv, dsa.sign());
        c.send(Packet.newBuilder().setType(EType.EType_CertificateRequest).setMedia(Media.newBuilder()
                .addParts(ByteString.copyFrom(serverCert)).setHeader(ByteString.copyFrom(c.serverDh))
                .setBody(ByteString.copyFrom(proof))).build(), " (certificate, DH value, encrypted signature)");
    }

    /** Accepts a CertificateResponse whose certificate passes certificateProblem; else 403. */
    private void checkCertificate(Conn c, CertificateResponse r) {
        String problem;
        try {
            problem = certificateProblem(c, r);
        } catch (GeneralSecurityException | IOException e) {
            problem = e.toString();
        }
        c.aesKey = null; // one answer per request
        if (problem != null) {
            log(c.id, "client certificate refused: " + problem);
            c.disconnect(403);
            return;
        }
        log(c.id, "client certificate of " + c.uid + " verified");
        c.accept();
    }

    /**
     * Null if the client certificate is signed by the test CA (the root the app ships), is valid now,
     * has the uid's digits as its CN ("+1650..." or escaped "\+1650..."), and its key signed
     * serverDh||clientDh; else what is wrong.
     */
    private String certificateProblem(Conn c, CertificateResponse r) throws IOException, GeneralSecurityException {
        if (c.aesKey == null) return "CertificateResponse without a CertificateRequest";
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate root = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                Files.readAllBytes(projectFile(Path.of("src", "main", "assets", "cert", "test_root_ca.der")))));
        X509Certificate cert = (X509Certificate) cf.generateCertificate(r.getCertificate().newInput());
        try {
            cert.verify(root.getPublicKey());
        } catch (SignatureException e) {
            return "certificate " + cert.getSubjectX500Principal() + " is not signed by the test CA";
        }
        cert.checkValidity();
        Matcher cn = Pattern.compile("(?:^|,)CN=((?:\\\\.|[^,])*)").matcher(cert.getSubjectX500Principal().getName());
        String digits = cn.find() ? cn.group(1).replaceAll("\\D", "") : "";
        if (digits.isEmpty() || c.uid == null || !digits.equals(c.uid.replaceAll("\\D", "")))
            return "certificate " + cert.getSubjectX500Principal() + " is not of uid " + c.uid;
        Signature dsa = Signature.getInstance("SHA1withDSA", SC);
        dsa.initVerify(cert.getPublicKey());
        dsa.update(c.serverDh);
        dsa.update(c.clientDh);
        byte[] signature = aes(Cipher.DECRYPT_MODE, c.aesKey, c.aesIv, r.getSignature().toByteArray()); // a bad pad throws
        return dsa.verify(signature) ? null : "signature of both DH values does not verify";
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS7Padding", SC);
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    private synchronized void loadServerKey() throws IOException, GeneralSecurityException {
        if (serverKey != null) return;
        serverCert = Files.readAllBytes(caFile("server-cert.der"));
        serverKey = KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(caFile("server-key.der"))));
    }

    private static Path caFile(String name) {
        return projectFile(Path.of("stubs", "ca", name));
    }

    /** The project path p from the working directory, else from the project this class was built in. */
    private static Path projectFile(Path p) {
        if (Files.exists(p)) return p;
        try { // target/test-classes -> project root
            Path classes = Path.of(CallServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getParent().getParent().resolve(p);
        } catch (Exception e) {
            return p;
        }
    }

    private static String typeName(EType type) {
        return type.name().substring("EType_".length());
    }

    private static String describe(Packet p) {
        StringBuilder s = new StringBuilder(typeName(p.getType()));
        switch (p.getType()) {
            case EType_HandshakeDebug -> s.append(" uid=").append(p.getHandshakeDebug().getUid());
            case EType_HandshakePassphrase -> s.append(" login=").append(p.getHandshakePassphrase().getLogin())
                    .append(" uid=").append(p.getHandshakePassphrase().getUid())
                    .append(" nonce=").append(p.getHandshakePassphrase().getPassphrase().size()).append(" bytes");
            case EType_HandshakeCertificate -> s.append(" uid=").append(p.getHandshakeCertificate().getUid())
                    .append(" certificate=").append(p.getHandshakeCertificate().getCertificate().size()).append(" bytes");
            case EType_CertificateResponse -> s.append(" certificate=").append(p.getCertificateResponse().getCertificate().size())
                    .append(" bytes signature=").append(p.getCertificateResponse().getSignature().size()).append(" bytes");
            case EType_PassphraseResponse -> s.append(" passphrase=")
                    .append(p.getPassphraseResponse().getPassphrase().size()).append(" bytes");
            default -> {
                for (Map.Entry<FieldDescriptor, Object> f : p.getAllFields().entrySet()) {
                    String fields = f.getValue() instanceof MessageOrBuilder m ? TextFormat.shortDebugString(m) : "";
                    if (!fields.isEmpty()) s.append(" {").append(fields).append('}');
                }
            }
        }
        return s.length() > 200 ? s.substring(0, 200) + "..." : s.toString();
    }

    private void log(String line) {
        System.out.println("[CallServer " + port + "] " + line);
    }

    private void log(int conn, String line) {
        log("#" + conn + " " + line);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Flags: --port N (default 7555), --redirect HOST:PORT, --user LOGIN:PASSPHRASE (repeatable),
     * --refuse UID:CODE (repeatable), --udp-echo PORT, --udp-dead PORT (repeatable), --known NUMBER
     * (repeatable: the far end answers for it), --codec AMR|SPEEX (the codec offered; default AMR).
     * Then reads commands from stdin: disconnect CODE, pings on|off, codec AMR|SPEEX, lose N (drops
     * the next N media frames), online NUMBER, offline NUMBER (sets the number's presence by hand),
     * stop, start, quit, and for the far end's call: answer, busy, hangup CODE, ring NUMBER (calls
     * the client that logged in last).
     */
    public static void main(String[] args) throws IOException {
        int port = 7555, udpEcho = 0;
        String redirect = null;
        Map<String, String> users = new LinkedHashMap<>();
        Map<String, Integer> refused = new LinkedHashMap<>();
        List<Integer> dead = new ArrayList<>();
        List<String> known = new ArrayList<>();
        String codec = "AMR";
        String inviteHost = null;
        try {
            for (int i = 0; i < args.length; i++) {
                String flag = args[i], v = args[++i];
                switch (flag) {
                    case "--port" -> port = Integer.parseInt(v);
                    case "--redirect" -> {
                        if (v.lastIndexOf(':') < 1) throw new IllegalArgumentException(v);
                        Integer.parseInt(v.substring(v.lastIndexOf(':') + 1));
                        redirect = v;
                    }
                    case "--user" -> users.put(v.substring(0, v.indexOf(':')), v.substring(v.indexOf(':') + 1));
                    case "--refuse" -> refused.put(v.substring(0, v.lastIndexOf(':')), Integer.parseInt(v.substring(v.lastIndexOf(':') + 1)));
                    case "--udp-echo" -> udpEcho = Integer.parseInt(v);
                    case "--udp-dead" -> dead.add(Integer.parseInt(v));
                    case "--known" -> known.add(v);
                    case "--invite-host" -> inviteHost = v;
                    case "--codec" -> {
                        if (!v.equalsIgnoreCase("AMR") && !v.equalsIgnoreCase("SPEEX")) throw new IllegalArgumentException(v);
                        codec = v;
                    }
                    default -> throw new IllegalArgumentException(flag);
                }
            }
        } catch (RuntimeException e) {
            System.err.println("usage: CallServer [--port N] [--redirect HOST:PORT] [--user LOGIN:PASSPHRASE]... "
                    + "[--refuse UID:CODE]... [--udp-echo PORT] [--udp-dead PORT]... [--known NUMBER]... [--codec AMR|SPEEX] [--invite-host HOST:PORT]");
            System.exit(2);
        }
        CallServer server = new CallServer(port, redirect, users, refused, udpEcho, dead);
        known.forEach(server::knowNumber);
        if (inviteHost != null) server.setInviteHost(inviteHost);
        if (!codec.equalsIgnoreCase("AMR")) server.codec(codec);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "disconnect" -> server.disconnectAll(Integer.parseInt(w[1]));
                    case "pings" -> server.setPingsAnswered(switch (w[1]) {
                        case "on" -> true;
                        case "off" -> false;
                        default -> throw new IllegalArgumentException();
                    });
                    case "answer" -> server.answer();
                    case "busy" -> server.busy();
                    case "hangup" -> server.hangup(Integer.parseInt(w[1]));
                    case "ring" -> server.ring(w[1]);
                    case "codec" -> server.codec(w[1]);
                    case "lose" -> server.lose(Integer.parseInt(w[1]));
                    case "online" -> server.online(w[1]);
                    case "offline" -> server.offline(w[1]);
                    case "message" -> server.message(w[1], line.trim().split("\\s+", 3)[2]);
                    case "invite" -> server.invite(w[1]);
                    case "stop" -> server.stop();
                    case "start" -> server.start();
                    case "quit" -> {
                        server.stop();
                        return;
                    }
                    case "" -> { }
                    default -> throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            } catch (IOException e) {
                System.out.println("start failed: " + e.getMessage());
            }
        }
        server.stop();
    }
}
