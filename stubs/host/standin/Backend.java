/*
 * Stand-in for the app's backend, which can't be had here. One in-memory state, seeded from
 * stubs/host/seed.json, is served over http (port 80) and https (port 443) on 127.0.0.1 under every
 * name the app calls: backend.example, delivery-api.example and delivery.example (target/standin.args
 * points those names at this machine and trusts target/standin.jks, the stand-in's own certificate).
 * Every reply is {"data": {status, msg, msg_en, ...}} as the app reads it. A code that the real
 * server sends by SMS is printed and kept in lastCode.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend implements HttpHandler {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static Backend running;

    public JSONArray agents, orders;
    public String lastCode;
    private final Map<String, JSONObject> pendingAgents = new HashMap<>(), passwordResets = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Random random = new Random();

    /** Starts the servers once per JVM and sets the state back to the seed. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                server.createContext("/", running);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        }
        running.reset();
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public synchronized void reset() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/seed.json")), StandardCharsets.UTF_8));
        agents = seed.getJSONArray("agents");
        orders = seed.getJSONArray("orders");
        pendingAgents.clear();
        passwordResets.clear();
        photos.clear();
        lastCode = null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        try {
            synchronized (this) {
                if (path.startsWith("/project/")) {
                    body = photos.get(path.substring("/project/".length()));
                } else {
                    JSONObject reply = reply(path.substring(path.indexOf("/api/v1/") + "/api/v1/".length()), params(exchange));
                    body = new JSONObject().put("data", reply).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                code = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/project/") ? "image/jpeg" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields, urlencoded or multipart; a file part's value keeps its bytes as ISO-8859-1 chars. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                boolean file = part.substring(0, split).contains("filename=");
                params.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JSONObject reply(String route, Map<String, String> p) throws JSONException {
        JSONObject agent;
        switch (route) {
            case "login":
                agent = find(agents, "mobile", p.get("mobile"));
                if (agent == null || !agent.getString("password").equals(p.get("password"))) {
                    return status(0, "Wrong phone number or password", "رقم الجوال أو كلمة المرور غير صحيحة");
                }
                return status(1, "Welcome back", "مرحبا بعودتك").put("user", account(agent));
            case "register":
                if (find(agents, "mobile", p.get("mobile")) != null) {
                    return status(0, "This phone number is already registered", "رقم الجوال مسجل من قبل");
                }
                agent = new JSONObject(p).put("rate", "0").put("Balance", "0").put("logo", "");
                pendingAgents.put(sms(p.get("mobile")), agent);
                return status(1, "A code was sent to your phone", "تم إرسال رمز إلى جوالك");
            case "confirm":
                agent = pendingAgents.remove(p.get("code"));
                if (agent == null) {
                    return status(0, "Wrong code", "الرمز غير صحيح");
                }
                agents.put(agent.put("id", agents.length() + 1).put("api_token", "token-" + UUID.randomUUID()));
                return status(1, "Your account is confirmed", "تم تأكيد حسابك").put("data", account(agent));
            case "change_password":
                agent = find(agents, "mobile", p.get("mobile"));
                if (agent == null) {
                    return status(0, "This phone number is not registered", "رقم الجوال غير مسجل");
                }
                passwordResets.put(sms(agent.getString("mobile")), agent);
                return status(1, "A code was sent to your phone", "تم إرسال رمز إلى جوالك");
            case "password":
                agent = passwordResets.get(p.get("code"));
                if (agent == null) {
                    return status(0, "Wrong code", "الرمز غير صحيح");
                }
                if (!p.get("password").equals(p.get("password_confirmation"))) {
                    return status(0, "The passwords do not match", "كلمتا المرور غير متطابقتين");
                }
                passwordResets.remove(p.get("code"));
                agent.put("password", p.get("password"));
                return status(1, "Your password is changed", "تم تغيير كلمة المرور");
            default:
        }
        if (route.startsWith("order/")) {
            JSONObject order = find(orders, "id", route.substring("order/".length()));
            return order == null ? status(0, "No such order", "الطلب غير موجود") : status(1, "", "").put("data", details(order));
        }
        agent = find(agents, "api_token", p.get("api_token"));
        if (agent == null && route.equals("cancel_order")) {
            agent = find(agents, "id", p.get("user_id"));
        }
        if (agent == null) {
            return status(0, "Please log in", "الرجاء تسجيل الدخول");
        }
        JSONArray list = new JSONArray();
        switch (route) {
            case "worker_orders":
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject row = orders.getJSONObject(i);
                    if (row.getInt("worker") == agent.getInt("id") && row.getInt("status") < 2) {
                        list.put(details(row).put("pivot", new JSONObject().put("order_id", row.getInt("id")))
                                .put("status", String.valueOf(row.getInt("status"))));
                    }
                }
                return status(1, "", "").put("data", new JSONObject().put("worker_orders", list));
            case "order_status":
            case "cancel_order":
                JSONObject order = find(orders, "id", p.get("order_id"));
                if (order == null || order.getInt("worker") != agent.getInt("id")) {
                    return status(0, "No such order", "الطلب غير موجود");
                }
                if (route.equals("cancel_order")) {
                    order.put("status", 3);
                    return status(1, "The order is canceled", "تم إلغاء الطلب");
                }
                order.put("status", Integer.parseInt(p.get("status")));
                if (p.containsKey("latitude")) {
                    order.put("delivered_at", p.get("latitude") + "," + p.get("longitude"));
                }
                return status(1, "The order is updated", "تم تحديث الطلب");
            case "register-token":
                agent.put("device_token", p.get("device_token"));
                return status(1, "", "");
            case "profile":
                boolean saved = false;
                for (String key : new String[]{"name", "email", "mobile", "car_type", "identity_number"}) {
                    if (p.containsKey(key)) {
                        agent.put(key, p.get(key));
                        saved = true;
                    }
                }
                if (p.containsKey("logo")) {
                    String logo = "logos/" + agent.getInt("id") + "-" + (photos.size() + 1) + ".jpg";
                    photos.put(logo, p.get("logo").getBytes(StandardCharsets.ISO_8859_1));
                    agent.put("logo", logo);
                    saved = true;
                }
                JSONObject profile = new JSONObject();
                for (String key : new String[]{"name", "mobile", "email", "car_type", "rate", "identity_number", "Balance", "logo"}) {
                    profile.put(key, agent.opt(key));
                }
                return (saved ? status(1, "Your profile is saved", "تم حفظ بياناتك") : status(1, "", "")).put("data", profile);
            case "delivery-report":
                String month = p.containsKey("month") ? p.get("month") : "";
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject row = orders.getJSONObject(i);
                    String[] date = row.getString("date").split("-");
                    if (row.getInt("worker") == agent.getInt("id") && row.getInt("status") == 2
                            && (month.isEmpty() || month.matches(Integer.parseInt(date[0]) + "-0?" + Integer.parseInt(date[1])))) {
                        list.put(details(row));
                    }
                }
                if (list.length() == 0) {
                    return status(0, "No orders in this month", "لا توجد طلبات في هذا الشهر");
                }
                return status(1, "", "").put("data", new JSONObject().put("data", list));
            default:
                return status(0, "Unknown request", "طلب غير معروف");
        }
    }

    private static JSONObject status(int status, String english, String arabic) throws JSONException {
        return new JSONObject().put("status", status).put("msg", arabic).put("msg_en", english);
    }

    /** The first row whose key holds the value, compared as text. */
    public static JSONObject find(JSONArray rows, String key, Object value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt(key)).equals(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject account(JSONObject agent) throws JSONException {
        return new JSONObject().put("id", agent.getInt("id")).put("name", agent.getString("name"))
                .put("mobile", agent.getString("mobile")).put("api_token", agent.getString("api_token"));
    }

    /** A copy of the order with what the server works out: each cart's total and the order's. */
    private static JSONObject details(JSONObject order) throws JSONException {
        JSONObject copy = new JSONObject(order.toString());
        JSONArray carts = copy.getJSONArray("carts");
        int total = 0;
        for (int i = 0; i < carts.length(); i++) {
            JSONObject cart = carts.getJSONObject(i);
            JSONArray items = cart.getJSONArray("cartitems");
            int cartTotal = 0;
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j).put("cart_id", cart.getInt("id"));
                int price = item.getInt("price");
                JSONArray options = item.getJSONArray("cart_options");
                for (int k = 0; k < options.length(); k++) {
                    price += options.getJSONObject(k).getJSONObject("option").getInt("price");
                }
                cartTotal += item.getInt("quantity") * price;
            }
            cart.put("restaurant_id", String.valueOf(cart.getJSONObject("restaurant").getInt("id")))
                    .put("total_items", String.valueOf(cartTotal));
            total += cartTotal;
        }
        return copy.put("total", String.valueOf(total));
    }

    private String sms(String mobile) {
        lastCode = String.valueOf(1000 + random.nextInt(9000));
        System.out.println("Stand-in SMS to " + mobile + ": your code is " + lastCode);
        return lastCode;
    }
}
