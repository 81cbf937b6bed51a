// Stand-in for the app's call server, for local runs and tests: not the real server. It speaks the
// app's framing (0xAC frames of IMVProtocol packets, the 0xAF redirect) on 127.0.0.1 only, answers
// logins, pings and UDP test requests from what it receives and what it holds, and logs one line
// per message received and sent. See main() for the flags and the stdin commands.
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CallServer {
    private static final String USAGE = "usage: disconnect CODE | pings on|off | stop | start | quit";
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
    private final SecureRandom random = new SecureRandom();
    private volatile boolean pingsAnswered = true;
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
                    if (!refuse()) send(Packet.newBuilder().setType(EType.EType_ServerAccept)
                            .setLocationInfo(LocationInfo.newBuilder().setHosts(HostList.newBuilder())).build(), "");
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
                default -> { }
            }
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
            if (ok) send(Packet.newBuilder().setType(EType.EType_ServerAccept)
                    .setLocationInfo(LocationInfo.newBuilder().setHosts(HostList.newBuilder())).build(), "");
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

        synchronized void write(byte[] bytes, String what) throws IOException {
            if (closing) return;
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            log(id, "-> " + what);
        }

        void close() {
            if (conns.remove(this)) log(id, "connection closed");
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
        c.send(Packet.newBuilder().setType(EType.EType_ServerAccept)
                .setLocationInfo(LocationInfo.newBuilder().setHosts(HostList.newBuilder())).build(), "");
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
     * --refuse UID:CODE (repeatable), --udp-echo PORT, --udp-dead PORT (repeatable). Then reads
     * commands from stdin: disconnect CODE, pings on|off, stop, start, quit.
     */
    public static void main(String[] args) throws IOException {
        int port = 7555, udpEcho = 0;
        String redirect = null;
        Map<String, String> users = new LinkedHashMap<>();
        Map<String, Integer> refused = new LinkedHashMap<>();
        List<Integer> dead = new ArrayList<>();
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
                    default -> throw new IllegalArgumentException(flag);
                }
            }
        } catch (RuntimeException e) {
            System.err.println("usage: CallServer [--port N] [--redirect HOST:PORT] [--user LOGIN:PASSPHRASE]... "
                    + "[--refuse UID:CODE]... [--udp-echo PORT] [--udp-dead PORT]...");
            System.exit(2);
        }
        CallServer server = new CallServer(port, redirect, users, refused, udpEcho, dead);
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
