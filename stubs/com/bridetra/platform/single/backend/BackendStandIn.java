/*
 * Stand-in for the single SDK's own backend (the placeholder hosts under ".example" in the SDK's
 * URLs), which cannot be had here. A plain HTTP server on loopback answering POST
 * /standalone/<op> (and the statistics address, /<appid>/statistics): the op is the path's last
 * segment. It decrypts the request body the way the SDK encrypts it (AES/ECB/PKCS5,
 * Base64, the SDK's primary or secondary key), hands the JSON to the endpoint registered for the
 * op and answers {"errorcode":0,"errormsg":"","accept_time":...,"tag":<request tag>,...payload},
 * the shape JsonResponseParser reads. An endpoint refuses a request by throwing Refusal, which
 * answers its errorcode and errormsg. The endpoints of each area live in a class of their own,
 * listed in AREAS; they keep the state they are told and answer from it.
 */
package com.bridetra.platform.single.backend;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** One area's endpoints; register adds them to the server. */
    public interface Area {
        void register(BackendStandIn server);
    }

    /** Answers one op: the payload of the reply to the decrypted request. */
    public interface Endpoint {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** Thrown by an endpoint to answer with an error code. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The areas whose endpoints every stand-in serves: one line per area. */
    static Area[] areas() {
        return new Area[]{
                new OrderEndpoints(),
                new PayEndpoints(),
                new AddictionEndpoints(),
                new RecommendEndpoints(),
                new DownloadEndpoints(),
                new StatisticsEndpoints(),
        };
    }

    private static final String[] KEYS = {"PLACEHOLDER_KEY1", "PLACEHOLDER_KEY2"};
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final HttpServer http;
    private final List<Area> registered = new ArrayList<Area>();

    private BackendStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        for (Area area : areas()) {
            registered.add(area);
            area.register(this);
        }
        http.start();
    }

    /**
     * Starts a stand-in on a free loopback port and points the SDK's requests at it
     * (DKSingleSDKSettings.SERVER_BASE_URL).
     */
    public static BackendStandIn start() throws IOException {
        return start(0);
    }

    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn server = new BackendStandIn(port);
        DKSingleSDKSettings.SERVER_BASE_URL = server.baseUrl();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves op (the path's last segment) with endpoint. */
    public void handle(String op, Endpoint endpoint) {
        endpoints.put(op, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Endpoint endpoint = endpoints.get(op);
        byte[] body = readAll(exchange.getRequestBody());
        if (endpoint == null) {
            reply(exchange, 404, "no endpoint " + op);
            return;
        }
        JSONObject request = decrypt(new String(body, "UTF-8"));
        if (request == null) {
            reply(exchange, 400, "unreadable request");
            return;
        }
        try {
            reply(exchange, 200, answer(endpoint, request).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized JSONObject answer(Endpoint endpoint, JSONObject request) throws JSONException {
        JSONObject answer;
        try {
            answer = endpoint.answer(request);
            if (!answer.has("errorcode")) {
                answer.put("errorcode", 0).put("errormsg", "");
            }
        } catch (Refusal r) {
            answer = new JSONObject().put("errorcode", r.code).put("errormsg", r.getMessage());
        } catch (Exception e) {
            answer = new JSONObject().put("errorcode", 500).put("errormsg", e.toString());
        }
        return answer.put("tag", request.optInt("tag")).put("accept_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** The request's JSON, decrypted with whichever SDK key fits; {} for an empty body. */
    static JSONObject decrypt(String body) {
        if (body.length() == 0) {
            return new JSONObject();
        }
        for (String key : KEYS) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
                return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(body)), "UTF-8"));
            } catch (Exception e) {
                // not this key
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] out = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The registered area of the given class, for a test to read or set the state it keeps. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : registered) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    /** Serves the paths under prefix with a plain handler, beside the ops. */
    public void handleRaw(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }
}
