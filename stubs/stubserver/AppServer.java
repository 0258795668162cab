// A stand-in for the app server's backup calls (/backup/upload.call, /backup/app_backup_list.call), keeping the backups in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers on 127.0.0.1 with the JSON results HttpManager parses: {"bstatus":{"code","desc"}, ...}.
 * A user (or, with no user, a device) has one backup per app; an upload replaces it.
 * Start it with new AppServer(port) (0 = a free port) and point the "setting_app_server" setting at
 * getUrl(); or run it with the port as the only argument.
 */
public class AppServer {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer server;
    // In upload order, so the newest backup is last.
    private final List<Backup> backups = new ArrayList<>();
    private long nextId = 1;

    private static class Backup {
        long id;
        long userId;
        String deviceId;
        String model;
        String module;
        String appId;
        String date;
        byte[] data;
    }

    private interface Call {
        Map<String, Object> answer(Map<String, byte[]> params);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
    }

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/backup/upload.call", exchange -> handle(exchange, this::upload));
        server.createContext("/backup/app_backup_list.call", exchange -> handle(exchange, this::appBackupList));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Stores the "backupFile" part as the backup of the sending user (userId) or device (deviceId).
     */
    private synchronized Map<String, Object> upload(Map<String, byte[]> params) {
        byte[] data = params.get("backupFile");
        if (data == null) {
            return status(1, "No backup file");
        }
        Backup backup = new Backup();
        backup.userId = Long.parseLong(text(params, "userId", "0"));
        backup.deviceId = text(params, "deviceId", null);
        backup.model = text(params, "model", null);
        backup.module = text(params, "module", null);
        backup.appId = text(params, "appId", null);
        backup.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        backup.data = data;
        backups.removeIf(old -> Objects.equals(old.module, backup.module) && Objects.equals(old.appId, backup.appId)
                && old.userId == backup.userId && (backup.userId > 0 || Objects.equals(old.deviceId, backup.deviceId)));
        backup.id = nextId++;
        backups.add(backup);
        return status(0, "OK");
    }

    /**
     * The backups of the sending app (module, and appId when sent), newest first.
     */
    private synchronized Map<String, Object> appBackupList(Map<String, byte[]> params) {
        String module = text(params, "module", null);
        String appId = text(params, "appId", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = backups.size() - 1; i >= 0; i--) {
            Backup backup = backups.get(i);
            if (Objects.equals(backup.module, module) && (appId == null || appId.equals(backup.appId))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", backup.id);
                item.put("userId", backup.userId);
                item.put("deviceId", backup.deviceId);
                item.put("model", backup.model);
                item.put("size", backup.data.length);
                item.put("date", backup.date);
                list.add(item);
            }
        }
        Map<String, Object> result = status(0, "OK");
        result.put("backups", list);
        return result;
    }

    private static Map<String, Object> status(int code, String desc) {
        Map<String, Object> bstatus = new LinkedHashMap<>();
        bstatus.put("code", code);
        bstatus.put("desc", desc);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("bstatus", bstatus);
        return result;
    }

    private static String text(Map<String, byte[]> params, String name, String defValue) {
        byte[] value = params.get(name);
        return value == null ? defValue : new String(value, StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange exchange, Call call) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> params = type != null && type.startsWith("multipart/form-data")
                ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9))
                : parseForm(new String(body, StandardCharsets.ISO_8859_1));
        byte[] answer = JSON.toJSONString(call.answer(params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, byte[]> parseForm(String body) {
        Map<String, byte[]> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * Each part between "--boundary" lines: its headers name it, the bytes after the blank line
     * up to the next delimiter are its value.
     */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> params = new HashMap<>();
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= data.length && data[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = NAME.matcher(new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                params.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            pos = next;
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
