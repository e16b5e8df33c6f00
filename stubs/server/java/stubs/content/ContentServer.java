/*
 * Stand-in for the app's content server (the ".../index.php/Home/Api" address in AwsConnectionUtil), which
 * is its maker's and can't be had. One endpoint on 127.0.0.1; the operation is chosen by API_NAME, as
 * HttpConnectionFactory builds its requests. Every answer is worked out from the request and the data set in
 * stubs/server/data/content.json; file sizes are those of the objects in stubs/server/data/s3/<key>, which the
 * S3 stand-in serves. What the app sends with sendCollectedData and sendTokenInfo is kept for reading back.
 */
package stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentServer {

    public static final String PATH = "/index.php/Home/Api";
    private static final Path DATA_DIR = Paths.get("stubs", "server", "data");

    private final HttpServer server;
    private final JSONObject data;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> collected = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();

    private ContentServer(int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(DATA_DIR.resolve("content.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data set", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    /** The full API address, for the System property gt.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request in arrival order: its parameters, form-decoded once as they came. */
    public List<Map<String, String>> requests() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * The rows received by sendCollectedData, one map per row of COLLECTED_DATA, plus "COLLECTION_TYPE" and
     * "APP_VER"; text that is not {"data":[...]} is kept whole under "raw".
     */
    public List<Map<String, String>> collected(String collectionType) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : collected) {
            if (row.get("COLLECTION_TYPE").equals(collectionType)) out.add(row);
        }
        return out;
    }

    /** The sendTokenInfo requests: ACCOUNT (decoded), APP_VER, TOKEN, OSNAME, UDSERIES, LAN. */
    public List<Map<String, String>> tokens() {
        return Collections.unmodifiableList(tokens);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("content server: " + s.url());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        int status = 200;
        if (!path.equals(PATH) && !path.equals(PATH + "/") && !path.equals(PATH + "/index")) {
            status = 404;
            reply = "";
        } else {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            requests.add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
            try {
                reply = answer(p);
            } catch (JSONException e) {
                status = 500;
                reply = "";
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String param(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    /** ACCOUNT, PASSWORD and KEYWORD are encoded once by the screens and once more by HttpConnectionFactory. */
    private static String param2(Map<String, String> p, String name) {
        return decode(param(p, name));
    }

    /** Compact JSON, without org.json's escaping of '/' (keys and links read as sent). */
    private static String ok(Object value) throws JSONException {
        return new JSONObject().put("data", value).toString().replace("\\/", "/");
    }

    private static String code(String code) throws JSONException {
        return new JSONObject().put("code", code).toString();
    }

    // ---------------------------------------------------------------- operations

    private String answer(Map<String, String> p) throws JSONException {
        String api = param(p, "API_NAME");
        String lan = param(p, "LAN");
        switch (api) {
            case "getModelTableUpdateTimeBy": {
                String latest = "";
                for (JSONObject d : devices(lan, null)) {
                    if (d.getString("updated").compareTo(latest) > 0) latest = d.getString("updated");
                }
                return latest.isEmpty() ? ok(new JSONArray()) : ok(new JSONObject().put("modelTableUpdateTime", latest));
            }
            case "getDeviceListInfoBy":
                return ok(deviceArray(devices(lan, null)));
            case "getDeviceInfoBy":
                return ok(deviceArray(devices(lan, param(p, "MODELNAME"))));
            case "getQRCodeEnable": {
                JSONObject l = data.getJSONObject("languages").optJSONObject(lan);
                return ok(new JSONObject()
                        .put("deviceQRCodeEnable", l == null ? "0" : l.getString("deviceQRCodeEnable"))
                        .put("topQRCodeEnable", l == null ? "0" : l.getString("topQRCodeEnable")));
            }
            case "getContentsByScan": {
                List<JSONObject> found = devices(lan, param(p, "MODELNAME"));
                return found.isEmpty() ? ok(new JSONArray())
                        : ok(search(found.get(0).getString("id"), "", param2(p, "ERRCODE"), ""));
            }
            case "getFileUpdateTimeBy": {
                JSONObject f = file(null, param(p, "FILE_ID"));
                return f == null ? ok(new JSONArray()) : ok(new JSONObject().put("fileUpdateTime", f.getString("update_time")));
            }
            case "getHPLinks": {
                JSONObject m = data.getJSONObject("models").optJSONObject(param(p, "MODEL_ID"));
                JSONArray out = new JSONArray();
                JSONArray links = m == null ? new JSONArray() : m.getJSONArray("homePageLinks");
                for (int i = 0; i < links.length(); i++) {
                    out.put(new JSONObject().put("region", links.getJSONObject(i).getString("region"))
                            .put("link", links.getJSONObject(i).getString("link")));
                }
                return ok(out);
            }
            case "sendCollectedData":
                return receiveCollected(p);
            case "sendTokenInfo": {
                Map<String, String> t = new LinkedHashMap<>();
                for (String k : new String[]{"ACCOUNT", "APP_VER", "TOKEN", "OSNAME", "UDSERIES", "LAN"}) {
                    t.put(k, k.equals("ACCOUNT") ? param2(p, k) : param(p, k));
                }
                tokens.add(Collections.unmodifiableMap(t));
                return code("0000");
            }
            default:
                break;
        }
        // The remaining operations carry the user's credentials.
        String error = checkUser(p);
        if (error != null) return code(error);
        String account = param2(p, "ACCOUNT");
        String model = param(p, "MODEL_ID");
        switch (api) {
            case "userAuthenticationBy":
                return ok(new JSONObject().put("result", user(account).optBoolean("disabled") ? "failure" : "success"));
            case "getUserManualTypeBy": {
                JSONArray out = new JSONArray();
                for (JSONObject t : manualTypes(model, account)) {
                    String updated = "";
                    JSONArray files = t.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        String u = files.getJSONObject(i).getString("update_time");
                        if (u.compareTo(updated) > 0) updated = u;
                    }
                    out.put(new JSONObject().put("url", t.getString("url")).put("name", t.getString("name"))
                            .put("update_time", updated).put("manual_type_id", t.getString("manual_type_id")));
                }
                return ok(out);
            }
            case "getContentsListBy": {
                JSONArray out = new JSONArray();
                String typeId = param(p, "MANUAL_TYPE_ID");
                for (JSONObject t : manualTypes(model, account)) {
                    if (!t.getString("manual_type_id").equals(typeId)) continue;
                    JSONArray files = t.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) out.put(fileEntry(files.getJSONObject(i)));
                }
                return ok(out);
            }
            case "getContentsBy": {
                JSONObject f = file(visibleFiles(model, account, ""), param(p, "FILE_ID"));
                List<JSONObject> entries = new ArrayList<>();
                JSONArray index = f == null ? null : f.optJSONArray("index");
                for (int i = 0; index != null && i < index.length(); i++) entries.add(index.getJSONObject(i));
                entries.sort((a, b) -> Integer.parseInt(a.optString("page")) - Integer.parseInt(b.optString("page")));
                JSONArray out = new JSONArray();
                for (JSONObject e : entries) {
                    out.put(new JSONObject().put("id", e.getString("id")).put("keyword", e.getString("keyword"))
                            .put("name", e.getString("name")).put("page", e.getString("page"))
                            .put("file_id", f.getString("file_id")).put("file_type", f.getString("file_type"))
                            .put("res_url", f.getString("url")).put("file_name", f.getString("name"))
                            .put("categoryName", e.getString("categoryName")).put("file_size", size(f)));
                }
                return ok(out);
            }
            case "getFileDownloadPermissionBy": {
                JSONObject f = file(visibleFiles(model, account, ""), param(p, "FILE_ID"));
                boolean have = false;
                JSONArray allowed = f == null ? new JSONArray() : f.getJSONArray("download");
                for (int i = 0; i < allowed.length(); i++) {
                    String a = allowed.getString(i);
                    have |= a.equals("*") || (!account.isEmpty() && a.equals(account));
                }
                return ok(new JSONObject().put("result", have ? "have" : "none"));
            }
            case "getTotalFileSizeBy": {
                long all = 0, preload = 0;
                for (JSONObject f : visibleFiles(model, account, "")) {
                    long n = Long.parseLong(size(f));
                    all += n;
                    if ("1".equals(f.getString("preload"))) preload += n;
                }
                return ok(new JSONObject().put("AllFileSize", String.valueOf(all)).put("PreloadFileSize", String.valueOf(preload)));
            }
            case "getHotKeywordBy": {
                JSONObject m = data.getJSONObject("models").optJSONObject(model);
                JSONArray words = m == null ? new JSONArray() : m.getJSONArray("hotKeywords");
                int count = param(p, "COUNT").matches("\\d+") ? Integer.parseInt(param(p, "COUNT")) : words.length();
                JSONArray out = new JSONArray();
                for (int i = 0; i < words.length() && i < count; i++) out.put(words.getString(i));
                return ok(new JSONObject().put("hotKeyword", out));
            }
            case "getContentsBySearch":
                return ok(search(model, account, param2(p, "KEYWORD"), param(p, "MANUAL_TYPE_ID")));
            case "getHistoryNotifications": {
                String since = param(p, "DATE");
                JSONArray all = data.getJSONArray("notifications");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject n = all.getJSONObject(i);
                    String to = n.optString("account");
                    if (n.getString("lan").equals(lan) && n.getString("date").compareTo(since) > 0
                            && (to.isEmpty() || to.equals(account))) {
                        out.put(new JSONObject().put("title", n.getString("title")).put("content", n.getString("content"))
                                .put("url", n.getString("url")).put("date", n.getString("date")));
                    }
                }
                return ok(out);
            }
            default:
                return code("1001");
        }
    }

    private String receiveCollected(Map<String, String> p) throws JSONException {
        String type = param(p, "COLLECTION_TYPE");
        if (!type.equals("sendFileViewTimes") && !type.equals("sendPDFPageViewTimes")
                && !type.equals("sendSearchTimes") && !type.equals("sendUserInfo")) {
            return code("1001");
        }
        String text = param(p, "COLLECTED_DATA");
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(text).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> row = new LinkedHashMap<>();
                for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                    String key = k.next();
                    row.put(key, o.optString(key));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            rows.clear();
            rows.add(new LinkedHashMap<>(Collections.singletonMap("raw", text)));
        }
        for (Map<String, String> row : rows) {
            row.put("COLLECTION_TYPE", type);
            row.put("APP_VER", param(p, "APP_VER"));
            collected.add(Collections.unmodifiableMap(row));
        }
        return code("0000");
    }

    // ---------------------------------------------------------------- data set

    /** null when the request may go on (a known user, or none); else the error code. */
    private String checkUser(Map<String, String> p) throws JSONException {
        String account = param2(p, "ACCOUNT");
        if (account.isEmpty()) return param(p, "API_NAME").equals("userAuthenticationBy") ? "1002" : null;
        JSONObject u = user(account);
        if (u == null) return "1002";
        if (!u.getString("password").equals(param2(p, "PASSWORD"))) return "1005";
        JSONArray ids = u.optJSONArray("udseries");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getString(i).equals(param(p, "UDSERIES"))) return null;
            }
            return "1004";
        }
        return null;
    }

    private JSONObject user(String account) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(account)) return users.getJSONObject(i);
        }
        return null;
    }

    private List<JSONObject> devices(String lan, String modelName) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data.getJSONArray("devices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (d.getString("lan").equals(lan) && (modelName == null || d.getString("modelName").equals(modelName))) out.add(d);
        }
        return out;
    }

    private static JSONArray deviceArray(List<JSONObject> devices) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : devices) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"deviceCategoryName", "id", "modelName", "modelIconURL", "modelDescription",
                    "parent", "qrCodeEnable"}) {
                o.put(k, d.getString(k));
            }
            out.put(o);
        }
        return out;
    }

    /** The manual types of a model the account may see: those marked "members" need a signed-in user. */
    private List<JSONObject> manualTypes(String model, String account) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject m = data.getJSONObject("models").optJSONObject(model);
        JSONArray types = m == null ? new JSONArray() : m.getJSONArray("manualTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONObject t = types.getJSONObject(i);
            if (!t.optBoolean("members") || !account.isEmpty()) out.add(t);
        }
        return out;
    }

    /** Files of the visible manual types; typeId "" means all types. Each carries its type id. */
    private List<JSONObject> visibleFiles(String model, String account, String typeId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : manualTypes(model, account)) {
            if (!typeId.isEmpty() && !t.getString("manual_type_id").equals(typeId)) continue;
            JSONArray files = t.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) out.add(files.getJSONObject(i));
        }
        return out;
    }

    /** A file by id among the given files, or among all files of the data set when files is null. */
    private JSONObject file(List<JSONObject> files, String fileId) throws JSONException {
        if (files == null) {
            files = new ArrayList<>();
            JSONObject models = data.getJSONObject("models");
            for (Iterator<String> k = models.keys(); k.hasNext(); ) {
                JSONArray types = models.getJSONObject(k.next()).getJSONArray("manualTypes");
                for (int i = 0; i < types.length(); i++) {
                    JSONArray f = types.getJSONObject(i).getJSONArray("files");
                    for (int j = 0; j < f.length(); j++) files.add(f.getJSONObject(j));
                }
            }
        }
        for (JSONObject f : files) {
            if (f.getString("file_id").equals(fileId)) return f;
        }
        return null;
    }

    private static JSONObject fileEntry(JSONObject f) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"name", "file_type", "url", "file_size", "file_id", "sortnumber", "update_time",
                "preload", "keyword", "subtype", "memoable"}) {
            o.put(k, k.equals("file_size") ? size(f) : f.getString(k));
        }
        return o;
    }

    /** The byte size of the file's object in the S3 stand-in's folder. */
    private static String size(JSONObject f) throws JSONException {
        try {
            return String.valueOf(Files.size(DATA_DIR.resolve("s3").resolve(f.getString("url"))));
        } catch (IOException e) {
            return "0";
        }
    }

    /**
     * Files and PDF index entries of the model whose name or keywords contain the keyword (any case), within
     * one manual type when typeId is given. A file hit opens at page 1, an index hit at its page.
     */
    private JSONArray search(String model, String account, String keyword, String typeId) throws JSONException {
        JSONArray out = new JSONArray();
        String k = keyword.trim().toLowerCase();
        if (k.isEmpty()) return out;
        for (JSONObject f : visibleFiles(model, account, typeId)) {
            List<JSONObject> hits = new ArrayList<>();
            hits.add(f);
            JSONArray index = f.optJSONArray("index");
            for (int i = 0; index != null && i < index.length(); i++) hits.add(index.getJSONObject(i));
            for (JSONObject h : hits) {
                if (!(h.getString("name") + "\n" + h.getString("keyword")).toLowerCase().contains(k)) continue;
                out.put(new JSONObject().put("id", String.valueOf(out.length() + 1)).put("keyword", h.getString("keyword"))
                        .put("name", h.getString("name")).put("page", h.optString("page", "1"))
                        .put("res_id", f.getString("file_id")).put("file_type", f.getString("file_type"))
                        .put("res_url", f.getString("url")).put("file_name", f.getString("name"))
                        .put("file_size", size(f)));
            }
        }
        return out;
    }
}
