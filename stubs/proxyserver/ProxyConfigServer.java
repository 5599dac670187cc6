// Stand-in for the proxy-config server behind NetService, run on this machine:
//   java stubs/proxyserver/ProxyConfigServer.java [port]      (8088 by default, as base_url says)
// GET /proxy?id=&locale= answers a ProxyConfig as JSON: the proxy with that id when it is known,
// else one of the proxies of that locale ("all": any of them); a locale it has none for gets 404.
package proxyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ProxyConfigServer {
    /** id, locale, address, port, username, password. */
    static final String[][] PROXIES = {
            {"de-1", "de", "de-1.proxy.example.net", "1080", "vpn", "de1-secret"},
            {"de-2", "de", "de-2.proxy.example.net", "1080", "vpn", "de2-secret"},
            {"nl-1", "nl", "nl-1.proxy.example.net", "1080", "vpn", "nl1-secret"},
            {"gb-1", "gb", "gb-1.proxy.example.net", "1080", "vpn", "gb1-secret"},
            {"us-1", "us", "us-1.proxy.example.net", "1080", "vpn", "us1-secret"},
            {"us-2", "us", "us-2.proxy.example.net", "1081", "vpn", "us2-secret"},
            {"jp-1", "jp", "jp-1.proxy.example.net", "1080", "vpn", "jp1-secret"},
    };

    private static final Random RANDOM = new Random();

    private ProxyConfigServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/proxy", ProxyConfigServer::handle);
        server.start();
        return server;
    }

    /** The proxy with that id if known, else a random one of the locale; null when there is none. */
    static String[] choose(String id, String locale) {
        List<String[]> candidates = new ArrayList<>();
        for (String[] proxy : PROXIES) {
            if (proxy[0].equals(id)) return proxy;
            if ("all".equals(locale) || proxy[1].equals(locale)) candidates.add(proxy);
        }
        return candidates.isEmpty() ? null : candidates.get(RANDOM.nextInt(candidates.size()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] proxy = "GET".equals(exchange.getRequestMethod())
                ? choose(query.getOrDefault("id", ""), query.getOrDefault("locale", "")) : null;
        int status = proxy == null ? 404 : 200;
        String body = proxy == null
                ? "{\"error\":\"no proxy for this locale\"}"
                : String.format("{\"address\":\"%s\",\"port\":%s,\"username\":\"%s\",\"password\":\"%s\",\"id\":\"%s\"}",
                proxy[2], proxy[3], proxy[4], proxy[5], proxy[0]);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("Proxy-config server on http://localhost:" + port + "/proxy");
    }
}
