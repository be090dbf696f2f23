/*
 * Stand-in for the fund's backend server (and, for "SMS code for ...", its SMS gateway).
 * In memory, on the port of VAYADADEH_BASE_URL (default http://127.0.0.1:8089/). Every path is
 * one NativeStrings name, plus files/<name> (uploaded
 * files) and admin/... (the fund's back office: admin/chat, admin/state, admin/expire).
 * The member, bank accounts and app version come from stubs/server/fund.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String BASE_URL = env("VAYADADEH_BASE_URL", "http://127.0.0.1:8089/");
    static final String OK = "عملیات با موفقیت انجام شد";
    static final Map<Integer, String> STATE_TEXT = Map.of(1, "تایید نشده", 3, "در انتظار بررسی",
            4, "نیاز به اصلاح", 5, "لغو شده", 6, "انجام شده");

    private static StubServer running;

    private final HttpServer http;
    private final String basePath;
    private final JsonObject fund;
    private final JsonObject member;
    private final SecureRandom random = new SecureRandom();

    // In-memory state (reset() empties it)
    private String smsCode;
    private String fingerprintSecret;
    private final Set<String> tokens = new HashSet<>();
    private final List<JsonObject> chats = new ArrayList<>();
    private final List<Doc> deposits = new ArrayList<>();
    private final List<Doc> withdrawals = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextChatId;
    private int nextCode;
    private final Map<String, Integer> calls = new HashMap<>();
    private boolean expireRenewed;
    private final Set<String> unanswered = new HashSet<>();

    /** Starts the server once per JVM (class loader); later calls return the running one. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException("stub server: cannot listen for " + BASE_URL + " (port in use?)", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private StubServer() throws IOException {
        fund = JsonParser.parseString(Files.readString(Paths.get("stubs/server/fund.json"))).getAsJsonObject();
        member = fund.getAsJsonObject("member");
        URI base = URI.create(BASE_URL);
        basePath = base.getPath().isEmpty() ? "/" : base.getPath();
        http = HttpServer.create(new InetSocketAddress(base.getPort() < 0 ? 80 : base.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        reset();
        http.start();
        System.out.println("Stub server listening for " + BASE_URL);
    }

    public synchronized void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            running = null;
        }
    }

    /** Forgets everything the app sent (chats, requests, files, tokens, codes). */
    public synchronized void reset() {
        smsCode = fingerprintSecret = null;
        tokens.clear();
        chats.clear();
        deposits.clear();
        withdrawals.clear();
        files.clear();
        calls.clear();
        expireRenewed = false;
        unanswered.clear();
        nextChatId = 1;
        nextCode = 100001;
    }

    /** For tests: serves this app version from now on (fund.json's until then); returns the one served before. */
    public synchronized String appVersion(String version) {
        JsonObject served = fund.getAsJsonObject("appVersion");
        String before = served.get("version").getAsString();
        served.addProperty("version", version);
        return before;
    }

    /** The last SMS code sent (what the member would read on the phone). */
    public synchronized String smsCode() {
        return smsCode;
    }

    /** How many times a path (e.g. "gm") was called since reset(). */
    public synchronized int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** While on, calls to this path get no answer: the connection is closed (a network failure). */
    public synchronized void unanswered(String path, boolean on) {
        if (on) unanswered.add(path); else unanswered.remove(path);
    }

    /** While on, every token gm hands out expires at once (a renewal the next call is refused with). */
    public synchronized void expireRenewed(boolean on) {
        expireRenewed = on;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An answer other than 200: {"message": ...}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(basePath) ? path.substring(basePath.length()) : path.replaceFirst("^/", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (unanswered.contains(path)) {
                    calls.merge(path, 1, Integer::sum);
                    ex.close();
                    return;
                }
            }
            if (path.startsWith("files/")) {
                out = file(path.substring(6), query, auth);
                type = URLConnection.guessContentTypeFromName(path);
                type = type == null ? "application/octet-stream" : type;
            } else {
                JsonElement answer;
                synchronized (this) {
                    answer = route(path, query, body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body), auth);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = message(f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) { // bad JSON or missing fields
            status = 400;
            out = message("اطلاعات ارسالی نادرست است: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(String path, Map<String, String> q, JsonElement body, String auth) {
        calls.merge(path, 1, Integer::sum);
        switch (path) { // calls without a token
            case "cb": return ok(signInfo());
            case "gw": return loginStep1(body.getAsJsonObject());
            case "gx": return loginStep2(body.getAsJsonObject());
            case "gm": return renewToken(body.getAsJsonObject());
            case "admin/chat": return adminChat(body.getAsJsonObject());
            case "admin/state": return adminState(body.getAsJsonObject());
            case "admin/expire": tokens.clear(); return ok(JsonNull.INSTANCE);
            default: break;
        }
        if (auth == null || !tokens.contains(auth.replaceFirst("(?i)^Bearer\\s+", ""))) {
            throw new Fail(401, "دسترسی غیرمجاز؛ دوباره وارد شوید");
        }
        switch (path) {
            case "cx": return chatList(intParam(q, "PageSize", 200), !"ASC".equalsIgnoreCase(q.get("OrderByType")));
            case "cp": return sendChat(str(body, "Content"));
            case "cm": return deleteChat(str(body, "Id"));
            case "ch": return markSeen(body.getAsJsonArray());
            case "cu": return upload(body.getAsJsonObject());
            case "ck": return register(str(body, "RandomNumber"));
            case "gn": return page(deposits, q);
            case "go": return page(withdrawals, q);
            case "gp": return detail(q.get("code"));
            case "gq": return cancel(str(body, "Code"));
            case "gr": return addDeposit(body.getAsJsonObject());
            case "gu": return addWithdrawal(body.getAsJsonObject());
            case "gs": return verify(q.get("code"));
            default: throw new Fail(404, "مسیر ناشناخته: " + path);
        }
    }

    private byte[] file(String name, Map<String, String> q, String auth) {
        String token = q.containsKey("access_token") ? q.get("access_token")
                : auth == null ? "" : auth.replaceFirst("(?i)^Bearer\\s+", "");
        synchronized (this) {
            if (!tokens.contains(token)) throw new Fail(401, "دسترسی غیرمجاز");
            if (!files.containsKey(name)) throw new Fail(404, "فایل یافت نشد");
            return files.get(name);
        }
    }

    // ---------------------------------------------------------------- sign requirement, login

    private JsonObject signInfo() {
        JsonObject info = fund.deepCopy();
        info.remove("member");
        info.remove("_comment");
        return info;
    }

    private void checkMember(JsonObject b) {
        if (!memberField("userName").equals(str(b, "UserName")) || !memberField("password").equals(str(b, "Password"))
                || !memberField("mobile").equals(str(b, "Mobile"))) {
            throw new Fail(400, "نام کاربری، رمز عبور یا شماره موبایل نادرست است");
        }
    }

    private JsonElement loginStep1(JsonObject b) {
        checkMember(b);
        String code;
        if (b.get("LoginType").getAsInt() == 1) {
            if (fingerprintSecret == null) throw new Fail(400, "ورود با اثر انگشت فعال نشده است");
            code = sha1hex(fingerprintSecret);
        } else {
            smsCode = String.valueOf(10000 + random.nextInt(90000));
            System.out.println("SMS code for " + memberField("mobile") + ": " + smsCode);
            code = sha1hex(smsCode);
        }
        JsonObject value = new JsonObject();
        value.addProperty("code", code);
        return ok(value);
    }

    private JsonElement loginStep2(JsonObject b) {
        checkMember(b);
        String expected = b.get("LoginType").getAsInt() == 1 ? fingerprintSecret : smsCode;
        if (expected == null || !expected.equals(str(b, "Code"))) throw new Fail(400, "کد تایید نادرست است");
        if (b.get("LoginType").getAsInt() != 1) smsCode = null; // one use
        JsonObject a = new JsonObject();
        for (String k : new String[] {"accountNo", "name", "family", "nationalID", "birthDate", "userMessageId"}) {
            a.addProperty(k, memberField(k));
        }
        a.addProperty("token", newToken());
        a.addProperty("rabbitMQHostName", Broker.HOST);
        a.addProperty("rabbitMQPort", Broker.PORT);
        a.addProperty("rabbitMQUserName", Broker.USER);
        a.addProperty("rabbitMQPassword", Broker.PASSWORD);
        return ok(a);
    }

    /** gm answers without errorCode; LoginApi decides by "success". */
    private JsonElement renewToken(JsonObject b) {
        JsonObject answer = new JsonObject();
        try {
            checkMember(b);
        } catch (Fail f) {
            answer.addProperty("success", false);
            answer.addProperty("message", f.getMessage());
            return answer;
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", newToken());
        if (expireRenewed) tokens.clear();
        answer.addProperty("success", true);
        answer.addProperty("message", OK);
        answer.add("response", value(token));
        return answer;
    }

    /** ck: the fingerprint secret that a later fingerprint login (LoginType 1) must show. */
    private JsonElement register(String secret) {
        if (secret.isBlank()) return fail("1", "کد اثر انگشت خالی است");
        fingerprintSecret = secret;
        return ok(JsonNull.INSTANCE);
    }

    private String newToken() {
        String t = UUID.randomUUID().toString();
        tokens.add(t);
        return t;
    }

    // ---------------------------------------------------------------- chat

    private JsonObject addChat(int senderType, int contentType, String content) {
        String[] now = now();
        JsonObject c = new JsonObject();
        c.addProperty("id", nextChatId++);
        c.addProperty("content", content);
        c.addProperty("contentType", contentType);
        c.addProperty("chatContentTypeText", contentType == 0 ? "متن" : "فایل");
        c.addProperty("createdDate", now[0]);
        c.addProperty("createdTime", now[1]);
        c.addProperty("seenDate", "");
        c.addProperty("seenTime", "");
        c.addProperty("isSeen", false);
        c.addProperty("senderType", senderType);
        c.addProperty("senderTypeText", senderType == 0 ? "کاربر" : "پشتیبان");
        chats.add(c);
        return c;
    }

    private void seen(JsonObject c) {
        String[] now = now();
        c.addProperty("isSeen", true);
        c.addProperty("seenDate", now[0]);
        c.addProperty("seenTime", now[1]);
    }

    private JsonElement chatList(int pageSize, boolean newestFirst) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < chats.size() && list.size() < pageSize; i++) {
            list.add(chats.get(newestFirst ? chats.size() - 1 - i : i));
        }
        JsonObject value = new JsonObject();
        value.add("chatList", list);
        return ok(value);
    }

    private JsonElement sendChat(String content) {
        if (content.isBlank()) return fail("1", "متن پیام خالی است");
        addChat(0, 0, content);
        return ok(content);
    }

    private JsonElement deleteChat(String id) {
        for (JsonObject c : chats) {
            if (c.get("id").getAsString().equals(id)) {
                if (c.get("senderType").getAsInt() != 0 || c.get("isSeen").getAsBoolean()) break;
                chats.remove(c);
                JsonObject value = new JsonObject();
                value.addProperty("id", id);
                return ok(value);
            }
        }
        return fail("1", "این پیام قابل حذف نیست");
    }

    private JsonElement markSeen(JsonArray ids) {
        for (JsonElement id : ids) {
            for (JsonObject c : chats) {
                if (c.get("id").getAsString().equals(id.getAsString()) && c.get("senderType").getAsInt() == 1
                        && !c.get("isSeen").getAsBoolean()) {
                    seen(c);
                }
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    /** Stores the Base64 file; with "Chat": true (optional) it also becomes a chat message. */
    private JsonElement upload(JsonObject b) {
        String data = str(b, "File").replaceFirst("^data:[^,]*,", "");
        String ext = str(b, "Extension").replaceAll("[^A-Za-z0-9]", "");
        String name = UUID.randomUUID().toString().replace("-", "") + "." + (ext.isEmpty() ? "bin" : ext);
        files.put(name, Base64.getMimeDecoder().decode(data));
        if (b.has("Chat") && b.get("Chat").getAsBoolean()) addChat(0, 1, "files/" + name);
        return ok("files/" + name);
    }

    // ---------------------------------------------------------------- deposits and withdrawals

    /** One deposit or withdrawal request. */
    static class Doc {
        boolean withdrawal;
        String code, date, time, doDate = "", doTime = "", amount, description, editDescription = "";
        String image, file, bankAccountId = "", accountNumber = "", ownerName = "", iban = "", cardNumber = "";
        String bankName = "", sign = "", updatedDate, updatedTime, stateText;
        int state = 1;
        JsonArray responseFiles = new JsonArray();

        JsonObject listItem() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("dateRequest", date);
            o.addProperty("timeRequest", time);
            o.addProperty("dateDo", doDate);
            o.addProperty("timeDo", doTime);
            o.addProperty("price", amount);
            o.addProperty("stateText", stateText);
            o.addProperty("state", state);
            return o;
        }

        JsonObject detail() {
            JsonObject o = new JsonObject();
            String[][] fields = {{"code", code}, {"requestDate", date}, {"requestTime", time}, {"doDate", doDate},
                {"doTime", doTime}, {"amount", amount}, {"state", stateText}, {"description", description},
                {"editDescription", editDescription}, {"transactionType", withdrawal ? "برداشت" : "واریز"},
                {"transactionBank", bankAccountId}, {"image", image}, {"fileUrl", file}, {"responseFileUrl", responseFiles.size() > 0 ? responseFiles.get(0).getAsString() : ""},
                {"cardNumber", cardNumber}, {"cardName", ownerName}, {"bank", bankName}, {"shaba", iban},
                {"accountNumber", accountNumber}, {"signImage", sign}, {"updatedDate", updatedDate},
                {"updatedTime", updatedTime}};
            for (String[] f : fields) o.addProperty(f[0], f[1]);
            o.addProperty("status", state);
            o.add("responseFiles", responseFiles.deepCopy());
            return o;
        }

        void setState(int newState, String text) {
            String[] now = now();
            state = newState;
            stateText = text != null ? text : STATE_TEXT.getOrDefault(newState, "");
            updatedDate = now[0];
            updatedTime = now[1];
        }
    }

    private JsonElement page(List<Doc> docs, Map<String, String> q) {
        int size = intParam(q, "PageSize", 50);
        int from = (Math.max(intParam(q, "PageNumber", 1), 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < docs.size() && i < from + size; i++) {
            list.add(docs.get(docs.size() - 1 - i).listItem());
        }
        return ok(list);
    }

    private Doc find(String code) {
        for (List<Doc> docs : List.of(deposits, withdrawals)) {
            for (Doc d : docs) {
                if (d.code.equals(code)) return d;
            }
        }
        return null;
    }

    private JsonElement detail(String code) {
        Doc d = find(code);
        if (d == null) return fail("1", "درخواست یافت نشد");
        JsonArray list = new JsonArray();
        list.add(d.detail());
        return ok(list);
    }

    private JsonElement cancel(String code) {
        Doc d = find(code);
        if (d == null) return fail("1", "درخواست یافت نشد");
        if (d.state != 3) return fail("1", "این درخواست قابل لغو نیست");
        d.setState(5, null);
        return ok(d.detail());
    }

    private JsonElement verify(String code) {
        Doc d = find(code);
        if (d == null) return fail("1", "درخواست یافت نشد");
        if (d.state == 1) d.setState(3, null);
        return ok(d.listItem());
    }

    private Doc newDoc(JsonObject b, String amountKey) {
        String[] now = now();
        Doc d = new Doc();
        d.date = str(b, "Date").isBlank() ? now[0] : str(b, "Date");
        d.time = str(b, "Time").isBlank() ? now[1] : str(b, "Time");
        d.amount = str(b, amountKey).replaceAll("[^0-9]", "");
        d.description = str(b, "Description");
        d.image = str(b, "Image");
        d.file = str(b, "File");
        d.setState(1, null);
        return d;
    }

    private JsonElement addDeposit(JsonObject b) {
        Doc d = newDoc(b, "Price");
        JsonObject account = null;
        for (JsonElement a : fund.getAsJsonObject("bankAccountResult").getAsJsonArray("bankAccountList")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(str(b, "BankAccountId"))) account = a.getAsJsonObject();
        }
        if (account == null) return fail("1", "حساب بانکی انتخاب شده معتبر نیست");
        if (d.amount.isEmpty() || Long.parseLong(d.amount) <= 0) return fail("1", "مبلغ واریزی نادرست است");
        d.bankAccountId = account.get("id").getAsString();
        d.accountNumber = account.get("accountNumber").getAsString();
        return store(deposits, d);
    }

    private JsonElement addWithdrawal(JsonObject b) {
        Doc d = newDoc(b, "Amount");
        if (d.amount.isEmpty() || Long.parseLong(d.amount) <= 0) return fail("1", "مبلغ برداشت نادرست است");
        d.withdrawal = true;
        d.ownerName = str(b, "OwnerName");
        d.iban = str(b, "Iban");
        d.cardNumber = str(b, "CardNumber");
        d.bankName = str(b, "BankName");
        d.sign = str(b, "Sign");
        return store(withdrawals, d);
    }

    private JsonElement store(List<Doc> docs, Doc d) {
        d.code = String.valueOf(nextCode++);
        docs.add(d);
        JsonObject value = new JsonObject();
        value.addProperty("trackingCode", d.code);
        return ok(value);
    }

    // ---------------------------------------------------------------- back office (admin/...)

    /** {"userMessageId"?, "Content"}: an admin chat message; the member's messages count as seen. */
    private JsonElement adminChat(JsonObject b) {
        for (JsonObject c : chats) {
            if (c.get("senderType").getAsInt() == 0 && !c.get("isSeen").getAsBoolean()) seen(c);
        }
        JsonObject c = addChat(1, 0, str(b, "Content"));
        int unseen = 0;
        for (JsonObject x : chats) {
            if (x.get("senderType").getAsInt() == 1 && !x.get("isSeen").getAsBoolean()) unseen++;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("ChatMessageType", "0");
        notice.addProperty("MessageCount", String.valueOf(unseen));
        notice.addProperty("SeenMessageIdList", "[]");
        String id = b.has("userMessageId") ? str(b, "userMessageId") : memberField("userMessageId");
        Broker.publish(id + ".chat.customer.adminrole", notice);
        return ok(c);
    }

    /**
     * {"Code", "State": int, "StateText"?, "ResponseFiles"?: [{"File": base64, "Extension"}]}: the back
     * office moves a request to another state and attaches its answer files (the first one is also
     * the request's responseFileUrl).
     */
    private JsonElement adminState(JsonObject b) {
        Doc d = find(str(b, "Code"));
        if (d == null) return fail("1", "درخواست یافت نشد");
        d.setState(b.get("State").getAsInt(), b.has("StateText") ? str(b, "StateText") : null);
        if (b.has("ResponseFiles")) {
            d.responseFiles = new JsonArray();
            for (JsonElement f : b.getAsJsonArray("ResponseFiles")) d.responseFiles.add(upload(f.getAsJsonObject()).getAsJsonObject().getAsJsonObject("response").get("value"));
        }
        if (d.state == 6) {
            d.doDate = d.updatedDate;
            d.doTime = d.updatedTime;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("DocumentCode", d.code);
        notice.addProperty("DocumentStatusType", String.valueOf(d.state));
        notice.addProperty("MessageType", "0");
        notice.addProperty("TransactionType", d.withdrawal ? "1" : "2");
        Broker.publish(memberField("userMessageId") + ".document.customer.adminrole", notice);
        return ok(d.detail());
    }

    // ---------------------------------------------------------------- helpers

    private String memberField(String key) {
        return member.get(key).getAsString();
    }

    static JsonObject ok(Object payload) {
        JsonObject o = envelope(true, "0", OK);
        JsonElement v = payload instanceof JsonElement ? (JsonElement) payload : new com.google.gson.JsonPrimitive((String) payload);
        o.add("response", value(v));
        return o;
    }

    static JsonObject fail(String errorCode, String message) {
        JsonObject o = envelope(false, errorCode, message);
        o.add("response", value(JsonNull.INSTANCE));
        return o;
    }

    static JsonObject envelope(boolean success, String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("errorCode", errorCode);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject value(JsonElement v) {
        JsonObject o = new JsonObject();
        o.add("value", v);
        return o;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    /** A string field ("" when absent or null); a bare string/number body counts as the value itself. */
    static String str(JsonElement body, String key) {
        JsonElement e = body.isJsonObject() ? body.getAsJsonObject().get(key) : body;
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Lower-case hex SHA-1 of the ISO-8859-1 bytes, as app.util.CryptoUtil.hashSha1. */
    static String sha1hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {Persian (Jalali) date yyyy/MM/dd, time HH:mm} of now. */
    static String[] now() {
        LocalDateTime t = LocalDateTime.now();
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] daysBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBefore[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return new String[] {String.format(Locale.ROOT, "%04d/%02d/%02d", jy, jm, jd),
            String.format(Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute())};
    }

    static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }
}
