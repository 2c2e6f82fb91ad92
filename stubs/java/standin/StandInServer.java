// Stand-in for the game publisher's backend (accounts, game status, OTPs, payments), its ads
// server (http://ads.example) and its tracking host (https://id.vendor.example). JDK HTTP server,
// state in memory; every answer is computed from the request and that state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer implements HttpHandler {
    public static final String CLIENT_ID = "YOUR_APP_KEY";
    static final String ADS_KEY = "standin-ads-key";
    static final String ADS_SIGNATURE = "standin-ads-signature";

    private static StandInServer instance;

    private static class Client {
        String pkg;
        String serviceKey;
        Map<String, Object> info;
    }

    private static class Account {
        String id, user, pass, email = "", phone = "", device, otp, otpPhone;
        boolean guest;
        Integer wallet;
    }

    private static class Order {
        Account account;
        int amount;
        String payToken, transaction;
        boolean verified;
    }

    private final String base = System.getProperty("gosu.server", "http://127.0.0.1:18080");
    private final SecureRandom random = new SecureRandom();
    private final byte[] png;
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> adsTokens = new HashSet<>();
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final Set<String> adImages = new HashSet<>();
    private final Map<String, List<String>> reports = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private boolean maintenance;
    private int seq;

    private StandInServer() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, 0x2e7d32);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        reset();
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                StandInServer server = new StandInServer();
                HttpsServer tracking = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                tracking.setHttpsConfigurator(new HttpsConfigurator(tls()));
                HttpServer[] listeners = {
                        HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(server.base).getPort()), 0),
                        HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0),
                        tracking};
                for (HttpServer listener : listeners) {
                    listener.createContext("/", server);
                    listener.setExecutor(Executors.newCachedThreadPool());
                    listener.start();
                }
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in server could not start", e);
            }
        }
        return instance;
    }

    public static synchronized StandInServer get() {
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("[standin] backend " + server.base + ", ads http://ads.example (127.0.0.1:80), "
                + "tracking https://id.vendor.example (127.0.0.1:443)");
        Thread.currentThread().join();
    }

    /**
     * Key and certificate for id.vendor.example, made once by keytool in the client's trust store
     * file. Its certificate is stored unencrypted so a JVM also trusts it without the store password.
     */
    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore",
                new File(System.getProperty("java.io.tmpdir"), "standin.p12").getPath());
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (!new File(file).exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-dname", "CN=id.vendor.example", "-ext", "SAN=dns:id.vendor.example",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", file, "-storepass", password,
                    "-keypass", password).inheritIO().start().waitFor();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Object reply;
        try {
            reply = answer(exchange.getRequestMethod(), path, query == null ? "" : query, body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = 500;
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply instanceof String ? ((String) reply).getBytes(UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.equals("/WS_GETCODE_API") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply instanceof Integer ? (Integer) reply : 200, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The reply: a String (JSON, HTML or XML body), PNG bytes, or an Integer HTTP status with no body. */
    @SuppressWarnings("unchecked")
    private synchronized Object answer(String method, String path, String query, String body, String authorization) {
        requests.add(method + " " + path);
        String params = method.equals("GET") ? query : body;
        String shown = params.replaceAll("\\s+", " ");
        System.out.println("[standin] " + method + " " + path + " " + (shown.length() > 100 ? shown.substring(0, 100) + "..." : shown));
        Map<String, String> f = form(params);
        Account byToken = tokens.get(f.get("access_token"));
        Account byName = accounts.get(f.get("username"));
        switch (path.replace("_SANDBOX", "").replace("_SANBOX", "")) {
            case "/API_CHECK_INIT": {
                Client client = clients.get(f.get("client_id"));
                return client == null ? json("code", -2, "message", "Invalid client id")
                        : json("code", 1, "message", "OK", "AndroidVersion", Json.write(client.info));
            }
            case "/WEBVIEW_LOGOUT":
                tokens.remove(f.get("access_token"));
                return json("code", 1, "message", "Logged out");
            case "/API_GOSU_CHECK_LOGIN":
                return byName != null && byName.pass != null && byName.pass.equals(f.get("password"))
                        ? json("code", 1, "access_token", issue(byName)) : json("code", -3, "message", "Wrong username or password");
            // No rule is checked on the username or password; only a name already in use is
            // refused.
            case "/API_GOSU_REGISTRY_MOBILE":
                return byName != null ? json("code", -4, "message", "Username already used")
                        : json("code", 1, "access_token", issue(create(f.get("username"), f.get("password"), f.get("email"))));
            case "/API_PLAYNOW": {
                Account guest = null;
                for (Account a : accounts.values()) {
                    if (a.guest && Objects.equals(a.device, f.get("device_id"))) {
                        guest = a;
                    }
                }
                if (guest == null) {
                    guest = create(null, null, null);
                    guest.guest = true;
                    guest.device = f.get("device_id");
                }
                return json("code", 1, "access_token", issue(guest));
            }
            case "/API_CHECK_FBLOGIN":
                try {
                    // The token is not checked with Facebook: the id is read straight from the
                    // Base64, URL-encoded JSON it carries, and an unseen id gets a new account.
                    Map<String, Object> graph = (Map<String, Object>) Json.parse(
                            URLDecoder.decode(new String(Base64.getMimeDecoder().decode(f.get("token")), UTF_8), UTF_8));
                    String user = Objects.requireNonNull(graph.get("id")) + "@facebook.com";
                    Account a = accounts.containsKey(user) ? accounts.get(user) : create(user, null, (String) graph.get("email"));
                    return json("code", 1, "access_token", issue(a));
                } catch (RuntimeException e) {
                    return json("code", -1, "access_token", "null");
                }
            case "/API_CHECK_GGLOGIN": {
                // No Google sign-in token is checked; the email alone picks or creates the
                // account.
                String email = f.getOrDefault("email", "");
                if (email.isEmpty()) {
                    return json("code", -5, "message", "Missing email");
                }
                Account a = accounts.containsKey(email) ? accounts.get(email) : create(email, null, email);
                return json("code", 1, "message", "OK", "data", map("access_token", issue(a)));
            }
            case "/API_REFRESH_TOKEN": {
                Account a = tokens.remove(f.get("access_token"));
                return a == null ? json("code", -1, "error", "invalid_token") : json("code", 1, "access_token", issue(a));
            }
            case "/API_GETPROFILE":
                return byToken == null ? json("error", "invalid_token") : json("UserID", byToken.id, "UserName", byToken.user,
                        "SmsStatus", byToken.phone.isEmpty() ? 0 : 1, "PhoneNumber", byToken.phone, "Email", byToken.email);
            case "/API_CHECK_GAME_STATUS":
                return byToken == null ? json("code", -1, "msg", "Invalid token")
                        : maintenance ? json("code", 2, "msg", "Game is under maintenance") : json("code", 1, "msg", "Game is open");
            case "/API_GOSU_SEND_OTP": {
                if (byName == null) {
                    return json("code", -3, "msg", "Account not found");
                }
                String to = !byName.phone.isEmpty() ? byName.phone.replaceAll(".(?=...)", "*")
                        : byName.email.replaceAll("(?<=.).(?=.*@)", "*");
                if (to.isEmpty()) {
                    return json("code", -5, "msg", "No phone or email for this account");
                }
                sendOtp(byName, null);
                return json("code", 1, "msg", "An OTP was sent to " + to);
            }
            case "/API_GOSU_CHECK_SMS_STATUS":
                return byName == null ? json("code", -3, "msg", "Account not found")
                        : json("code", 1, "SmsStatus", byName.phone.isEmpty() ? 0 : 1, "PhoneNumber", byName.phone);
            case "/API_GOSU_RECOVERY_PASS":
                if (!otpMatches(byName, f.get("otp"), null)) {
                    return json("code", -6, "msg", "Wrong OTP");
                }
                byName.pass = f.get("password");
                byName.otp = null;
                return json("code", 1, "msg", "Password changed");
            case "/API_GOSU_SEND_PHONENUMBER":
                if (byName == null) {
                    return json("code", -3, "msg", "Account not found");
                }
                sendOtp(byName, f.get("phone"));
                return json("code", 1, "msg", "OTP sent to " + f.get("phone"));
            case "/API_GOSU_VERIFY_OTP":
                if (f.get("phone") == null || !otpMatches(byName, f.get("otp"), f.get("phone"))) {
                    return json("code", -6, "msg", "Wrong OTP");
                }
                byName.phone = byName.otpPhone;
                byName.otp = null;
                return json("code", 1, "msg", "Phone activated");
            case "/API_GOSU_LINK_ACCOUNT":
                if (byToken == null || !byToken.guest) {
                    return json("code", -7, "message", byToken == null ? "Invalid token" : "Only a guest account can be linked");
                }
                if (byName != null) {
                    return json("code", -4, "message", "Username already used");
                }
                accounts.remove(byToken.user);
                byToken.user = f.get("username");
                byToken.pass = f.get("password");
                byToken.email = f.getOrDefault("email", "");
                byToken.guest = false;
                accounts.put(byToken.user, byToken);
                tokens.remove(f.get("access_token"));
                return json("code", 1, "access_token", issue(byToken), "message", "Linked");
            case "/API_GOSU_WALLET_INFOR":
                return byName == null ? json("code", -3, "msg", "Account not found")
                        : json("code", 1, "Balance", String.valueOf(byName.wallet == null ? 0 : byName.wallet));
            case "/API_DELETE_ACCOUNT":
                if (byToken == null) {
                    return json("code", -1, "message", "Invalid token");
                }
                accounts.remove(byToken.user);
                tokens.values().removeIf(a -> a == byToken);
                return json("code", 1, "message", "Account deleted");
            case "/API_REQUEST_TOKEN": {
                Account a = codes.remove(f.get("code"));
                return a == null ? json("code", -1, "access_token", "null") : json("code", 1, "access_token", issue(a));
            }
            case "/WS_GETCODE_API": {
                // The SOAP body is searched with regular expressions, not parsed as XML, so only
                // the first tag of each name counts.
                Matcher token = Pattern.compile("<access_token>(.*?)</access_token>").matcher(body);
                Matcher game = Pattern.compile("<game_id>(.*?)</game_id>").matcher(body);
                // Each call makes a new random code from the game id; codes are neither stored nor
                // limited per account or game.
                String result = !token.find() || !tokens.containsKey(token.group(1)) || !game.find()
                        ? json("code", -1, "message", "Invalid token")
                        : json("code", 1, "giftcode", game.group(1).toUpperCase() + "-" + new BigInteger(40, random).toString(36).toUpperCase());
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><GetCodeResponse><GetCodeResult>" + result + "</GetCodeResult></GetCodeResponse></soap:Body></soap:Envelope>";
            }
            case "/API_INAP_INIT": {
                Map<String, Object> d = data(body);
                Client client = clients.get(d.get("ClientID"));
                String orderId = String.valueOf(d.get("OrderID"));
                if (client == null || !md5("" + d.get("ClientID") + d.get("ServiceID") + orderId + d.get("Amount") + "android"
                        + client.serviceKey).equals(d.get("Signature"))) {
                    return json("code", -11, "message", "Invalid signature");
                }
                Account a = accounts.get(d.get("UserName"));
                if (a == null) {
                    return json("code", -12);
                }
                if (orders.containsKey(orderId)) {
                    return json("code", -13);
                }
                Order order = new Order();
                order.account = a;
                order.amount = Integer.parseInt(String.valueOf(d.get("Amount")));
                order.payToken = token();
                order.transaction = "T" + (++seq);
                orders.put(orderId, order);
                if (a.wallet == null) {
                    return json("code", 1, "message", "OK");
                }
                boolean googlePlay = ((List<?>) client.info.get("iap_product_ids")).contains(d.get("ProductId"));
                return json("code", 1, "message", "OK", "dataobject", json("b", String.valueOf(a.wallet), "h", order.payToken,
                        "t", order.transaction, "a", String.valueOf(order.amount), "s", googlePlay ? "1" : "0",
                        "m", "Pay " + order.amount / 100 + " G for " + d.get("ProductId")));
            }
            case "/API_VERIFY_GAPP": {
                Map<String, Object> d = data(body);
                Client client = clients.get(d.get("ClientID"));
                if (client == null || !md5("" + d.get("ClientID") + d.get("ServiceID") + d.get("OrderID") + client.serviceKey
                        + d.get("GGServiceEmail") + d.get("TransactionID")).equals(d.get("Signature"))) {
                    return json("code", -11, "message", "Invalid signature");
                }
                Order order = orders.get(String.valueOf(d.get("OrderID")));
                if (order == null) {
                    return json("code", -14, "message", "Unknown order");
                }
                if (order.verified) {
                    return json("code", -15, "message", "Order already verified");
                }
                if (order.payToken.equals(d.get("Token")) && order.transaction.equals(d.get("TransactionID"))) {
                    int balance = order.account.wallet == null ? 0 : order.account.wallet;
                    if (balance < order.amount / 100) {
                        return json("code", -16, "message", "Balance too small");
                    }
                    order.account.wallet = balance - order.amount / 100;
                } else if (d.get("Token") == null || d.get("Token").equals("")) {
                    return json("code", -17, "message", "Missing purchase token");
                }
                order.verified = true;
                return json("code", 1, "message", "OK");
            }
            case "/api/mGosuSDK/init": {
                if (!ADS_KEY.equals(f.get("app_key")) || !ADS_SIGNATURE.equals(f.get("app_signature"))) {
                    return json("success", false);
                }
                String token = token();
                adsTokens.add(token);
                return json("success", true, "data", map("token", token));
            }
            case "/api/mGosuSDK/interstitial": {
                // Any token from ads init is accepted; tokens never expire, though reset clears
                // them.
                if (authorization == null || !adsTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                    return 401;
                }
                Map<String, Object> found = null;
                for (Map<String, Object> ad : ads) {
                    if (ad.get("type").equals(f.get("type")) && ad.get("screen").equals(f.get("screen"))) {
                        found = ad;
                    }
                }
                return found == null ? json("success", false) : json("success", true, "data", found);
            }
            case "/api/installationuser":
            case "/api/gamerallownotification":
                reports.computeIfAbsent(path.substring(5), k -> new ArrayList<>()).add(body);
                return json("code", 1);
            case "/api/appopeninforeport": {
                reports.computeIfAbsent(path.substring(5), k -> new ArrayList<>()).add(body);
                Client client = clients.get(f.get("client_id"));
                // Only the package name decides the clone answer; no app signature is checked.
                return client == null || !client.pkg.equals(f.get("package")) ? json("code", -200, "message", "clone")
                        : json("code", 1, "data", String.valueOf(++seq));
            }
            case "/fanpage.html":
            case "/event.html":
            case "/gift.html":
                return "<html><body><h1>kbtt " + path.substring(1, path.indexOf('.')) + "</h1></body></html>";
            default:
                if (path.startsWith("/img/") && adImages.contains(path.substring(5).replace(".png", ""))) {
                    return png;
                }
                return 404;
        }
    }

    // ---- For tests and the start command ----

    /** Back to the default state: the one client, the test account player01, the default ads, nothing else. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(clients, accounts, tokens, codes, orders, reports)) {
            m.clear();
        }
        adsTokens.clear();
        ads.clear();
        adImages.clear();
        requests.clear();
        maintenance = false;
        Client client = new Client();
        client.pkg = "vn.alvifen.kbtt";
        client.serviceKey = "standin-service-key";
        client.info = map("iap_product_ids", new ArrayList<>(List.of("com.kbtt.gem1", "com.kbtt.gem2")),
                "iap_product_kame", new ArrayList<>(List.of("kame.gem1", "kame.gem2")),
                "isadults", 1, "status_kame", 0, "sandbox", 0,
                "package_name", "vn.partner.pay", "intent", "vn.partner.pay.PAY",
                "fanpage", base + "/fanpage.html", "eventpage", base + "/event.html", "giftpage", base + "/gift.html",
                "ggservice_email", "iap@kbtt.example", "enablepayment", 1);
        clients.put(CLIENT_ID, client);
        addAccount("player01", "password123", "player01@example.com");
        adsAdd("static", "home", true);
        adsAdd("static", "level_up", true);
        adsAdd("video", "game_over", true);
    }

    public synchronized void addAccount(String user, String pass, String email) {
        create(user, pass, email);
    }

    /** Gives the user a G wallet with that balance (users have no wallet by default). */
    public synchronized void setWallet(String user, int balanceG) {
        accounts.get(user).wallet = balanceG;
    }

    /** The G balance, null without a wallet or account. */
    public synchronized Integer balance(String user) {
        return exists(user) ? accounts.get(user).wallet : null;
    }

    /** The OTP sent to the user and not used yet, or null. */
    public synchronized String lastOtp(String user) {
        return exists(user) ? accounts.get(user).otp : null;
    }

    public synchronized boolean exists(String user) {
        return accounts.containsKey(user);
    }

    public synchronized boolean isGuest(String user) {
        return exists(user) && accounts.get(user).guest;
    }

    /** The activated phone number, "" when none, null for an unknown user. */
    public synchronized String phone(String user) {
        return exists(user) ? accounts.get(user).phone : null;
    }

    /** "METHOD /path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The raw form bodies of the reports of that kind: installationuser, appopeninforeport, gamerallownotification. */
    public synchronized List<String> reports(String kind) {
        return new ArrayList<>(reports.getOrDefault(kind, List.of()));
    }

    /** The client's game info, sent by init; tests may change it. */
    public synchronized Map<String, Object> gameInfo(String clientId) {
        return clients.get(clientId).info;
    }

    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** Adds an ad; it wins over earlier ads for the same type and screen. Without image, its img_link answers 404; a video ad's vid_link always does. */
    public synchronized void adsAdd(String type, String screen, boolean withImage) {
        String id = "ad" + (ads.size() + 1);
        String video = type.equals("video") ? "http://ads.example/vid/" + id + ".mp4" : "";
        ads.add(map("id", id, "type", type, "screen", screen, "vid_link", video, "img_link", "http://ads.example/img/" + id + ".png"));
        if (withImage) {
            adImages.add(id);
        }
    }

    /** The package registered for the client; app-open reports from any other package are answered -200. */
    public synchronized void setPackage(String clientId, String pkg) {
        clients.get(clientId).pkg = pkg;
    }

    // ---- Helpers ----

    private Account create(String user, String pass, String email) {
        Account a = new Account();
        a.id = String.valueOf(100000 + ++seq);
        a.user = user == null ? a.id + "_guest" : user;
        a.pass = pass;
        a.email = email == null ? "" : email;
        accounts.put(a.user, a);
        return a;
    }

    private String issue(Account a) {
        String token = token();
        tokens.put(token, a);
        return token;
    }

    private String token() {
        return new BigInteger(130, random).toString(32);
    }

    /**
     * The code is only printed to standard output and kept on the account; nothing reaches a phone
     * or mailbox.
     */
    private void sendOtp(Account a, String phone) {
        a.otp = String.format("%06d", random.nextInt(1000000));
        a.otpPhone = phone;
        System.out.println("[standin] OTP for " + a.user + (phone == null ? "" : " (" + phone + ")") + ": " + a.otp);
    }

    /**
     * Codes have no expiry and no limit on wrong tries; one lasts until it is used or replaced by
     * a new send.
     */
    private static boolean otpMatches(Account a, String otp, String phone) {
        return a != null && a.otp != null && a.otp.equals(otp) && Objects.equals(a.otpPhone, phone);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    /** A payment body "Data=<base64 JSON>", taken raw (its '+' is not form-encoded). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(String body) {
        return (Map<String, Object>) Json.parse(new String(
                Base64.getMimeDecoder().decode(body.substring(body.indexOf("Data=") + 5)), UTF_8));
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object... keysAndValues) {
        return Json.write(map(keysAndValues));
    }
}
