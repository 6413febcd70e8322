package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's ranking server, for this machine only. It keeps, in memory, each
 * phone's best uploaded score, its nickname and its last upload time, and answers the game's
 * form posts (type=2 upload, type=3 ranking) with XML: one root element, a child a field.
 * Start: java -cp CLASSPATH server.RankingServer [port], on the loopback address.
 */
public final class RankingServer {
    private static final class Entry {
        String id;
        String nick;
        int score;
        String uploaded;
    }

    private final Map<String, Entry> byPhone = new HashMap<String, Entry>();
    private int lastId;

    public static HttpServer start(int port) throws IOException {
        final RankingServer ranking = new RankingServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> ranking.handle(exchange));
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ranking server stand-in on port " + http.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String reply;
        synchronized (this) {
            reply = answer(form);
        }
        byte[] body = ("<Response>" + reply + "</Response>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> form) {
        String phone = form.getOrDefault("mobile", "");
        String type = form.getOrDefault("type", "");
        if (!phone.matches("[0-9]{11}")) {
            return field("State", "1") + field("Message", "手机号无效，请输入11位手机号");
        }
        if (type.equals("2")) {
            int score;
            try {
                score = Integer.parseInt(form.getOrDefault("score", ""));
            } catch (NumberFormatException e) {
                return field("State", "1") + field("Message", "分数无效");
            }
            Entry entry = byPhone.get(phone);
            if (entry == null) {
                entry = new Entry();
                entry.id = String.valueOf(++lastId);
                entry.score = -1;
                byPhone.put(phone, entry);
            }
            if (score > entry.score) {
                entry.score = score;
                entry.nick = form.getOrDefault("nick", "");
            }
            entry.uploaded = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            return field("State", "0") + field("id", entry.id);
        }
        if (type.equals("3")) {
            List<String> phones = new ArrayList<String>(byPhone.keySet());
            phones.sort((a, b) -> byPhone.get(b).score - byPhone.get(a).score);
            Entry own = byPhone.get(phone);
            StringBuilder sb = new StringBuilder(field("State", "0"));
            sb.append(field("ScoreTop", own == null ? "未上榜" : String.valueOf(phones.indexOf(phone) + 1)));
            sb.append(field("TopRecord", own == null ? "无" : own.uploaded));
            // The game reads exactly five rows.
            for (int i = 0; i < 5; i++) {
                Entry e = i < phones.size() ? byPhone.get(phones.get(i)) : null;
                sb.append(field("Nick", e == null ? "" : e.nick));
                sb.append(field("Mobile", e == null ? "00000000000" : phones.get(i)));
                sb.append(field("Score", e == null ? "0" : String.valueOf(e.score)));
            }
            return sb.toString();
        }
        return field("State", "1") + field("Message", "未知请求");
    }

    private static String field(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /** The game sends name=value pairs joined by '&', unencoded; no value holds '&'. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), "UTF-8");
    }
}
