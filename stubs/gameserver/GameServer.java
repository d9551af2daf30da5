/*
 * Stand-in for the game server that the app talks to (the real one is a host this project does not
 * have). It answers the calls of ../shared/SERVER.md on the JDK's HTTP server and keeps users,
 * OTPs, tokens, balances, bids and transactions in memory. The operator's data (games, rates,
 * results, notification, payment settings, opening credit) comes from stubs/operator.json. It sends
 * no SMS: each OTP is printed on the console.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.classpathScope=test
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves every request through one synchronized handler, so the user list, the token map and the
 * bid list are only touched by one request at a time. The register, resend-OTP, verify-OTP and
 * login paths need no token; every other path needs a Bearer token that login issues only after
 * the user has entered the OTP printed on the console. A thrown Failure becomes its status and
 * error code, and any RuntimeException, such as a missing field or a non-numeric query value,
 * becomes 400 BAD_REQUEST. User ids and bid ids are list positions plus one.
 */
public class GameServer {
    public static final int PORT = 8085;
    /** The message of R.string.tokenExpire in the app. */
    static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";

    private final JsonObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Map<String, Object>> bids = new ArrayList<>();
    private final long startedAt = System.currentTimeMillis();

    static class User {
        int id, balance;
        String name, mobile, password, otp;
        boolean verified;
        final List<Map<String, Object>> transactions = new ArrayList<>();
    }

    /** An answer that is not 2xx: the app reads {"error":{"message":code}}. */
    static class Failure extends Exception {
        final int status;
        Failure(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    public GameServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : "stubs/operator.json");
        gameServer.start();
        System.out.println("Game server stand-in on http://localhost:" + gameServer.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last made for that mobile, as the console shows it. */
    public synchronized String otpOf(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.otp;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (Failure failure) {
            status = failure.status;
            answer = map("error", map("message", failure.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            answer = map("error", map("message", "BAD_REQUEST"));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange) throws IOException, Failure {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = body(exchange);
        switch (path) {
            case "/registerUser": return register(body);
            case "/reSendOTP": return resendOtp(body);
            case "/verifyOTP": return verifyOtp(body);
            case "/v1/login": return login(exchange.getRequestHeaders().getFirst("Authorization"));
            default:
        }
        User user = authorised(exchange.getRequestHeaders().getFirst("Authorization"));
        switch (path) {
            case "/userDetail": return map("id", user.id, "name", user.name, "mobile", user.mobile, "balance", user.balance);
            case "/updateUserDetail":
                user.name = body.get("name").getAsString();
                user.password = body.get("password").getAsString();
                return map("status", "success");
            case "/games": return games();
            case "/gameRates": return rates(Integer.parseInt(query.get("gameId")));
            case "/result": return results(day(query.get("fromDate")), day(query.get("toDate")));
            case "/notifications": return data.get("notification");
            case "/placeBid": return placeBid(user, body, body.get("bidType").getAsString());
            case "/halfSangamBid": return placeBid(user, body, "half_sangam");
            case "/fullSangamBid": return placeBid(user, body, "full_sangam");
            case "/transactions": return transactions(user, query);
            case "/bids": return bid(user, Integer.parseInt(query.get("bidId")));
            case "/gameSettings": return data.get("gameSettings");
            default: throw new Failure(404, "NOT_FOUND");
        }
    }

    private Object register(JsonObject body) throws Failure {
        String mobile = body.get("mobile").getAsString();
        if (userByMobile(mobile) != null) {
            throw new Failure(400, "MOBILE_ALREADY_REGISTERED");
        }
        if (body.has("reference") && userById(body.get("reference").getAsInt()) == null) {
            throw new Failure(400, "WRONG_REFERENCE_ID");
        }
        User user = new User();
        user.id = users.size() + 1;
        user.mobile = mobile;
        user.name = body.get("name").getAsString();
        user.password = body.get("password").getAsString();
        users.add(user);
        int credit = data.get("openingCredit").getAsInt();
        user.balance = credit;
        user.transactions.add(0, map("description", "Opening credit", "createdAt", now(), "credit", credit, "debit", 0, "balance", credit, "bidId", 0));
        newOtp(user);
        return map("status", "success", "otpActive", true);
    }

    private Object resendOtp(JsonObject body) throws Failure {
        newOtp(registered(body.get("mobile").getAsString()));
        return map("status", "success");
    }

    private Object verifyOtp(JsonObject body) throws Failure {
        User user = registered(body.get("mobile").getAsString());
        if (user.otp == null || Integer.parseInt(user.otp) != body.get("otp").getAsInt()) {
            throw new Failure(400, "WRONG_OTP");
        }
        user.verified = true;
        user.otp = null;
        return map("status", "success");
    }

    private Object login(String authorization) throws Failure {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw new Failure(401, "NOT_REGISTERED");
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        User user = registered(pair.substring(0, colon));
        if (!user.password.equals(pair.substring(colon + 1))) {
            throw new Failure(401, "WRONG_PASSWORD");
        }
        if (!user.verified) {
            throw new Failure(401, "OTP_NOT_VERIFIED");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return map("token", token);
    }

    private User authorised(String authorization) throws Failure {
        User user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) {
            throw new Failure(401, TOKEN_EXPIRED);
        }
        return user;
    }

    private JsonArray games() {
        JsonArray games = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("games")) {
            JsonObject game = element.getAsJsonObject().deepCopy();
            game.remove("rates");
            games.add(game);
        }
        return games;
    }

    private JsonObject game(int id) throws Failure {
        for (JsonElement game : data.getAsJsonArray("games")) {
            if (game.getAsJsonObject().get("id").getAsInt() == id) {
                return game.getAsJsonObject();
            }
        }
        throw new Failure(404, "GAME_NOT_FOUND");
    }

    private JsonObject rates(int gameId) throws Failure {
        JsonObject rates = game(gameId).getAsJsonObject("rates").deepCopy();
        rates.addProperty("gameId", gameId);
        return rates;
    }

    /** The operator's results are dated the day the stand-in started. */
    private List<Object> results(LocalDate from, LocalDate to) throws Failure {
        List<Object> results = new ArrayList<>();
        LocalDate day = localDay(startedAt);
        if (day.isBefore(from) || day.isAfter(to)) {
            return results;
        }
        for (JsonElement element : data.getAsJsonArray("results")) {
            JsonObject result = element.getAsJsonObject().deepCopy();
            result.addProperty("game", game(result.get("gameId").getAsInt()).get("name").getAsString());
            result.addProperty("createdAt", iso(startedAt));
            results.add(result);
        }
        return results;
    }

    private String declaredResult(int gameId) {
        for (JsonElement element : data.getAsJsonArray("results")) {
            JsonObject result = element.getAsJsonObject();
            if (result.get("gameId").getAsInt() == gameId && !result.get("closeValue").isJsonNull()) {
                return result.get("openValue").getAsString() + "-" + result.get("closeValue").getAsString();
            }
        }
        return null;
    }

    /** Takes the total from the balance and records one bid and its debit transaction. */
    private Object placeBid(User user, JsonObject body, String kind) throws Failure {
        int gameId = body.get("gameId").getAsInt();
        JsonObject game = game(gameId);
        if (!game.get("working").getAsBoolean() || LocalTime.now().isAfter(LocalTime.parse(game.get("closeTime").getAsString()))) {
            throw new Failure(400, "GAME_CLOSED");
        }
        List<Object> details = new ArrayList<>();
        int total = 0;
        for (JsonElement element : body.getAsJsonArray("bids")) {
            JsonObject bid = element.getAsJsonObject();
            int amount = bid.get("amount").getAsInt();
            total += amount;
            Map<String, Object> detail = map("gameType", kind, "bidType", kind,
                    "numberSingleOpen", "-1", "numberOpen", "-1", "numberSingleClose", "-1", "numberClose", "-1", "amount", amount);
            if (bid.has("number")) {
                String number = bid.get("number").getAsString();
                detail.put("gameType", number.length() == 1 ? "single" : number.length() == 2 ? "jodi" : "patti");
                if (number.length() == 2) {
                    detail.put("numberSingleOpen", number.substring(0, 1));
                    detail.put("numberSingleClose", number.substring(1));
                } else {
                    String side = kind.equals("close") ? "Close" : "Open";
                    detail.put(number.length() == 1 ? "numberSingle" + side : "number" + side, number);
                }
            } else {
                String open = bid.get("openNumber").getAsString(), close = bid.get("closeNumber").getAsString();
                detail.put(open.length() == 1 ? "numberSingleOpen" : "numberOpen", open);
                detail.put(close.length() == 1 ? "numberSingleClose" : "numberClose", close);
            }
            details.add(detail);
        }
        if (total > user.balance) {
            throw new Failure(400, "INSUFFICIENT_BALANCE");
        }
        user.balance -= total;
        int bidId = bids.size() + 1;
        String createdAt = now();
        bids.add(map("userId", user.id, "gameId", gameId, "game", game.get("name").getAsString(), "createdAt", createdAt, "totalAmount", total, "bidDetails", details));
        user.transactions.add(0, map("description", "Bid on " + game.get("name").getAsString(), "createdAt", createdAt,
                "credit", 0, "debit", total, "balance", user.balance, "bidId", bidId));
        return map("status", "Bids placed successfully");
    }

    private List<Object> transactions(User user, Map<String, String> query) throws Failure {
        if (Integer.parseInt(query.get("userId")) != user.id) {
            throw new Failure(403, "FORBIDDEN");
        }
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> transaction : user.transactions) {
            LocalDate day = localDay(parseIso((String) transaction.get("createdAt")));
            if (query.get("fromDate") == null || (!day.isBefore(day(query.get("fromDate"))) && !day.isAfter(day(query.get("toDate"))))) {
                found.add(transaction);
            }
        }
        return found;
    }

    private List<Object> bid(User user, int bidId) throws Failure {
        if (bidId < 1 || bidId > bids.size() || !bids.get(bidId - 1).get("userId").equals(user.id)) {
            throw new Failure(404, "BID_NOT_FOUND");
        }
        Map<String, Object> bid = new LinkedHashMap<>(bids.get(bidId - 1));
        bid.put("result", declaredResult((Integer) bid.remove("gameId")));
        bid.remove("userId");
        List<Object> answer = new ArrayList<>();
        answer.add(bid);
        return answer;
    }

    private void newOtp(User user) {
        user.otp = String.valueOf(1000 + random.nextInt(9000));
        System.out.println("OTP for " + user.mobile + ": " + user.otp);
    }

    private User registered(String mobile) throws Failure {
        User user = userByMobile(mobile);
        if (user == null) {
            throw new Failure(404, "NOT_REGISTERED");
        }
        return user;
    }

    private User userByMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private User userById(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static LocalDate day(String text) {
        return LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
    }

    private static LocalDate localDay(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    private static String now() {
        return iso(System.currentTimeMillis());
    }

    private static long parseIso(String text) {
        try {
            return isoFormat().parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
