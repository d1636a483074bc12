/*
 * Runs every queued request on a fixed pool of three worker threads, so at most three transfers
 * run at once and later ones wait in the pool's queue. A worker either POSTs the body and parses
 * the reply, or streams the response into the save path. It then hands the NetMessage to post,
 * which delivers it through the request's Handler, so receivers run on that handler's thread
 * rather than on a worker.
 */
package com.bridetra.platform.single.net;

import android.os.Message;

import com.bridetra.platform.single.core2.JsonResponseParser;
import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends queued requests over HTTP on worker threads, parses each reply into the class for its
 * tag and posts the outcome to the request's handler as a NetMessage.
 */
public class RequestDispatcher {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);

    public static void enqueue(final NetRequest request) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // The save path alone picks the branch: null means a POST whose reply is parsed,
                // anything else a download. Both results pass through post, so the cancel check
                // applies to each.
                post(request, request.getSavePath() == null ? send(request) : download(request));
            }
        });
    }

    private static NetMessage send(NetRequest request) {
        int id = request.hashCode();
        String reply;
        try {
            HttpURLConnection conn = NetRequest.open(request.getUrl(), request.getTimeout());
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(request.getBody() == null ? new byte[0] : request.getBody().getBytes("UTF-8"));
            out.close();
            // Any final status other than 200 becomes a NetFailure with ERROR_NETWORK and a
            // message such as HTTP 500.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new NetMessage(NetMessage.NetMessageType.NetFailure, id)
                        .error(NetMessage.ERROR_NETWORK, "HTTP " + conn.getResponseCode());
            }
            reply = new String(NetRequest.readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            // Connect, write, read and timeout failures all end up here as ERROR_NETWORK carrying
            // the exception text.
            return new NetMessage(NetMessage.NetMessageType.NetFailure, id).error(NetMessage.ERROR_NETWORK, e.toString());
        }
        NetMessage msg = new NetMessage(NetMessage.NetMessageType.NetSuccess, id);
        try {
            msg.response(parse(request.getRequestTag(), reply));
        } catch (Exception e) {
            // a reply that does not parse leaves no response; the code below is reported
        }
        // Whether parse threw or returned null, the message keeps type NetSuccess and gains
        // ERROR_PARSE, so a receiver must check the code and not only the type.
        return msg.getResponse() == null ? msg.error(NetMessage.ERROR_PARSE, "unreadable reply") : msg;
    }

    private static NetMessage download(NetRequest request) {
        int id = request.hashCode();
        try {
            HttpURLConnection conn = NetRequest.open(request.getUrl(), request.getTimeout());
            // getContentLength is -1 when the server sends no length, and that -1 is passed on
            // unchanged as the progress total.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(request.getSavePath());
            byte[] buf = new byte[8192];
            long done = 0;
            // The cancel flag is tested after each read, so a cancel stops the copy within one
            // 8192-byte chunk. The loop then ends normally, the file keeps what was already
            // written, and post turns the success message into NetCancel.
            for (int n; (n = in.read(buf)) > 0 && !request.isCancelled(); ) {
                out.write(buf, 0, n);
                done += n;
                // One progress message is posted per chunk: a 20000-byte file read in full buffers
                // posts done values of 8192, 16384 and 20000.
                post(request, new NetMessage(NetMessage.NetMessageType.NetDownloadling, id).progress(total, done));
            }
            out.close();
            in.close();
            return new NetMessage(NetMessage.NetMessageType.NetDownloadSuccess, id);
        } catch (IOException e) {
            return new NetMessage(NetMessage.NetMessageType.NetDownloadFailure, id).error(NetMessage.ERROR_NETWORK, e.toString());
        }
    }

    private static void post(NetRequest request, NetMessage msg) {
        // Checked for every message, progress included, so after a cancel each later message
        // arrives as NetCancel carrying only its request id.
        if (request.isCancelled()) {
            msg = new NetMessage(NetMessage.NetMessageType.NetCancel, msg.getRequestId());
        }
        request.getHandler().sendMessage(Message.obtain(request.getHandler(), 0, msg));
    }

    /**
     * The reply class for each request tag.
     */
    static BaseResponse parse(int tag, String reply) throws Exception {
        JsonResponseParser p = new JsonResponseParser();
        // Tags not listed fall to parseSimpleTag, so a tag with its own reply class needs a case
        // here. Several tags share one parser, such as 136 to 139, and 602 with 603.
        switch (tag) {
            case 3: return p.parseOrderStatus(reply);
            case 4: return p.parseOrderWithId(reply);
            case 5: return p.parseOrderNoPrice(reply);
            case 45: return p.parseCrossRecommendFull(reply);
            case 46: return p.parseCrossRecommend(reply);
            case 48: return p.parseLotteryChances(reply);
            case 49: return p.parseLotteryResult(reply);
            case 50: return p.parseResultAward(reply);
            case 131: return p.parsePaymentStatus(reply);
            case 133: return p.parseBindId(reply);
            case 134: return p.parseBankCard(reply);
            case 135: return p.parseBankBindList(reply);
            case 136: case 137: case 138: case 139: return p.parsePaymentResult(reply);
            case 141: return p.parsePropsChannels(reply);
            case 144: return p.parsePayConfig(reply);
            case 145: return p.parseBase(reply);
            case 146: return p.parseFlaggedResult(reply);
            case 147: return p.parseThirdPaySupport(reply);
            case 154: return p.parseVerifyOpenInfo(reply);
            case 155: return p.parseUserFlagChange(reply);
            case 156: return p.parseUserVerity(reply);
            case 159: return p.parsePreventAddiction(reply);
            case 161: return p.parseAcceptTimeOnly(reply);
            case 170: return p.parseCiticWeixinPrePay(reply);
            case 171: return p.parseWftWeixinPrePay(reply);
            case 172: return p.parseXjWeixinPrePay(reply);
            case 173: return p.parseWeixinH5PrePay(reply);
            case 174: return p.parseAlipayPrePay(reply);
            case 299: return p.parseInstalledPackages(reply);
            case 300: return p.parseUpdateResults(reply);
            case 301: return p.parseLogoDownload(reply);
            case 602: case 603: return p.parseHeartbeat(reply);
            default: return p.parseSimpleTag(reply);
        }
    }
}
