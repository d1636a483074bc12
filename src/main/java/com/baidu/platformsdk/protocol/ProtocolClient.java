/*
 * A singleton with no instance state: each send saves the callback on the protocol, then runs
 * exchange on a pool thread and delivers the result. The protocol object carries the outcome,
 * because exchange either parses the reply into it or records an error code and text, and
 * applyCallback reads that back. isShowErrorDialog is read only after exchange, so parsing the
 * reply decides whether delivery is deferred.
 */
package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on the SDK's worker pool: POSTs its bytes to its URL, parses the reply and runs
 * its callback there (unless the reply opened a server dialog, which runs it when closed).
 * A failed exchange gives -1 with the network-error text.
 */
public class ProtocolClient {

    private static final ProtocolClient INSTANCE = new ProtocolClient();
    private static final int TIMEOUT_MS = 15000;

    public static ProtocolClient getInstance() {
        return INSTANCE;
    }

    public <T> void send(final BaseProtocol<T> protocol, final ICallback<T> callback) {
        // Saved before the worker runs, so the protocol holds the callback and can deliver the
        // result itself when its server dialog closes.
        protocol.saveCallBack(callback);
        ThreadPoolUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                exchange(protocol);
                if (!protocol.isShowErrorDialog) {
                    protocol.applyCallback(callback);
                }
            }
        });
    }

    private <T> void exchange(BaseProtocol<T> protocol) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(protocol.getUrl()).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            protocol.onPrepareHttpHeader(con);
            byte[] body = protocol.onPrepareHttpRequestBody();
            if (body == null) {
                // A null body means the protocol could not build its request, for example when
                // encryption failed; this is reported as -2 before any body is sent.
                protocol.setResultError(-2, protocol.getNoArgsErrorDesc("encrypt error"));
                return;
            }
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, such as 404 or 500, becomes -1, with the status
                // number formatted into the error text.
                protocol.setResultError(-1, protocol.getErrorDesc("%d", con.getResponseCode()));
                return;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads the whole reply in 1 KB chunks before parsing; read returns -1 at the end of
            // the stream.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            protocol.onParseHttpResponseBody(reply.toByteArray());
        } catch (Exception e) {
            // Covers 15-second connect or read timeouts, I/O failures and exceptions thrown by the
            // parser, all as -1.
            protocol.setResultError(-1, protocol.getErrorDesc("%s", e));
        } finally {
            if (con != null) {
                // Runs on every path, including the early returns after an error.
                con.disconnect();
            }
        }
    }
}
