// Stand-in for the app's backend server (not to be had here): a small HTTP server on 127.0.0.1 for
// the four form POSTs that the app makes. Users (userId, token) and alarm participations come from
// a JSON file; each request must carry a valid sign (SHA-1, upper case, of the sorted values of its
// other fields followed by the user's token).
package backend;

import com.google.gson.Gson;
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
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** One user's part in one alarm, as the data file gives it; dates as yyyy-MM-dd HH:mm:ss. */
    static class Participation {
        String participatorId;
        String alarmId;
        String userId;
        String startTimestamp;
        String nextAlarmTimestamp;
        String tip;
        String creatorUserName;
        String ringFile;
        boolean alarming;
        boolean answered;
    }

    private static final Gson GSON = new Gson();

    private final Map<String, String> tokens = new HashMap<>();
    private final List<Participation> participations = new ArrayList<>();
    private final Map<String, double[]> locations = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /**
     * The data file: {"users": [{"userId", "token"}], "participations": [{"participatorId",
     * "alarmId", "userId", "startTimestamp", "nextAlarmTimestamp", "tip", "creatorUserName",
     * "ringFile"}]}.
     */
    public BackendServer(Path dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonObject user : GSON.fromJson(data.get("users"), JsonObject[].class)) {
            tokens.put(user.get("userId").getAsString(), user.get("token").getAsString());
        }
        participations.addAll(Arrays.asList(GSON.fromJson(data.get("participations"), Participation[].class)));
    }

    /** Starts on a free port of 127.0.0.1 and gives the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request received so far, as "path field=value&...". */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        requests.add(path + " " + body);

        Map<String, Object> answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = answer(false, "POST only");
        } else if (!signed(form)) {
            answer = answer(false, "sign error");
        } else {
            answer = serve(path, form);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Map<String, Object> serve(String path, Map<String, String> form) {
        String userId = form.get("userId");
        switch (path) {
            case "/alarmParticipatorList": {
                int pageSize = Integer.parseInt(form.get("pageSize"));
                List<Map<String, String>> list = new ArrayList<>();
                for (Participation p : participations) {
                    if (p.userId.equals(userId) && !p.answered && list.size() < pageSize) {
                        Map<String, String> dto = new LinkedHashMap<>();
                        dto.put("alarmId", p.alarmId);
                        dto.put("participatorId", p.participatorId);
                        dto.put("startTimestamp", p.startTimestamp);
                        dto.put("nextAlarmTimestamp", p.nextAlarmTimestamp);
                        dto.put("tip", p.tip);
                        dto.put("creatorUserName", p.creatorUserName);
                        dto.put("ringFile", p.ringFile);
                        list.add(dto);
                    }
                }
                return answer(true, list);
            }
            case "/alarmParticipatorAlarming":
            case "/alarmParticipatorAnswered": {
                Participation p = find(userId, form.get("alarmParticipatorId"));
                if (p == null) {
                    return answer(false, "no such alarm participation");
                }
                if (path.equals("/alarmParticipatorAlarming")) {
                    p.alarming = true;
                } else {
                    p.answered = true;
                }
                return answer(true, "ok");
            }
            case "/userLocationUpdate": {
                locations.put(userId, new double[]{Double.parseDouble(form.get("latitude")),
                        Double.parseDouble(form.get("longitude"))});
                for (Participation p : participations) {
                    if (p.userId.equals(userId) && p.alarming && !p.answered) {
                        return answer(true, "ok");
                    }
                }
                return answer(false, "no alarm is ringing");
            }
            default:
                return null;
        }
    }

    private Participation find(String userId, String participatorId) {
        for (Participation p : participations) {
            if (p.userId.equals(userId) && p.participatorId.equals(participatorId)) {
                return p;
            }
        }
        return null;
    }

    private boolean signed(Map<String, String> form) {
        String token = tokens.get(form.get("userId"));
        if (token == null || form.get("sign") == null) {
            return false;
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("sign")) {
                values.add(field.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(value);
        }
        text.append(token);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString().equals(form.get("sign"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> answer(boolean result, Object message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("message", message);
        return answer;
    }
}
