// Stand-in for the Xiaokebao app's backend API server (UserAccount.MAIN_HOST) and for Qiniu's upload host
// (UserAccount.UPLOAD_SERVER); both are this one in-memory server. It answers the 38 endpoints the app calls
// (see /work/shared/notes/api.md) with HTTP 200 and {"code": int, "data": {...}}; the caller is the user whose
// session token is in the Authorization header. Qiniu form uploads (multipart POST to "/" with token, key, file)
// are stored under their key and served back by GET /<key>, so an image url "http://<any host>/<key>" loads once
// its host is replaced by this server. Run: java stubserver.ApiServer PORT, or ApiServer.start(0) in a test.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

public class ApiServer {
    /** A failed API call: answered as {code, data:{msg}}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    record Reply(int status, String type, byte[] body) {}

    /** Body keys the app sends as strings that are stored and returned as JSON numbers. */
    static final Set<String> NUMERIC = Set.of("status", "role", "gender", "degree", "workType", "companySize",
            "positionId", "jobId", "educationId", "joinTime", "resignTime", "enrollTime", "graduationTime",
            "isCurrentJob", "minSalary", "maxSalary", "minBaseSalary", "maxBaseSalary", "workYear", "minWorkYear",
            "maxWorkYear", "minDegree", "likeNotifyInterval", "showNotifyInterval", "newNotifyInterval", "sectionId",
            "type", "appointmentTime", "duration", "pageNo", "pageSize", "limit", "firstTimestamp", "lastTimestamp");
    /** Values the app uses as array indexes: anything outside these ranges would crash it, so it is refused (-2). */
    static final Map<String, double[]> RANGES = Map.ofEntries(Map.entry("degree", new double[]{0, 8}),
            Map.entry("minDegree", new double[]{0, 8}), Map.entry("gender", new double[]{0, 2}),
            Map.entry("workType", new double[]{0, 2}), Map.entry("status", new double[]{0, 4}),
            Map.entry("role", new double[]{1, 2}), Map.entry("workYear", new double[]{0, 11}),
            Map.entry("likeNotifyInterval", new double[]{1, 3}), Map.entry("showNotifyInterval", new double[]{1, 3}),
            Map.entry("newNotifyInterval", new double[]{1, 3}), Map.entry("sectionId", new double[]{1, 5}),
            Map.entry("isCurrentJob", new double[]{0, 1}));
    /** User fields never shown to the app. */
    static final Set<String> PRIVATE = Set.of("password", "mobilePhone", "deviceId", "lastDevice", "pushType",
            "pushToken", "longitude", "latitude", "banned");
    /** User fields /user/update may not set. */
    static final Set<String> FIXED = Set.of("uid", "password", "mobilePhone", "status", "isVip", "banned", "createdAt",
            "sessionToken", "hasResume", "resumeBrief", "likePositionCnt", "likeProfileCnt", "pageNo", "pageSize", "limit");
    static final List<String> POSITION_KEYS = List.of("position", "subPosition", "subPosition2", "workType", "workDesc",
            "minBaseSalary", "maxBaseSalary", "degree", "minWorkYear", "maxWorkYear", "salaryDesc");
    static final List<String> BRIEF_KEYS = List.of("status", "workType", "trade", "city", "position", "subPosition",
            "subPosition2", "minSalary", "maxSalary", "summary");
    static final List<String> JOB_KEYS = List.of("companyName", "joinTime", "resignTime", "isCurrentJob", "position",
            "subPosition", "subPosition2", "trade", "workDesc", "department");
    static final List<String> EDU_KEYS = List.of("school", "specialty", "degree", "enrollTime", "graduationTime");
    static final List<String> INTERVIEW_KEYS = List.of("positionId", "candidate", "appointmentTime", "duration",
            "addr", "detailAddr");
    static final Set<String> OPEN = Set.of("POST sms/sendcode", "POST user/register", "POST user/login",
            "POST user/findpwd", "POST user/logout");
    static final Set<String> ROUTES = Set.of("POST user/login", "POST user/register", "POST sms/sendcode",
            "POST user/findpwd", "POST user/chgpwd", "GET user/info", "POST user/update", "POST user/logout",
            "GET upload/token/qinmi-picture/avatar", "GET upload/token/qinmi-picture/vcard",
            "GET upload/token/qinmi-video/resume", "POST position/list", "GET position/show", "POST position/add",
            "POST position/update", "POST position/delete", "POST position/recordshow", "GET resume/show",
            "POST resume/add", "POST resume/update", "POST resume/delete", "POST resume/list",
            "POST like/position/add", "POST like/position/delete", "POST like/profile/add", "POST like/profile/delete",
            "POST like/position/list", "POST like/profile/list", "POST like/position/users", "POST like/profile/users",
            "POST show/position/users", "POST show/profile/users", "POST match/position/list",
            "POST match/profile/list", "POST interview/list", "POST interview/add", "POST interact/report");
    static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject o) -> o.getLongValue("timestamp")).reversed();

    // What the server holds; tests may read it (inside synchronized (server) { ... } while the app is running).
    public final Map<String, JSONObject> users = new LinkedHashMap<>();      // uid -> user (with password etc.)
    public final Map<Integer, JSONObject> positions = new LinkedHashMap<>(); // positionId -> position, "uid" = owner
    public final Map<String, JSONObject> resumes = new LinkedHashMap<>();    // uid -> {brief, jobs, educations, updatedAt}
    public final List<JSONObject> likePositions = new ArrayList<>();         // {uid, positionUid, positionId, timestamp}
    public final List<JSONObject> likeProfiles = new ArrayList<>();          // {uid, targetUid, timestamp}
    public final List<JSONObject> showPositions = new ArrayList<>();         // {viewerUid, positionUid, positionId, timestamp}
    public final List<JSONObject> showProfiles = new ArrayList<>();          // {viewerUid, targetUid, timestamp}
    public final List<JSONObject> reports = new ArrayList<>();               // {reportId, uid, nauseousUid, type, content, timestamp}
    public final List<JSONObject> interviews = new ArrayList<>();            // {interviewId, uid, positionId, ..., status, timestamp}
    public final Map<String, byte[]> files = new LinkedHashMap<>();          // Qiniu key -> uploaded bytes

    private final Map<String, String> sessions = new HashMap<>();            // session token -> uid
    private final Map<String, JSONObject> uploadTokens = new HashMap<>();    // Qiniu upload token -> put policy
    private final Map<String, String> smsCodes = new HashMap<>();            // module:phone -> pending code
    private final Map<String, String> lastSms = new HashMap<>();             // phone -> last code sent
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;                                             // "10000" is the app's SYSTEM_UID
    private long lastTime;
    private HttpServer http;
    private ExecutorService pool;

    // ---- lifecycle --------------------------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) {
        ApiServer s = new ApiServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stubserver: API and upload host on http://127.0.0.1:" + s.port());
    }

    // ---- HTTP -------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            // Qiniu's SDK counts an upload as done only with "X-Reqid", matched exactly; Headers.set would write "X-reqid"
            rawHeaders(ex.getResponseHeaders()).put("X-Reqid", List.of("stub" + Long.toHexString(random.nextLong())));
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    /** The map behind the JDK's Headers, whose keys are written as they are. */
    @SuppressWarnings("unchecked")
    static Map<String, List<String>> rawHeaders(Headers headers) {
        try {
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            return (Map<String, List<String>>) unsafe.getObject(headers, unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply route(String method, String path, String query, String auth, String contentType, byte[] body) {
        if (method.equals("POST") && path.equals("/")) return upload(contentType, body);
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        for (int n = seg.length; n > 0; n--) {
            String key = method + " " + String.join("/", Arrays.copyOf(seg, n));
            if (ROUTES.contains(key)) {
                return json(200, api(key, Arrays.copyOfRange(seg, n, seg.length), query, auth, body));
            }
        }
        byte[] file = method.equals("GET") ? files.get(path.substring(1)) : null;
        if (file != null) return new Reply(200, mime(path), file);
        return json(404, envelope(-1, "no such path: " + method + " " + path));
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8",
                JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject envelope(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("data", new JSONObject().fluentPut("msg", msg));
    }

    static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            default -> "application/octet-stream";
        };
    }

    // ---- API dispatch -----------------------------------------------------------------------------------------

    private JSONObject api(String key, String[] args, String query, String auth, byte[] body) {
        try {
            JSONObject in = parse(body, query);
            String token = auth == null ? "" : auth.trim();
            String me = sessions.get(token);
            if (me != null && !users.containsKey(me)) me = null;
            if (me == null && !OPEN.contains(key)) throw new Fail(-3, "身份过期");
            JSONObject data = call(key, args, in, me, token);
            return new JSONObject().fluentPut("code", 0).fluentPut("data", data == null ? new JSONObject() : data);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage());
        }
    }

    private JSONObject call(String key, String[] args, JSONObject in, String me, String token) {
        return switch (key) {
            case "POST sms/sendcode" -> sendCode(in);
            case "POST user/register" -> register(in);
            case "POST user/login" -> login(in);
            case "POST user/findpwd" -> findPassword(in);
            case "POST user/logout" -> { sessions.values().removeIf(u -> u.equals(in.getString("uid"))); yield null; }
            case "POST user/chgpwd" -> changePassword(in, me, token);
            case "GET user/info" -> userView(user(arg(args, 1)), me);   // /user/info/{viewer}/{target}
            case "POST user/update" -> updateUser(in, me);
            case "GET upload/token/qinmi-picture/avatar", "GET upload/token/qinmi-picture/vcard",
                 "GET upload/token/qinmi-video/resume" -> uploadTokens(key.split("/"), arg(args, 0), me);
            case "POST position/list" -> list("list", positionList(in, me), in);
            case "GET position/show" -> showPositions(args, in, me);
            case "POST position/add" -> addPosition(in, me);
            case "POST position/update" -> { ownPosition(in, me).putAll(pick(in, POSITION_KEYS)); yield null; }
            case "POST position/delete" -> deletePosition(in, me);
            case "POST position/recordshow" -> recordShow(in, me);
            case "GET resume/show" -> showResume(arg(args, 0), me);
            case "POST resume/add" -> writeResume(in, me, true);
            case "POST resume/update" -> writeResume(in, me, false);
            case "POST resume/delete" -> deleteResumeItem(in, me);
            case "POST resume/list" -> list("list", resumeList(in, me), in);
            case "POST like/position/add" -> likePosition(in, me);
            case "POST like/position/delete" -> {
                int id = in.getIntValue("positionId");
                likePositions.removeIf(r -> me.equals(r.getString("uid")) && r.getIntValue("positionId") == id);
                yield null;
            }
            case "POST like/profile/add" -> {
                JSONObject row = new JSONObject().fluentPut("uid", me).fluentPut("targetUid", user(in.getString("uid")).getString("uid"));
                if (!has(likeProfiles, row)) likeProfiles.add(row.fluentPut("timestamp", now()));
                yield null;
            }
            case "POST like/profile/delete" -> {
                String target = in.getString("uid");
                likeProfiles.removeIf(r -> me.equals(r.getString("uid")) && r.getString("targetUid").equals(target));
                yield null;
            }
            // the six notice lists and the two "interested" lists: newest first, only newer than firstTimestamp
            case "POST like/position/list" -> ls(rows(likePositions, "uid", me).map(r -> with(boss(r.getString("positionUid")), r, me)), in);
            case "POST like/profile/list" -> ls(rows(likeProfiles, "uid", me).map(r -> with(employee(r.getString("targetUid")), r, me)), in);
            case "POST like/position/users" -> ls(rows(likePositions, "positionUid", me).map(r -> with(employee(r.getString("uid")), r, me)), in);
            case "POST like/profile/users" -> ls(rows(likeProfiles, "targetUid", me).map(r -> with(boss(r.getString("uid")), r, me)), in);
            case "POST show/position/users" -> ls(rows(showPositions, "positionUid", me).map(r -> with(employee(r.getString("viewerUid")), r, me)), in);
            case "POST show/profile/users" -> ls(rows(showProfiles, "targetUid", me).map(r -> with(boss(r.getString("viewerUid")), r, me)), in);
            case "POST match/position/list" -> ls(matchPositions(me), in);
            case "POST match/profile/list" -> ls(matchProfiles(me), in);
            case "POST interview/add" -> addInterview(in, me);
            case "POST interview/list" -> list("list", interviewList(in, me), in);
            case "POST interact/report" -> report(in, me);
            default -> throw new Fail(-1, "unrouted " + key);
        };
    }

    // ---- users and SMS ----------------------------------------------------------------------------------------

    private JSONObject sendCode(JSONObject in) {
        String phone = phone(in.getString("mobilePhone")), module = in.getString("module");
        boolean known = byPhone(phone) != null;
        if (!"register".equals(module) && !"findpwd".equals(module)) throw new Fail(-2, "unknown module");
        if (module.equals("register") && known) throw new Fail(-105, "该手机号已被注册");
        if (module.equals("findpwd") && !known) throw new Fail(-101, "用户不存在");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(module + ":" + phone, code);
        lastSms.put(phone, code);
        System.out.println("stubserver: SMS code for " + phone + " (" + module + "): " + code);
        return null;
    }

    private void checkCode(String module, String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(module + ":" + phone))) throw new Fail(-401, "验证码错误");
        smsCodes.remove(module + ":" + phone);
    }

    private JSONObject register(JSONObject in) {
        String phone = phone(in.getString("mobilePhone"));
        if (byPhone(phone) != null) throw new Fail(-105, "该手机号已被注册");
        checkCode("register", phone, in.getString("smsCode"));
        String password = required(in, "password");
        String uid = String.valueOf(nextUid++);
        JSONObject u = new JSONObject().fluentPut("uid", uid).fluentPut("mobilePhone", phone).fluentPut("password", password)
                .fluentPut("deviceId", in.getString("deviceId")).fluentPut("status", 1).fluentPut("role", 0)
                .fluentPut("gender", 0).fluentPut("degree", 0).fluentPut("workYear", 0).fluentPut("isVip", 0)
                .fluentPut("likeNotifyInterval", 1).fluentPut("showNotifyInterval", 2).fluentPut("newNotifyInterval", 2)
                .fluentPut("createdAt", now());
        for (String k : List.of("username", "avatar", "weixinId", "companyPosition", "companyName", "companyShortName",
                "companyTrade", "companyCity", "companyDesc", "companyAddr", "companyProductDesc", "vCard")) u.put(k, "");
        users.put(uid, u);
        return userView(u, uid).fluentPut("sessionToken", session(uid));
    }

    private JSONObject login(JSONObject in) {
        JSONObject u = byPhone(in.getString("loginId"));
        if (u == null) throw new Fail(-101, "用户不存在");
        if (u.getIntValue("banned") == 1) throw new Fail(-102, "已被封禁");
        if (!u.getString("password").equals(in.getString("password"))) throw new Fail(-104, "用户名或密码错误");
        for (String k : List.of("lastDevice", "pushType", "pushToken", "longitude", "latitude")) {
            if (in.containsKey(k)) u.put(k, in.get(k));
        }
        String uid = u.getString("uid");
        return userView(u, uid).fluentPut("sessionToken", session(uid)).fluentPut("androidMinVersion", "1.0.0");
    }

    private JSONObject findPassword(JSONObject in) {
        String phone = phone(in.getString("mobilePhone"));
        JSONObject u = byPhone(phone);
        if (u == null) throw new Fail(-101, "用户不存在");
        checkCode("findpwd", phone, in.getString("smsCode"));
        u.fluentPut("password", required(in, "newPassword")).put("status", 1);
        return null;
    }

    private JSONObject changePassword(JSONObject in, String me, String token) {
        self(in, me);
        JSONObject u = users.get(me);
        if (!u.getString("password").equals(in.getString("oldPassword"))) throw new Fail(-104, "原密码错误");
        u.fluentPut("password", required(in, "newPassword")).put("status", 1);
        return new JSONObject().fluentPut("sessionToken", token);   // the session stays valid
    }

    private JSONObject updateUser(JSONObject in, String me) {
        self(in, me);
        JSONObject u = users.get(me);
        in.forEach((k, v) -> { if (!FIXED.contains(k)) u.put(k, v); });
        if (in.containsKey("vCard")) u.put("isVip", 1);   // business card uploaded: verification pending
        return null;
    }

    private String session(String uid) {
        String token = hex(16);
        sessions.put(token, uid);
        return token;
    }

    private JSONObject byPhone(String phone) {
        return users.values().stream().filter(u -> u.getString("mobilePhone").equals(phone)).findFirst().orElse(null);
    }

    private JSONObject user(String uid) {
        JSONObject u = uid == null ? null : users.get(uid);
        if (u == null) throw new Fail(-101, "用户不存在");
        return u;
    }

    /** The user as others see it. */
    private JSONObject pub(JSONObject u) {
        JSONObject o = new JSONObject();
        u.forEach((k, v) -> { if (!PRIVATE.contains(k)) o.put(k, v); });
        return o;
    }

    /** The user as /user/info, /user/login and /user/register return it. */
    private JSONObject userView(JSONObject u, String viewer) {
        String uid = u.getString("uid");
        JSONObject v = pub(u);
        if (uid.equals(viewer)) v.put("mobilePhone", u.getString("mobilePhone"));
        JSONObject r = resumes.get(uid);
        v.put("hasResume", r == null ? 0 : 1);
        v.put("resumeBrief", r == null ? new JSONObject() : copy(r.getJSONObject("brief")));
        v.put("likePositionCnt", rows(likePositions, "uid", uid).count());
        v.put("likeProfileCnt", rows(likeProfiles, "uid", uid).count());
        return v;
    }

    private JSONObject boss(String uid) { return pub(users.get(uid)); }

    private JSONObject employee(String uid) {
        JSONObject o = pub(users.get(uid)), r = resumes.get(uid);
        o.put("resumeBrief", (r == null ? new JSONObject() : copy(r.getJSONObject("brief"))).fluentPut("degree", o.get("degree")));
        return o;
    }

    // ---- upload tokens and the Qiniu upload host ---------------------------------------------------------------

    private JSONObject uploadTokens(String[] route, String uid, String me) {
        if (!uid.equals(me)) throw new Fail(-2, "not your upload");
        String bucket = route[2], kind = route[3], prefix = "xkb/" + kind + "/" + uid + "/";
        JSONObject d = new JSONObject().fluentPut("uploadToken", qiniuToken(bucket, prefix, me));
        if (bucket.equals("qinmi-video")) d.put("auxiliaryToken", qiniuToken("qinmi-picture", prefix, me));
        return d;
    }

    /** A token shaped as Qiniu's (accessKey:sign:base64(putPolicy)); the SDK reads scope and deadline from it. */
    private String qiniuToken(String bucket, String keyPrefix, String uid) {
        JSONObject policy = new JSONObject().fluentPut("scope", bucket + ":" + keyPrefix).fluentPut("isPrefixalScope", 1)
                .fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600);
        // The middle part is base64 of random hex, not the HMAC-SHA1 of the encoded put policy
        // under a secret key that Qiniu computes. Qiniu's upload host checks that signature, while
        // upload() here only looks the whole token up among the ones this server has issued.
        String token = "stub-access-key:" + b64(hex(10).getBytes(StandardCharsets.UTF_8)) + ":"
                + b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, policy.fluentPut("uid", uid));
        return token;
    }

    private Reply upload(String contentType, byte[] body) {
        Map<String, byte[]> form = multipart(contentType == null ? "" : contentType, body);
        // A token counts only if this server issued it, so a correctly signed Qiniu token made
        // elsewhere gets 401 here, unlike on Qiniu's real upload host.
        JSONObject policy = form.containsKey("token") ? uploadTokens.get(text(form.get("token"))) : null;
        if (policy == null) return json(401, new JSONObject().fluentPut("error", "bad token"));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return json(401, new JSONObject().fluentPut("error", "token out of date"));
        }
        byte[] data = form.get("file");
        if (data == null) return json(400, new JSONObject().fluentPut("error", "file not specified"));
        String hash = etag(data), key = form.containsKey("key") ? text(form.get("key")) : hash;
        String scope = policy.getString("scope");
        if (!key.startsWith(scope.substring(scope.indexOf(':') + 1))) {
            return json(403, new JSONObject().fluentPut("error", "key doesn't match with scope"));
        }
        if (form.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(data);
            if (!text(form.get("crc32")).equals(String.valueOf(crc.getValue()))) {
                return json(406, new JSONObject().fluentPut("error", "crc32 not match"));
            }
        }
        byte[] old = files.get(key);
        if (old != null && !Arrays.equals(old, data)) return json(614, new JSONObject().fluentPut("error", "file exists"));
        files.put(key, data);
        return json(200, new JSONObject().fluentPut("hash", hash).fluentPut("key", key));
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return parts;
        byte[] b = new byte[body.length + 2], delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        Pattern name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
        for (int at = indexOf(b, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2;   // after the boundary line's CRLF
            int next = indexOf(b, delim, start), headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher n = name.matcher(new String(b, start, headEnd - start, StandardCharsets.UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(b, headEnd + 4, next));
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: urlsafe base64 of 0x16+sha1(data), or 0x96+sha1(sha1 of each 4 MB block) for bigger files. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            int block = 4 << 20;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (data.length <= block) {
                out.write(0x16);
                out.writeBytes(sha1.digest(data));
            } else {
                ByteArrayOutputStream sums = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += block) {
                    sums.writeBytes(sha1.digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                }
                out.write(0x96);
                out.writeBytes(sha1.digest(sums.toByteArray()));
            }
            return b64(out.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- positions --------------------------------------------------------------------------------------------

    private JSONObject addPosition(JSONObject in, String me) {
        self(in, me);
        required(in, "position");
        int id = next("positionId");
        positions.put(id, pick(in, POSITION_KEYS).fluentPut("positionId", id).fluentPut("uid", me).fluentPut("timestamp", now()));
        return new JSONObject().fluentPut("positionId", id);
    }

    private JSONObject ownPosition(JSONObject in, String me) {
        self(in, me);
        JSONObject p = positions.get(in.getInteger("positionId"));
        if (p == null || !me.equals(p.getString("uid"))) throw new Fail(-2, "no such position of yours");
        return p;
    }

    private JSONObject deletePosition(JSONObject in, String me) {
        int id = ownPosition(in, me).getIntValue("positionId");
        positions.remove(id);
        likePositions.removeIf(r -> r.getIntValue("positionId") == id);
        showPositions.removeIf(r -> r.getIntValue("positionId") == id);
        return null;
    }

    /** A position as returned, with isLike for the viewer. */
    private JSONObject positionOut(JSONObject p, String viewer) {
        int id = p.getIntValue("positionId");
        boolean liked = likePositions.stream().anyMatch(r -> r.getIntValue("positionId") == id && r.getString("uid").equals(viewer));
        return copy(p).fluentPut("isLike", liked ? 1 : 0);
    }

    /** /position/show/{uid}[/{positionId}]: all positions of uid, the asked one first. */
    private JSONObject showPositions(String[] args, JSONObject in, String me) {
        JSONObject owner = user(arg(args, 0));
        List<JSONObject> list = positions.values().stream().filter(p -> p.getString("uid").equals(owner.getString("uid")))
                .sorted(NEWEST).map(p -> positionOut(p, me)).collect(Collectors.toList());
        if (args.length > 1) {
            String first = args[1];
            list.sort(Comparator.comparing((JSONObject p) -> !String.valueOf(p.get("positionId")).equals(first)));
        }
        return list("positions", list, in).fluentPut("companyCity", owner.getString("companyCity"));
    }

    private List<JSONObject> positionList(JSONObject in, String me) {
        return positions.values().stream().sorted(NEWEST)
                .filter(p -> overlap(p, "minBaseSalary", "maxBaseSalary", in, "minBaseSalary", "maxBaseSalary")
                        && overlap(p, "minWorkYear", "maxWorkYear", in, "minWorkYear", "maxWorkYear")
                        && num(p, "degree") >= num(in, "minDegree"))
                .map(p -> boss(p.getString("uid")).fluentPutAll(positionOut(p, me))).collect(Collectors.toList());
    }

    private JSONObject recordShow(JSONObject in, String me) {
        String owner = in.getString("uid");
        JSONObject p = positions.get(in.getInteger("positionId"));
        if (p == null || !p.getString("uid").equals(owner)) throw new Fail(-2, "no such position");
        if (!owner.equals(me)) {
            JSONObject row = new JSONObject().fluentPut("viewerUid", me).fluentPut("positionUid", owner)
                    .fluentPut("positionId", p.getIntValue("positionId"));
            refresh(showPositions, row);
        }
        return null;
    }

    private JSONObject likePosition(JSONObject in, String me) {
        JSONObject p = positions.get(in.getInteger("positionId"));
        String owner = in.getString("positionUid");
        if (p == null || (owner != null && !owner.equals(p.getString("uid")))) throw new Fail(-2, "no such position");
        JSONObject row = new JSONObject().fluentPut("uid", me).fluentPut("positionUid", p.getString("uid"))
                .fluentPut("positionId", p.getIntValue("positionId"));
        if (!has(likePositions, row)) likePositions.add(row.fluentPut("timestamp", now()));
        return null;
    }

    // ---- resumes ----------------------------------------------------------------------------------------------

    private JSONObject resume(String uid) {
        return resumes.computeIfAbsent(uid, k -> new JSONObject().fluentPut("brief", new JSONObject())
                .fluentPut("jobs", new JSONArray()).fluentPut("educations", new JSONArray()));
    }

    /** /resume/add and /resume/update: sections 1, 4, 5 merge into brief (both calls); 2 and 3 add or replace an item. */
    private JSONObject writeResume(JSONObject in, String me, boolean add) {
        self(in, me);
        int section = in.getIntValue("sectionId");
        if (section == 2 || section == 3) {
            String listKey = section == 2 ? "jobs" : "educations", idKey = section == 2 ? "jobId" : "educationId";
            JSONObject item = pick(in, section == 2 ? JOB_KEYS : EDU_KEYS);
            int id;
            if (add) {
                resume(me).getJSONArray(listKey).add(item.fluentPut(idKey, id = next(idKey)));
            } else {
                id = in.getIntValue(idKey);
                JSONArray items = resumes.containsKey(me) ? resumes.get(me).getJSONArray(listKey) : new JSONArray();
                int i = find(items, idKey, id);
                if (i < 0) throw new Fail(-2, "no such " + idKey);
                items.set(i, item.fluentPut(idKey, id));
            }
            resume(me).put("updatedAt", now());
            return new JSONObject().fluentPut(idKey, id);
        }
        List<String> keys = switch (section) {
            case 1 -> BRIEF_KEYS;
            case 4 -> List.of("introduceShow");
            case 5 -> List.of("caseShow");
            default -> throw new Fail(-2, "bad sectionId");
        };
        resume(me).fluentPut("updatedAt", now()).getJSONObject("brief").putAll(pick(in, keys));
        return null;
    }

    private JSONObject deleteResumeItem(JSONObject in, String me) {
        self(in, me);
        int section = in.getIntValue("sectionId");
        if (section != 2 && section != 3) throw new Fail(-2, "bad sectionId");
        String idKey = section == 2 ? "jobId" : "educationId";
        JSONObject r = resumes.get(me);
        JSONArray items = r == null ? new JSONArray() : r.getJSONArray(section == 2 ? "jobs" : "educations");
        int i = find(items, idKey, in.getIntValue(idKey));
        if (i < 0) throw new Fail(-2, "no such " + idKey);
        items.remove(i);
        return null;
    }

    /** /resume/show/{uid}/0; a boss looking at someone's resume is recorded for /show/profile/users. */
    private JSONObject showResume(String uid, String me) {
        JSONObject u = user(uid), r = resumes.get(uid), d = new JSONObject();
        for (String k : List.of("uid", "username", "gender", "workYear", "degree", "avatar")) d.put(k, u.get(k));
        if (r != null) d.put("brief", copy(r.getJSONObject("brief")).fluentPut("isLike", likedProfile(me, uid) ? 1 : 0));
        d.put("jobs", r == null ? new JSONArray() : r.getJSONArray("jobs"));
        d.put("educations", r == null ? new JSONArray() : r.getJSONArray("educations"));
        if (!uid.equals(me) && users.get(me).getIntValue("role") == 2) {
            refresh(showProfiles, new JSONObject().fluentPut("viewerUid", me).fluentPut("targetUid", uid));
        }
        return d;
    }

    private boolean likedProfile(String boss, String uid) {
        return likeProfiles.stream().anyMatch(r -> r.getString("uid").equals(boss) && r.getString("targetUid").equals(uid));
    }

    /** /resume/list: employees with a resume, user fields and brief flattened, newest first, filtered. */
    private List<JSONObject> resumeList(JSONObject in, String me) {
        return resumes.entrySet().stream().filter(e -> users.get(e.getKey()).getIntValue("role") == 1)
                .map(e -> pub(users.get(e.getKey())).fluentPutAll(e.getValue().getJSONObject("brief"))
                        .fluentPut("isLike", likedProfile(me, e.getKey()) ? 1 : 0)
                        .fluentPut("timestamp", e.getValue().getLongValue("updatedAt")))
                .filter(o -> overlap(o, "minSalary", "maxSalary", in, "minBaseSalary", "maxBaseSalary")
                        && num(o, "workYear") >= num(in, "minWorkYear") && num(o, "workYear") <= hi(num(in, "maxWorkYear"))
                        && num(o, "degree") >= num(in, "minDegree"))
                .sorted(NEWEST).collect(Collectors.toList());
    }

    // ---- matches, interviews, reports -------------------------------------------------------------------------

    /** A resume brief matches a position on subPosition if it names one, else on position, else always. */
    static boolean matches(JSONObject brief, JSONObject p) {
        String sub = brief.getString("subPosition"), pos = brief.getString("position");
        if (sub != null && !sub.isEmpty()) return sub.equals(p.getString("subPosition"));
        if (pos != null && !pos.isEmpty()) return pos.equals(p.getString("position"));
        return true;
    }

    private Stream<JSONObject> matchPositions(String me) {
        JSONObject brief = resumes.containsKey(me) ? resumes.get(me).getJSONObject("brief") : new JSONObject();
        return positions.values().stream().filter(p -> !p.getString("uid").equals(me) && matches(brief, p))
                .map(p -> with(boss(p.getString("uid")), p, me));
    }

    private Stream<JSONObject> matchProfiles(String me) {
        List<JSONObject> mine = positions.values().stream().filter(p -> p.getString("uid").equals(me)).sorted(NEWEST).toList();
        return resumes.entrySet().stream().filter(e -> users.get(e.getKey()).getIntValue("role") == 1).flatMap(e -> {
            JSONObject p = mine.stream().filter(q -> matches(e.getValue().getJSONObject("brief"), q)).findFirst().orElse(null);
            return p == null ? Stream.empty() : Stream.of(with(employee(e.getKey()), new JSONObject()
                    .fluentPut("positionId", p.get("positionId"))
                    .fluentPut("timestamp", users.get(e.getKey()).getLongValue("createdAt")), me));
        });
    }

    private JSONObject addInterview(JSONObject in, String me) {
        JSONObject p = positions.get(in.getInteger("positionId"));
        if (p == null || !p.getString("uid").equals(me)) throw new Fail(-2, "no such position of yours");
        int id = next("interviewId");
        interviews.add(pick(in, INTERVIEW_KEYS).fluentPut("interviewId", id).fluentPut("uid", me).fluentPut("status", 0)
                .fluentPut("timestamp", now()));
        return new JSONObject().fluentPut("interviewId", id);
    }

    private List<JSONObject> interviewList(JSONObject in, String me) {
        Integer status = in.getInteger("status");
        return interviews.stream().filter(i -> (me.equals(i.getString("uid")) || me.equals(i.getString("candidate")))
                        && (status == null || status == i.getIntValue("status")))
                .sorted(NEWEST).map(i -> with(copy(i), i, me)).collect(Collectors.toList());
    }

    private JSONObject report(JSONObject in, String me) {
        self(in, me);
        String target = user(in.getString("nauseousUid")).getString("uid");
        int type = in.getIntValue("type");
        if (type < 1 || type > 9) throw new Fail(-2, "bad report type");
        int id = next("reportId");
        reports.add(new JSONObject().fluentPut("reportId", id).fluentPut("uid", me).fluentPut("nauseousUid", target)
                .fluentPut("type", type).fluentPut("content", in.getString("content")).fluentPut("timestamp", now()));
        return null;
    }

    // ---- lists ------------------------------------------------------------------------------------------------

    static Stream<JSONObject> rows(List<JSONObject> rows, String key, String value) {
        return rows.stream().filter(r -> value.equals(r.getString(key)));
    }

    /** A list item: the person, plus positionBrief when the row names a position, plus the row's timestamp. */
    private JSONObject with(JSONObject item, JSONObject row, String me) {
        JSONObject p = positions.get(row.getInteger("positionId"));
        if (p != null) item.put("positionBrief", positionOut(p, me));
        return item.fluentPut("timestamp", row.getLongValue("timestamp"));
    }

    /** A page of items as data[listKey]; without pageNo, all of them. */
    static JSONObject list(String listKey, List<JSONObject> items, JSONObject in) {
        Integer pageNo = in.getInteger("pageNo");
        if (pageNo != null) {
            int size = in.getIntValue("pageSize") > 0 ? in.getIntValue("pageSize") : 20, from = Math.max(0, (pageNo - 1) * size);
            items = items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
        }
        return new JSONObject().fluentPut(listKey, new JSONArray(new ArrayList<>(items)));
    }

    /** The lists the app keeps on the device: newest first and only what is newer than firstTimestamp. */
    static JSONObject ls(Stream<JSONObject> items, JSONObject in) {
        long first = in.getLongValue("firstTimestamp");
        return list("list", items.filter(i -> i.getLongValue("timestamp") > first).sorted(NEWEST).collect(Collectors.toList()), in);
    }

    static boolean has(List<JSONObject> rows, JSONObject row) {
        return rows.stream().anyMatch(r -> row.entrySet().stream().allMatch(e -> Objects.equals(r.get(e.getKey()), e.getValue())));
    }

    /** Replaces an equal row (ignoring its time) by this one, stamped now. */
    private void refresh(List<JSONObject> rows, JSONObject row) {
        rows.removeIf(r -> row.entrySet().stream().allMatch(e -> Objects.equals(r.get(e.getKey()), e.getValue())));
        rows.add(row.fluentPut("timestamp", now()));
    }

    static int find(JSONArray items, String idKey, int id) {
        for (int i = 0; i < items.size(); i++) if (items.getJSONObject(i).getIntValue(idKey) == id) return i;
        return -1;
    }

    /** Whether [aMin, aMax] overlaps the filter [fMin, fMax]; a max of 0 (or absent) means no upper bound. */
    static boolean overlap(JSONObject a, String aMin, String aMax, JSONObject f, String fMin, String fMax) {
        return num(a, aMin) <= hi(num(f, fMax)) && hi(num(a, aMax)) >= num(f, fMin);
    }

    static double num(JSONObject o, String k) { Double v = o.getDouble(k); return v == null ? 0 : v; }

    static double hi(double max) { return max <= 0 ? Double.MAX_VALUE : max; }

    // ---- request parsing and small helpers --------------------------------------------------------------------

    /** The JSON body (plus query parameters) with numeric fields turned into numbers and index fields range-checked. */
    static JSONObject parse(byte[] body, String query) {
        JSONObject in;
        try {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            in = s.isEmpty() ? null : JSON.parseObject(s);
        } catch (RuntimeException e) {
            throw new Fail(-2, "body is not a JSON object");
        }
        if (in == null) in = new JSONObject();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) in.putIfAbsent(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        for (String k : new ArrayList<>(in.keySet())) {
            if (NUMERIC.contains(k)) {
                if (in.get(k) == null) in.remove(k);
                else in.put(k, number(k, in.get(k)));
            }
        }
        return in;
    }

    static Object number(String k, Object v) {
        try {
            BigDecimal b = new BigDecimal(v.toString().trim());
            double[] range = RANGES.get(k);
            if (range != null && (b.doubleValue() < range[0] || b.doubleValue() > range[1])) {
                throw new Fail(-2, k + " out of range");
            }
            b = b.stripTrailingZeros();
            if (b.scale() > 0) return b.doubleValue();
            long l = b.longValueExact();
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Fail(-2, k + " is not a number");
        }
    }

    /** The body's uid, when given, must be the caller. */
    static void self(JSONObject in, String me) {
        String uid = in.getString("uid");
        if (uid != null && !uid.isEmpty() && !uid.equals(me)) throw new Fail(-2, "uid is not the caller");
    }

    static String required(JSONObject in, String k) {
        String v = in.getString(k);
        if (v == null || v.isEmpty()) throw new Fail(-2, k + " is required");
        return v;
    }

    static String phone(String p) {
        if (p == null || !p.matches("\\d{11}")) throw new Fail(-2, "bad mobile phone");
        return p;
    }

    static String arg(String[] args, int i) {
        if (i >= args.length) throw new Fail(-2, "missing path parameter");
        return args[i];
    }

    static JSONObject pick(JSONObject in, List<String> keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) if (in.containsKey(k)) o.put(k, in.get(k));
        return o;
    }

    static JSONObject copy(JSONObject o) { return new JSONObject(new LinkedHashMap<>(o)); }

    static String text(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private int next(String kind) { return counters.merge(kind, 1, Integer::sum); }

    /** Milliseconds, strictly increasing, so that "newer than firstTimestamp" never loses a row. */
    private long now() { return lastTime = Math.max(lastTime + 1, System.currentTimeMillis()); }
}
