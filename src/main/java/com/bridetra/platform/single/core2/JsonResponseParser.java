/*
 * Converts server reply strings into BaseResponse subclasses, with one public method per reply
 * shape. Each method builds an org.json JSONObject, reads the shared errorcode, errormsg and
 * accept_time keys, and copies reply-specific keys into the setters of its result type. The
 * methods handle failure in three ways: some let JSONException reach the caller, some catch it and
 * mark the result with error code 3000, and some return null. The only instance state is the
 * logger, so calls need no order and do not affect each other. Two paths reach outside the reply:
 * parseLogoDownload hands a new logo to AppInfoUtil through saveLogo, and the two package parsers
 * query the PackageManager of the context held by SdkManager2.
 */
package com.bridetra.platform.single.core2;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bridetra.platform.single.bdpass.QuickPlayResult;
import com.bridetra.platform.single.channel.PayChannels;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.gameplus.netresponse.GamePlusGameInfo;
import com.bridetra.platform.single.gameplus.netresponse.GamePlusGameList;
import com.bridetra.platform.single.item.AwardItem;
import com.bridetra.platform.single.item.DKAdsBannerGameData;
import com.bridetra.platform.single.item.DKAdsGameData;
import com.bridetra.platform.single.item.DKAdsInsertGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKLoginResult;
import com.bridetra.platform.single.item.DKNoticeGameData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.DKPreventAddicaResult;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.item.DKUserVerityData;
import com.bridetra.platform.single.item.DKVerifyOpenInfo;
import com.bridetra.platform.single.item.LogoDownloadData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.LotteryHistoryItem;
import com.bridetra.platform.single.item.QuickpayCardInfoData;
import com.bridetra.platform.single.item.ResultAward;
import com.bridetra.platform.single.item.ThirdPayBenefitItem;
import com.bridetra.platform.single.net.response.AcceptTimeResponse;
import com.bridetra.platform.single.net.response.AlipayPrePayInfoResult;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BaseResponse2;
import com.bridetra.platform.single.net.response.BankCardResponse;
import com.bridetra.platform.single.net.response.BindIdResponse;
import com.bridetra.platform.single.net.response.BindListResponse;
import com.bridetra.platform.single.net.response.CardPayResponse;
import com.bridetra.platform.single.net.response.CiticWeixinprePayInfoResult;
import com.bridetra.platform.single.net.response.CrossRecommendResult;
import com.bridetra.platform.single.net.response.FlagResponse;
import com.bridetra.platform.single.net.response.FlagsResponse;
import com.bridetra.platform.single.net.response.HeartbeatResult;
import com.bridetra.platform.single.net.response.InitFlagResponse;
import com.bridetra.platform.single.net.response.LotteryChancesResponse;
import com.bridetra.platform.single.net.response.LotteryResponse;
import com.bridetra.platform.single.net.response.LotteryResult;
import com.bridetra.platform.single.net.response.PackageInfoResponse;
import com.bridetra.platform.single.net.response.PayChannelResponse;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.net.response.SmsChannelResponse;
import com.bridetra.platform.single.net.response.ThirdPayBenefitResponse;
import com.bridetra.platform.single.net.response.ThirdPayResponse;
import com.bridetra.platform.single.net.response.WFTWeixinprePayInfoResult;
import com.bridetra.platform.single.net.response.WeixinH5prePayInfoResult;
import com.bridetra.platform.single.net.response.XJWeixinprePayInfoResult;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state, since each parse method builds a fresh result object. One instance can
 * therefore serve any number of replies in turn. Missing keys are handled per method: opt* reads
 * fall back to 0, "" or false, get* reads throw JSONException, and has() guards skip the setter
 * entirely.
 */
public final class JsonResponseParser {
	/**
	 * Log tag passed to android.util.Log when a props entry lacks its channel key in
	 * parsePropsChannels; other debug output goes through the logger field instead.
	 */
	public static final String TAG = "JSONParser";

	/**
	 * Logger named after the class's simple name; several methods use it to dump the raw reply
	 * text at debug level before parsing.
	 */
	private Logger logger = Logger.getLogger(JsonResponseParser.class
			.getSimpleName());

	/**
	 * Reads the code and message with optInt and optString, so only text that is not a JSON object
	 * throws. A reply with no errorcode key yields 0, the same value as success, and a missing
	 * errormsg yields "". The whole JSONObject also goes to the PayChannelResponse constructor,
	 * and the result is returned typed as BaseResponse.
	 */
	public BaseResponse parseBase(String resData) throws JSONException {
		logger.debug("tag145 json is = " + resData);
		JSONObject json = new JSONObject(resData);
		PayChannelResponse bRes = new PayChannelResponse(json);
		int retCode = json.optInt("errorcode");
		bRes.setErrorCode(retCode);
		String retMsg = json.optString("errormsg");
		bRes.setErrorString(retMsg);
		return bRes;
	}

	/**
	 * Builds the same result as parseBase, but accepts text wrapped around the object and is
	 * strict about the keys. getInt and getString throw JSONException when errorcode or errormsg
	 * is missing, where parseBase would fall back to 0 and "".
	 */
	public BaseResponse parseBaseTrimmed(String resData) throws JSONException {
		// strip any text surrounding the JSON object
		int start = resData.indexOf("{");
		int end = resData.lastIndexOf("}");
		// start < 0 means there is no opening brace at all. end < start covers a missing closing
		// brace (end is -1) and text such as "}x{", where the last closing brace comes before the
		// first opening one (start 2, end 0).
		if (start < 0 || end < start) {
			throw new JSONException("No JSON object in reply");
		}
		// end + 1 keeps the closing brace. Example: cb({"errorcode":0,"errormsg":""}); gives start
		// 3 and end at the last "}", so only the braces and what lies between them reach the
		// JSONObject constructor. Nested braces stay intact because the first "{" and the last "}"
		// are used.
		String subData = resData.substring(start, end + 1);
		JSONObject json = new JSONObject(subData);
		PayChannelResponse bRes = new PayChannelResponse(json);
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		return bRes;
	}

	/**
	 * The tag is read before the try block. A reply without "tag" throws JSONException to the
	 * caller, and a non-numeric tag throws NumberFormatException from Integer.parseInt. Every
	 * later failure is caught: it sets error code 3000 and order status 2 and leaves errorString
	 * unset.
	 */
	public BaseResponse parseOrderStatus(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse2 response = new BaseResponse2();
		String tag = json.getString("tag");
		response.setRequestTag(Integer.parseInt(tag));

		try {
			int retCode = json.getInt("errorcode");
			String retMsg = json.getString("errormsg");
			// accept_time and orderstatus are required only on success. For a nonzero code they
			// are not read, and only the code and message are copied below.
			if (retCode == 0) {
				String acceptTime = json
						.getString("accept_time");
				int orderState = json.getInt("orderstatus");
				response.setAccepTime(acceptTime);
				response.setOrderStatus(orderState);
			}
			// These calls come after the success branch, so the server's code and message are
			// stored for failures too. If a required success key is missing, control jumps to the
			// catch first and these two calls do not run.
			response.setErrorCode(retCode);
			response.setErrorString(retMsg);
		} catch (Exception e) {
			response.setErrorCode(3000);
			response.setOrderStatus(2);
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Uses the same tag handling and catch values as parseOrderStatus, on a CardPayResponse that
	 * also carries the order id and, when sent, the price. Every field, including the code and
	 * message, is copied only inside the errorcode 0 branch, so a nonzero code leaves the result
	 * with just its request tag set.
	 */
	public BaseResponse parseOrderWithId(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		CardPayResponse bRes = new CardPayResponse();
		String tag = json.getString("tag");
		bRes.setRequestTag(Integer.parseInt(tag));

		try {
			int retCode = json.getInt("errorcode");
			String retMsg = json.getString("errormsg");
			if (retCode == 0) {
				String acceptTime = json
						.getString("accept_time");
				int orderState = json.getInt("orderstatus");
				String orderId = json.getString("orderid");
				bRes.setErrorCode(retCode);
				bRes.setErrorString(retMsg);
				bRes.setAccepTime(acceptTime);
				bRes.setOrderId(orderId);
				bRes.setOrderStatus(orderState);
				// orderprice is optional. When present, getInt must read it as a number (a numeric
				// string such as "600" is accepted); otherwise the JSONException lands in the
				// catch and the whole reply becomes error 3000.
				if (json.has("orderprice")) {
					int price = json
							.getInt("orderprice");
					bRes.setOrderPrice(price);
				}
			}
		} catch (Exception e) {
			bRes.setErrorCode(3000);
			bRes.setOrderStatus(2);
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Identical to parseOrderWithId except that orderprice is never read, so no price is set even
	 * if the reply carries one.
	 */
	public BaseResponse parseOrderNoPrice(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		CardPayResponse bRes = new CardPayResponse();
		String tag = json.getString("tag");
		bRes.setRequestTag(Integer.parseInt(tag));

		try {
			int retCode = json.getInt("errorcode");
			String retMsg = json.getString("errormsg");
			if (retCode == 0) {
				String acceptTime = json
						.getString("accept_time");
				int orderState = json.getInt("orderstatus");
				String orderId = json.getString("orderid");
				bRes.setErrorCode(retCode);
				bRes.setErrorString(retMsg);
				bRes.setAccepTime(acceptTime);
				bRes.setOrderId(orderId);
				bRes.setOrderStatus(orderState);
			}
		} catch (Exception e) {
			bRes.setErrorCode(3000);
			bRes.setOrderStatus(2);
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Parses the lighter recommendation reply. The JSONObject is built inside the try, so
	 * malformed text yields error code 3000 instead of an exception. A nonzero errorcode returns
	 * the freshly created result at once, without copying the code, message or any data into it.
	 */
	public BaseResponse parseCrossRecommend(String resData) {
		logger.debug("-response data tag 46 is = " + resData);
		CrossRecommendResult baseRes = new CrossRecommendResult();
		DKCrossRecommendData data = new DKCrossRecommendData();
		try {
			JSONObject jsonObj = new JSONObject(resData);
			int retCode = jsonObj.optInt("errorcode");
			String retMsg = jsonObj.optString("errormsg");
			if (retCode != 0) {
				return baseRes;
			}
			// getString makes accept_time mandatory on success. A reply with errorcode 0 but no
			// accept_time ends in the catch with code 3000 and no data attached.
			String acceptTime = jsonObj.getString("accept_time");
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			baseRes.setAccepTime(acceptTime);
			int suspendShowType = jsonObj.optInt("main_page_type");
			data.setSuspendShowType(suspendShowType);
			List<DKRecommendGameData> recommendGameDatas = new ArrayList<DKRecommendGameData>();
			// optJSONArray returns null when the key is absent or holds something other than an
			// array. That case is only logged, and an empty game list is still attached below.
			JSONArray jsonArray = jsonObj.optJSONArray("main_page_data");
			if (jsonArray != null) {
				JSONObject tmpObj = null;
				int arrlen = jsonArray.length();
				for (int i = 0; i < arrlen; i++) {
					DKRecommendGameData tmpData = new DKRecommendGameData();
					// optJSONObject yields null for an element that is not an object, and the next
					// optString call on it then throws NullPointerException. The generic catch
					// turns that into error 3000 for the whole reply, and the entries already read
					// are not attached.
					tmpObj = jsonArray.optJSONObject(i);
					tmpData.setGameId(tmpObj
							.optString("game_id"));
					tmpData.setGameName(tmpObj
							.optString("game_name"));
					tmpData.setGameIconUrl(tmpObj
							.optString("game_icon_url"));
					tmpData.setGameDownloadUrl(tmpObj
							.optString("game_download_url"));
					tmpData.setApkName(tmpObj
							.optString("apk_name"));
					tmpData.setApkSize(tmpObj
							.optString("apk_size"));
					tmpData.setPackageName(tmpObj
							.optString("packagename"));
					// vercode is stored as an int, while strvercode keeps the server's text form
					// separately. A missing or non-numeric vercode becomes 0 through optInt.
					tmpData.setVersionCode(tmpObj
							.optInt("vercode"));
					tmpData.setStrVersionCode(tmpObj
							.optString("strvercode"));
					tmpData.setDownloadNum(tmpObj
							.optString("downloaded"));
					tmpData.setIsSupportHDown(tmpObj
							.optInt("hdown_flag"));
					tmpData.sethDownApkName(tmpObj
							.optString("hdown_apkname"));
					recommendGameDatas.add(tmpData);
				}
			} else {
				logger.debug("-json exception :tag 46 main page data is null");
			}
			// Runs whether or not the array was present, so consumers get an empty list rather
			// than no list when main_page_data is missing.
			data.setCommonGamesList(recommendGameDatas);
			baseRes.setData(data);
		} catch (Exception e) {
			baseRes.setErrorCode(3000);
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * Parses the full recommendation and ads reply into one DKCrossRecommendData. Only the
	 * JSONObject constructor sits outside the try, so malformed text throws JSONException, while
	 * every later failure becomes error 3000 with no data attached. main_page_data,
	 * exit_page_data, ads_data and an_data are dereferenced without a null check, so the reply
	 * must carry all four. The point-recommend list, the banner and insert arrays, and
	 * an_insertads are optional.
	 */
	public BaseResponse parseCrossRecommendFull(String resData)
			throws JSONException {
		JSONObject jsonObj = new JSONObject(resData);
		logger.debug("-response data tag 45 is == " + resData);
		CrossRecommendResult baseRes = new CrossRecommendResult();
		DKCrossRecommendData data = new DKCrossRecommendData();
		try {
			int retCode = jsonObj.optInt("errorcode");
			String retMsg = jsonObj.optString("errormsg");
			// Same early return as parseCrossRecommend: a nonzero code leaves the returned result
			// without code, message or data.
			if (retCode != 0) {
				return baseRes;
			}
			// Read with optString here, unlike parseCrossRecommend, so a missing accept_time
			// becomes "" instead of failing the reply.
			String acceptTime = jsonObj.optString("accept_time");
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			baseRes.setAccepTime(acceptTime);
			int suspendShowType = jsonObj.optInt("main_page_type");
			data.setSuspendShowType(suspendShowType);
			int flag_luck = jsonObj.optInt("luck_flag");
			data.setFlagLotteryDraw(flag_luck);
			int suspension_icon_mode = jsonObj
					.optInt("suspension_icon_mode");
			data.setSuspension_icon_mode(suspension_icon_mode);
			// 秒杀地址
			String seckill_url = jsonObj.optString("seckill_url");
			data.setSeckill_url(seckill_url);
			// 搜索逛逛网址
			String su_three_pageurl = jsonObj.optString("su_three_pageurl");
			data.setSu_three_pageurl(su_three_pageurl);
			// 广告弹框网址
			String ad_alert_url = jsonObj.optString("ad_alert_url");
			data.setAd_alert_url(ad_alert_url);
			// userip,红点版本号
			String user_ip = jsonObj.optString("userip");
			data.setUser_ip(user_ip);
			String red_point_versionstamp = jsonObj
					.optString("red_point_versionstamp");
			data.setRed_point_versionstamp(red_point_versionstamp);
			// logo版本号
			String logo_handler_versionstamp = jsonObj
					.optString("logo_handler_versionstamp");
			data.setLogo_handler_versionstamp(logo_handler_versionstamp);
			// 公告网址
			String reservedUrl = jsonObj.optString("bulletin_url");
			data.setReservedUrl(reservedUrl);
			List<DKRecommendGameData> recommendGameDatas = new ArrayList<DKRecommendGameData>();

			JSONObject tmpObj = null;
			JSONArray commonArray = jsonObj
					.optJSONArray("main_page_data");
			// main_page_data is required. optJSONArray returns null when it is absent, and
			// length() then throws NullPointerException into the catch.
			int arrlen = commonArray.length();
			for (int i = 0; i < arrlen; i++) {
				DKRecommendGameData tmpData = new DKRecommendGameData();
				// getJSONObject throws JSONException for a non-object element, so one bad entry
				// turns the whole reply into error 3000.
				tmpObj = commonArray.getJSONObject(i);
				tmpData.setGameId(tmpObj.optString("game_id"));
				tmpData.setGameName(tmpObj.optString("game_name"));
				tmpData.setGameIconUrl(tmpObj
						.optString("game_icon_url"));
				tmpData.setGameDownloadUrl(tmpObj
						.optString("game_download_url"));
				tmpData.setApkName(tmpObj.optString("apk_name"));
				tmpData.setApkSize(tmpObj.optString("apk_size"));
				tmpData.setPackageName(tmpObj
						.optString("packagename"));
				tmpData.setVersionCode(tmpObj.optInt("vercode"));
				// Recommend entries read the download count as the string key "downloaded",
				// whereas the exit-page and lottery pointer entries read the int key
				// "downloadNum".
				tmpData.setDownloadNum(tmpObj.optString("downloaded"));
				tmpData.setIsSupportHDown(tmpObj
						.optInt("hdown_flag"));
				tmpData.sethDownApkName(tmpObj
						.optString("hdown_apkname"));
				tmpData.setGameDesc(tmpObj.optString("dldesc"));
				recommendGameDatas.add(tmpData);
			}
			data.setCommonGamesList(recommendGameDatas);
			int flag_show = jsonObj
					.optInt("flag_show_exit_data");
			data.setFlagShowExitData(flag_show);
			// 下载界面开关
			int downshowflag = jsonObj.getInt("downshowflag");
			data.setFlagDownShow(downshowflag);

			String schemes = jsonObj.optString("schemes");
			data.setSchemes(schemes);

			int logoutDisplayFlag = jsonObj
					.optInt("logout_display_flag");
			data.setLogout_display_flag(logoutDisplayFlag);

			JSONObject itemObj = jsonObj
					.optJSONObject("exit_page_data");
			// exit_page_data is required. optJSONObject returns null when it is missing, and this
			// call then throws NullPointerException.
			int flagPointRecommend = itemObj
					.optInt("flag_point_recommend");
			data.setFlagPointRecommend(flagPointRecommend);
			// 更多精品游戏跳转的地址
			String url = itemObj.optString("more_game_url");
			data.setMoreGameUrl(url);
			int open_type = itemObj.optInt("open_type");
			data.setOpen_type(open_type);

			JSONArray exitPageArray = itemObj
					.optJSONArray("games_point_recommend_list");
			// The point-recommend list is optional. When it is absent, setPointerGameData is not
			// called, so the data object keeps whatever it had from construction.
			if (exitPageArray != null) {
				List<DKPointerGameData> pointerGameDatas = new ArrayList<DKPointerGameData>();
				JSONObject tmpObject = null;
				int length = exitPageArray.length();
				for (int i = 0; i < length; i++) {
					// Unlike the main list, these entries are read with optJSONObject. A
					// non-object element yields null, the following call throws
					// NullPointerException, and the reply again ends in error 3000.
					tmpObject = exitPageArray.optJSONObject(i);
					DKPointerGameData pointerGameData = new DKPointerGameData();
					pointerGameData.setGameId(tmpObject
							.optString("game_id"));
					pointerGameData.setGameTitle(tmpObject
							.optString("game_title"));
					pointerGameData.setGameContent(tmpObject
							.optString("game_content"));
					pointerGameData.setGameImgUrl(tmpObject
							.optString("game_img_url"));
					pointerGameData
							.setGameDownloadUrl(tmpObject
									.optString("game_download_url"));
					pointerGameData.setStyleIndex(tmpObject
							.optInt("style_index"));
					pointerGameData.setApkName(tmpObject
							.optString("apk_name"));
					pointerGameData.setApkSize(tmpObject
							.optString(("apk_size")));
					pointerGameData.setPackageName(tmpObject
							.optString("packagename"));
					pointerGameData.setVersionCode(tmpObject
							.optInt("vercode"));
					pointerGameData.setIsSupportHDown(tmpObject
							.optInt("hdown_flag"));
					pointerGameData.sethDownApkName(tmpObject
							.optString("hdown_apkname"));
					pointerGameData.setDldesc(tmpObject
							.optString("dldesc"));
					pointerGameData.setDownloadNum(tmpObject
							.optInt("downloadNum"));
					// 退出游戏大图
					pointerGameData.setGameBigImg(tmpObject
							.optString("game_activity_bigimg"));
					pointerGameDatas.add(pointerGameData);
				}
				data.setPointerGameData(pointerGameDatas);
			}
			String hdownUrl = jsonObj.optString("hdown_url");
			String hdownGameId = jsonObj.optString("hdown_gameid");
			String hdownPkName = jsonObj.optString("hdown_pkname");
			data.setHdownUrl(hdownUrl);
			data.setHdownGmaeId(hdownGameId);
			data.setHdownPkName(hdownPkName);
			String logo_id = jsonObj.optString("logo_id");
			String logo_url = jsonObj.optString("logo_url");
			// optString returns "" rather than null for a missing key, so this test passes for
			// every reply. A LogoInfo is attached even when logo_id and logo_url are both absent,
			// built from two empty strings.
			if (logo_id != null && logo_url != null) {
				LogoInfo logoInfo = new LogoInfo(logo_id, logo_url);
				data.setLogoInfo(logoInfo);
			}
			JSONObject ads_data_item = jsonObj.optJSONObject("ads_data");
			// ads_data is required because bannerads and insertads are read from it without a null
			// check. Each of the two arrays may itself be missing.
			JSONArray bannerjsonArray = ads_data_item
					.optJSONArray("bannerads");

			JSONArray insertjsonArray = ads_data_item
					.optJSONArray("insertads");

			// an_insertads is optional. When it is absent, an_insertjsonArray stays null, the
			// new-inserts list stays empty and insertadstime is not set below.
			JSONObject an_insertads = jsonObj.optJSONObject("an_insertads");
			JSONArray an_insertjsonArray = null;
			if (an_insertads != null) {
				an_insertjsonArray = an_insertads.optJSONArray("insertadsdata");
			}
			// Fetched here but dereferenced only when the notice data is built further down. A
			// reply without an_data therefore gets through all the ad lists before failing there
			// with NullPointerException.
			JSONObject an_status_jsonObject = jsonObj.optJSONObject("an_data");

			DKAdsGameData adsGameData = new DKAdsGameData();

			List<DKAdsBannerGameData> adsBannerGameDatas = new ArrayList<DKAdsBannerGameData>();
			if (bannerjsonArray != null) {
				// arrlen is reused for each array after the main list; every loop reassigns it
				// before use.
				arrlen = bannerjsonArray.length();
				JSONObject temp_banner_item_object = null;
				for (int i = 0; i < arrlen; i++) {
					// getJSONObject throws for a non-object banner entry, which fails the whole
					// reply. Banner entries are kept without any open_type filter, unlike the two
					// insert lists.
					temp_banner_item_object = bannerjsonArray.getJSONObject(i);
					DKAdsBannerGameData banner_item = new DKAdsBannerGameData();
					banner_item.setBan_style(temp_banner_item_object
							.optInt("ban_style"));
					banner_item.setBan_time(temp_banner_item_object
							.optInt("ban_time"));
					banner_item.setBan_icon(temp_banner_item_object
							.optString("ban_icon"));
					banner_item.setBan_dl(temp_banner_item_object
							.optString("ban_dl"));
					banner_item.setBan_gname(temp_banner_item_object
							.optString("ban_gname"));
					banner_item.setBan_gid(temp_banner_item_object
							.optString("ban_gid"));
					banner_item.setBan_apkname(temp_banner_item_object
							.optString("ban_apkname"));
					banner_item.setBan_apksize(temp_banner_item_object
							.optString("ban_apksize"));
					banner_item.setHdown_flag(temp_banner_item_object
							.optInt("hdown_flag"));
					banner_item.setHdown_apkname(temp_banner_item_object
							.optString("hdown_apkname"));
					banner_item.setDldesc(temp_banner_item_object
							.optString("dldesc"));
					banner_item.setPackagename(temp_banner_item_object
							.optString("packagename"));
					// 是否显示抽奖
					int lottery = temp_banner_item_object
							.optInt("ban_lottery");
					banner_item.setBan_lottery(lottery);
					// 营销网址
					String popularize_url = temp_banner_item_object
							.optString("popularize_url");
					banner_item.setPopularize_url(popularize_url);

					int banner_open_type = temp_banner_item_object
							.optInt("open_type");
					banner_item.setOpen_type(banner_open_type);

					int poptime = temp_banner_item_object
							.optInt("poptime");
					banner_item.setPoptime(poptime);
					int disstrategy = temp_banner_item_object
							.optInt("disstrategy");
					banner_item.setDisstrategy(disstrategy);

					// 游戏小图标
					String game_icon = temp_banner_item_object
							.optString("game_icon");
					banner_item.setGame_icon(game_icon);
					adsBannerGameDatas.add(banner_item);
				}
			}

			List<DKAdsInsertGameData> adsInsertGameDatas = new ArrayList<DKAdsInsertGameData>();
			if (insertjsonArray != null) {
				arrlen = insertjsonArray.length();
				JSONObject temp_insert_item_object = null;
				for (int i = 0; i < arrlen; i++) {
					temp_insert_item_object = insertjsonArray.getJSONObject(i);
					DKAdsInsertGameData insert_item = new DKAdsInsertGameData();

					insert_item.setAdsid(temp_insert_item_object
							.optString("adsid"));
					insert_item.setAdsicon(temp_insert_item_object
							.optString("adsicon"));
					insert_item.setAdsdl(temp_insert_item_object
							.optString("adsdl"));
					insert_item.setAdsgname(temp_insert_item_object
							.optString("adsgname"));
					insert_item.setAdsgid(temp_insert_item_object
							.optString("adsgid"));
					insert_item.setAdsapkname(temp_insert_item_object
							.optString("adsapkname"));
					insert_item.setAdsapksize(temp_insert_item_object
							.optString("adsapksize"));
					insert_item.setHdown_flag(temp_insert_item_object
							.optInt("hdown_flag"));
					insert_item.setHdown_apkname(temp_insert_item_object
							.optString("hdown_apkname"));
					insert_item.setDldesc(temp_insert_item_object
							.optString("dldesc"));
					insert_item.setPackagename(temp_insert_item_object
							.optString("packagename"));
					// 是否显示抽奖
					int adslottery = temp_insert_item_object
							.optInt("adslottery");
					insert_item.setAdslottery(adslottery);
					// 营销网址
					String popularize_url = temp_insert_item_object
							.optString("popularize_url");
					insert_item.setPopularize_url(popularize_url);

					int insert_open_type = temp_insert_item_object
							.optInt("open_type");
					insert_item.setOpen_type(insert_open_type);

					// skip entries whose target (game id or url) is empty
					if (insert_item.getOpen_type() == 1) {
						if (insert_item.getAdsgid() != null
								&& insert_item.getAdsgid().equals("")) {
							continue;
						}
					} else if (insert_item.getOpen_type() == 2) {
						if (insert_item.getPopularize_url() != null
								&& insert_item.getPopularize_url().equals("")) {
							continue;
						}
					}
					// Example of the filter above: open_type 1 with adsgid "" is dropped, and
					// open_type 2 with popularize_url "" is dropped. An entry with open_type 0,
					// which is also what optInt gives when the key is missing, is kept whatever
					// its id and url hold.
					adsInsertGameDatas.add(insert_item);

				}
			}

			List<DKAdsInsertGameData> newInsertadsGameDatas = new ArrayList<DKAdsInsertGameData>();
			if (an_insertjsonArray != null) {
				arrlen = an_insertjsonArray.length();
				JSONObject newinsertitem = null;
				for (int i = 0; i < arrlen; i++) {
					newinsertitem = an_insertjsonArray.getJSONObject(i);
					DKAdsInsertGameData newinsert_item = new DKAdsInsertGameData();
					// Entries from an_insertads are tagged with antype 2, while entries built from
					// insertads never have setAntype called. The two kinds share
					// DKAdsInsertGameData and are kept apart by this field and by the separate
					// list each goes into.
					newinsert_item.setAntype(2);
					newinsert_item.setHdown_apkname(newinsertitem
							.optString("hdown_apkname"));
					// This array uses its own key names (an_lottery, an_gid, an_gname, an_gdl,
					// an_apkname, an_apksize, an_img) but fills the same setters as the insertads
					// loop, so consumers read both kinds through one set of getters.
					newinsert_item.setAdslottery(newinsertitem
							.optInt("an_lottery"));
					newinsert_item.setHdown_flag(newinsertitem
							.optInt("hdown_flag"));
					newinsert_item.setAdsgid(newinsertitem
							.optString("an_gid"));
					newinsert_item.setAdsgname(newinsertitem
							.optString("an_gname"));
					newinsert_item.setAdsdl(newinsertitem
							.optString("an_gdl"));
					newinsert_item.setAdsapkname(newinsertitem
							.optString("an_apkname"));
					newinsert_item.setAdsapksize(newinsertitem
							.optString("an_apksize"));
					newinsert_item.setAdsicon(newinsertitem
							.optString("an_img"));
					// 游戏小图标
					String ad_game_icon = newinsertitem
							.optString("game_icon");
					// The small icon goes to setGameicon here, a setter the insertads loop does
					// not call.
					newinsert_item.setGameicon(ad_game_icon);
					newinsert_item.setDldesc(newinsertitem
							.optString("dldesc"));
					newinsert_item.setPackagename(newinsertitem
							.optString("packagename"));
					// 营销网址
					String popularize_url = newinsertitem
							.optString("popularize_url");
					newinsert_item.setPopularize_url(popularize_url);

					int new_open_type = newinsertitem
							.optInt("open_type");
					newinsert_item.setOpen_type(new_open_type);

					// skip entries whose target (game id or url) is empty
					if (newinsert_item.getOpen_type() == 1) {
						if (newinsert_item.getAdsgid() != null
								&& newinsert_item.getAdsgid().equals("")) {
							continue;
						}
					} else if (newinsert_item.getOpen_type() == 2) {
						if (newinsert_item.getPopularize_url() != null
								&& newinsert_item.getPopularize_url().equals("")) {
							continue;
						}
					}
					newInsertadsGameDatas.add(newinsert_item);

				}
			}

			// an_data is mandatory because every read below calls an_status_jsonObject directly.
			// If it was missing, the first call throws NullPointerException and the whole reply
			// becomes error 3000.
			DKNoticeGameData noticeGameData = new DKNoticeGameData();
			noticeGameData.setAn_type(an_status_jsonObject
					.optInt("an_type"));
			noticeGameData.setAn_text(an_status_jsonObject
					.optString("an_text"));
			noticeGameData.setAn_img(an_status_jsonObject
					.optString("an_img"));
			noticeGameData.setAn_gid(an_status_jsonObject
					.optString("an_gid"));
			// 通知栏游戏小图标
			String game_icon = an_status_jsonObject
					.optString("game_icon");
			noticeGameData.setAn_icon(game_icon);
			noticeGameData.setAn_gname(an_status_jsonObject
					.optString("an_gname"));
			noticeGameData.setAn_gdl(an_status_jsonObject
					.optString("an_gdl"));
			noticeGameData.setAn_apkname(an_status_jsonObject
					.optString("an_apkname"));
			noticeGameData.setAn_apksize(an_status_jsonObject
					.optString("an_apksize"));
			noticeGameData.setHdown_flag(an_status_jsonObject
					.optInt("hdown_flag"));
			noticeGameData.setHdown_apkname(an_status_jsonObject
					.optString("hdown_apkname"));
			noticeGameData.setDldesc(an_status_jsonObject
					.optString("dldesc"));
			noticeGameData.setPackagename(an_status_jsonObject
					.optString("packagename"));
			noticeGameData.setAn_lottery(an_status_jsonObject
					.optInt("an_lottery"));
			noticeGameData.setOpen_type(an_status_jsonObject
					.optInt("open_type"));

			noticeGameData.setPopularize_url(an_status_jsonObject
					.optString("popularize_url"));

			// adstime comes from ads_data. The three lists are attached even when empty, and
			// insertadstime is set only if an_insertads was present.
			adsGameData.setAdsTime(ads_data_item
					.optInt("adstime"));
			adsGameData.setBanners(adsBannerGameDatas);
			adsGameData.setInserts(adsInsertGameDatas);
			adsGameData.setNewInserts(newInsertadsGameDatas);
			if (an_insertads != null) {
				adsGameData.setInsertadstime(an_insertads
						.optInt("insertadstime"));
			}

			// The data object is attached only as the last step, so any earlier failure leaves
			// baseRes without data and with code 3000 from the catch.
			data.setAdsGameData(adsGameData);
			data.setNoticeGameData(noticeGameData);
			baseRes.setData(data);
		} catch (Exception e) {
			baseRes.setErrorCode(3000);
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * The JSONObject is built before the try, so malformed text throws JSONException. Inside the
	 * try, every logo key except status, and every logo_download_data key, is read with get*, so a
	 * missing one yields error 3000. Code, message and fields are copied only when errorcode is 0.
	 */
	public BaseResponse parseLogoDownload(String resData) throws JSONException {
		JSONObject jsonObj = new JSONObject(resData);
		logger.debug("-response data tag 301 is == " + resData);
		LogoInfo logoInfo = new LogoInfo();
		LogoDownloadData data = new LogoDownloadData();
		boolean parsed = false;
		try {
			int retCode = jsonObj.getInt("errorcode");
			String retMsg = jsonObj.getString("errormsg");
			if (retCode == 0) {
				String acceptTime = jsonObj.getString("accept_time");
				logoInfo.setErrorCode(retCode);
				logoInfo.setErrorString(retMsg);
				logoInfo.setAccepTime(acceptTime);
				String logo_id = jsonObj.getString("logo_id");
				logoInfo.setId(logo_id);
				int logo_type = jsonObj.getInt("logo_type");
				logoInfo.setType(logo_type);
				String logo_url = jsonObj.getString("logo_url");
				logoInfo.setUrl(logo_url);
				String logo_time = jsonObj.getString("logo_time");
				logoInfo.setTime(logo_time);
				// status is the only optional logo field; a missing one becomes 0 through optInt.
				int status = jsonObj.optInt("status");
				logoInfo.setStatus(status);
				// logo_download_data
				JSONObject itemObj = jsonObj
						.getJSONObject("logo_download_data");
				data.setApkName(itemObj.getString("apk_name"));
				data.setDldesc(itemObj.getString("dldesc"));
				data.setApkSize(itemObj.getString("apk_size"));
				data.setGameDownloadUrl(itemObj
						.getString("game_download_url"));
				data.setGameIconUrl(itemObj.getString("game_icon_url"));
				data.setGameId(itemObj.getString("game_id"));
				data.setGameName(itemObj.getString("game_name"));
				data.setPackageName(itemObj.getString("packagename"));
				data.setVercode(itemObj.getInt("vercode"));
				data.setDldesc(itemObj.getString("dldesc"));
				logoInfo.setLogoDownloadData(data);
				// Set last, after every required key was read, so it is true only when the whole
				// success branch completed.
				parsed = true;
			}
		} catch (Exception e) {
			logoInfo.setErrorCode(3000);
			e.printStackTrace();
		}
		// saveLogo runs only when a successful reply parsed fully, so a nonzero code or a parse
		// failure leaves the stored logo untouched.
		if (parsed) {
			saveLogo(logoInfo);
		}
		// The returned LogoInfo is the same object handed to saveLogo. On success it carries the
		// download data and code 0; on failure it carries code 3000 and any fields set before the
		// failure.
		return logoInfo;
	}

	/**
	 * Compares the new logo with the LogoInfo that AppInfoUtil.readObject returns for LOGO_DIR and
	 * LOGO_FILE, and passes it to saveObject and saveImage only when it differs. Example: stored
	 * id "a" and new id "b" leads to both saves, new id "a" does nothing, and nothing stored at
	 * all also leads to both saves. A stored logo whose id is null blocks any save.
	 */
	private void saveLogo(LogoInfo info) {
		logger.debug("saveLogo logoinfo = " + info);
		if (null != info) {
			LogoInfo logoInfo = (LogoInfo) AppInfoUtil.readObject(
					AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE);
			if (null != logoInfo) {
				String idinfile = logoInfo.getId();
				logger.debug("saveLogo idinfile = " + idinfile);
				if (null != idinfile) {
					// equals is called on the stored id, so a null id in the new info counts as
					// different and is saved.
					if (!idinfile.equals(info.getId())) {
						AppInfoUtil.saveObject(AppInfoUtil.LOGO_DIR,
								AppInfoUtil.LOGO_FILE, info);
						// Both branches store in the same order: saveObject with the LogoInfo
						// first, then saveImage with its URL, both under LOGO_DIR.
						AppInfoUtil.saveImage(AppInfoUtil.LOGO_DIR,
								info.getUrl());
					}
				}
			} else {
				AppInfoUtil.saveObject(AppInfoUtil.LOGO_DIR,
						AppInfoUtil.LOGO_FILE, info);
				AppInfoUtil.saveImage(AppInfoUtil.LOGO_DIR,
						info.getUrl());
			}
		}
	}

	/**
	 * Returns an AcceptTimeResponse carrying only code, message and accept time. Malformed text
	 * throws JSONException to the caller. After that, a missing key gives 3000, and a nonzero
	 * errorcode leaves all three fields unset, since they are copied only in the success branch.
	 */
	public BaseResponse parseAcceptTimeOnly(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse bRes = new AcceptTimeResponse();
		try {
			int retCode = json.getInt("errorcode");
			String retMsg = json.getString("errormsg");
			if (retCode == 0) {
				String acceptTime = json.getString("accept_time");
				bRes.setErrorCode(retCode);
				bRes.setErrorString(retMsg);
				bRes.setAccepTime(acceptTime);
			}
		} catch (Exception e) {
			bRes.setErrorCode(3000);
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Returns null when resData equals "", and otherwise an InitFlagResponse. Parse failures are
	 * only printed, so the caller gets a non-null object with no code or message set. On errorcode
	 * 0 each pay flag is read with optInt or optString, so missing keys become 0 or "".
	 */
	public BaseResponse parsePayConfig(String resData) {
		logger.debug("服务端返回的数据 dev add tag 144 json parser = " + resData);
		BaseResponse baseRes = null;
		if (!"".equals(resData)) {
			baseRes = new InitFlagResponse();
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj.optInt("errorcode");
				String retMsg = jsonObj.optString("errormsg");
				// Server keys map onto differently named setters, for example payorder to
				// setSequence and isquickpalyed to setQuickPlayed. When adding a field, keep the
				// key string and the setter in step.
				if (retCode == 0) {
					((InitFlagResponse) baseRes).setMmSupport(0);
					((InitFlagResponse) baseRes).setMmDayMax(0);
					((InitFlagResponse) baseRes).setMmSupport(jsonObj.optInt("mm"));
					((InitFlagResponse) baseRes).setMmDayMax(jsonObj
							.optInt("mm_dmax"));
					((InitFlagResponse) baseRes).setGbSupport(jsonObj
							.optInt("gb_sdk"));
					((InitFlagResponse) baseRes).setGbDayMax(jsonObj
							.optInt("gb_sdk_dmax"));
					((InitFlagResponse) baseRes).setSequence(jsonObj
							.optString("payorder"));
					((InitFlagResponse) baseRes)
							.setYbkDayMax(jsonObj.optInt("ybkcm_dmax"));
					((InitFlagResponse) baseRes).setYbkSupport(jsonObj
							.optInt("ybkcm"));
					((InitFlagResponse) baseRes).setPayorderDiscount(jsonObj
							.optString("payorder_discount"));
					((InitFlagResponse) baseRes).setQuickPlayed(jsonObj
							.optInt("isquickpalyed"));
					// 支付顺序
					((InitFlagResponse) baseRes).setPayShow(jsonObj
							.optString("pay_show"));
					((InitFlagResponse) baseRes).setPayShowSecond(jsonObj
							.optString("pay_show_second"));
				}
				
				// Copied after the branch, so a nonzero code still reaches the caller with its
				// message. An exception before this point skips both calls.
				baseRes.setErrorCode(retCode);
				baseRes.setErrorString(retMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return baseRes;
	}

	/**
	 * Reads the props channel list. Malformed text throws JSONException to the caller. After that,
	 * a missing required key (mdo, dmax or props, or propsid, price, code or dest in any entry)
	 * gives error 3000 and no channel list. province is optional, and a missing channel falls back
	 * to "mdo".
	 */
	public BaseResponse parsePropsChannels(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse bRes = new SmsChannelResponse();
		try {
			int retCode = json.getInt("errorcode");
			String retMsg = json.getString("errormsg");
			if (retCode == 0) {
				String acceptTime = json.getString("accept_time");
				bRes.setAccepTime(acceptTime);
				int mo = json.getInt("mdo");
				((SmsChannelResponse) bRes).setMdo(mo);
				int dmax = json.getInt("dmax");
				((SmsChannelResponse) bRes).setDmax(dmax);
				JSONArray jsonArr = json.getJSONArray("props");
				String province = json.optString("province");
				((SmsChannelResponse) bRes).setProvince(province);
				int propsLen = jsonArr.length();
				ArrayList<DKPropsChannelInfo> channelList = new ArrayList<DKPropsChannelInfo>();
				for (int ind = 0; ind < propsLen; ind++) {
					JSONObject tmpJsonObj = jsonArr.getJSONObject(ind);
					String propsId = tmpJsonObj
							.getString("propsid");
					String price = tmpJsonObj
							.getString("price");
					// A missing channel key makes getString throw JSONException. It is caught
					// here, logged under TAG and replaced by "mdo", so the entry is still kept.
					String channel = null;
					try {
						channel = tmpJsonObj
								.getString("channel");
					} catch (JSONException e) {
						Log.d(TAG, e.toString());
						channel = "mdo";
					}
					String channelCode = tmpJsonObj
							.getString("code");
					String channelDest = tmpJsonObj
							.getString("dest");

					// Entries with an empty price are dropped. getString turns a numeric price
					// into text, so 200 is kept as "200"; only a literal "" is skipped. Each kept
					// entry carries the current DKSingleSDKSettings.PHONE_MNC value.
					if (!"".equals(price)) {
						channelList.add(new DKPropsChannelInfo(propsId, price,
								DKSingleSDKSettings.PHONE_MNC, channel,
								channelCode, channelDest));
					}
				}
				((SmsChannelResponse) bRes).setChannels(channelList);
			}
			// The code and message are stored for any errorcode. A nonzero code skips the channel
			// fields but still reports the server's message.
			bRes.setErrorCode(retCode);
			bRes.setErrorString(retMsg);
		} catch (Exception e) {
			bRes.setErrorCode(3000);
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Nothing is caught here, so a missing errorcode, errormsg or accept_time throws JSONException
	 * to the caller. The four remaining fields are optional, each guarded by has(), and are left
	 * unset when absent.
	 */
	public BaseResponse parsePaymentResult(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse bRes = new PayResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);

		if (json.has("isneedverifycode")) {
			// getBoolean accepts a JSON boolean or the strings "true" and "false" in any case; any
			// other value throws to the caller.
			boolean needVerify = json.getBoolean("isneedverifycode");
			((PayResponse) bRes).setNeedVerifyCode(needVerify);
		}

		if (json.has("verifycode")) {
			String verifyCode = json.getString("verifycode");
			((PayResponse) bRes).setVerifyCode(verifyCode);
		}

		if (json.has("paymentresult")) {
			String paymentResult = json
					.getString("paymentresult");
			((PayResponse) bRes).setPaymentResult(paymentResult);
		}

		if (json.has("orderid")) {
			String orderId = json.getString("orderid");
			((PayResponse) bRes).setOrderId(orderId);
		}
		return bRes;
	}

	/**
	 * Builds the list of bound cards. The header keys are required and nothing is caught, so a bad
	 * entry throws JSONException out of the whole method. bindlist is optional, and when it is
	 * absent setBindList is not called.
	 */
	public BaseResponse parseBankBindList(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse bRes = new BindListResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);
		if (json.has("bindlist")) {
			JSONArray bindJsonArr = json.getJSONArray("bindlist");
			List<QuickpayCardInfoData> bindlist = new ArrayList<QuickpayCardInfoData>();
			// currentBindId starts null and equals(null) is false, so the first entry is never
			// skipped. The check compares only with the entry just kept, so ids A, A, B, A produce
			// A, B, A; repeats that are not adjacent survive.
			String currentBindId = null;
			for (int i = 0; i < bindJsonArr.length(); ++i) {
				JSONObject bindJsonObj = bindJsonArr.getJSONObject(i);
				// skip an entry repeating the previous bind id
				if (bindJsonObj.getString("bindId").equals(currentBindId)) {
					continue;
				}
				QuickpayCardInfoData bindItem = new QuickpayCardInfoData();
				bindItem.setBindId(bindJsonObj.getString("bindId"));
				currentBindId = bindItem.getBindId();
				bindItem.setCardLast(bindJsonObj.getString("cardLast"));
				bindItem.setCardName(bindJsonObj.getString("cardName"));
				bindItem.setPayType(bindJsonObj.getString("payType"));
				bindItem.setCardType(bindJsonObj.getInt("cardType"));
				bindlist.add(bindItem);
			}
			((BindListResponse) bRes).setBindList(bindlist);
		}

		return bRes;
	}

	/**
	 * Every key is read with an opt method, so only malformed text throws. A missing field becomes
	 * "" (or 0 for the code), and all fields are copied whatever the errorcode.
	 */
	public BaseResponse parseBankCard(String res) throws JSONException {
		JSONObject json = new JSONObject(res);
		BankCardResponse bRes = new BankCardResponse();
		int retCode = json.optInt("errorcode");
		String retMsg = json.optString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		bRes.setAccepTime(json.optString("accept_time"));
		bRes.setBankName(json.optString("bankname"));
		bRes.setCardNumber(json.optString("cardnumber"));
		bRes.setCardType(json.optString("cardtype"));
		bRes.setValid(json.optString("isvalid"));
		return bRes;
	}

	/**
	 * All five keys are read with get*, so a reply missing bindid throws JSONException to the
	 * caller even when its errorcode is nonzero.
	 */
	public BaseResponse parseBindId(String res) throws JSONException {
		JSONObject json = new JSONObject(res);
		BaseResponse bRes = new BindIdResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);
		String bindId = json.getString("bindid");
		((BindIdResponse) bRes).setBindId(bindId);
		return bRes;
	}

	/**
	 * Like parsePaymentResult, but paymentresult is required here: a reply without it throws
	 * JSONException instead of leaving the field unset.
	 */
	public BaseResponse parsePaymentStatus(String resData) throws JSONException {
		JSONObject json = new JSONObject(resData);
		BaseResponse bRes = new PayResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);

		String payResult = json.getString("paymentresult");
		((PayResponse) bRes).setPaymentResult(payResult);
		return bRes;
	}

	/**
	 * The header keys are required, and every other part is optional and guarded by has().
	 * chosenitem becomes a fresh list of AwardItem objects in array order, and each AwardItem gets
	 * type, des and code only for the keys it carries. Type mismatches, such as a non-numeric
	 * type, throw JSONException to the caller.
	 */
	public BaseResponse parseLotteryResult(String response) throws JSONException {

		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new LotteryResult();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);
		if (json.has("chosenitem")) {
			JSONArray chosenItemArr = json.getJSONArray("chosenitem");
			((LotteryResult) bRes).setChosenItems(new ArrayList<AwardItem>());
			for (int i = 0; i < chosenItemArr.length(); ++i) {
				AwardItem awardItem = new AwardItem();
				JSONObject chosenItemObj = chosenItemArr.getJSONObject(i);
				if (chosenItemObj.has("type")) {
					awardItem.setType(chosenItemObj.getInt("type"));
				}
				if (chosenItemObj.has("des")) {
					awardItem.setDes(chosenItemObj.getString("des"));
				}
				if (chosenItemObj.has("code")) {
					awardItem.setCode(chosenItemObj.getString("code"));
				}
				((LotteryResult) bRes).getChosenItems().add(awardItem);
			}
		}
		// awarditem uses the same three-key mapping as the chosenitem entries, but a single item
		// is stored through setAwardItem.
		if (json.has("awarditem")) {
			AwardItem awardItem = new AwardItem();
			JSONObject chosenItemObj = json.getJSONObject("awarditem");
			if (chosenItemObj.has("type")) {
				awardItem.setType(chosenItemObj.getInt("type"));
			}
			if (chosenItemObj.has("des")) {
				awardItem.setDes(chosenItemObj.getString("des"));
			}
			if (chosenItemObj.has("code")) {
				awardItem.setCode(chosenItemObj.getString("code"));
			}
			((LotteryResult) bRes).setAwardItem(awardItem);
		}

		if (json.has("stm")) {
			((LotteryResult) bRes).setStm(json.getString("stm"));
		}

		if (json.has("etm")) {
			((LotteryResult) bRes).setEtm(json.getString("etm"));
		}

		// toEndTime is read as a long, so values beyond the int range are kept.
		if (json.has("toEndTime")) {
			((LotteryResult) bRes).setToEndTime(json
					.getLong("toEndTime"));
		}

		if (json.has("confirmflag")) {
			((LotteryResult) bRes).setConfirmFlag(json.getInt("confirmflag"));
		}

		if (json.has("phone")) {
			((LotteryResult) bRes).setPhone(json.getString("phone"));
		}

		if (json.has("lottery_id")) {
			((LotteryResult) bRes).setLotteryId(json.getInt("lottery_id"));
		}

		if (json.has("chanceCount")) {
			((LotteryResult) bRes).setChanceCount(json.getInt("chanceCount"));
		}
		return bRes;
	}

	/**
	 * Reads the award outcome into a LotteryResponse. The header keys are required, while result
	 * and resultAward are optional. Within resultAward each of the eight keys is copied only if
	 * present, and singleRecGame is stored through setExtra.
	 */
	public BaseResponse parseResultAward(String response) throws JSONException {

		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new LotteryResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);

		if (json.has("result")) {
			int result = json.getInt("result");
			((LotteryResponse) bRes).setResult(result);
		}

		if (json.has("resultAward")) {
			ResultAward awardItem = new ResultAward();
			JSONObject chosenItemObj = json.getJSONObject("resultAward");
			if (chosenItemObj.has("baiduid")) {
				awardItem
						.setBaiduid(chosenItemObj.getString("baiduid"));
			}
			if (chosenItemObj.has("phone")) {
				awardItem.setPhone(chosenItemObj.getString("phone"));
			}
			if (chosenItemObj.has("desc1")) {
				awardItem.setDesc1(chosenItemObj.getString("desc1"));
			}
			if (chosenItemObj.has("desc2")) {
				awardItem.setDesc2(chosenItemObj.getString("desc2"));
			}
			if (chosenItemObj.has("desc3")) {
				awardItem.setDesc3(chosenItemObj.getString("desc3"));
			}
			if (chosenItemObj.has("desc4")) {
				awardItem.setDesc4(chosenItemObj.getString("desc4"));
			}
			if (chosenItemObj.has("desc5")) {
				awardItem.setDesc5(chosenItemObj.getString("desc5"));
			}
			if (chosenItemObj.has("singleRecGame")) {
				awardItem.setExtra(chosenItemObj.getString("singleRecGame"));
			}
			((LotteryResponse) bRes).setResultAward(awardItem);
		}
		return bRes;
	}

	/**
	 * A narrower form of parseLotteryResult. It fills only awarditem, which here also carries
	 * needVerifycode, and lottery_id; chosen items, times, phone and chance count are not read
	 * even if present.
	 */
	public BaseResponse parseLotteryAwardItem(String response)
			throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new LotteryResult();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);
		if (json.has("awarditem")) {
			AwardItem awardItem = new AwardItem();
			JSONObject chosenItemObj = json.getJSONObject("awarditem");
			if (chosenItemObj.has("type")) {
				awardItem.setType(chosenItemObj.getInt("type"));
			}
			if (chosenItemObj.has("des")) {
				awardItem.setDes(chosenItemObj.getString("des"));
			}
			if (chosenItemObj.has("code")) {
				awardItem.setCode(chosenItemObj.getString("code"));
			}
			if (chosenItemObj.has("needVerifycode")) {
				awardItem
						.setNeedVerifycode(chosenItemObj.getInt("needVerifycode"));
			}
			((LotteryResult) bRes).setAwardItem(awardItem);
		}
		if (json.has("lottery_id")) {
			((LotteryResult) bRes).setLotteryId(json.getInt("lottery_id"));
		}
		return bRes;
	}

	/**
	 * The header keys are required. The chances and historyawards arrays become lists only when
	 * present and non-empty; an empty array leaves the list setter uncalled rather than setting an
	 * empty list.
	 */
	public BaseResponse parseLotteryChances(String response)
			throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new LotteryChancesResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		String acceptTime = json.getString("accept_time");
		bRes.setAccepTime(acceptTime);

		if (json.has("phone")) {
			((LotteryChancesResponse) bRes).setPhone(json
					.getString("phone"));
		}

		if (json.has("total")) {
			((LotteryChancesResponse) bRes).setTotal(json
					.getInt("total"));
		}

		if (json.has("chances")) {
			JSONArray jsonArray = json.getJSONArray("chances");
			if (jsonArray.length() != 0) {
				List<LotteryChancesResponse.LotteryChance> chances = new ArrayList<LotteryChancesResponse.LotteryChance>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject item = jsonArray.getJSONObject(i);
					// LotteryChance fields are assigned directly rather than through setters: id
					// from id, startTime from stm and endTime from etm. Each stays at its default
					// when its key is missing.
					LotteryChancesResponse.LotteryChance lc = new LotteryChancesResponse.LotteryChance();
					if (item.has("id")) {
						lc.id = item.getInt("id");
					}

					if (item.has("stm")) {
						lc.startTime = item.getString("stm");
					}

					if (item.has("etm")) {
						lc.endTime = item.getString("etm");
					}
					chances.add(lc);
				}
				((LotteryChancesResponse) bRes).setChances(chances);
			}
		}

		if (json.has("historyawards")) {
			JSONArray jsonArray = json.getJSONArray("historyawards");
			if (jsonArray.length() != 0) {
				List<LotteryHistoryItem> historyItems = new ArrayList<LotteryHistoryItem>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					// Server keys are renamed on the way in: lottery_name becomes title, result
					// becomes status and date becomes validTime. historyResultAward is mapped the
					// same way as resultAward in parseResultAward.
					LotteryHistoryItem item = new LotteryHistoryItem();
					JSONObject historyItemObj = jsonArray.getJSONObject(i);
					if (historyItemObj.has("lottery_id")) {
						item.setLotteryId(historyItemObj.getInt("lottery_id"));
					}
					if (historyItemObj.has("lottery_name")) {
						item.setTitle(historyItemObj
								.getString("lottery_name"));
					}
					if (historyItemObj.has("des")) {
						item.setDes(historyItemObj
								.getString("des"));
					}
					if (historyItemObj.has("code")) {
						item.setCode(historyItemObj
								.getString("code"));
					}

					if (historyItemObj.has("type")) {
						item.setType(historyItemObj
								.getInt("type"));
					}
					if (historyItemObj.has("result")) {
						int result = historyItemObj
								.getInt("result");
						item.setStatus(result);
					}

					if (historyItemObj.has("date")) {
						item.setValidTime(historyItemObj
								.getString("date"));
					}

					if (historyItemObj
							.has("needVerifycode")) {
						item.setNeedVerifyCode(historyItemObj
								.getInt("needVerifycode"));
					}

					if (historyItemObj
							.has("historyResultAward")) {
						JSONObject chosenItemObj = historyItemObj.getJSONObject("historyResultAward");
						ResultAward awardItem = new ResultAward();
						if (chosenItemObj.has("baiduid")) {
							awardItem.setBaiduid(chosenItemObj
									.getString("baiduid"));
						}
						if (chosenItemObj.has("phone")) {
							awardItem.setPhone(chosenItemObj
									.getString("phone"));
						}
						if (chosenItemObj.has("desc1")) {
							awardItem.setDesc1(chosenItemObj
									.getString("desc1"));
						}
						if (chosenItemObj.has("desc2")) {
							awardItem.setDesc2(chosenItemObj
									.getString("desc2"));
						}
						if (chosenItemObj.has("desc3")) {
							awardItem.setDesc3(chosenItemObj
									.getString("desc3"));
						}
						if (chosenItemObj.has("desc4")) {
							awardItem.setDesc4(chosenItemObj
									.getString("desc4"));
						}
						if (chosenItemObj.has("desc5")) {
							awardItem.setDesc5(chosenItemObj
									.getString("desc5"));
						}
						if (chosenItemObj.has("singleRecGame")) {
							awardItem.setExtra(chosenItemObj
									.getString("singleRecGame"));
						}
						item.setResultAward(awardItem);
					}
					historyItems.add(item);
				}
				((LotteryChancesResponse) bRes).setHistoryAwards(historyItems);
			}
		}
		return bRes;
	}

	/**
	 * Nothing is caught here. A missing header key, or a non-object list element (optJSONObject
	 * returns null and the next call throws NullPointerException), escapes to the caller. Without
	 * games_lottery_rec_list the result's data is set to null rather than an empty list, so
	 * callers must check it.
	 */
	public BaseResponse parseLotteryPointerGames(String response)
			throws JSONException {
		JSONObject jsonObj = new JSONObject(response);
		CrossRecommendResult result = new CrossRecommendResult();
		int retCode = jsonObj.getInt("errorcode");
		String retMsg = jsonObj.getString("errormsg");
		result.setErrorCode(retCode);
		result.setErrorString(retMsg);
		String acceptTime = jsonObj.getString("accept_time");
		result.setAccepTime(acceptTime);
		DKCrossRecommendData data = new DKCrossRecommendData();
		JSONArray lotteryArray = jsonObj
				.optJSONArray("games_lottery_rec_list");
		if (lotteryArray != null) {
			List<DKPointerGameData> pointerGameDatas = new ArrayList<DKPointerGameData>();
			JSONObject tmpObj = null;
			int length = lotteryArray.length();
			for (int i = 0; i < length; i++) {
				tmpObj = lotteryArray.optJSONObject(i);
				DKPointerGameData pointerGameData = new DKPointerGameData();
				pointerGameData.setGameId(tmpObj
						.optString("game_id"));
				pointerGameData.setGameTitle(tmpObj
						.optString("game_title"));
				pointerGameData.setGameContent(tmpObj
						.optString("game_content"));
				pointerGameData.setGameImgUrl(tmpObj
						.optString("game_img_url"));
				pointerGameData.setGameDownloadUrl(tmpObj
						.optString("game_download_url"));
				pointerGameData.setStyleIndex(tmpObj
						.optInt("style_index"));
				pointerGameData.setApkName(tmpObj
						.optString("apk_name"));
				pointerGameData.setApkSize(tmpObj
						.optString(("apk_size")));
				pointerGameData.setPackageName(tmpObj
						.optString("packagename"));
				pointerGameData.setVersionCode(tmpObj
						.optInt("vercode"));
				// 下载处理
				pointerGameData
						.setIsSupportHDown(tmpObj
								.optInt("hdown_flag"));
				pointerGameData
						.sethDownApkName(tmpObj
								.optString("hdown_apkname"));
				pointerGameData
						.setDldesc(tmpObj.optString("dldesc"));
				// 下载计数
				pointerGameData
						.setDownloadNum(tmpObj
								.optInt("downloadNum"));
				pointerGameDatas.add(pointerGameData);
			}
			data.setPointerGameData(pointerGameDatas);
			result.setData(data);
		} else {
			result.setData(null);
		}

		return result;
	}

	/**
	 * tag is required and read as an int, while accept_time is optional here. Each
	 * thirdpay_benefit entry becomes a ThirdPayBenefitItem with only the keys it carries copied;
	 * uploadkey and valid_time go to setUploadKey and setValidTime.
	 */
	public BaseResponse parseThirdPayBenefit(String response)
			throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new ThirdPayBenefitResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);

		if (json.has("accept_time")) {
			String acceptTime = json
					.getString("accept_time");
			bRes.setAccepTime(acceptTime);
		}

		int tag = json.getInt("tag");
		bRes.setRequestTag(tag);

		if (json.has("thirdpay_benefit")) {
			JSONArray benefitItemArr = json.getJSONArray("thirdpay_benefit");
			List<ThirdPayBenefitItem> benefits = new ArrayList<ThirdPayBenefitItem>();
			for (int i = 0; i < benefitItemArr.length(); ++i) {
				JSONObject benefitItemObj = benefitItemArr.getJSONObject(i);
				ThirdPayBenefitItem benefitItem = new ThirdPayBenefitItem();
				if (benefitItemObj.has("channel")) {
					benefitItem.setChannel(benefitItemObj
							.getString("channel"));
				}
				if (benefitItemObj.has("content")) {
					benefitItem.setContent(benefitItemObj
							.getString("content"));
				}
				if (benefitItemObj.has("discount")) {
					benefitItem.setDiscount(benefitItemObj
							.getString("discount"));
				}
				if (benefitItemObj.has("extra")) {
					benefitItem.setExtra(benefitItemObj
							.getString("extra"));
				}
				if (benefitItemObj.has("freeq")) {
					benefitItem.setFreeq(benefitItemObj
							.getString("freeq"));
				}
				if (benefitItemObj.has("uploadkey")) {
					benefitItem.setUploadKey(benefitItemObj
							.getString("uploadkey"));
				}
				if (benefitItemObj.has("valid_time")) {
					benefitItem.setValidTime(benefitItemObj
							.getString("valid_time"));
				}
				benefits.add(benefitItem);
			}
			((ThirdPayBenefitResponse) bRes).setItems(benefits);
		}

		return bRes;
	}

	/**
	 * Returns null, not a response, when yeepaylist is present and empty, so callers must handle a
	 * null result even for a well-formed reply. Otherwise the code and message are required, and
	 * every other field is copied only when its key exists.
	 */
	public BaseResponse parseThirdPaySupport(String response)
			throws JSONException {
		logger.debug("TAG147三方支持及打折数，服务端返回的数据dev:" + response);
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new ThirdPayResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);
		if (json.has("accept_time")) {
			String acceptTime = json
					.getString("accept_time");
			bRes.setAccepTime(acceptTime);
		}
		if (json.has("yeepaylist")) {
			String yeeListStr = json
					.getString("yeepaylist");
			// getString on a JSON array returns its JSON text, so both an empty array and the
			// string "[]" end here. A non-empty list is stored as its JSON text, not as parsed
			// items.
			if ("[]".equals(yeeListStr)) {
				return null;
			} else {
				((ThirdPayResponse) bRes).setYeepayList(yeeListStr);
			}
		}

		if (json.has("checkId")) {
			((ThirdPayResponse) bRes).setCheckId(json
					.getString("checkId"));
		}

		// Each name in PayChannels.channelNames is looked up as a top-level key, and only the
		// names present get a flag. The flag is true only when the value's text is exactly "1": 1
		// and "1" give true, while "true", 2 or "01" give false.
		for (String channelName : PayChannels.channelNames) {
			if (json.has(channelName)) {
				boolean isSupported = json.getString(channelName).equals("1") ? true
						: false;
				((ThirdPayResponse) bRes).putFlag(channelName,
						isSupported);
			}
		}

		if (json.has("alipay_discount")) {
			((ThirdPayResponse) bRes)
					.setAlipayDiscount(json
							.getString("alipay_discount"));
		}

		if (json.has("tencentmm_discount")) {
			((ThirdPayResponse) bRes)
					.setTencentmmDiscount(json
							.getString("tencentmm_discount"));
		}

		if (json.has("isneedverify")) {
			((ThirdPayResponse) bRes).setNeedVerify(json
					.getString("isneedverify"));
		}

		if (json.has("isverified")) {
			((ThirdPayResponse) bRes).setVerified(json
					.getString("isverified"));
		}

		if (json.has("isforceverify")) {
			((ThirdPayResponse) bRes).setForceVerify(json
					.getString("isforceverify"));
		}

		if (json.has("parenturl")) {
			((ThirdPayResponse) bRes).setParentUrl(json
					.getString("parenturl"));
		}

		// tencentpay_type and paytools_version are read with getInt, so a non-numeric value throws
		// JSONException to the caller. The other optional fields accept any value as text.
		if (json.has("tencentpay_type")) {
			((ThirdPayResponse) bRes).setTencentpayType(json
					.getInt("tencentpay_type"));
		}

		if (json.has("tencentpay_name")) {
			((ThirdPayResponse) bRes).setTencentpayName(json
					.getString("tencentpay_name"));
		}

		if (json.has("paytools_version")) {
			((ThirdPayResponse) bRes).setPaytoolsVersion(json
					.getInt("paytools_version"));
		}

		if (json.has("paytools_url")) {
			((ThirdPayResponse) bRes)
					.setPaytoolsUrl(json
							.getString("paytools_url"));
		}
		return bRes;
	}


	/**
	 * Every key is guarded by has(), so a reply with none of them gives a FlagResponse with
	 * nothing set. Only text that is not JSON, or a present key with the wrong type, throws. The
	 * key names come from constants on BaseResponse and FlagResponse.
	 */
	public BaseResponse parseFlaggedResult(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new FlagResponse();
		if (json.has(BaseResponse.JSON_INT_ERRORCODE)) {
			int retCode = json.getInt(BaseResponse.JSON_INT_ERRORCODE);
			bRes.setErrorCode(retCode);
		}
		if (json.has(BaseResponse.JSON_STR_ERRORMSG)) {
			String retMsg = json.getString(BaseResponse.JSON_STR_ERRORMSG);
			bRes.setErrorString(retMsg);
		}
		if (json.has(BaseResponse.JSON_STR_ACCEPT_TIME)) {
			String acceptTime = json
					.getString(BaseResponse.JSON_STR_ACCEPT_TIME);
			bRes.setAccepTime(acceptTime);
		}
		if (json.has(BaseResponse.JSON_STR_TAG)) {
			bRes.setRequestTag(json.getInt(BaseResponse.JSON_STR_TAG));
		}

		if (json.has(FlagResponse.KEY_CHECK_ID)) {
			((FlagResponse) bRes).setCheckId(json
					.getInt(FlagResponse.KEY_CHECK_ID));
		}

		if (json.has(FlagResponse.KEY_CARD_LIST)) {
			// The card list is kept as JSON text: [] is skipped, while [1] is stored as the string
			// "[1]". An array written with whitespace, such as [ ], parses to the same empty array
			// and its text is "[]", so it is skipped too.
			String flagStr = json.getString(FlagResponse.KEY_CARD_LIST);
			if (!flagStr.equals("[]")) {
				((FlagResponse) bRes).setData(flagStr);
			}
		}

		return bRes;
	}

	/**
	 * Follows the same guarded pattern as parseFlaggedResult, filling a FlagsResponse with a
	 * numeric flag code and five text fields. A reply lacking a key leaves the matching field
	 * unset rather than failing.
	 */
	public BaseResponse parseExtendedFlags(String response)
			throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new FlagsResponse();

		if (json.has(BaseResponse.JSON_INT_ERRORCODE)) {
			int retCode = json.getInt(BaseResponse.JSON_INT_ERRORCODE);
			bRes.setErrorCode(retCode);
		}
		if (json.has(BaseResponse.JSON_STR_ERRORMSG)) {
			String retMsg = json.getString(BaseResponse.JSON_STR_ERRORMSG);
			bRes.setErrorString(retMsg);
		}
		if (json.has(BaseResponse.JSON_STR_ACCEPT_TIME)) {
			String acceptTime = json
					.getString(BaseResponse.JSON_STR_ACCEPT_TIME);
			bRes.setAccepTime(acceptTime);
		}

		if (json.has(BaseResponse.JSON_STR_TAG)) {
			bRes.setRequestTag(json.getInt(BaseResponse.JSON_STR_TAG));
		}

		if (json.has(FlagsResponse.KEY_FLAG_CODE)) {
			((FlagsResponse) bRes).setFlagCode(json
					.getInt(FlagsResponse.KEY_FLAG_CODE));
		}

		if (json.has(FlagsResponse.KEY_FLAG_NAME)) {
			String flagName = json.getString(FlagsResponse.KEY_FLAG_NAME);
			((FlagsResponse) bRes).setFlagName(flagName);
		}

		if (json.has(FlagsResponse.KEY_FLAG_DESC)) {
			// The local name flagName is reused for the description, URL, extra and tip values;
			// each block stores its own key's value.
			String flagName = json.getString(FlagsResponse.KEY_FLAG_DESC);
			((FlagsResponse) bRes).setFlagDesc(flagName);
		}

		if (json.has(FlagsResponse.KEY_FLAG_URL)) {
			String flagName = json.getString(FlagsResponse.KEY_FLAG_URL);
			((FlagsResponse) bRes).setFlagUrl(flagName);
		}

		if (json.has(FlagsResponse.KEY_FLAG_EXTRA)) {
			String flagName = json.getString(FlagsResponse.KEY_FLAG_EXTRA);
			((FlagsResponse) bRes).setFlagExtra(flagName);
		}

		if (json.has(FlagsResponse.KEY_FLAG_TIP)) {
			String flagName = json.getString(FlagsResponse.KEY_FLAG_TIP);
			((FlagsResponse) bRes).setFlagTip(flagName);
		}

		return bRes;
	}

	/**
	 * Produces a plain BaseResponse with the code, message, optional accept time and request tag.
	 * A missing tag, code or message throws JSONException to the caller.
	 */
	public BaseResponse parseSimpleTag(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		BaseResponse bRes = new BaseResponse();
		int retCode = json.getInt("errorcode");
		String retMsg = json.getString("errormsg");
		bRes.setErrorCode(retCode);
		bRes.setErrorString(retMsg);

		if (json.has("accept_time")) {
			String acceptTime = json.getString("accept_time");
			bRes.setAccepTime(acceptTime);
		}

		int tag = json.getInt("tag");
		bRes.setRequestTag(tag);

		return bRes;
	}

	/**
	 * Always returns a GamePlusGameList because it is created before parsing, so malformed text
	 * leaves it with nothing set. A nonzero errorcode or a missing games key returns after the
	 * header fields, without a game list.
	 */
	public BaseResponse parseGamePlusGames(String res) {
		GamePlusGameList baseRes = null;
		try {
			baseRes = new GamePlusGameList();
			JSONObject json = new JSONObject(res);
			int retCode = json.optInt("errorcode");
			String retMsg = json.optString("errormsg");
			String tag = json.optString("tag");
			// A missing tag gives "", which leaves the request tag unset. Only JSONException is
			// caught, so a non-numeric tag still makes Integer.valueOf throw to the caller.
			if (!TextUtils.isEmpty(tag)) {
				baseRes.setRequestTag(Integer.valueOf(tag));
			}
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			if (retCode != 0) {
				return baseRes;
			}
			if (!json.has("games")) {
				return baseRes;
			}
			JSONArray games = json.getJSONArray("games");
			List<GamePlusGameInfo> gameArray = new ArrayList<GamePlusGameInfo>();
			// getJSONObject throws for a non-object entry. The catch then returns the result
			// without any game list, and the entries already read are lost.
			for (int i = 0; i < games.length(); ++i) {
				JSONObject tmp = games.getJSONObject(i);
				GamePlusGameInfo game = new GamePlusGameInfo();
				String gameId = tmp.optString("gid");
				String gameIcon = tmp.optString("gicon");
				String gameName = tmp.optString("gname");
				String pkName = tmp.optString("pkgname");
				String pkSize = tmp.optString("pkgsize");
				String dlUrl = tmp.optString("dlurl");
				String version = tmp.optString("version");
				String versionCode = tmp
						.optString("versioncode");
				String bgUrl = tmp.optString("bgurl");
				String promotion = tmp
						.optString("promotion");
				// The three int flags default to 0 through optInt when missing or not numeric.
				int autoInstall = tmp
						.optInt("autoinstall");
				int replace_other = tmp
						.optInt("replace_other");
				int iscellularable = tmp
						.optInt("iscellularable");

				String pushicon = tmp.optString("pushicon");
				String pushbg = tmp.optString("pushbg");

				game.setGid(gameId);
				game.setGicon(gameIcon);
				game.setGname(gameName);
				game.setPkgname(pkName);
				game.setPkgsize(pkSize);
				game.setDlurl(dlUrl);
				game.setVersion(version);

				// versioncode is kept as text; when DKStringUtil.isEmpty accepts it, "0" is stored
				// in its place.
				if (DKStringUtil.isEmpty(versionCode)) {
					versionCode = "0";
				}
				game.setVersioncode(versionCode);

				game.setBgurl(bgUrl);
				game.setPromotion(promotion);
				game.setAutoinstall(autoInstall);
				game.setReplace_other(replace_other);
				game.setIscellularable(iscellularable);

				game.setPushicon(pushicon);
				game.setPushbg(pushbg);

				gameArray.add(game);
			}
			baseRes.setGameList(gameArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * Returns null when the text is not JSON, since the result is created only after parsing. Any
	 * later failure is caught and printed. The result is then returned with whatever was set by
	 * then, including the packages added before the failing one.
	 */
	public BaseResponse parseUpdateResults(String res) {
		PackageInfoResponse baseRes = null;
		try {
			JSONObject jsonObj = new JSONObject(res);
			baseRes = new PackageInfoResponse();

			int retCode = jsonObj.getInt("errorcode");
			String retMsg = jsonObj.getString("errormsg");
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			if (jsonObj.has("accept_time")) {
				String acceptTime = jsonObj
						.getString("accept_time");
				baseRes.setAccepTime(acceptTime);
			}
			// updateresults is read as text and parsed again, which accepts either a nested array
			// or an array sent as a string. A missing key gives "", which JSONArray cannot parse,
			// so the result keeps its header fields and no packages.
			JSONArray updateResults = new JSONArray(jsonObj.optString("updateresults"));
			PackageManager pm = SdkManager2.getInstance().getAppContext().getPackageManager();
			for (int ii = 0; ii < updateResults.length(); ii++) {
				// The cast throws ClassCastException for a non-object element, which the generic
				// catch handles like the other failures.
				JSONObject obj = (JSONObject) updateResults.get(ii);
				PackageInfoResponse.PackageItem packageItem = baseRes.new PackageItem();
				packageItem.packageName = obj.optString("pkgname");
				packageItem.key = obj.optString("gameid");
				packageItem.pkgSize = obj.optString("pkgsize");
				packageItem.version = obj.optString("version");
				packageItem.url = obj.optString("downloadurl");
				packageItem.iconUrl = obj.optString("iconurl");
				packageItem.updateTip = obj.optString("updatetip");

				// populate package item
				packageItem.appLabel = pm.getApplicationLabel(pm.getApplicationInfo(packageItem.packageName, 0));
				// getPackageInfo here, and getApplicationInfo in the label lookup just above,
				// throw PackageManager.NameNotFoundException for a package not installed on this
				// device. The catch then ends the loop, keeping only the packages added before it.
				packageItem.versionName = pm.getPackageInfo(packageItem.packageName, 0).versionName;
				baseRes.packages.add(packageItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * Follows the same construction and failure rules as parseUpdateResults, but packages is a
	 * list of package names only. Every other item field is taken from the device's
	 * PackageManager.
	 */
	public BaseResponse parseInstalledPackages(String res) {
		PackageInfoResponse baseRes = null;
		try {
			JSONObject jsonObj = new JSONObject(res);
			baseRes = new PackageInfoResponse();

			int retCode = jsonObj.getInt("errorcode");
			String retMsg = jsonObj.getString("errormsg");
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			if (jsonObj.has("accept_time")) {
				String acceptTime = jsonObj
						.getString("accept_time");
				baseRes.setAccepTime(acceptTime);
			}
			JSONArray packages = new JSONArray(jsonObj.optString("packages"));
			PackageManager pm = SdkManager2.getInstance().getAppContext().getPackageManager();
			for (int ii = 0; ii < packages.length(); ii++) {
				String packageName = packages.getString(ii);
				PackageInfoResponse.PackageItem packageItem = baseRes.new PackageItem();
				packageItem.packageName = packageName;
				// getApplicationIcon throws NameNotFoundException for a name that is not
				// installed, so the first unknown package stops the loop and later names are not
				// added.
				packageItem.icon = pm.getApplicationIcon(packageItem.packageName);

				// populate package item
				packageItem.appLabel = pm.getApplicationLabel(pm.getApplicationInfo(packageItem.packageName, 0));
				packageItem.versionName = pm.getPackageInfo(packageItem.packageName, 0).versionName;
				// versionCode is the int field of PackageInfo converted to text. getPackageInfo is
				// called twice for the same package, once per field.
				packageItem.versionCode = String.valueOf(pm.getPackageInfo(packageItem.packageName, 0).versionCode);
				packageItem.apkMd5 = null;
				baseRes.packages.add(packageItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * Returns null if the text is not JSON. If errorcode is missing, the catch returns the result
	 * with nothing set; if only errormsg is missing, just the code is set. The three account
	 * fields are read whatever the errorcode and default to "".
	 */
	public BaseResponse parseQuickPlay(String res) {
		QuickPlayResult baseRes = null;
		try {
			logger.debug("parseQuickPlay resData");
			JSONObject jsonObj = new JSONObject(res);
			logger.debug("parseQuickPlay");
			baseRes = new QuickPlayResult();
			int retCode = jsonObj.getInt("errorcode");
			String retMsg = jsonObj.getString("errormsg");
			baseRes.setErrorCode(retCode);
			baseRes.setErrorString(retMsg);
			if (jsonObj.has("accept_time")) {
				String acceptTime = jsonObj
						.getString("accept_time");
				baseRes.setAccepTime(acceptTime);
			}
			String bduserid = jsonObj.optString("bduserid");
			String bdptoken = jsonObj.optString("bdptoken");
			String username = jsonObj.optString("username");
			baseRes.setBduserid(bduserid);
			baseRes.setBdptoken(bdptoken);
			baseRes.setUsername(username);
			logger.debug("parseQuickPlay end");
		} catch (Exception e) {
			logger.debug("parseQuickPlay Exception");
			e.printStackTrace();
		}
		return baseRes;
	}

	/**
	 * 
	 * 解析中信微信支付返回结果
	 * 
	 * @param resData
	 * @return
	 */
	public BaseResponse parseCiticWeixinPrePay(String resData) throws JSONException {
		// Always returns a CiticWeixinprePayInfoResult, since every parse failure is caught
		// inside. Empty or null text leaves it untouched. accept_time is set before the code
		// check, the seven prepay fields only when errorcode is 0, and a missing field becomes "".
		BaseResponse baseRes = new CiticWeixinprePayInfoResult();
		logger.debug("服务端返回的数据 tag170 CiticWeixinprePayInfoResult "
				+ resData);
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				((CiticWeixinprePayInfoResult) baseRes).setAccepTime(accept_time);
				if (retCode == 0) {
					String appid = jsonObj
							.optString("appid");
					String partnerid = jsonObj
							.optString("partnerid");
					String prepayid = jsonObj
							.optString("prepayid");
					String noncestr = jsonObj
							.optString("noncestr");
					String package_ext = jsonObj
							.optString("package_ext");
					String sign = jsonObj
							.optString("sign");
					String timestamp = jsonObj
							.optString("timestamp");

					((CiticWeixinprePayInfoResult) baseRes)
							.setAppid(appid);
					((CiticWeixinprePayInfoResult) baseRes)
							.setPartnerid(partnerid);
					((CiticWeixinprePayInfoResult) baseRes)
							.setPrepayid(prepayid);
					((CiticWeixinprePayInfoResult) baseRes)
							.setNoncestr(noncestr);
					((CiticWeixinprePayInfoResult) baseRes)
							.setPackage_ext(package_ext);
					((CiticWeixinprePayInfoResult) baseRes).setSign(sign);
					((CiticWeixinprePayInfoResult) baseRes)
							.setTimestamp(timestamp);
				}
				((CiticWeixinprePayInfoResult) baseRes).setErrorCode(retCode);
				((CiticWeixinprePayInfoResult) baseRes).setErrorString(retMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return baseRes;
	}

	/**
	 * Same structure as parseCiticWeixinPrePay. On errorcode 0 it copies orderId, tokenId and
	 * status, whose keys are camel-case here, unlike most replies in this class. A missing status
	 * becomes 0.
	 */
	public BaseResponse parseWftWeixinPrePay(String resData) throws JSONException {
		BaseResponse baseRes = new WFTWeixinprePayInfoResult();
		logger.debug("服务端返回的数据 tag171 WFTWeixinprePayInfoResult= " + resData);
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				((WFTWeixinprePayInfoResult) baseRes).setAccepTime(accept_time);
				if (retCode == 0) {
					String orderid = jsonObj
							.optString("orderId");
					String tokenid = jsonObj
							.optString("tokenId");
					int status = jsonObj
							.optInt("status");
					((WFTWeixinprePayInfoResult) baseRes)
							.setOrderId(orderid);
					((WFTWeixinprePayInfoResult) baseRes).setTokenId(tokenid);
					((WFTWeixinprePayInfoResult) baseRes).setStatus(status);
				}
				((WFTWeixinprePayInfoResult) baseRes).setErrorCode(retCode);
				((WFTWeixinprePayInfoResult) baseRes).setErrorString(retMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return baseRes;
	}

	/**
	 * Same structure again, copying only webUrl on success, "" when missing.
	 */
	public BaseResponse parseXjWeixinPrePay(String resData) throws JSONException {
		BaseResponse baseRes = new XJWeixinprePayInfoResult();
		logger.debug("服务端返回的数据 tag172 XJWeixinprePayInfoResult= " + resData);
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				((XJWeixinprePayInfoResult) baseRes).setAccepTime(accept_time);
				if (retCode == 0) {
					String weburl = jsonObj
							.optString("webUrl");
					((XJWeixinprePayInfoResult) baseRes).setWebUrl(weburl);
				}
				((XJWeixinprePayInfoResult) baseRes).setErrorCode(retCode);
				((XJWeixinprePayInfoResult) baseRes).setErrorString(retMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}

	/**
	 * 微信公众号支付h5页面
	 * 
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parseWeixinH5PrePay(String resData) throws JSONException {
		// The tag is read with getInt before any setter runs. A reply without a numeric tag
		// therefore leaves the result entirely unset rather than partly filled. On errorcode 0,
		// four text fields are copied, each "" when missing.
		BaseResponse baseRes = new WeixinH5prePayInfoResult();
		logger.debug("服务端返回的数据 tag173 WeixinH5prePayInfoResult= " + resData);
		WeixinH5prePayInfoResult sinaResult = (WeixinH5prePayInfoResult) baseRes;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj.optInt("errorcode");
				int requestTag = jsonObj.getInt("tag");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				sinaResult.setRequestTag(requestTag);
				sinaResult.setErrorCode(retCode);
				sinaResult.setErrorString(retMsg);
				sinaResult.setAccepTime(accept_time);
				if (retCode == 0) {
					String weburl = jsonObj.optString("webUrl");
					String orderId = jsonObj.optString("orderid");
					String referer = jsonObj.optString("referer");
					String html = jsonObj.optString("html");
					sinaResult.setWebUrl(weburl);
					sinaResult.setOrderId(orderId);
					sinaResult.setReferer(referer);
					sinaResult.setHtml(html);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sinaResult;
	}
	
	/**
	 * 支付宝支付
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parseAlipayPrePay(String resData) throws JSONException {
		// Same tag rule as parseWeixinH5PrePay, and orderstatus is stored for any errorcode. data
		// holds nested JSON that is parsed a second time; optString returns an embedded object as
		// its JSON text, so both an object and a JSON string work. If that inner text is not JSON,
		// the header fields and order status stay set but the two order fields do not.
		BaseResponse baseRes = new AlipayPrePayInfoResult();
		logger.debug("服务端返回的数据 tag174 AlipayprePayInfoResult= " + resData);
		AlipayPrePayInfoResult sinaResult = (AlipayPrePayInfoResult) baseRes;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				int retCode = jsonObj.optInt("errorcode");
				int requestTag = jsonObj.getInt("tag");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				sinaResult.setRequestTag(requestTag);
				sinaResult.setErrorCode(retCode);
				sinaResult.setErrorString(retMsg);
				sinaResult.setAccepTime(accept_time);

				int orderstatus = jsonObj.optInt("orderstatus");
				String data = jsonObj.optString("data");
				
				sinaResult.setOrderstatus(orderstatus);
				// Example: errorcode 0 with data "" skips this block, leaving createOrderStr and
				// alipayPublicKey unset. errorcode 0 with an object carrying only createOrderStr
				// sets it and stores "" for the other key.
				if (retCode == 0 && !TextUtils.isEmpty(data)) {
					JSONObject dataObject = new JSONObject(data);
					String createOrderStr = dataObject.optString("createOrderStr");
					String alipayPublicKey = dataObject.optString("alipayPublicKey");
					sinaResult.setCreateOrderStr(createOrderStr);
					sinaResult.setAlipayPublicKey(alipayPublicKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sinaResult;
	}

	/**
	 * 是否验证了真实姓名
	 * 
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parseVerifyOpenInfo(String resData) throws JSONException {
		// Returns null both for empty text and for text that is not JSON, because the result is
		// created only after parsing succeeds. The four verification flags are read only on
		// errorcode 0 and default to 0.
		logger.debug("xxxx服务端返回的数据 tag154 VerifyOpenInfoResult " + resData);
		BaseResponse baseRes = null;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				baseRes = new DKVerifyOpenInfo();
				DKVerifyOpenInfo verify = (DKVerifyOpenInfo) baseRes;
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				verify.setAccepTime(accept_time);
				if (retCode == 0) {
					int isNeedVerify = jsonObj
							.optInt("isNeedVerify");
					int isSingleVerify = jsonObj
							.optInt("isSingleVerify");
					int isForceVerify = jsonObj
							.optInt("isForceVerify");
					int isLoginVerify = jsonObj
							.optInt("isLoginVerify");
					verify.setIsNeedVerify(isNeedVerify);
					verify.setIsSingleVerify(isSingleVerify);
					verify.setIsForceVerify(isForceVerify);
					verify.setIsLoginVerify(isLoginVerify);
				}
				verify.setErrorCode(retCode);
				verify.setErrorString(retMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}

	/**
	 * 用户账户标记
	 * 
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parseUserFlagChange(String resData)
			throws JSONException {
		// Same null rules as parseVerifyOpenInfo. On errorcode 0 it copies bduid into a
		// DKLoginResult, "" when missing.
		logger.debug("xxxx服务端返回的数据 tag155 UserflagChangeResult " + resData);
		BaseResponse baseRes = null;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				baseRes = new DKLoginResult();
				DKLoginResult result = (DKLoginResult) baseRes;
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				result.setAccepTime(accept_time);
				if (retCode == 0) {
					String bduid = jsonObj
							.optString("bduid");
					result.setBduid(bduid);
				}
				result.setErrorCode(retCode);
				result.setErrorString(retMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}

	/**
	 * 用户账户验证状态
	 * 
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parseUserVerity(String resData) throws JSONException {
		// Same null rules as parseVerifyOpenInfo. On errorcode 0 eight text fields are copied. Key
		// case matters: IsRealNameAuth and IsEnterCashier start with a capital letter, unlike the
		// other keys.
		logger.debug("xxxx服务端返回的数据 tag156 UserflagChangeResult " + resData);
		BaseResponse baseRes = null;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				baseRes = new DKUserVerityData();
				DKUserVerityData userVerityData = (DKUserVerityData) baseRes;
				int retCode = jsonObj
						.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				userVerityData.setAccepTime(accept_time);
				if (retCode == 0) {
					String IsRealNameAuth = jsonObj
							.optString("IsRealNameAuth");
					String userIDCard = jsonObj
							.optString("userIDCard");
					String userPhoneNum = jsonObj
							.optString("userPhoneNum");
					String userRealName = jsonObj
							.optString("userRealName");
					String certificationType = jsonObj
							.optString("certificationType");
					String isEnterCashier = jsonObj
							.optString("IsEnterCashier");
					String comment = jsonObj
							.optString("comment");
					String title = jsonObj
							.optString("title");
					userVerityData.setIsRealNameAuth(IsRealNameAuth);
					userVerityData.setUserIDCard(userIDCard);
					userVerityData.setUserPhoneNum(userPhoneNum);
					userVerityData.setUserRealName(userRealName);
					userVerityData.setCertificationType(certificationType);
					userVerityData.setIsEnterCashier(isEnterCashier);
					userVerityData.setComment(comment);
					userVerityData.setTitle(title);
				}
				userVerityData.setErrorCode(retCode);
				userVerityData.setErrorString(retMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}

	/**
	 * 防沉迷接入
	 * 
	 * @param resData
	 * @return
	 * @throws JSONException
	 */
	public BaseResponse parsePreventAddiction(String resData)
			throws JSONException {
		// Same null rules as parseVerifyOpenInfo, but the code and message are stored before the
		// success branch. activeDuration and IsRealNameAuth default to 0, h5path to "" and adult
		// to false.
		logger.debug("xxxx tag159 Result " + resData);
		BaseResponse baseRes = null;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				baseRes = new DKPreventAddicaResult();
				DKPreventAddicaResult result = (DKPreventAddicaResult) baseRes;
				int retCode = jsonObj.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				result.setAccepTime(accept_time);
				result.setErrorCode(retCode);
				result.setErrorString(retMsg);
				if (retCode == 0) {
					int activeDuration = jsonObj
							.optInt("activeDuration");
					int IsRealNameAuth = jsonObj
							.optInt("IsRealNameAuth");
					String h5path = jsonObj
							.optString("h5path");
					JSONArray activePeriod = jsonObj
							.optJSONArray("activePeriod");
					boolean adult = jsonObj
							.optBoolean("adult");
					result.setActiveDuration(activeDuration);
					result.setIsRealNameAuth(IsRealNameAuth);
					result.setH5path(h5path);
					result.setAdult(adult);
					// Without activePeriod the setter is not called, so no array is attached. Each
					// element is taken as text through getString, so a number such as 8 is stored
					// as "8".
					if (activePeriod != null) {
						String[] periods = new String[activePeriod.length()];
						for (int i = 0; i < activePeriod.length(); i++) {
							periods[i] = activePeriod.getString(i);
						}
						result.setActivePeriod(periods);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}

	/**
	 * Same null rules and code-first order as parsePreventAddiction. intervalMs defaults to 0 and
	 * playableTime to false when missing, so a success reply without them reports a zero interval.
	 */
	public BaseResponse parseHeartbeat(String resData) {
		logger.debug("xxxx tag602 Result " + resData);
		BaseResponse baseRes = null;
		if (!TextUtils.isEmpty(resData)) {
			try {
				JSONObject jsonObj = new JSONObject(resData);
				baseRes = new HeartbeatResult();
				HeartbeatResult result = (HeartbeatResult) baseRes;
				int retCode = jsonObj.optInt("errorcode");
				String retMsg = jsonObj
						.optString("errormsg");
				String accept_time = jsonObj
						.optString("accept_time");
				result.setAccepTime(accept_time);
				result.setErrorCode(retCode);
				result.setErrorString(retMsg);
				if (retCode == 0) {
					int intervalMs = jsonObj.optInt("intervalMs");
					boolean playableTime = jsonObj.optBoolean("playableTime");
					String showPath = jsonObj.optString("showPath");
					result.setIntervalMs(intervalMs);
					result.setPlayableTime(playableTime);
					result.setShowPath(showPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseRes;
	}
}
