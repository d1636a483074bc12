/*
 * Part of the stand-in for the single SDK's backend (see BackendStandIn): the lottery and the ad
 * images. getLotteryChances (tag 48) answers the chances left (one at start) and the awards won;
 * lotteryDraw (tag 49) spends the chance asked for and wins the next award of AWARDS in turn;
 * receiveAward (tag 50) marks a won award claimed. The images of the recommend data
 * (/images/<name>.png) are one small generated PNG.
 */
package com.bridetra.platform.single.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class RecommendEndpoints implements BackendStandIn.Area {
    static final String[] AWARDS = {"10元话费", "游戏礼包", "谢谢参与"};
    private final List<Integer> chances = new ArrayList<Integer>();
    private final JSONArray history = new JSONArray();
    private int draws;

    @Override
    public void register(BackendStandIn server) {
        chances.add(1);
        server.handle("getLotteryChances", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONArray list = new JSONArray();
                for (int id : chances) {
                    list.put(new JSONObject().put("id", id).put("stm", "2026-01-01").put("etm", "2026-12-31"));
                }
                return new JSONObject().put("total", chances.size()).put("chances", list).put("historyawards", history);
            }
        });
        server.handle("lotteryDraw", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                Integer id = request.optInt("chance_id");
                if (!chances.remove(id)) {
                    throw new BackendStandIn.Refusal(2001, "no such chance");
                }
                int lotteryId = ++draws;
                String des = AWARDS[(lotteryId - 1) % AWARDS.length];
                int type = (lotteryId - 1) % AWARDS.length + 1;
                history.put(new JSONObject().put("lottery_id", lotteryId).put("lottery_name", des).put("des", des)
                        .put("type", type).put("result", 0)
                        .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                return new JSONObject().put("lottery_id", lotteryId).put("chanceCount", chances.size())
                        .put("awarditem", new JSONObject().put("type", type).put("des", des).put("code", "C" + lotteryId));
            }
        });
        server.handle("receiveAward", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                for (int i = 0; i < history.length(); i++) {
                    JSONObject award = history.getJSONObject(i);
                    if (award.getInt("lottery_id") == request.optInt("lottery_id") && award.getInt("result") == 0) {
                        award.put("result", 1);
                        return new JSONObject().put("result", 0);
                    }
                }
                return new JSONObject().put("result", 1);
            }
        });
        final byte[] png = png();
        server.handleRaw("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean image = exchange.getRequestURI().getPath().endsWith(".png");
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(image ? 200 : 404, image ? png.length : -1);
                if (image) {
                    exchange.getResponseBody().write(png);
                }
                exchange.close();
            }
        });
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
