// Stand-in for the SDK's payment API (commands CMD-3001 and CMD-2001, plain HTTP as in sandbox
// mode) and its web top-up API (REQUESTWEBTOPUP over HTTPS, serving the self-signed localhost
// certificate stubs/localhost.p12). It checks the posted fields against the merchant and partner
// it was started with, makes a fresh token per request and answers in the JSON that the SDK's
// request classes parse. The gateway and top-up pages that its URLs name are not served.
package com.evvinex.playparksdk.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentApiServer {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_MERCHANT = 1001;
    public static final int ERROR_INVALID_PARTNER = 1002;
    public static final int ERROR_MISSING_FIELD = 1003;
    public static final int ERROR_UNKNOWN_COMMAND = 1004;

    private static final String KEYSTORE = "stubs/localhost.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final String _merchantCode;
    private final String _merchantKey;
    private final String _partnerCode;
    private HttpServer _http;
    private HttpsServer _https;

    public PaymentApiServer(String merchantCode, String merchantKey, String partnerCode) {
        _merchantCode = merchantCode;
        _merchantKey = merchantKey;
        _partnerCode = partnerCode;
    }

    public void start() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        _http = HttpServer.create(loopback, 0);
        _http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer(exchange, payment(fields(body)));
        });
        _http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        _https = HttpsServer.create(loopback, 0);
        _https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        _https.createContext("/", exchange -> answer(exchange, webTopUp(fields(exchange.getRequestURI().getRawQuery()))));
        _https.start();
    }

    public void stop() {
        _http.stop(0);
        _https.stop(0);
    }

    /** The sandbox payment URL to give the SDK (system property playpark.sandboxPaymentUrl). */
    public String paymentUrl() {
        return "http://localhost:" + _http.getAddress().getPort() + "/ewallet_agent_mobile/api/";
    }

    /** The web top-up URL to give the SDK (system property playpark.webTopUpUrl). */
    public String webTopUpUrl() {
        return "https://localhost:" + _https.getAddress().getPort() + "/play/mobile/";
    }

    private JsonObject payment(Map<String, String> fields) {
        String command = fields.get("command");
        String[] required;
        if ("CMD-3001".equals(command)) {
            required = new String[]{"merchant_code", "merchant_key", "merchant_transaction_id",
                    "merchant_customer_id", "device_platform"};
        } else if ("CMD-2001".equals(command)) {
            required = new String[]{"merchant_code", "merchant_key", "merchant_transaction_id",
                    "merchant_customer_id", "merchant_item_name", "merchant_item_amount",
                    "merchant_item_currency", "device_platform"};
        } else {
            return reply(ERROR_UNKNOWN_COMMAND, "Unknown command: " + command, "pgw_url");
        }
        String missing = missing(fields, required);
        if (missing != null) {
            return reply(ERROR_MISSING_FIELD, "Missing field: " + missing, "pgw_url");
        }
        if (!_merchantCode.equals(fields.get("merchant_code")) || !_merchantKey.equals(fields.get("merchant_key"))) {
            return reply(ERROR_INVALID_MERCHANT, "Invalid merchant code or key", "pgw_url");
        }
        String token = UUID.randomUUID().toString();
        JsonObject answer = reply(SUCCESS, "Success", "pgw_url");
        answer.addProperty("token", token);
        answer.addProperty("pgw_url", encode("http://localhost:" + _http.getAddress().getPort() + "/pgw/?token=" + token));
        return answer;
    }

    private JsonObject webTopUp(Map<String, String> fields) {
        if (!"REQUESTWEBTOPUP".equals(fields.get("command"))) {
            return reply(ERROR_UNKNOWN_COMMAND, "Unknown command: " + fields.get("command"), "url");
        }
        String missing = missing(fields, new String[]{"partner_code", "web_topup_mode", "app_key", "device_platform"});
        if (missing != null) {
            return reply(ERROR_MISSING_FIELD, "Missing field: " + missing, "url");
        }
        if (!_partnerCode.equals(fields.get("partner_code"))) {
            return reply(ERROR_INVALID_PARTNER, "Invalid partner code", "url");
        }
        String token = UUID.randomUUID().toString();
        JsonObject answer = reply(SUCCESS, "Success", "url");
        answer.addProperty("token", token);
        answer.addProperty("url", encode(webTopUpUrl() + "topup/?token=" + token));
        answer.addProperty("web_topup_mode", fields.get("web_topup_mode"));
        return answer;
    }

    /** An answer with every field the request classes read, so an error keeps its own code. */
    private static JsonObject reply(int code, String description, String urlField) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_description", description);
        answer.addProperty("token", "");
        answer.addProperty(urlField, "");
        answer.addProperty("web_topup_mode", "");
        return answer;
    }

    private static String missing(Map<String, String> fields, String[] required) {
        for (String name : required) {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null) {
            for (NameValuePair pair : URLEncodedUtils.parse(form, StandardCharsets.UTF_8)) {
                fields.put(pair.getName(), pair.getValue());
            }
        }
        return fields;
    }

    private static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
