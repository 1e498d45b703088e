/*
 * Stand-in for the MAC vendor web service that NetworkUtils.queryMacVendorLookup asks (it can't be
 * reached here). It answers the same request, GET /api/<MAC>, in the same JSON form
 * ({"result":{"company":...,"address":...}}, or {"result":{"error":"no result"}} for an unknown
 * prefix), from the IEEE registry that Debian's ieee-data package installs.
 *
 * Start: java -Dvendor.stub.port=18089 stubs/MacVendorStub.java   (listens on 127.0.0.1)
 * Point the app at it with -Dmac.vendor.url=http://127.0.0.1:18089/api/
 */
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacVendorStub {

    private static final String REGISTRY = "/usr/share/ieee-data/oui.csv";

    public static void main(String[] args) throws IOException {
        // Prefix (six hex digits, upper case) -> {organisation name, organisation address}
        Map<String, String[]> vendors = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(REGISTRY), StandardCharsets.UTF_8)) {
            reader.readLine(); // Registry,Assignment,Organization Name,Organization Address
            String line;
            while ((line = reader.readLine()) != null) {
                List<String> fields = parseCsvLine(line);
                if (fields.size() >= 4) {
                    vendors.put(fields.get(1).toUpperCase(), new String[]{fields.get(2).trim(), fields.get(3).trim()});
                }
            }
        }

        int port = Integer.getInteger("vendor.stub.port", 18089);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            String mac = exchange.getRequestURI().getPath().substring("/api/".length());
            String prefix = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
            String[] vendor = prefix.length() >= 6 ? vendors.get(prefix.substring(0, 6)) : null;
            String body = vendor == null
                    ? "{\"result\":{\"error\":\"no result\"}}"
                    : "{\"result\":{\"company\":" + quote(vendor[0]) + ",\"mac_prefix\":" + quote(prefix.substring(0, 6))
                    + ",\"address\":" + quote(vendor[1]) + "}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("MAC vendor stub: " + vendors.size() + " prefixes, listening on 127.0.0.1:" + port);
    }

    // Splits one CSV line; fields may be quoted, with "" for a quote inside
    private static List<String> parseCsvLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
