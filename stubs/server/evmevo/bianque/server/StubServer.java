package evmevo.bianque.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stands in for the app's API server (Constants.ADDRESS) on this machine: an HTTP server on
 * 127.0.0.1 answering every path the app calls under /api (names matched ignoring case), the help
 * pages under /Help/ and the uploaded images under /Upload/. Set the system property
 * bianque.address to {@link #address()} before Constants is loaded.
 * <pre>
 *     StubServer server = StubServer.start();
 *     System.setProperty("bianque.address", server.address());
 *     ...
 *     server.stop();
 * </pre>
 * Besides the app's paths it offers what the outside world does to the server: the SMS inbox
 * ({@link #lastCode}), the operator who verifies doctors and posts system messages, and the
 * payment service that reports an order paid ({@link #markPaid}).
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Clinic clinic;
    private final String address;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(HttpServer http) {
        this.http = http;
        this.address = "http://127.0.0.1:" + http.getAddress().getPort();
        this.clinic = new Clinic(address);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bianque-api-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port of 127.0.0.1 (0 for a free one).
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.start();
        return server;
    }

    /**
     * "http://127.0.0.1:PORT", the value for the bianque.address property.
     */
    public String address() {
        return address;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- outside world: SMS inbox, operator, payment service, clock ----

    /**
     * The last verification code sent to this phone (what its SMS inbox shows), or null.
     */
    public String lastCode(String phone) {
        synchronized (clinic) {
            return clinic.lastCode(phone);
        }
    }

    /**
     * The user id of this phone, or null when it has no account.
     */
    public Integer userId(String phone) {
        synchronized (clinic) {
            return clinic.userId(phone);
        }
    }

    /**
     * The operator approves a doctor (by phone or by user id) who has completed the profile: the
     * doctor is verified and gets the default price and weekly slots if none are set.
     */
    public void verifyDoctor(String phoneOrId) {
        synchronized (clinic) {
            clinic.verifyDoctor(phoneOrId);
        }
    }

    /**
     * The payment service reports the order paid: the doctor's balance is credited and both sides
     * get a message. Throws for an unknown or cancelled order (an expired one included).
     */
    public void markPaid(int orderId) {
        synchronized (clinic) {
            clinic.expire();
            clinic.markPaid(orderId);
        }
    }

    public void markPaid(String orderId) {
        markPaid(Integer.parseInt(orderId.trim()));
    }

    /**
     * The operator posts a system message (ForeignKeyId 0) to patients (2), doctors (3) or both (0).
     */
    public void postSystemMessage(int messageType, String content, String noticeContent) {
        synchronized (clinic) {
            clinic.postSystemMessage(messageType, content, noticeContent);
        }
    }

    /**
     * The operator publishes a new Android version, answered by GetAppLastVersion.
     */
    public void publishVersion(int versionCode, String versionName, String messageContent, boolean mandatory) {
        synchronized (clinic) {
            clinic.publishVersion(versionCode, versionName, messageContent, mandatory);
        }
    }

    /**
     * The clock the server reads (booking days, slot times, the 15-minute pay window, codes).
     */
    public void setClock(Clock clock) {
        synchronized (clinic) {
            clinic.setClock(clock);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/upload/")) {
                Clinic.StoredFile f;
                synchronized (clinic) {
                    f = clinic.file(path.substring("/upload/".length()));
                }
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, f.contentType, f.data);
                }
                return;
            }
            if (lower.startsWith("/help/")) {
                String page;
                synchronized (clinic) {
                    page = clinic.helpPage(path.substring("/help/".length()));
                }
                if (page == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Function<Req, Object> handler = clinic.route(path);
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply;
            try {
                Req req = Req.read(ex);
                synchronized (clinic) {
                    clinic.expire();
                    reply = handler.apply(req);
                }
            } catch (Req.Refused r) {
                reply = Clinic.refusal(r.status, r.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Runs the stand-in on its own: java ... evmevo.bianque.server.StubServer [port]. Prints the
     * address; stops with the process.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("bianque API stand-in at " + server.address());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
