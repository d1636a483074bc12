/*
 * Sends requests through NetManagerHolder.getRequester() and records in Outcome what the listener
 * receives: the tag, the parsed response or the error code, and whether delivery happened on the
 * main thread. Outcome.await polls the main looper for up to 5 s. The tests cover parsed replies
 * for tags 3 and 4, a server error code, and an HTML page that can't be parsed.
 */
package com.bridetra.platform.single.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BaseResponse2;
import com.bridetra.platform.single.net.response.CardPayResponse;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetRequestManagerTest {
    /**
     * A fresh backend is used for each test.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws IOException {
        backend = BackendStandIn.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What a listener was told, on which thread. */
    static class Outcome implements INetListener {
        int tag;
        BaseResponse response;
        /**
         * Integer.MIN_VALUE means no error has arrived yet. await stops as soon as this changes or
         * a response is set.
         */
        int errorCode = Integer.MIN_VALUE;
        boolean onMainThread;

        @Override
        public void onNetResponse(int requestTag, BaseResponse res, int requestId) {
            tag = requestTag;
            response = res;
            // Both callbacks record whether they ran on the main thread, because every test
            // expects delivery there.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onNetResponseErr(int requestTag, int requestId, int code, String msg) {
            tag = requestTag;
            errorCode = code;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onDownLoadProgressCurSize(long total, long cur, int requestId) {
        }

        @Override
        public void onDownLoadStatus(DownLoadStatus status, int requestId) {
        }

        /**
         * Returns itself even after a timeout, so a missing reply shows up as a failed assert on
         * its fields.
         */
        Outcome await() throws InterruptedException {
            for (int i = 0; i < 250 && response == null && errorCode == Integer.MIN_VALUE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * Blocks until the listener is told or 5 s pass.
     */
    private Outcome send(String url, int tag, String body) throws InterruptedException {
        Outcome outcome = new Outcome();
        NetManagerHolder.getRequester().sendRequest(url, tag, body, outcome);
        return outcome.await();
    }

    @Test
    public void repliesComeBackParsedForTheirTag() throws Exception {
        RequestBuilder rb = RequestBuilder.getInstance();
        // Tag 3 comes back as a BaseResponse2 with order status 3.
        Outcome made = send("http://gamesdk.example/standalone/makeOrder", 3,
                rb.buildPaidOrderData("alipay", "order-1", "6", "p1", "", "gem", "u1"));
        assertTrue(made.onMainThread);
        assertEquals(3, made.tag);
        assertEquals(3, ((BaseResponse2) made.response).getOrderStatus());

        // Tag 4 comes back as a CardPayResponse that echoes order-1 with status 3 and price 6.
        Outcome queried = send("https://api.example/standalone/queryOrderById", 4,
                rb.buildQueryOrderParams("order-1", null));
        CardPayResponse order = (CardPayResponse) queried.response;
        assertEquals("order-1", order.getOrderId());
        assertEquals(3, order.getOrderStatus());
        assertEquals(6, order.getOrderPrice());
    }

    @Test
    public void aServerErrorCodeReachesOnNetResponseErr() throws Exception {
        // The server's code 1001 arrives as errorCode through onNetResponseErr, on the main
        // thread.
        Outcome refused = send("http://sdk.example/standalone/makeOrder", 3,
                RequestBuilder.getInstance().buildMakeOrder("alipay", "", "6", "p1", "", "gem", "u1"));
        assertEquals(1001, refused.errorCode);
        assertTrue(refused.onMainThread);
    }

    @Test
    public void anUnreadableReplyGivesTheParseFailureCode() throws Exception {
        // Port 0 lets the system pick a free loopback port. Every path answers 200 with an HTML
        // body.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html>sign in to the network</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        portal.start();
        try {
            // Points SERVER_BASE_URL at the local server. Its HTML reply must produce ERROR_PARSE
            // rather than a response.
            DKSingleSDKSettings.SERVER_BASE_URL =
                    "http://127.0.0.1:" + portal.getAddress().getPort();
            Outcome unreadable = send("http://sdk.example/standalone/makeOrder", 3, "");
            assertEquals(NetMessage.ERROR_PARSE, unreadable.errorCode);
        } finally {
            // Stopping in finally frees the port even when the assert fails; a delay of 0 stops at
            // once.
            portal.stop(0);
        }
    }
}
