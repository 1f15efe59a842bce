package com.ixrerex.netswipe.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the scanning back office (the card-reading service behind RemoteManager, which
 * can't be had): a small HTTP server on a loopback port. A GET is the load balancer and answers
 * "redirect=" with this server's URL. The POSTs share one URL and are told apart by their form
 * fields: an image is an upload, a requestReference a poll, the credentials alone a login. Every
 * POST checks the merchant credentials and refuses others as "Bad credentials". Uploads are kept.
 * Reading a card from a photo is beyond it: a poll answers NOT_READABLE unless readCard has
 * named the card to answer.
 */
public class BackOfficeServer implements HttpHandler {
    private final String token;
    private final String secret;
    private final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());
    private HttpServer server;
    private volatile String cardNumber;
    private volatile String[] cardExpiry;
    private int polls;

    public BackOfficeServer(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /**
     * Starts the server on a free loopback port and returns the load balancer's URL.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return baseUrl() + "/loadbalancer";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The card number, and the expiry month and year if given, that the next polls answer with;
     * null makes them answer NOT_READABLE again.
     */
    public void readCard(String number, String... expiry) {
        cardNumber = number;
        cardExpiry = expiry;
    }

    /**
     * The images uploaded so far.
     */
    public List<byte[]> getUploads() {
        return new ArrayList<byte[]>(uploads);
    }

    private String baseUrl() {
        // a host name, not an address: the SDK inserts "-http" before the first dot of the redirect
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange);
        } catch (JSONException e) {
            answer = "";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException {
        if (exchange.getRequestMethod().equals("GET")) {
            return "redirect=" + baseUrl() + "/backoffice.api";
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = type.startsWith("multipart/") ? parts(body, type.replaceAll(".*boundary=([^;]+).*", "$1")) : form(body);
        JSONObject json = new JSONObject();
        if (!token.equals(fields.get("merchantApiToken")) || !secret.equals(fields.get("merchantApiSecret"))) {
            return json.put("status", "ERROR").put("errorMsg", "Bad credentials").put("errorText", "Bad credentials").toString();
        }
        json.put("status", "");
        if (fields.containsKey("mobileOCRImage")) {
            uploads.add(fields.get("mobileOCRImage").getBytes(StandardCharsets.ISO_8859_1));
            json.put("ocrStatus", "OCR_ERROR").put("requestReference", "ref-" + uploads.size());
            if (cardNumber != null && cardExpiry.length == 2) {
                json.put("cardExpiryMonth", cardExpiry[0]).put("cardExpiryYear", cardExpiry[1]);
            }
        } else if (fields.containsKey("requestReference")) {
            json.put("nrOfProgressEvents", ++polls);
            String number = cardNumber;
            if (number == null) {
                json.put("httpOcrRequestStatus", "NOT_READABLE");
            } else {
                json.put("httpOcrRequestStatus", "").put("cardNumber", number);
                if (cardExpiry.length == 2) {
                    json.put("cardExpiryMonth", cardExpiry[0]).put("cardExpiryYear", cardExpiry[1]);
                }
            }
        }
        return json.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * The parts of a multipart/form-data body by name, each as ISO-8859-1 text so binary parts
     * keep their bytes.
     */
    private static Map<String, String> parts(String body, String boundary) {
        Map<String, String> fields = new HashMap<String, String>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part);
            if (start > 0 && matcher.find() && matcher.start() < start) {
                fields.put(matcher.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        return fields;
    }
}
