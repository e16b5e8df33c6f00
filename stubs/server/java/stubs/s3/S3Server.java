// Stand-in for Amazon S3 (see the class comment).
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Amazon S3 (GetObject and HeadObject, path-style "/bucket/key") on 127.0.0.1.
 * Any bucket serves the files under the root folder by their object key. Answers as S3 does: ETag
 * is the quoted hex MD5, a "Range: bytes=a-b" request gets 206 with Content-Range, a missing key
 * gets 404 with the NoSuchKey error XML. Request signatures are not checked. With a chunk delay,
 * each 16 KiB chunk of a body waits that long, like a slow network.
 */
public class S3Server {

    private static final int CHUNK = 16 * 1024;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File root;
    private final long chunkDelayMillis;

    public S3Server(File root) throws IOException {
        this(root, 0);
    }

    public S3Server(File root, long chunkDelayMillis) throws IOException {
        this.root = root;
        this.chunkDelayMillis = chunkDelayMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** base URL for gt.s3.endpoint */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops at once; bodies still being sent are broken off. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            File file = new File(root, key);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                sendError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
                return;
            }
            if (key.isEmpty() || !file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                sendError(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
                return;
            }
            long length = file.length();
            long first = 0;
            long last = length - 1;
            int status = 200;
            // If-Match, If-None-Match, If-Modified-Since and If-Unmodified-Since are never read,
            // so no 304 or 412 comes back here as it would from S3.
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
            if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
                if (matcher.group(1).isEmpty()) {
                    first = Math.max(0, length - Long.parseLong(matcher.group(2)));
                } else {
                    first = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        last = Math.min(last, Long.parseLong(matcher.group(2)));
                    }
                }
                if (first >= length || first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    sendError(exchange, 416, "InvalidRange", "The requested range is not satisfiable", key);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
            }
            long count = last - first + 1;
            // No Last-Modified or x-amz-request-id header is set, although S3 sends both with
            // GetObject and HeadObject answers.
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(file) + "\"");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            // S3 returns the Content-Type stored with the object at upload; here the type is
            // guessed from the file, and application/octet-stream is used when the probe finds
            // none.
            exchange.getResponseHeaders().set("Content-Type", contentType(file));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(first);
                out.flush();
                byte[] buffer = new byte[CHUNK];
                while (count > 0) {
                    Thread.sleep(chunkDelayMillis);
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    out.write(buffer, 0, read);
                    out.flush();
                    count -= read;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a cancelled transfer)
        } finally {
            exchange.close();
        }
    }

    private void sendError(HttpExchange exchange, int status, String code, String message, String key) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Key>" + escape(key) + "</Key><RequestId>" + Long.toHexString(System.nanoTime())
                + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(File file) throws IOException {
        String type = Files.probeContentType(file.toPath());
        return type == null ? "application/octet-stream" : type;
    }

    private static String md5Hex(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[CHUNK];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
