// Stand-in for the app's registration and report host, for local runs and tests: not the real host.
// On 127.0.0.1 only, it issues invites to self-registrations (GET /selfregister/), signs the PKCS#10
// requests of invited numbers (its own invites, and friends' invites the call server makes, see
// inviteToken) with the test CA (POST /signrequest/?TOKEN), keeps the reports it
// is sent (POST /report/) and, as the registered-users server, tells which of the numbers it is sent
// are registered (POST /subscribers?key=..). It answers from what it receives and what it holds, and
// logs one line per request. See main() for the flags and commands.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.jce.PKCS10CertificationRequest;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.security.auth.x500.X500Principal;

@SuppressWarnings("deprecation") // spongycastle 1.58 has no pkix jar: the jce request and the x509 generator
public final class RegistrationHost {
    private final boolean refuseSigning;
    private final Map<String, String> invites = new ConcurrentHashMap<>(); // token -> number's digits
    private final Set<String> usedInviteTokens = ConcurrentHashMap.newKeySet(); // of inviteToken's, once signed
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> registered = ConcurrentHashMap.newKeySet(); // digits of registered numbers
    private final SecureRandom random = new SecureRandom();
    private volatile int boundPort; // as asked, then as bound
    private HttpServer server;
    private PrivateKey caKey;
    private X509Certificate caCert;

    /** @param refuseSigning every signrequest gets 403, to show the refused-request path */
    public RegistrationHost(int port, boolean refuseSigning) {
        this.boundPort = port;
        this.refuseSigning = refuseSigning;
    }

    /** Loads the test CA and binds 127.0.0.1:port (0 picks a free port, see port()). */
    public synchronized void start() throws IOException {
        if (server != null) return;
        if (Security.getProvider("SC") == null) Security.addProvider(new BouncyCastleProvider());
        try {
            caKey = KeyFactory.getInstance("DSA", "SC").generatePrivate(
                    new PKCS8EncodedKeySpec(Files.readAllBytes(projectFile("stubs/ca/ca-key.der"))));
            caCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Files.readAllBytes(projectFile("src/main/assets/cert/test_root_ca.der"))));
        } catch (GeneralSecurityException e) {
            throw new IOException("test CA unreadable: " + e, e);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), boundPort), 0);
        s.createContext("/", ex -> handle(ex));
        s.start();
        server = s;
        boundPort = s.getAddress().getPort();
        log("listening on 127.0.0.1:" + boundPort + (refuseSigning ? ", refusing all signing" : ""));
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        log("stopped");
    }

    /** The port it listens on (the one picked, when constructed with 0). */
    public int port() { return boundPort; }
    /** The bodies of the reports received so far, in order. */
    public List<String> reports() { return Collections.unmodifiableList(reports); }
    /** The number is registered from now on (compared by its digits), or no longer. */
    public void register(String number) { registered.add(digits(number)); }
    public void unregister(String number) { registered.remove(digits(number)); }
    /**
     * One per request: "selfregister +16502530000", "selfregister 400", "signrequest 200|400|403",
     * "report", "subscribers N/M" (N of the M numbers sent are registered), "subscribers 400".
     */
    public List<String> requests() { return Collections.unmodifiableList(requests); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/selfregister/") && method.equals("GET")) selfRegister(ex);
            else if (path.equals("/signrequest/") && method.equals("POST")) signRequest(ex, body);
            else if (path.equals("/report/") && method.equals("POST")) report(ex, body);
            else if (path.equals("/subscribers") && method.equals("POST")) subscribers(ex, body);
            else reply(ex, 404, "<- " + method + " " + path, "not found");
        } catch (Exception e) {
            log("failed: " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void selfRegister(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : Objects.toString(ex.getRequestURI().getRawQuery(), "").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String number = q.getOrDefault("number", ""), key = q.get("key");
        String seen = "<- GET /selfregister/ number=" + number + " key=" + key;
        if (!number.matches("\\+?\\d{8,}") || key == null || !key.matches("-?\\d+")) {
            requests.add("selfregister 400");
            reply(ex, 400, seen, "bad number or key");
            return;
        }
        String digits = number.startsWith("+") ? number.substring(1) : number;
        String token = new BigInteger(128, random).toString(36);
        invites.put(token, digits);
        requests.add("selfregister " + number);
        reply(ex, 200, seen + " -> invite token=" + token,
                "http://127.0.0.1:" + boundPort + "/?number=" + digits + "&token=" + token + "\n");
    }

    private void signRequest(HttpExchange ex, byte[] body) throws Exception {
        String token = ex.getRequestURI().getRawQuery();
        String seen = "<- POST /signrequest/?" + token + " " + body.length + " bytes";
        String invited = token == null ? "" : token.replaceFirst("-.*", "");
        if (!usedInviteTokens.contains(token) && inviteToken(invited).equals(token)) {
            invites.putIfAbsent(token, invited); // a friend's invite, from the call server
        }
        String number = token == null ? null : invites.get(token);
        if (refuseSigning || number == null) {
            refuse(ex, 403, seen, refuseSigning ? "signing refused" : "unknown or used token");
            return;
        }
        PKCS10CertificationRequest csr;
        String cn;
        try {
            csr = new PKCS10CertificationRequest(body);
            if (!csr.verify("SC")) throw new SignatureException("its signature does not verify");
            RDN[] cns = csr.getCertificationRequestInfo().getSubject().getRDNs(BCStyle.CN);
            cn = cns.length == 0 ? "" : ((ASN1String) cns[0].getFirst().getValue()).getString();
        } catch (Exception e) {
            refuse(ex, 400, seen, "bad certificate request: " + e.getMessage());
            return;
        }
        if (!cn.replaceFirst("^\\\\?\\+", "").equals(number)) {
            refuse(ex, 403, seen + " CN=" + cn, "CN " + cn + " is not the invited number");
            return;
        }
        byte[] cert = sign(csr);
        if (!invites.remove(token, number)) { // used meanwhile by a request of its own
            refuse(ex, 403, seen, "unknown or used token");
            return;
        }
        usedInviteTokens.add(token);
        requests.add("signrequest 200");
        log(seen + " -> signed certificate for CN=" + cn);
        ex.sendResponseHeaders(200, cert.length);
        ex.getResponseBody().write(cert);
    }

    /**
     * The token of a friend's invite for the number's digits, as the call server puts it in the
     * INVITE it sends: the digits and a hash of them, so either stand-in makes it alone. Signed once.
     */
    public static String inviteToken(String digits) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("raltenex stub invite " + digits).getBytes(StandardCharsets.UTF_8));
            return digits + "-" + new BigInteger(1, hash).toString(16).substring(0, 12);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void refuse(HttpExchange ex, int status, String seen, String why) throws IOException {
        requests.add("signrequest " + status);
        reply(ex, status, seen, why);
    }

    /** A v3 certificate for the request's key and subject, by the test CA, valid a year from now. */
    private byte[] sign(PKCS10CertificationRequest csr) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        long now = System.currentTimeMillis();
        gen.setSerialNumber(new BigInteger(63, random).add(BigInteger.ONE));
        gen.setIssuerDN(caCert.getSubjectX500Principal());
        gen.setSubjectDN(new X500Principal(csr.getCertificationRequestInfo().getSubject().toASN1Primitive().getEncoded("DER")));
        gen.setNotBefore(new Date(now));
        gen.setNotAfter(new Date(now + 365L * 24 * 60 * 60 * 1000));
        gen.setPublicKey(csr.getPublicKey("SC"));
        gen.setSignatureAlgorithm("SHA256withDSA");
        return gen.generate(caKey, "SC").getEncoded();
    }

    private void report(HttpExchange ex, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        reports.add(text);
        requests.add("report");
        reply(ex, 200, "<- report " + body.length + " bytes: " + text.lines().findFirst().orElse(""), "");
    }

    /**
     * The body is multipart/form-data with a file part "contents" holding the gzip of numbers joined
     * by ';'. The answer is the gzip of those registered, joined the same way; none gives no body.
     */
    private void subscribers(HttpExchange ex, byte[] body) throws IOException {
        String query = Objects.toString(ex.getRequestURI().getRawQuery(), "");
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        int at = type.indexOf("boundary=");
        byte[] contents = null;
        if (query.matches("key=-?\\d+") && at >= 0) {
            String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end >= 0 && part.substring(0, end).contains("name=\"contents\"; filename=\"contacts\"") && part.endsWith("\r\n")) {
                    contents = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        if (contents == null) {
            requests.add("subscribers 400");
            reply(ex, 400, "<- POST /subscribers?" + query + " " + body.length + " bytes", "no contents part or key");
            return;
        }
        String sent = new String(new GZIPInputStream(new ByteArrayInputStream(contents)).readAllBytes(), StandardCharsets.UTF_8);
        List<String> numbers = sent.isEmpty() ? List.of() : Arrays.asList(sent.split(";"));
        List<String> found = new ArrayList<>();
        for (String number : numbers) if (registered.contains(digits(number))) found.add(number);
        requests.add("subscribers " + found.size() + "/" + numbers.size());
        log("<- POST /subscribers " + numbers + " -> registered " + found);
        byte[] answer = new byte[0];
        if (!found.isEmpty()) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(String.join(";", found).getBytes(StandardCharsets.UTF_8));
            }
            answer = zipped.toByteArray();
        }
        ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) ex.getResponseBody().write(answer);
    }

    private static String digits(String number) {
        return number.replaceAll("\\D", "");
    }

    private void reply(HttpExchange ex, int status, String seen, String text) throws IOException {
        log(status == 200 ? seen : seen + " -> " + status + " " + text);
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** NAME from the working directory, else from the project this class was built in. */
    private static Path projectFile(String name) {
        Path p = Path.of(name);
        if (Files.exists(p)) return p;
        try { // target/test-classes -> project root
            Path classes = Path.of(RegistrationHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getParent().getParent().resolve(p);
        } catch (Exception e) {
            return p;
        }
    }

    private void log(String line) {
        System.out.println("[RegistrationHost " + boundPort + "] " + line);
    }

    /**
     * Flags: --port N (default 8080), --refuse-signing, --registered NUMBER (repeatable). Serves
     * until stdin ends or says quit; stdin also takes "registered NUMBER" and "unregistered NUMBER".
     */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        boolean refuse = false;
        List<String> registered = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length && args[i + 1].matches("\\d{1,5}")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--refuse-signing")) refuse = true;
            else if (args[i].equals("--registered") && i + 1 < args.length) registered.add(args[++i]);
            else {
                System.err.println("usage: RegistrationHost [--port N] [--refuse-signing] [--registered NUMBER]...");
                System.exit(2);
            }
        }
        RegistrationHost host = new RegistrationHost(port, refuse);
        registered.forEach(host::register);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("registered")) host.register(words[1]);
            else if (words.length == 2 && words[0].equals("unregistered")) host.unregister(words[1]);
            else if (!line.isBlank()) System.out.println("commands: registered NUMBER, unregistered NUMBER, quit");
        }
        host.stop();
    }
}
