// Stand-in for the Amazon Cognito Identity service (see the class comment).
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Amazon Cognito Identity service on 127.0.0.1, for the two calls the SDK's
 * credentials provider makes for an unauthenticated identity: GetId gives a new identity id of
 * the pool, GetCredentialsForIdentity gives fresh temporary credentials (valid one hour) for an
 * identity id this server gave out. JSON over POST, the operation in the X-Amz-Target header.
 */
public class CognitoServer {

    private static final String TARGET_PREFIX = "AWSCognitoIdentityService.";
    private static final Pattern POOL_ID = Pattern.compile("\"IdentityPoolId\"\\s*:\\s*\"(([^\":]+):[^\"]+)\"");
    private static final Pattern IDENTITY_ID = Pattern.compile("\"IdentityId\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public CognitoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** base URL for gt.cognito.endpoint */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            String operation = target != null && target.startsWith(TARGET_PREFIX) ? target.substring(TARGET_PREFIX.length()) : "";
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 400, error("UnknownOperationException", "POST expected"));
            } else if (operation.equals("GetId")) {
                // Any IdentityPoolId of the form region:rest is taken as a pool, with no check
                // that the pool exists, whereas Cognito answers ResourceNotFoundException for an
                // unknown pool; the region part becomes the prefix of the new identity id.
                Matcher pool = POOL_ID.matcher(body);
                if (!pool.find()) {
                    send(exchange, 400, error("InvalidParameterException", "IdentityPoolId is missing"));
                    return;
                }
                String identityId = pool.group(2) + ":" + UUID.randomUUID();
                identities.add(identityId);
                send(exchange, 200, "{\"IdentityId\":\"" + identityId + "\"}");
            } else if (operation.equals("GetCredentialsForIdentity")) {
                Matcher identity = IDENTITY_ID.matcher(body);
                if (!identity.find() || !identities.contains(identity.group(1))) {
                    send(exchange, 400, error("ResourceNotFoundException", "Identity not found"));
                    return;
                }
                long expiration = System.currentTimeMillis() / 1000 + 3600;
                // The keys are random hex and are not credentials that any AWS service would
                // accept.
                send(exchange, 200, "{\"IdentityId\":\"" + identity.group(1) + "\",\"Credentials\":{"
                        + "\"AccessKeyId\":\"ASIA" + token(8).toUpperCase() + "\","
                        + "\"SecretKey\":\"" + token(20) + "\","
                        + "\"SessionToken\":\"" + token(64) + "\","
                        + "\"Expiration\":" + expiration + "}}");
            } else {
                send(exchange, 400, error("UnknownOperationException", "Unknown operation " + target));
            }
        } finally {
            exchange.close();
        }
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String error(String type, String message) {
        return "{\"__type\":\"" + type + "\",\"message\":\"" + message + "\"}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
