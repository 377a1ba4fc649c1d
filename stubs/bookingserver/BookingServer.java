/*
 * Stand-in for the booking server, which can't be had here: a small working replacement that
 * answers the paths the app posts to under /VehicleBooking/, keeping users and bookings in memory
 * while it runs. Its first users and bookings come from stubs/seed.json. Every reply is HTTP 200
 * with {"status", "message", "result"}; an unknown path gets HTTP 404.
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingServer {
    static final String PATH = "/VehicleBooking/";
    private final HttpServer server;
    private final JSONArray users;
    private final JSONArray bookings;
    private final Random random = new SecureRandom();

    public BookingServer(int port, String seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        users = seed.getJSONArray("users");
        bookings = seed.getJSONArray("bookings");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    /** Usage: BookingServer [port [seed file]]; defaults 8089 and stubs/seed.json. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new BookingServer(port, args.length > 1 ? args[1] : "stubs/seed.json").start();
        System.out.println("Booking server stand-in at http://127.0.0.1:" + port + PATH);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last sent to a user, as a person reads it from the printed SMS. */
    public synchronized String otp(String userNumber) {
        return find(users, "userNumber", userNumber).optString("otp");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = route(exchange.getRequestURI().getPath().substring(PATH.length()),
                    new JSONObject(read(exchange.getRequestBody())));
        } catch (JSONException e) {
            reply = reply(400, "Bad request: " + e.getMessage(), null);
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String path, JSONObject body) throws JSONException {
        JSONObject user = find(users, "userNumber", body.optString("userNumber"));
        switch (path) {
            case "login":
                user = find(users, "mobileNumber", body.optString("mobileNumber"));
                if (user == null || !user.getString("password").equals(body.optString("password"))) {
                    return reply(401, "Invalid mobile number or password", null);
                }
                if (!user.getBoolean("verified")) {
                    return reply(403, "Please verify your mobile number first", null);
                }
                JSONObject session = new JSONObject(user.toString());
                session.remove("password");
                session.remove("otp");
                session.remove("verified");
                return reply(200, "Login successful", session);
            case "user/register":
                if (find(users, "mobileNumber", body.getString("mobileNumber")) != null) {
                    return reply(409, "Mobile number already registered", null);
                }
                if (find(users, "email", body.getString("email")) != null) {
                    return reply(409, "Email id already registered", null);
                }
                user = new JSONObject()
                        .put("userNumber", nextNumber(users, "userNumber"))
                        .put("userName", body.getString("userName"))
                        .put("email", body.getString("email"))
                        .put("mobileNumber", body.getString("mobileNumber"))
                        .put("password", body.getString("password"))
                        .put("role", new JSONObject().put("role", "CUSTOMER"))
                        .put("verified", false);
                users.put(user);
                sendOtp(user);
                return reply(200, "Registered, please enter the OTP sent to your mobile",
                        user.getString("userNumber"));
            case "verify-otp":
                if (user == null) {
                    return reply(404, "User not found", null);
                }
                if (!body.optString("otp").equals(user.optString("otp", null))) {
                    return reply(400, "Invalid OTP", null);
                }
                user.remove("otp");
                user.put("verified", true);
                return reply(200, "Mobile number verified, please login", null);
            case "resend-otp":
                if (user == null) {
                    return reply(404, "User not found", null);
                }
                sendOtp(user);
                return reply(200, "OTP sent again", null);
            case "user/change-password":
                if (user == null) {
                    return reply(404, "User not found", null);
                }
                if (!user.getString("password").equals(body.optString("oldPassword"))) {
                    return reply(400, "Old password is wrong", null);
                }
                user.put("password", body.getString("newPassword"));
                return reply(200, "Password changed", null);
            case "bookings/list":
                if (find(users, "userNumber", body.optString("userNo")) == null) {
                    return reply(404, "User not found", null);
                }
                return reply(200, "Bookings", list(body.optString("userNo"), body.optString("orderBy", "bookingId"),
                        body.optString("orderType")));
            case "cancel/booking":
                JSONObject booking = find(bookings, "bookingId", body.optString("bookingId"));
                if (booking == null || !booking.optString("userNo").equals(body.optString("userNo"))) {
                    return reply(404, "Booking not found", null);
                }
                booking.put("status", body.getString("status"));
                return reply(200, "Booking cancelled", null);
            case "save/feedback":
                booking = find(bookings, "bookingId", body.optString("bookingId"));
                if (booking == null) {
                    return reply(404, "Booking not found", null);
                }
                booking.put("feedBack", body.getString("feedBack"));
                booking.put("noOfStars", body.getDouble("noOfStars"));
                return reply(200, "Thank you for your feedback", null);
            default:
                return null;
        }
    }

    /** The user's bookings sorted on one field, numerically where both values are numbers. */
    private JSONArray list(String userNo, final String orderBy, String orderType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).optString("userNo").equals(userNo)) {
                found.add(bookings.getJSONObject(i));
            }
        }
        Comparator<JSONObject> order = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Object x = a.opt(orderBy), y = b.opt(orderBy);
                if (x instanceof Number && y instanceof Number) {
                    return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                }
                return String.valueOf(x).compareTo(String.valueOf(y));
            }
        };
        Collections.sort(found, "DESC".equalsIgnoreCase(orderType) ? Collections.reverseOrder(order) : order);
        return new JSONArray(found);
    }

    /** Makes a new OTP and prints it, standing in for the SMS to the user's mobile. */
    private void sendOtp(JSONObject user) throws JSONException {
        user.put("otp", String.format("%04d", random.nextInt(10000)));
        System.out.println("SMS to " + user.getString("mobileNumber") + ": your OTP is " + user.getString("otp"));
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static int nextNumber(JSONArray items, String key) {
        int max = 0;
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, items.optJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    private static JSONObject reply(int status, String message, Object result) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("result", result == null ? JSONObject.NULL : result);
        return new JSONObject(reply);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
