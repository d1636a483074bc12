/*
 * Part of the stand-in for the single SDK's backend (see BackendStandIn): recommend data and
 * anti-addiction. It keeps each device's user (by the request's udid): real name, ID card, adult
 * or not (from the birth date in the ID card) and the seconds played today.
 * getGameRecommendV140 (45) answers the recommend data in `recommend` (a test may change it);
 * getCertificationState (154) whether real-name verification is needed; getUserCertificationInfo
 * (156) the user's verification; getAntiAddictionConfig (159) the user's state and the minors'
 * daily allowance; uploadUserIdentityInformation (161) verifies the user with a valid ID card;
 * heartbeatNew (603) counts one interval of play for a user who is not a verified adult and
 * answers whether play may go on, with the notice page to show when it may not (fcmNotice).
 */
package com.bridetra.platform.single.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddictionEndpoints implements BackendStandIn.Area {
    public static final int INTERVAL_MS = 5000;
    /** Seconds a minor or an unverified user may play a day. */
    public int minorDailySeconds = 3600;
    /** Whether the game asks for real-name verification (154). */
    public boolean needVerify = true;
    public JSONObject recommend;
    private final Map<String, User> users = new HashMap<String, User>();
    private String noticeUrl;

    static class User {
        String name = "";
        String idCard = "";
        String phone = "";
        boolean adult;
        String day = "";
        int playedSeconds;
    }

    @Override
    public void register(BackendStandIn server) {
        noticeUrl = server.baseUrl() + "/standalone/fcmNotice";
        recommend = recommendData(server.baseUrl());
        server.handle("getGameRecommendV140", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject(recommend.toString());
            }
        });
        server.handle("getCertificationState", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                int need = needVerify ? 1 : 0;
                return new JSONObject().put("isNeedVerify", need).put("isSingleVerify", need)
                        .put("isForceVerify", need).put("isLoginVerify", need);
            }
        });
        server.handle("getUserCertificationInfo", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                User u = user(request.optString("udid"));
                boolean verified = u.idCard.length() > 0;
                return new JSONObject().put("IsRealNameAuth", verified ? "1" : "0")
                        .put("userRealName", u.name).put("userPhoneNum", u.phone)
                        .put("userIDCard", verified ? u.idCard.substring(0, 3) + "***" : "")
                        .put("certificationType", "1").put("IsEnterCashier", verified ? "1" : "0")
                        .put("title", "实名认证")
                        .put("comment", "根据国家规定，游戏用户需使用有效身份证件进行实名认证");
            }
        });
        server.handle("getAntiAddictionConfig", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                User u = user(request.optString("udid"));
                return new JSONObject().put("activeDuration", minorDailySeconds)
                        .put("IsRealNameAuth", u.idCard.length() > 0 ? 1 : 0).put("adult", u.adult)
                        .put("h5path", noticeUrl).put("activePeriod", new JSONArray().put("20:00-21:00"));
            }
        });
        server.handle("uploadUserIdentityInformation", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                verify(request.optString("udid"), request.optString("name"), request.optString("idcard"),
                        request.optString("mobile"));
                return new JSONObject();
            }
        });
        server.handle("heartbeatNew", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                User u = user(request.optString("udid"));
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if (!today.equals(u.day)) {
                    u.day = today;
                    u.playedSeconds = 0;
                }
                boolean playable = u.adult;
                if (!playable) {
                    u.playedSeconds += INTERVAL_MS / 1000;
                    playable = u.playedSeconds <= minorDailySeconds;
                }
                return new JSONObject().put("intervalMs", INTERVAL_MS).put("playableTime", playable)
                        .put("showPath", playable ? "" : noticeUrl);
            }
        });
        server.handle("fcmNotice", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("message", "根据相关规定，您今日的游戏时间已用完，请注意休息。");
            }
        });
    }

    private synchronized User user(String udid) {
        User u = users.get(udid);
        if (u == null) {
            u = new User();
            users.put(udid, u);
        }
        return u;
    }

    /**
     * Verifies the device's user with a name and a valid ID card number (this also serves the pay
     * screen's verification), whose birth date makes the user an adult or a minor; refuses an
     * invalid one.
     */
    public synchronized void verify(String udid, String name, String idCard, String phone)
            throws BackendStandIn.Refusal {
        String birth = !idCardOk(idCard) ? null
                : idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
        Calendar born = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            born.setTime(f.parse(birth));
        } catch (Exception e) {
            throw new BackendStandIn.Refusal(1204, "身份证号码不正确");
        }
        if (name.trim().length() < 2) {
            throw new BackendStandIn.Refusal(1302, "姓名无效");
        }
        born.add(Calendar.YEAR, 18);
        User u = user(udid);
        u.name = name;
        u.idCard = idCard;
        u.phone = phone;
        u.adult = !born.after(Calendar.getInstance());
    }

    /**
     * The recommend reply: one game of DownloadEndpoints' catalog on the main page, the exit page
     * and in each ad, with its images (RecommendEndpoints) and APK on this server.
     */
    private static JSONObject recommendData(String base) {
        try {
            String apkSize = String.valueOf(DownloadEndpoints.apk("9001").length); // in bytes, as the code reads it
            JSONObject game = new JSONObject().put("game_id", "9001").put("game_name", "示例游戏")
                    .put("game_icon_url", base + "/images/9001.png")
                    .put("game_download_url", base + "/apk/9001.apk").put("apk_name", "9001.apk")
                    .put("apk_size", apkSize).put("packagename", "com.dalnovik.demo.mahjong").put("vercode", 5)
                    .put("downloaded", "1000").put("dldesc", "示例游戏");
            JSONObject exitGame = new JSONObject(game.toString()).put("game_title", "示例游戏")
                    .put("game_content", "一起来玩").put("game_img_url", base + "/images/9001.png")
                    .put("game_activity_bigimg", base + "/images/9001_big.png").put("style_index", 1)
                    .put("downloadNum", 1000);
            JSONObject banner = new JSONObject().put("ban_style", 1).put("ban_time", 5)
                    .put("ban_icon", base + "/images/9001.png").put("ban_dl", base + "/apk/9001.apk")
                    .put("ban_gname", "示例游戏").put("ban_gid", "9001").put("ban_apkname", "9001.apk")
                    .put("ban_apksize", apkSize).put("packagename", "com.dalnovik.demo.mahjong")
                    .put("open_type", 1).put("poptime", 3).put("game_icon", base + "/images/9001.png");
            JSONObject insert = new JSONObject().put("adsid", "1").put("adsicon", base + "/images/9001_big.png")
                    .put("adsdl", base + "/apk/9001.apk").put("adsgname", "示例游戏").put("adsgid", "9001")
                    .put("adsapkname", "9001.apk").put("adsapksize", apkSize)
                    .put("packagename", "com.dalnovik.demo.mahjong").put("open_type", 1);
            return new JSONObject().put("main_page_type", 1).put("luck_flag", 0)
                    .put("suspension_icon_mode", 0).put("userip", "127.0.0.1")
                    .put("main_page_data", new JSONArray().put(game)).put("flag_show_exit_data", 1)
                    .put("downshowflag", 0).put("logout_display_flag", 0)
                    .put("exit_page_data", new JSONObject().put("flag_point_recommend", 1)
                            .put("more_game_url", base + "/files/more.html").put("open_type", 2)
                            .put("games_point_recommend_list", new JSONArray().put(exitGame)))
                    .put("ads_data", new JSONObject().put("adstime", 0)
                            .put("bannerads", new JSONArray().put(banner))
                            .put("insertads", new JSONArray().put(insert)))
                    .put("an_insertads", new JSONObject().put("insertadstime", 0)
                            .put("insertadsdata", new JSONArray()))
                    .put("an_data", new JSONObject().put("an_type", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 18-digit id number with its check character (GB 11643), or a 15-digit one. */
    private static boolean idCardOk(String id) {
        if (id.matches("[0-9]{15}")) {
            return true;
        }
        if (!id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
