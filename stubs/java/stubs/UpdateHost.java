// Stand-in for the app's update host (the setting update.host), for local runs and tests: not the
// real host. On 127.0.0.1 only, it holds one version (an Android versionCode) and its package file,
// both given on its command line, and answers from them:
//   GET /update?version=N  204 when its version is not newer than N, else 200 and two lines: its
//                          version, and the path of the package (/update/package.apk);
//   GET /update/package.apk  the package file's bytes.
// It logs one line per request. See main() for the flags.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateHost {
    static final String PACKAGE_PATH = "/update/package.apk";
    private final int version;
    private final Path packageFile;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int boundPort;
    private HttpServer server;

    /** @param version the versionCode it offers; @param packageFile the package it serves for it */
    public UpdateHost(int port, int version, Path packageFile) {
        this.boundPort = port;
        this.version = version;
        this.packageFile = packageFile;
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see port()). */
    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", boundPort), 0);
        server.createContext("/update", this::handle);
        server.start();
        boundPort = server.getAddress().getPort();
        log("listening on 127.0.0.1:" + boundPort + ", version " + version + ", package " + packageFile);
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() { return boundPort; }

    /** The requests it got, "METHOD PATH?QUERY" each. */
    public List<String> requests() { return requests; }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        try {
            if (path.equals("/update") && query != null && query.matches("version=\\d+")) {
                int asked = Integer.parseInt(query.substring("version=".length()));
                if (version > asked) {
                    reply(ex, 200, (version + "\n" + PACKAGE_PATH + "\n").getBytes(StandardCharsets.UTF_8));
                    log("version " + asked + ": " + version + " is newer");
                } else {
                    reply(ex, 204, new byte[0]);
                    log("version " + asked + ": no update");
                }
            } else if (path.equals(PACKAGE_PATH)) {
                byte[] data = Files.readAllBytes(packageFile);
                reply(ex, 200, data);
                log("package sent, " + data.length + " bytes");
            } else {
                reply(ex, 404, new byte[0]);
                log("404 " + path);
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.sendResponseHeaders(code, code == 204 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private void log(String line) {
        System.out.println("[UpdateHost " + boundPort + "] " + line);
    }

    /** Flags: --port N (default 8090), --version V (default 2), --package FILE. Serves until stdin ends or says quit. */
    public static void main(String[] args) throws IOException {
        int port = 8090;
        int version = 2;
        Path file = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length && args[i + 1].matches("\\d{1,5}")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--version") && i + 1 < args.length && args[i + 1].matches("\\d{1,9}")) version = Integer.parseInt(args[++i]);
            else if (args[i].equals("--package") && i + 1 < args.length) file = Path.of(args[++i]);
            else {
                file = null;
                break;
            }
        }
        if (file == null || !Files.isRegularFile(file)) {
            System.err.println("usage: UpdateHost [--port N] [--version V] --package FILE");
            System.exit(2);
        }
        UpdateHost host = new UpdateHost(port, version, file);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) System.out.println("commands: quit");
        }
        host.stop();
    }
}
