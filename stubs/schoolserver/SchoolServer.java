// Stand-in for the school's web service (the Masa server), which can't be had here: a small HTTP
// server on this machine that answers the calls the app makes, computed from the request and its
// data file (data/school.json: a school, a user, students with their records, forums, images).
package schoolserver;

import com.peltania.schooldash.AppHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SchoolServer {
    final JSONObject data;
    final File dataDir;
    final HttpServer http;
    final Map<String, String> tokens = new HashMap<>(); // issued token -> user name

    // Starts on the given port (0 for a free one) with the given data file.
    public SchoolServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataDir = dataFile.getParentFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public SchoolServer(int port) throws IOException, JSONException {
        this(port, new File("stubs/schoolserver/data/school.json"));
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // What a successful login gives: a session token for the user.
    public String issueToken(String userName) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        return token;
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8740);
        System.out.println("school server stand-in at " + server.url());
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                sendFile(ex, path.substring(8));
            } else if (path.equals("/getGradeImage.aspx")) {
                if (userOf(q.get("token"), AppHelper.cipherKeyB) == null) send(ex, 403, "text/plain", "bad token".getBytes());
                else sendFile(ex, data.getString("gradeImage"));
            } else if (path.equals("/ws.aspx")) {
                JSONObject reply = answer(ex, q);
                if (reply == null) send(ex, 404, "text/plain", "unknown option".getBytes());
                else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(HttpExchange ex, Map<String, String> q) throws Exception {
        String option = q.getOrDefault("option", "");
        switch (option) {
            case "GetSchool":
                if (!data.getJSONObject("school").getString("code").equals(q.get("code")))
                    return new JSONObject().put("uiStatus", 0).put("uiMsg", "رمز المدرسة غير صحيح: " + q.get("code"));
                return new JSONObject().put("uiStatus", 1).put("schCode", q.get("code"))
                        .put("schName", data.getJSONObject("school").getString("name"))
                        .put("sdUrl", "http://" + ex.getRequestHeaders().getFirst("Host"));
            case "login":
                return login(q);
            case "test-json-post": {
                if (!tokens.containsKey(q.get("token"))) return badToken();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                return new JSONObject().put("reqStatus", 100).put("received", new JSONObject(body));
            }
            case "GetSchoolImages": {
                if (!data.getJSONObject("school").getString("code").equals(q.get("wanted-sch")))
                    return new JSONObject().put("reqStatus", 400).put("reqMsg", "لا توجد صور لهذه المدرسة");
                JSONArray urls = new JSONArray();
                JSONArray images = data.getJSONArray("images");
                for (int i = 0; i < images.length(); i++)
                    urls.put(new JSONObject().put("url", "images/" + images.getJSONObject(i).getString("file"))
                            .put("desc", images.getJSONObject(i).getString("desc")));
                return new JSONObject().put("reqStatus", 100).put("url-arr", urls);
            }
            case "FetchNotifications":
                return userOf(q.get("token"), q.get("un"), AppHelper.cipherKeyA) == null ? badToken() : notifications(q);
            case "FetchNextPay":
                return userOf(q.get("token"), q.get("un"), AppHelper.cipherKeyA) == null ? badToken() : nextPayments();
            default:
                return null;
        }
    }

    // t1 is the hex of a 10-byte key and the encoded time; un, pwd and sch are encoded with that key.
    JSONObject login(Map<String, String> q) throws JSONException {
        String t1 = q.getOrDefault("t1", "");
        if (t1.length() < 20) return new JSONObject().put("uiStatus", 0).put("uiMsg", "طلب غير صالح");
        byte[] key = fromHex(t1.substring(0, 20));
        String userName = decode(q.get("un"), key);
        JSONObject user = data.getJSONObject("user");
        if (!data.getJSONObject("school").getString("code").equals(decode(q.get("sch"), key))
                || !user.getString("name").equals(userName) || !user.getString("password").equals(decode(q.get("pwd"), key)))
            return new JSONObject().put("uiStatus", 0).put("uiMsg", "اسم المستخدم أو كلمة المرور غير صحيحة");
        return new JSONObject().put("uiStatus", 1).put("token", issueToken(userName)).put("userFlags", user.getInt("flags"));
    }

    JSONObject notifications(Map<String, String> q) throws JSONException {
        List<String> stdIds = Arrays.asList(q.getOrDefault("stdId", "").split(","));
        String[] glob = q.getOrDefault("glob", "0,0,0,0").split(",");
        int lastChatId = Integer.parseInt(glob[3]);
        int[] globIds = new int[4];
        JSONArray respObj = new JSONArray();
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = students.getJSONObject(i);
            int at = stdIds.indexOf("" + s.getInt("id"));
            JSONArray payIds = new JSONArray();
            JSONArray payments = s.getJSONArray("payments");
            for (int p = 0; p < payments.length(); p++) payIds.put(payments.getJSONObject(p).getInt("id"));
            JSONObject absence = s.optJSONObject("absence");
            JSONObject r = new JSONObject().put("stdId", s.getInt("id")).put("stdName", s.getString("name"))
                    .put("PresenceAbsence", absence == null ? 0 : absence.getInt("value"))
                    .put("PresAbsDt", absence == null ? "0" : absence.getString("date"));
            globIds[0] = Math.max(globIds[0], records(r, "Grade", s.getJSONArray("grades"), lastRead(q, "grade", at)));
            globIds[1] = Math.max(globIds[1], records(r, "Behav", s.getJSONArray("behaviour"), lastRead(q, "behav", at)));
            globIds[2] = Math.max(globIds[2], records(r, "Payment", payIds, lastRead(q, "pay", at)));
            respObj.put(r);
        }
        JSONObject feedList = new JSONObject();
        int feedCount = 0;
        JSONArray forums = data.getJSONArray("forums");
        for (int i = 0; i < forums.length(); i++) {
            JSONObject forum = forums.getJSONObject(i);
            JSONArray newer = new JSONArray();
            JSONArray messages = forum.getJSONArray("messages");
            for (int m = 0; m < messages.length(); m++) {
                globIds[3] = Math.max(globIds[3], messages.getJSONObject(m).getInt("id"));
                // Chat id 0 (sent while the app is open) asks for no feed, only the newest id.
                if (lastChatId > 0 && messages.getJSONObject(m).getInt("id") > lastChatId) newer.put(messages.getJSONObject(m));
            }
            if (newer.length() > 0) {
                feedCount += newer.length();
                feedList.put("m" + forum.getInt("id"), new JSONObject().put("mntdaId", forum.getInt("id"))
                        .put("mntdaName", forum.getString("name")).put("chatCount", newer.length()).put("chatArr", newer));
            }
        }
        return new JSONObject().put("reqStatus", 100).put("ntfyGap", data.getInt("ntfyGap")).put("respObj", respObj)
                .put("globLastIds", new JSONObject().put("gradeId", globIds[0]).put("behavId", globIds[1])
                        .put("paymntId", globIds[2]).put("chatId", globIds[3]))
                .put("chatFeed", new JSONObject().put("feedCount", feedCount).put("feedList", feedList));
    }

    // The student's last-read id that the app sent, -1 when it sent none for this student.
    static int lastRead(Map<String, String> q, String name, int at) {
        String[] ids = q.getOrDefault(name, "").split(",");
        return at < 0 || at >= ids.length || ids[at].isEmpty() ? -1 : Integer.parseInt(ids[at]);
    }

    // Puts lastRead<kind>Old, lastRead<kind> (the newest id) and newCount<kind>; returns the newest id.
    static int records(JSONObject r, String kind, JSONArray ids, int old) throws JSONException {
        int newest = 0, count = 0;
        for (int i = 0; i < ids.length(); i++) {
            newest = Math.max(newest, ids.getInt(i));
            if (old >= 0 && ids.getInt(i) > old) count++;
        }
        r.put("lastRead" + kind + "Old", old).put("lastRead" + kind, newest).put("newCount" + kind, count);
        return newest;
    }

    JSONObject nextPayments() throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        JSONArray list = new JSONArray();
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONArray payments = students.getJSONObject(i).getJSONArray("payments");
            for (int p = 0; p < payments.length(); p++) {
                JSONObject pay = payments.getJSONObject(p);
                if (pay.getBoolean("paid")) continue;
                list.put(new JSONObject().put("stdId", students.getJSONObject(i).getInt("id"))
                        .put("stdName", students.getJSONObject(i).getString("name")).put("payKind", pay.getString("kind"))
                        .put("payDate", format.format(System.currentTimeMillis() + pay.getInt("dueInDays") * 86400000L)));
            }
        }
        return new JSONObject().put("reqStatus", 100).put("respObj", list);
    }

    static JSONObject badToken() throws JSONException {
        return new JSONObject().put("reqStatus", 400).put("reqMsg", "رمز الجلسة غير صالح");
    }

    // The user of a token that the app encoded with the key, or null.
    String userOf(String token, byte[] key) {
        for (Map.Entry<String, String> e : tokens.entrySet())
            if (AppHelper.encodeToHex(e.getKey(), key).equals(token)) return e.getValue();
        return null;
    }

    // The same, when the encoded user name sent beside the token matches it.
    String userOf(String token, String encodedUser, byte[] key) {
        String user = userOf(token, key);
        return user != null && AppHelper.encodeToHex(user, key).equals(encodedUser) ? user : null;
    }

    public static String decode(String hex, byte[] key) {
        if (hex == null) return null;
        byte[] b = fromHex(hex);
        for (int i = 0; i < b.length; i++) b[i] -= key[i % key.length];
        return new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) send(ex, 404, "text/plain", "not found".getBytes());
        // a plain byte stream: the JVM (unlike Android) turns an image/png reply's getContent() into no stream
        else send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
