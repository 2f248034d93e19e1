// Stand-in for the app's backend gateway (https://gateway.service.example in ParkApi), for tests and
// local runs: an HTTP server on 127.0.0.1 with the envelope, sign check, tokens and endpoints of
// shared/gateway.md, state in memory seeded from stubs/gateway/seed.json (Store), fees from the
// lots' cost rules (Fees), endpoint logic in Api. The app reaches it through the system property
// shellpark.gateway (HttpClient.route). Files it hands out are served under /files/, pages under /pages/.
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests are routed in a fixed order. A GET under /files/ or /pages/ is answered from the store,
 * and any other non-POST gets 405. A POST first takes a pending one-shot answer for its exact
 * path. Otherwise it goes to one of the two multipart upload endpoints, then to envelope endpoints
 * under the two prefixes, and anything else gets 404. Every read or write of the store holds the
 * lock on api.
 */
public final class Gateway {
    /**
     * The text after the prefix becomes the endpoint name, so /core/app/private/foo.do reaches
     * Api.call as "private/foo.do".
     */
    private static final String PUBLIC = "/core/app/public/";
    private static final String PRIVATE = "/core/app/private/";

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] body;
    }

    private final HttpServer server;
    /**
     * The executor is owned here and is shut down in stop(), after the server.
     */
    private final ExecutorService executor;
    private final Api api;
    /** Raw answers that the next POST to a path gets instead of the endpoint's (answerNext). */
    private final Map<String, Object[]> nextAnswers = new HashMap<String, Object[]>();

    private Gateway(HttpServer server, ExecutorService executor, Api api) {
        this.server = server;
        this.executor = executor;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the state fresh from the seed. */
    public static Gateway start(int port) {
        HttpServer server;
        try {
            // Binding to the loopback address accepts only local connections. Port 0 lets the
            // system choose, which is why port() reads the bound address rather than the argument.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The base URL is built from the port actually bound, not from the argument, so that a
        // start with port 0 still gets a usable address.
        Store store = new Store(Store.readSeed(), "http://127.0.0.1:" + server.getAddress().getPort());
        // The four worker threads are daemon threads, so they do not by themselves keep the JVM
        // running.
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gateway-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final Gateway gateway = new Gateway(server, executor, new Api(store));
        server.setExecutor(executor);
        // Any RuntimeException from routing becomes a 500 whose body is the exception's text. The
        // finally block closes every exchange, including when an IOException propagates.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    gateway.handle(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return gateway;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // Stopping the server first with no delay means no new exchange is dispatched; shutdownNow
        // then interrupts the worker threads.
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code last issued for (phone, type), type appRegist / appLogin / appModifyPWD; null if none is pending. */
    public String lastSmsCode(String phone, String type) {
        return api.lastSmsCode(phone, type);
    }

    /** Makes checkUpdate.do answer the given version name, forced or not (the apk stays the same). */
    public void publishRelease(String versionName, boolean force) {
        // The lock on api is the same lock the handlers take, so a request never sees half of this
        // update; the two fluentPut calls change the release object in place.
        synchronized (api) {
            api.store().release.fluentPut("version_name", versionName).fluentPut("force_update", force ? "1" : "0");
        }
    }

    /** The next POST to path (e.g. /core/app/public/login.do) gets this HTTP status and raw body, once. */
    public void answerNext(String path, int status, String body) {
        // A second call for the same path before it is used replaces the first, so only one answer
        // per path is ever pending.
        synchronized (nextAnswers) {
            nextAnswers.put(path, new Object[]{status, body});
        }
    }

    public static void main(String[] args) {
        // With no argument the port is 8808; a non-numeric argument throws NumberFormatException
        // before anything starts.
        Gateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("ShellPark gateway stand-in on http://127.0.0.1:" + gateway.port()
                + "  (run the app with -Dshellpark.gateway=http://127.0.0.1:" + gateway.port() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        if ("GET".equals(method) && path.startsWith("/pages/")) {
            String page;
            synchronized (api) {
                page = api.store().pages.get(path.substring("/pages/".length()));
            }
            if (page == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        // The body is read before the canned-answer check, so the request is fully consumed even
        // when its real endpoint never runs.
        byte[] body = readAll(exchange.getRequestBody());
        Object[] next;
        synchronized (nextAnswers) {
            // Removing the entry makes the answer one-shot. The check comes before routing, so
            // uploads and unknown paths can receive it as well.
            next = nextAnswers.remove(path);
        }
        if (next != null) {
            System.out.println("[gateway] " + path + " -> HTTP " + next[0] + " (answerNext)");
            send(exchange, (Integer) next[0], "application/json; charset=utf-8", ((String) next[1]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Api.Reply reply;
        // Only these two exact paths are parsed as multipart; any other path is read as a JSON
        // envelope.
        if (path.equals("/core/file/uploadUserImg.do") || path.equals("/core/file/uploadLicense.do")) {
            reply = upload(exchange, path, body);
        } else if (path.startsWith(PUBLIC) || path.startsWith(PRIVATE)) {
            reply = envelope(path, new String(body, StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        System.out.println("[gateway] " + path + " -> " + reply.code + (reply.code == 0 ? "" : " " + reply.desc));
        // JSONObject(true) keeps insertion order, so resp_code is written before resp_des.
        JSONObject answer = new JSONObject(true).fluentPut("resp_code", reply.code).fluentPut("resp_des", reply.desc);
        if (reply.data != null) {
            // data is serialised to a string and stored as a string field, so {"a":1} goes out as
            // "data":"{\"a\":1}" rather than as a nested object.
            answer.put("data", JSON.toJSONString(reply.data));
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON envelope of RequestParams: check the sign, find the user, run the endpoint. */
    private Api.Reply envelope(String path, String body) {
        JSONObject env;
        try {
            env = JSON.parseObject(body);
        } catch (RuntimeException e) {
            env = null;
        }
        // Only nonce and version are required. A missing os or time signs as "0", and a missing
        // req_id signs as the text "null", because String.valueOf receives null.
        if (env == null || env.getString("nonce") == null || env.getString("version") == null) {
            return Api.fail(Api.BAD_REQUEST, "请求格式错误");
        }
        String data = env.getString("data");
        String token = env.getString("token");
        String expected = sign(path, String.valueOf(env.getIntValue("os")), data, env.getString("nonce"),
                String.valueOf(env.getString("req_id")), env.getString("version"), token,
                String.valueOf(env.getLongValue("time")));
        // The comparison is exact, so the client's sign must match the lower-case hex produced by
        // sign().
        if (!expected.equals(env.getString("sign"))) {
            return Api.fail(Api.BAD_SIGN, "签名错误");
        }
        JSONObject q = new JSONObject();
        // An absent or empty data field leaves q empty. A data value of the JSON literal null
        // parses to null and is likewise replaced by an empty object.
        if (!Api.isEmpty(data)) {
            try {
                q = JSON.parseObject(data);
            } catch (RuntimeException e) {
                return Api.fail(Api.BAD_REQUEST, "请求格式错误");
            }
            if (q == null) {
                q = new JSONObject();
            }
        }
        boolean isPrivate = path.startsWith(PRIVATE);
        String name = path.substring((isPrivate ? PRIVATE : PUBLIC).length());
        Store.User user;
        synchronized (api) {
            // A missing or unknown token gives a null user; the endpoint call gets the raw token
            // as well and decides what a null user means.
            user = Api.isEmpty(token) ? null : api.store().userByToken(token);
        }
        return api.call((isPrivate ? "private/" : "public/") + name, q, !Api.isEmpty(data), user, token);
    }

    /**
     * RequestSigner.computeSign: the sorted list [path, "", os, data (if not empty), nonce, req_id,
     * version, token (if not empty), time] joined with ",", MD5 as lower-case hex.
     */
    static String sign(String path, String os, String data, String nonce, String reqId, String version,
                       String token, String time) {
        // Sorting makes the order of the fields irrelevant. The empty element always sorts first,
        // so with no data and no token the seven values join into text that begins with ",".
        List<String> list = new ArrayList<String>();
        list.add(path);
        list.add("");
        list.add(os);
        if (!Api.isEmpty(data)) {
            list.add(data);
        }
        list.add(nonce);
        list.add(reqId);
        list.add(version);
        if (!Api.isEmpty(token)) {
            list.add(token);
        }
        list.add(time);
        Collections.sort(list);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                joined.append(',');
            }
            joined.append(list.get(i));
        }
        return Api.md5(joined.toString());
    }

    private Api.Reply upload(HttpExchange exchange, String path, byte[] body) {
        // A null result means the Content-Type is not multipart or the body is malformed; both are
        // answered with the same bad-request reply.
        List<Part> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts == null) {
            return Api.fail(Api.BAD_REQUEST, "请求格式错误");
        }
        Map<String, String> fields = new HashMap<String, String>();
        List<Part> files = new ArrayList<Part>();
        for (Part p : parts) {
            // A part without a filename is a text field, and a later field with the same name
            // overwrites an earlier one. File parts are kept in body order.
            if (p.filename == null) {
                fields.put(p.name, new String(p.body, StandardCharsets.UTF_8));
            } else {
                files.add(p);
            }
        }
        return path.endsWith("uploadUserImg.do") ? api.uploadHead(fields, files) : api.uploadLicense(files);
    }

    /** Minimal multipart/form-data reader; null when the body is not one. */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        // The boundary runs up to the next ";" in the header, and surrounding quotes are removed.
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps each byte to one char, so indexes into the text are indexes into the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        List<Part> parts = new ArrayList<Part>();
        // A body with no delimiter at all yields an empty list, not null.
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            // A delimiter followed directly by "--" is the closing one and ends the loop.
            if (text.startsWith("--", start)) {
                break;
            }
            // If no CRLF follows the delimiter, indexOf gives -1 and start becomes 1, which the
            // start < 2 check below rejects.
            start = text.indexOf("\r\n", start) + 2;
            // The CRLF before the next delimiter belongs to that delimiter, so it is excluded from
            // this part's body.
            int next = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            // Headers ending after the next delimiter mean this part has no blank line separating
            // headers from body.
            if (start < 2 || next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            Part part = new Part();
            for (String header : text.substring(start, headersEnd).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(header, "name");
                    part.filename = param(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            if (part.filename != null) {
                // The header text was decoded as ISO-8859-1, so re-encoding and decoding as UTF-8
                // restores non-ASCII file names.
                part.filename = new String(part.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            if (part.contentType == null) {
                part.contentType = "application/octet-stream";
            }
            // Encoding back with ISO-8859-1 reproduces the original bytes exactly, so binary file
            // content survives the detour through a String.
            part.body = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            // Skipping the two CRLF characters leaves at pointing at the next delimiter.
            at = next + 2;
        }
        return parts;
    }

    /** name="value" from a Content-Disposition line. */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            // Each piece is split on ";" and trimmed before matching, so the key "name" does not
            // match a "filename=" piece.
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Store.FileItem file;
        synchronized (api) {
            file = api.store().files.get(name);
        }
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, file.contentType, file.bytes);
        }
    }

    /** Sends the whole body with its Content-Length. */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells the server that no body follows. In that case the stream is never
        // written, and the exchange is closed by the handler set up in start().
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops when read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
