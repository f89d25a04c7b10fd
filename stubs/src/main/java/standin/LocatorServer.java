// Stand-in for the locator REST server (which also commands the trackers).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.yc.secret.Hash256;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * It runs in memory, answering every endpoint of the app's ConnectUrl from what it was sent and
 * what it holds, over TLS only (plain HTTP gets 403 there). Bodies are the app's signed JSON;
 * answers are ResultMessage in Gson names, retCode 0 on success. A setting or command is applied
 * to the tracker at once (no tracker confirms it), so no 'executing' bit of setStatus stays set. It
 * also answers the map SDK's nearby service (/nearby/data/delete) and takes tracker reports on POST
 * /tracker/report (JSON with the fields of report(...)).
 *
 * Java API:
 *   new LocatorServer(String secret)   the app's signing secret (Constant.SECRET)
 *   int start(int port)                binds 127.0.0.1 (0 = a free port), returns the port; also
 *                                      answers over TLS, as api.locator.example with a certificate
 *                                      that the JDK's keytool makes for the run, behind a tunnel
 *                                      that takes a proxy's CONNECT on another free port
 *   void useAsProxy()                  http.proxyHost/http.proxyPort to it, https.proxyHost/
 *                                      https.proxyPort to the tunnel, http.nonProxyHosts "", and
 *                                      javax.net.ssl.trustStore to a store of that certificate alone
 *   void stop()
 *   main(String[] args)                args: port [secret]; prints the port
 *   void addUser(String userId, String signedPwd)
 *   String bind(String userId, String imei)  binds (manager) or follows a tracker; returns its deviceId
 *   String smsCode(String mobile)      the last SMS code made for the number (also logged)
 *   void report(String imei, String model, String firmware, double lat, double lng, String method,
 *               long time, int battery, int csq, boolean online, int steps, String alarm)
 *                                      lat/lng WGS-84, method GPS|WIFI|SITE, time millis, steps of
 *                                      that day; an alarm text (or null) becomes a DEVICE message
 *   void setAppVersion(int code, String version, String upgradeType, String upgradeMsg, byte[] apk)
 *   void setFirmware(String model, String version)  newest firmware for a tracker model
 *   JsonObject user(String userId)     userId, userPwd, nickName, headPic
 *   JsonObject device(String imei)     info (DeviceInfo), set (DevSetStatus), manager, followers,
 *                                      rails, datas, steps {dayStartMillis: count}, objective,
 *                                      verifys (pending authorization requests)
 *   List<JsonObject> notifys(String userId)  the user's messages (Notify), newest first
 *   String nearbyForm()                last form body posted to /nearby/data/delete
 */
public class LocatorServer implements HttpHandler {

    static final int SIGN_ERROR = 106001, TOKEN_ERROR = 106002, BAD_REQUEST = 106003,
            NO_PERMISSION = 106004, NONSUPPORT = 106005, EXECUTING = 304006, USER_EXIST = 406001,
            SMS_ERROR = 406002, PWD_ERROR = 406003, NO_USER = 406004, ALREADY_BUND = 406006;
    static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "register", "login", "smsverifycode", "modifypwd"));
    static final Set<String> MANAGER_CALLS = new HashSet<String>(Arrays.asList(
            "deldevice", "modifydevice", "transferbind", "shutdown", "changemode", "locatepriority",
            "fortifyinterval", "fortify", "fallswitch", "stepswitch", "addRailInfo",
            "modifyRailInfo", "delRailInfo"));
    static final Set<String> DEVICE_CALLS = new HashSet<String>(Arrays.asList(
            "devicesummary", "userdevrelation", "cancelattention", "issuecommand",
            "modifyobjective", "devicenewfwversion", "firmwareupgrade", "queryRailInfos",
            "querystep", "devicedatas"));

    static {
        DEVICE_CALLS.addAll(MANAGER_CALLS);
    }

    static final String HOST = "api.locator.example";
    static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final String secret;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private KeyStore keys;
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> current = new HashMap<String, String>();
    private final Map<String, JsonObject> trackers = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> imeis = new HashMap<String, String>();
    private final Map<String, List<JsonObject>> notifys = new HashMap<String, List<JsonObject>>();
    private final Set<String> delivered = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> firmwares = new HashMap<String, String>();
    private JsonObject versionInfo;
    private int versionCode;
    private String nearbyForm;

    public LocatorServer(String secret) {
        this.secret = secret;
    }

    public static void main(String[] args) throws IOException {
        LocatorServer s = new LocatorServer(args.length > 1 ? args[1] : "YOUR_APP_SECRET");
        System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        try {
            keys = keysFor(HOST);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            tlsServer.createContext("/", this);
            tlsServer.start();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket client = tunnel.accept();
                        try {
                            connect(client);
                        } catch (IOException e) {
                            client.close();
                        }
                    }
                } catch (IOException e) {
                    // the tunnel is closed
                }
            }
        }, "locator-tunnel");
        accept.setDaemon(true);
        accept.start();
        return server.getAddress().getPort();
    }

    public void useAsProxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        File trust = File.createTempFile("standin-trust", ".p12");
        trust.deleteOnExit();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry(HOST, keys.getCertificate(HOST));
            FileOutputStream out = new FileOutputStream(trust);
            store.store(out, STORE_PASSWORD);
            out.close();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() throws IOException {
        if (server != null) {
            server.stop(0);
            server = null;
            tlsServer.stop(0);
            tunnel.close();
        }
    }

    // A key and a self-signed certificate for the host, made by the JDK's keytool.
    private static KeyStore keysFor(String host) throws IOException, GeneralSecurityException {
        File file = File.createTempFile("standin-keys", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), "UTF-8");
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(file);
        store.load(in, STORE_PASSWORD);
        in.close();
        return store;
    }

    // A proxy's CONNECT: the request head is read and answered, then the bytes go both ways to the TLS server.
    private void connect(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int b = in.read();
            if (b < 0) {
                client.close();
                return;
            }
            last = last << 8 | b;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
        Socket upstream = new Socket("127.0.0.1", tlsServer.getAddress().getPort());
        pipe(in, upstream.getOutputStream(), client, upstream);
        pipe(upstream.getInputStream(), client.getOutputStream(), client, upstream);
    }

    private static void pipe(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = from.read(buffer)) > 0; ) {
                        to.write(buffer, 0, n);
                        to.flush();
                    }
                } catch (IOException e) {
                    // one side closed
                }
                try {
                    a.close();
                    b.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "locator-pipe");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addUser(String userId, String signedPwd) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", userId);
        u.addProperty("userPwd", signedPwd);
        users.put(userId, u);
    }

    /** Binds a tracker as bunddevice would, or makes the user a follower when it has a manager. */
    public synchronized String bind(String userId, String imei) {
        JsonObject t = tracker(imei);
        if (t.get("manager").isJsonNull()) {
            t.addProperty("manager", userId);
        } else if (relation(t, userId) == null) {
            t.getAsJsonArray("followers").add(userId);
        }
        return str(t.getAsJsonObject("info"), "deviceId");
    }

    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void report(String imei, String model, String firmware, double lat, double lng,
                                    String method, long time, int battery, int csq, boolean online,
                                    int steps, String alarm) {
        JsonObject t = tracker(imei);
        JsonObject info = t.getAsJsonObject("info");
        JsonObject location = new JsonObject();
        location.addProperty("longitude", lng);
        location.addProperty("latitude", lat);
        location.addProperty("reportTime", time);
        location.addProperty("reportMethod", method);
        info.addProperty("devModel", model);
        if (firmware != null) {
            info.addProperty("firmwareEdition", firmware);
        }
        info.add("location", location);
        info.addProperty("reportTime", time);
        info.addProperty("dumpenergy", battery);
        info.addProperty("csq", csq);
        info.addProperty("deviceStatus", online ? "ONLINE" : "OFFLINE");
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", str(info, "deviceId"));
        data.addProperty("reportTime", time);
        data.add("location", location.deepCopy());
        t.getAsJsonArray("datas").add(data);
        t.getAsJsonObject("steps").addProperty(String.valueOf(dayStart(time, 0)), steps);
        if (alarm != null) {
            for (String uid : members(t)) {
                addNotify(uid, "DEVICE", name(info) + ": " + alarm);
            }
        }
    }

    public synchronized void setAppVersion(int code, String version, String upgradeType, String upgradeMsg, byte[] apk) {
        versionCode = code;
        String url = "app/locator-" + version + ".apk";
        files.put(url, apk);
        versionInfo = new JsonObject();
        versionInfo.addProperty("upgradeType", upgradeType);
        versionInfo.addProperty("upgradeVer", version);
        versionInfo.addProperty("upgradeMsg", upgradeMsg);
        versionInfo.addProperty("packageUrl", url);
        versionInfo.addProperty("upgradeMethod", "1");
    }

    public synchronized void setFirmware(String model, String version) {
        firmwares.put(model, version);
    }

    public synchronized JsonObject user(String userId) {
        JsonObject u = users.get(userId);
        return u == null ? null : u.deepCopy();
    }

    public synchronized JsonObject device(String imei) {
        String id = imeis.get(imei);
        return id == null ? null : trackers.get(id).deepCopy();
    }

    public synchronized List<JsonObject> notifys(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : notifyList(userId)) {
            list.add(n.deepCopy());
        }
        return list;
    }

    public synchronized String nearbyForm() {
        return nearbyForm;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/user/") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "TLS only".getBytes("UTF-8"));
                return;
            }
            synchronized (this) {
                if (path.endsWith("/nearby/data/delete")) {
                    nearbyForm = new String(body, "UTF-8");
                    Map<String, String> form = form(nearbyForm);
                    boolean ok = form.get("key") != null && form.get("key").length() > 0;
                    if (ok) {
                        System.out.println("[locator] nearby data of " + form.get("userid") + " deleted");
                    }
                    send(ex, 200, "application/json", (ok ? "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\"}"
                            : "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}").getBytes("UTF-8"));
                } else if (path.endsWith("/tracker/report")) {
                    JsonObject r = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
                    report(str(r, "imei"), str(r, "model"), str(r, "firmware"), r.get("latitude").getAsDouble(),
                            r.get("longitude").getAsDouble(), str(r, "method"), r.get("time").getAsLong(),
                            r.get("battery").getAsInt(), r.get("csq").getAsInt(), r.get("online").getAsBoolean(),
                            r.get("steps").getAsInt(), str(r, "alarm"));
                    json(ex, result(0));
                } else if (name.equals("downimg") || name.equals("downupgradepackage")) {
                    String fileUrl = form(query != null ? query : new String(body, "UTF-8")).get("fileUrl");
                    byte[] bytes = fileUrl == null ? null : files.get(fileUrl);
                    if (bytes == null) {
                        send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                    } else {
                        send(ex, 200, name.equals("downimg") ? "image/jpeg" : "application/vnd.android.package-archive", bytes);
                    }
                } else if (name.equals("uploadimg")) {
                    String uid = tokens.get(ex.getRequestHeaders().getFirst("token"));
                    byte[] file = uid == null ? null : multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    if (uid == null) {
                        json(ex, result(TOKEN_ERROR));
                    } else if (file == null) {
                        json(ex, result(BAD_REQUEST));
                    } else {
                        String url = "img/" + UUID.randomUUID() + ".jpg";
                        files.put(url, file);
                        JsonObject res = result(0);
                        res.addProperty("url", url);
                        json(ex, res);
                    }
                } else {
                    JsonObject req = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
                    JsonElement sign = req.remove("sign");
                    String uid = tokens.get(ex.getRequestHeaders().getFirst("token"));
                    if (sign == null || !sign.getAsString().equals(Hash256.encode(req.toString(), secret))) {
                        json(ex, result(SIGN_ERROR));
                    } else if (uid == null && !OPEN.contains(name)) {
                        json(ex, result(TOKEN_ERROR));
                    } else {
                        json(ex, call(name, req, uid));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JsonObject call(String name, JsonObject req, String uid) {
        JsonObject res = result(0);
        JsonObject t = null;
        JsonObject info = null;
        JsonObject set = null;
        if (DEVICE_CALLS.contains(name)) {
            String deviceId = req.has("deviceInfo") ? str(req.getAsJsonObject("deviceInfo"), "deviceId") : str(req, "deviceId");
            t = deviceId == null ? null : trackers.get(deviceId);
            if (t == null) {
                return result(BAD_REQUEST);
            }
            String relation = relation(t, uid);
            if (relation == null || MANAGER_CALLS.contains(name) && !relation.equals("BUND")) {
                return result(NO_PERMISSION);
            }
            info = t.getAsJsonObject("info");
            set = t.getAsJsonObject("set");
        }
        if (name.equals("smsverifycode")) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(str(req, "userId"), code);
            System.out.println("[locator] SMS code for " + str(req, "userId") + ": " + code);
        } else if (name.equals("register")) {
            JsonObject u = req.getAsJsonObject("userInfo");
            String userId = str(u, "userId");
            if (users.containsKey(userId)) {
                return result(USER_EXIST);
            }
            if (!useCode(userId, str(req, "smsCode"))) {
                return result(SMS_ERROR);
            }
            addUser(userId, str(u, "userPwd"));
            res.addProperty("token", newToken(userId));
        } else if (name.equals("login")) {
            JsonObject u = req.getAsJsonObject("userInfo");
            JsonObject user = users.get(str(u, "userId"));
            if (user == null || !str(user, "userPwd").equals(str(u, "userPwd"))) {
                return result(PWD_ERROR);
            }
            res.addProperty("token", newToken(str(user, "userId")));
            if (currentDevice(str(user, "userId")) != null) {
                res.addProperty("deviceId", currentDevice(str(user, "userId")));
            }
            addVersion(res, str(req, "version"));
        } else if (name.equals("modifypwd")) {
            JsonObject user = users.get(str(req, "userId"));
            if (user == null) {
                return result(NO_USER);
            }
            if (req.has("smsCode") ? !useCode(str(req, "userId"), str(req, "smsCode"))
                    : !str(user, "userPwd").equals(str(req, "oldPwd"))) {
                return result(req.has("smsCode") ? SMS_ERROR : PWD_ERROR);
            }
            user.addProperty("userPwd", str(req, "newPwd"));
        } else if (name.equals("queryuser")) {
            JsonObject u = users.get(uid).deepCopy();
            u.remove("userPwd");
            res.add("userInfo", u);
        } else if (name.equals("modifyuser")) {
            JsonObject u = req.getAsJsonObject("userInfo");
            copy(u, users.get(uid), "nickName", "headPic");
        } else if (name.equals("queryversion")) {
            addVersion(res, str(req, "version"));
        } else if (name.equals("bunddevice")) {
            JsonObject d = req.getAsJsonObject("deviceInfo");
            t = tracker(str(d, "imei"));
            info = t.getAsJsonObject("info");
            if (t.get("manager").isJsonNull()) {
                t.addProperty("manager", uid);
                copy(d, info, "name");
                copy(d, t, "imsi");
            } else if (relation(t, uid) == null) {
                JsonObject v = new JsonObject();
                v.addProperty("verifyId", UUID.randomUUID().toString());
                v.addProperty("content", userName(uid) + " 申请关注设备 " + name(info));
                v.addProperty("verifyTime", System.currentTimeMillis());
                v.addProperty("userId", uid);
                t.getAsJsonArray("verifys").add(v);
                addNotify(t.get("manager").getAsString(), "ATTENTION", str(v, "content"));
                return result(ALREADY_BUND);
            }
        } else if (name.equals("devicelist")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject d : trackers.values()) {
                if (relation(d, uid) != null) {
                    list.add(summary(d, uid));
                }
            }
            int size = req.has("pageSize") ? req.get("pageSize").getAsInt() : list.size();
            int from = Math.min(list.size(), (req.has("pageNo") ? req.get("pageNo").getAsInt() : 0) * size);
            res.add("devices", array(list.subList(from, Math.min(list.size(), from + size))));
            res.addProperty("total", list.size());
        } else if (name.equals("deldevice")) {
            t.add("manager", null);
            t.add("followers", new JsonArray());
            t.add("verifys", new JsonArray());
        } else if (name.equals("devicesummary")) {
            current.put(uid, str(info, "deviceId"));
            res.add("deviceSummary", summary(t, uid));
            res.add("devSetStatus", set.deepCopy());
            res.add("canFallWarn", info.get("canFallWarn"));
            List<JsonObject> fresh = new ArrayList<JsonObject>();
            for (JsonObject n : notifyList(uid)) {
                if (delivered.add(str(n, "notifyId"))) {
                    fresh.add(n.deepCopy());
                }
            }
            res.add("notifys", array(fresh));
        } else if (name.equals("modifydevice")) {
            copy(req.getAsJsonObject("deviceInfo"), info, "name", "headPic");
        } else if (name.equals("userdevrelation")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (String member : members(t)) {
                JsonObject m = new JsonObject();
                m.addProperty("userId", member);
                copy(users.get(member), m, "headPic");
                m.add("userName", users.get(member).get("nickName"));
                m.addProperty("deviceId", str(info, "deviceId"));
                list.add(m);
            }
            res.add("userDevRelation", array(list));
        } else if (name.equals("transferbind")) {
            String to = str(req, "transferUserId");
            JsonArray followers = t.getAsJsonArray("followers");
            if (to == null || !followers.remove(new JsonPrimitive(to))) {
                return result(BAD_REQUEST);
            }
            followers.add(uid);
            t.addProperty("manager", to);
        } else if (name.equals("cancelattention")) {
            String who = str(req, "transferUserId");
            if (!"ATTENTION".equals(relation(t, who)) || !who.equals(uid) && !"BUND".equals(relation(t, uid))) {
                return result(NO_PERMISSION);
            }
            t.getAsJsonArray("followers").remove(new JsonPrimitive(who));
        } else if (name.equals("attentionverifys")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject d : trackers.values()) {
                if ("BUND".equals(relation(d, uid))) {
                    for (JsonElement e : d.getAsJsonArray("verifys")) {
                        JsonObject v = new JsonObject();
                        copy(e.getAsJsonObject(), v, "verifyId", "content", "verifyTime");
                        list.add(v);
                    }
                }
            }
            res.add("attentionVerifys", array(list));
        } else if (name.equals("operateattention")) {
            for (JsonObject d : trackers.values()) {
                JsonArray verifys = d.getAsJsonArray("verifys");
                for (int i = 0; i < verifys.size(); i++) {
                    JsonObject v = verifys.get(i).getAsJsonObject();
                    if (str(v, "verifyId").equals(str(req, "verifyId"))) {
                        if (!"BUND".equals(relation(d, uid))) {
                            return result(NO_PERMISSION);
                        }
                        verifys.remove(i);
                        if (req.get("confirmValue").getAsBoolean() && relation(d, str(v, "userId")) == null) {
                            d.getAsJsonArray("followers").add(str(v, "userId"));
                        }
                        return res;
                    }
                }
            }
            return result(BAD_REQUEST);
        } else if (name.equals("querynotifys")) {
            List<JsonObject> list = notifys(uid);
            for (JsonObject n : list) {
                delivered.add(str(n, "notifyId"));
            }
            if (!list.isEmpty()) {// as for the fences: no list when there is none
                res.add("notifys", array(list));
            }
        } else if (name.equals("delnotifybyid")) {
            for (JsonObject n : notifyList(uid)) {
                if (str(n, "notifyId").equals(str(req, "notifyId"))) {
                    notifyList(uid).remove(n);
                    return res;
                }
            }
            return result(BAD_REQUEST);
        } else if (name.equals("issuecommand") || name.equals("shutdown") || name.equals("fortify")) {
            if (!"ONLINE".equals(str(info, "deviceStatus"))) {
                res = result(EXECUTING);
                res.addProperty("retMsg", "设备不在线");
                return res;
            }
            System.out.println("[locator] " + name + " " + str(req, "command") + " to " + str(info, "imei"));
            if (name.equals("shutdown")) {
                info.addProperty("deviceStatus", "OFFLINE");
            } else if (name.equals("fortify")) {
                info.addProperty("fortifyStatus", "ARMED");
            }
        } else if (name.equals("changemode")) {
            String type = str(req, "type");
            int interval = type.equals("CUSTOM") ? req.get("timeInterval").getAsInt() : 0;
            info.addProperty("locationMode", type);
            info.addProperty("timeInterval", interval);
            set.addProperty("locateMode", type);
            set.addProperty("timeInterval", interval);
        } else if (name.equals("locatepriority")) {
            set.addProperty("locatePriority", str(req, "locateMethod"));
        } else if (name.equals("fortifyinterval")) {
            set.addProperty("fortifyInterval", req.get("timeInterval").getAsInt());
        } else if (name.equals("fallswitch") || name.equals("stepswitch")) {
            if (name.equals("fallswitch") && !info.get("canFallWarn").getAsBoolean()) {
                return result(NONSUPPORT);
            }
            set.addProperty(name.equals("fallswitch") ? "fallSwitch" : "stepSwitch",
                    req.get("switchStatus").getAsInt() == 1 ? "OPEN" : "CLOSE");
        } else if (name.equals("modifyobjective")) {
            t.addProperty("objective", req.get("objective").getAsInt());
        } else if (name.equals("devicenewfwversion") || name.equals("firmwareupgrade")) {
            String newest = firmwares.get(str(info, "devModel"));
            boolean newer = newest != null && compareVersions(newest, str(info, "firmwareEdition")) > 0;
            if (name.equals("devicenewfwversion")) {
                if (newer) {
                    res.addProperty("fwVersion", newest);
                }
            } else if (!newer) {
                return result(BAD_REQUEST);
            } else {
                info.addProperty("firmwareEdition", newest);
                info.addProperty("firmwareUpgradeStatus", "COMPLETE");
            }
        } else if (name.equals("addRailInfo") || name.equals("modifyRailInfo")) {
            JsonObject r = req.getAsJsonObject("railInfo");
            JsonObject rail = name.equals("addRailInfo") ? new JsonObject() : rail(t, str(r, "railId"));
            if (rail == null) {
                return result(BAD_REQUEST);
            }
            if (name.equals("addRailInfo")) {
                rail.addProperty("railId", UUID.randomUUID().toString());
                t.getAsJsonArray("rails").add(rail);
            }
            copy(r, rail, "railName", "radius", "address", "latitude", "longitude");
        } else if (name.equals("delRailInfo")) {
            if (!t.getAsJsonArray("rails").remove(rail(t, str(req, "railId")))) {
                return result(BAD_REQUEST);
            }
        } else if (name.equals("queryRailInfos")) {
            if (t.getAsJsonArray("rails").size() > 0) {
                res.add("railInfos", t.getAsJsonArray("rails").deepCopy());
            }
        } else if (name.equals("querystep")) {
            JsonArray steps = new JsonArray();
            long now = System.currentTimeMillis();
            for (int i = 6; i >= 0; i--) {
                String day = String.valueOf(dayStart(now, -i));
                JsonObject s = new JsonObject();
                s.addProperty("stepCount", t.getAsJsonObject("steps").has(day) ? t.getAsJsonObject("steps").get(day).getAsString() : "0");
                s.addProperty("time", Long.parseLong(day));
                steps.add(s);
            }
            res.add("steps", steps);
            res.add("objective", t.get("objective"));
        } else if (name.equals("devicedatas")) {
            long start = req.get("startTime").getAsLong();
            long end = req.get("endTime").getAsLong();
            JsonArray datas = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("datas")) {
                long time = e.getAsJsonObject().get("reportTime").getAsLong();
                if (time >= start && time <= end) {
                    datas.add(e.deepCopy());
                }
            }
            res.add("deviceDatas", datas);
        } else if (!DEVICE_CALLS.contains(name)) {
            return result(BAD_REQUEST);
        }
        return res;
    }

    private JsonObject tracker(String imei) {
        String id = imeis.get(imei);
        if (id != null) {
            return trackers.get(id);
        }
        id = UUID.randomUUID().toString();
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", id);
        info.addProperty("imei", imei);
        info.addProperty("devModel", "");
        info.addProperty("deviceStatus", "OFFLINE");
        info.addProperty("fortifyStatus", "DISARMED");
        info.addProperty("locationMode", "SMART");
        info.addProperty("timeInterval", 0);
        info.addProperty("firmwareEdition", "");
        info.addProperty("firmwareUpgradeStatus", "COMPLETE");
        info.addProperty("canFallWarn", true);
        JsonObject set = new JsonObject();
        set.addProperty("id", UUID.randomUUID().toString());
        set.addProperty("deviceId", id);
        set.addProperty("imei", imei);
        set.addProperty("locateMode", "SMART");
        set.addProperty("timeInterval", 0);
        set.addProperty("stepSwitch", "CLOSE");
        set.addProperty("fortifyInterval", 0);
        set.addProperty("locatePriority", "GPS");
        set.addProperty("fallSwitch", "CLOSE");
        set.addProperty("setStatus", 0);
        JsonObject t = new JsonObject();
        t.add("info", info);
        t.add("set", set);
        t.add("manager", null);
        t.add("followers", new JsonArray());
        t.add("verifys", new JsonArray());
        t.add("rails", new JsonArray());
        t.add("datas", new JsonArray());
        t.add("steps", new JsonObject());
        t.addProperty("objective", 0);
        trackers.put(id, t);
        imeis.put(imei, id);
        return t;
    }

    private String relation(JsonObject t, String uid) {
        if (uid == null) {
            return null;
        }
        if (uid.equals(str(t, "manager"))) {
            return "BUND";
        }
        return t.getAsJsonArray("followers").contains(new JsonPrimitive(uid)) ? "ATTENTION" : null;
    }

    private List<String> members(JsonObject t) {
        List<String> list = new ArrayList<String>();
        if (str(t, "manager") != null) {
            list.add(str(t, "manager"));
        }
        for (JsonElement e : t.getAsJsonArray("followers")) {
            list.add(e.getAsString());
        }
        return list;
    }

    private JsonObject summary(JsonObject t, String uid) {
        JsonObject d = t.getAsJsonObject("info").deepCopy();
        d.addProperty("relation", relation(t, uid));
        return d;
    }

    private String currentDevice(String uid) {
        String id = current.get(uid);
        if (id != null && trackers.containsKey(id) && relation(trackers.get(id), uid) != null) {
            return id;
        }
        for (JsonObject t : trackers.values()) {
            if (relation(t, uid) != null) {
                return str(t.getAsJsonObject("info"), "deviceId");
            }
        }
        return null;
    }

    private JsonObject rail(JsonObject t, String railId) {
        for (JsonElement e : t.getAsJsonArray("rails")) {
            if (str(e.getAsJsonObject(), "railId").equals(railId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> notifyList(String uid) {
        List<JsonObject> list = notifys.get(uid);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            notifys.put(uid, list);
        }
        return list;
    }

    private void addNotify(String uid, String type, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("notifyId", UUID.randomUUID().toString());
        n.addProperty("notifyType", type);
        n.addProperty("content", content);
        n.addProperty("notifyTime", System.currentTimeMillis());
        notifyList(uid).add(0, n);
    }

    private void addVersion(JsonObject res, String version) {
        // The app sends its version code; the newest version is offered when its code is higher.
        if (versionInfo != null && versionCode > Integer.parseInt(version)) {
            res.add("versionInfo", versionInfo.deepCopy());
        }
    }

    private boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private String newToken(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    private String userName(String uid) {
        String nick = str(users.get(uid), "nickName");
        return nick == null || nick.length() == 0 ? uid : nick;
    }

    private static String name(JsonObject info) {
        String name = str(info, "name");
        return name == null || name.length() == 0 ? str(info, "imei") : name;
    }

    /** Compares the digit groups of two version texts ("V1.1.3" < "1.2"); null counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).replaceAll("^\\D+", "").split("\\D+");
        String[] y = (b == null ? "" : b).replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long dayStart(long time, int addDays) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.getTimeInMillis();
    }

    private static JsonObject result(int code) {
        JsonObject res = new JsonObject();
        res.addProperty("retCode", code);
        res.addProperty("retMsg", code == 0 ? "成功" : "失败");
        return res;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] multipartFile(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, "ISO-8859-1");
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(start, headEnd).matches("(?s).*name=\"file\".*")) {
                return Arrays.copyOfRange(body, headEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonObject res) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
