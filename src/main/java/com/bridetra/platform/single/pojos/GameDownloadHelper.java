/*
 * Holds the recommended game the user picked and turns it into an install, a download or the
 * recommendation screen. Callers must call setGameData first, because download and startDownload
 * read gameData without checking it. checkDownLoad checks a game by its arguments, stores the
 * entry type and reports an impression statistic. It then installs a complete cached APK or
 * restarts a download from a stored record. download installs an APK that is already downloaded.
 * Otherwise it starts a direct download when the cross-recommend flag and the network allow, or
 * opens DKStartDownloadActivity. startDownload begins a download for gameData and reports the
 * matching download statistic.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.download.DownloadDirs;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.download.DownloadUtil;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.storage.GPDownloadManager;
import com.bridetra.platform.single.gameplus.utils.ApkUtil;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.suspend.SuspendCallback;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.io.File;

public class GameDownloadHelper {

	private static GameDownloadHelper instance = null;

	private DKRecommendGameData gameData;
	private SuspendCallback suspendCallback;
	private boolean isDialog;
	/**
	 * Only checkDownLoad sets this, and only after its two early rejections. statisticDownLoad
	 * reads it and startDownloadActivity puts it in the intent, so it keeps the last accepted
	 * entry type until the next check.
	 */
	private int downloadType;// 下载类型，用于统计
	/**
	 * This is static, so one value is shared by every caller. The three-argument setGameData
	 * resets it to 1, the four-argument one overwrites it, and startDownloadActivity forwards it
	 * in the intent.
	 */
	private static int gameFlag=1;
	private Logger logger = Logger.getLogger(GameDownloadHelper.class.getSimpleName());

	/**
	 * Creates the single shared instance on first use. Being synchronized, two threads calling
	 * this at the same moment still get the same object.
	 */
	public static synchronized GameDownloadHelper getInstance() {
		if (instance == null) {
			instance = new GameDownloadHelper();
		}
		return instance;
	}

	/**
	 * This overload resets gameFlag to 1, so a flag left by an earlier four-argument call is not
	 * carried into the next activity launch.
	 */
	public void setGameData(SuspendCallback call, DKRecommendGameData data,
			boolean isDialog) {
		gameFlag=1;
		this.gameData = data;
		this.suspendCallback = call;
		this.isDialog = isDialog;
		logger.debug("setGameData mDLData = " + gameData + " mIsDialog = "
				+ this.isDialog);
	}
	/**
	 * Same as the overload above, but it keeps the caller's flag instead of resetting it to 1.
	 */
	public void setGameData(SuspendCallback call, DKRecommendGameData data,
				  boolean isDialog,int flag) {
		this.gameData = data;
		this.suspendCallback = call;
		this.isDialog = isDialog;
		gameFlag=flag;
		logger.debug("setGameData mDLData = " + gameData + " mIsDialog = "
				+ this.isDialog);
	}

	/**
	 * download refreshes this from SdkManager2 on each call, and its download-show flag picks a
	 * direct download or the recommendation screen.
	 */
	private DKCrossRecommendData crossRecommendData;

	/* 启动游戏下载推荐界面 */
	private void startDownloadActivity(Context context) {
		Intent i = new Intent();
		// Android requires this flag when an activity is started from a context that is not an
		// Activity, such as an application context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, DKStartDownloadActivity.class);
		i.putExtra("intent_data_dk_down_load_game_data", gameData);
		i.putExtra("intent_data_dk_down_load_game_type", downloadType);// 下载类型，用于统计
		i.putExtra("intent_data_dk_down_load_game_flag", gameFlag);
		context.startActivity(i);
		// The callback is optional and is told only after the activity has been started.
		if (suspendCallback != null) {
			suspendCallback.onStartDownloadActivity();
		}
	}

	/* 启动下载 */
	public void download(Context context) {
		/* 判断是否已下载，是否需要提示下载 */
		if(DownloadManager.installIfDownloaded(context,
				DownloadManager.findEntity(gameData.getGameId())))
			return;
		// Reached only when installIfDownloaded found nothing to install, since a true result
		// returns early.
		crossRecommendData = SdkManager2.getInstance()
				.getRecommendData();
		// The direct path needs recommend data, a download-show flag of 0 and a network. Missing
		// data, any other flag value or no network opens the recommendation screen instead.
		if (crossRecommendData != null
				&& crossRecommendData.getFlagDownShow() == 0
				&& NetworkState.isNetworkAvailable(context)) {
			String iconUrl = gameData.getGameIconUrl();
			String apkName = gameData.getApkName();
			String gameId = gameData.getGameId();
			String gameName = gameData.getGameName();
			String downloadUrl = gameData.getGameDownloadUrl();
			String packageName = gameData.getPackageName();
			// Long.parseLong throws NumberFormatException for a null or non-numeric size before
			// the checks below run. A size of "0" parses and then fails the apkSize > 0 test.
			long apkSize = Long.parseLong(gameData.getApkSize());
			gameData.getStrVersionCode();
			long current = 0;
			GPDownloadItemInput dbInfo = GPDownloadManager.getInstance().getItem(
					gameId);
			if (dbInfo != null) {
				current = dbInfo.getCurrent();
			}
			// All three must hold. For example, a size of 2048 with a URL and package name
			// downloads, while a null package name only shows the toast.
			if (downloadUrl != null && packageName != null && apkSize > 0) {
				
				DownloadManager.download(context,gameData.getGameDownloadUrl(), gameData.getGameName(), gameData.getGameIconUrl(),
						gameData.getApkSize(), gameData.getGameId(), gameData.getPackageName());
			} else {
				Toast.makeText(context, "下载参数不正确", Toast.LENGTH_LONG)
						.show();
				// 下载参数不正确											
			}
		} else {
			startDownloadActivity(context);
		}
	}

	/**
	 * Does nothing when apkName, game id or URL is null, and it skips the installed and
	 * cached-file checks that checkDownLoad makes. The statistics use whatever downloadType the
	 * last accepted checkDownLoad left.
	 */
	public void startDownload(Context context) {

		String icon_url = gameData.getGameIconUrl();
		String apkName = gameData.getApkName();
		String gameid = gameData.getGameId();
		String strGameName = gameData.getGameName();
		String down_load_url = gameData.getGameDownloadUrl();
		String packageName = gameData.getPackageName();
		long apkSize = Long.parseLong(gameData.getApkSize());
		gameData.getStrVersionCode();

		if (apkName != null && gameid != null && down_load_url != null) {
			if (NetworkState.isNetworkAvailable()) {
				GPDownloadItemInput dbInfo = GPDownloadManager.getInstance().getItem(
						gameid);
				// A stored record in state 2 only shows the running-download message. No second
				// download starts and no statistic is reported.
				if (dbInfo != null
						&& dbInfo.getDlState() == 2) {
					Toast.makeText(
							context,
							ResourceHelper.getString(context, "dk_txt_download_running"),
							Toast.LENGTH_SHORT).show();// 正在下载
				} else {
					long current = 0;
					if (dbInfo != null) {
						current = dbInfo.getCurrent();
					}
					 // The parsed size goes back as text because DownloadManager.download takes it
					 // as a string, so 2048 becomes "2048".
					 DownloadManager.download(context, down_load_url, strGameName,
							icon_url, apkSize + "", gameid, packageName);
					// 启动成功统计
					statisticDownLoad(context, gameid);
				}

			} else {
				Toast.makeText(
						context,
						ResourceHelper.getString(context, "dk_payment_error_2003"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true when the request is handled here: a bad game id, the game already installed at
	 * versionCode, a complete cached APK sent to the installer, a state-2 record restarted, or no
	 * network. It returns false only when the network is up and no state-2 record exists.
	 */
	public boolean checkDownLoad(Context context, String gameid,
			String apkName, String apkSize, String packageName, int versionCode, int type) {
		boolean results = false;

		// An empty game id is rejected before anything else, so no type or statistic is recorded
		// for it.
		if (gameid == null || "".equals(gameid)) {
			Toast.makeText(context,
					ResourceHelper.getString(context, "dk_game_data_get_fail"),
					Toast.LENGTH_SHORT).show();
			return true;
		}

		if (AppInfoUtil.isInstalled(context, packageName, versionCode)) {
			Toast.makeText(context,
					ResourceHelper.getString(context, "dk_txt_game_installed"),
					Toast.LENGTH_SHORT).show();
			return true;
		}

		// Stored only after both rejections above, so a rejected check leaves the previous type in
		// place.
		downloadType = type;// 标识游戏下载入口
		logger.debug("checkDownLoad mType = " + downloadType);
		// 展示统计
		if (type == Constants.DOWNLOAD_TYPE_ADS_2) {
			StatisticsReporter.getInstance().report("ads_pv",
					gameid, "", 2);
			StatisticsReporter.getInstance().reportEvent(context, "10007", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_ADS_1) {
			StatisticsReporter.getInstance().report("ads_pv",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10008", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_INADS) {
			StatisticsReporter.getInstance().report("inads_pv",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10008", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_NOTICE) {
			StatisticsReporter.getInstance().report("notice_pv",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10009", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_AGAME_1) {
			StatisticsReporter.getInstance().report("agame_pv",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10003", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_AGAME_2) {
			StatisticsReporter.getInstance().report("agame_pv",
					gameid, "", 2);
			StatisticsReporter.getInstance().reportEvent(context, "10003", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_SUSPEND2) {
			StatisticsReporter.getInstance().report(
					"statistics_suspend2_pv", gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10003", gameid);
		} else if (type == Constants.DOWNLOAD_TYPE_BOUTIQUE) {
			StatisticsReporter.getInstance().report("statistics_boutique_pv",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10003", gameid);
		}
		// file_path is only logged. The APK is looked up in DownloadDirs' cache directory,
		// obtained with GamePlusAPI's context rather than the argument, under a file name
		// DownloadUtil derives from the game id.
		File file_path = context.getExternalFilesDir(null);
		String cache_path_filename = DownloadDirs.getInstance(GamePlusAPI.getInstance().getContextInstance())
				.getCacheDir()
				+ "/"
				+ DownloadUtil.toApkFileName(gameid);
		
		// 判断需要下载的app是否存在
		File file_apk = new File(cache_path_filename);
		logger.debug("checkDownLoad file_path = " + file_path + " file_apk = "
				+ file_apk+"apksize = "+apkSize);
		// A cached file counts as complete only when its length equals apkSize exactly. For
		// example, "1048576" needs a 1048576-byte file, and a shorter partial file falls through
		// to the network branch.
		if (file_apk.exists()  // 判断是否下载完成
				&& file_apk.length() == Long.valueOf(apkSize)) {
			if (ApkUtil.checkApk(cache_path_filename, context)) {
				AppInfoUtil.installApk(context, file_apk); // 下载完成,直接安装
				return true;
			} else {
				// A full-size file that fails ApkUtil.checkApk is deleted, then the network branch
				// runs as if nothing was cached.
				file_apk.delete();
			}
		} 
		
			if (NetworkState.isNetworkAvailable()) {
				GPDownloadItemInput dbInfo = GPDownloadManager.getInstance().getItem(
						gameid);
				// For a state-2 record the download restarts from the record's URL, name, icon,
				// total and package rather than from the arguments. The version and current values
				// are only logged.
				if (dbInfo != null
						&& dbInfo.getDlState() == 2) {
					String iconUrl = dbInfo.getIconUrl();
					String strGameName2 = dbInfo.getSaveName();
					String down_load_url2 = dbInfo.getDownloadUrl();
					String packageName2 = dbInfo.getPackageName();
					long apkSize2 = dbInfo.getTotal();
					String versionCode2 = dbInfo.getVersion();
					long current2 = 0;
					if (dbInfo != null) {
						current2 = dbInfo.getCurrent();
					}
					
					
					DownloadManager.download(context,down_load_url2, strGameName2, iconUrl,
							apkSize2 + "", gameid, packageName2);
					logger.info(
							"startDownload  dbInfo2:"+dbInfo 
							+ "\niconUrl:" + iconUrl
							 +" gameid:"+gameid+
							" apkname:"+apkName +
							" gamename2:"+strGameName2+
							" downloadUrl2:"+down_load_url2+
							" packageName:"+packageName2+
							" apkSize:"+apkSize2+
							" version:"+versionCode2+
							" current:"+current2);
					results = true;
				} else {
					results = false;
				}
			} else {
				Toast.makeText(context,
						ResourceHelper.getString(context, "dk_payment_error_2003"),
						Toast.LENGTH_SHORT).show();
				// No network still counts as handled, so the caller gets true after the toast.
				results = true;
			}
		
		return results;
	}

	/**
	 * Reports the download-start statistic that pairs with the impression report in checkDownLoad,
	 * chosen by the stored downloadType. An unmatched type reports nothing.
	 */
	private void statisticDownLoad(Context context, String gameid) {
		logger.debug("statisticDownLoad  gameid = " + gameid
				+ " mType = " + downloadType);
		if (downloadType == Constants.DOWNLOAD_TYPE_ADS_2) {
			StatisticsReporter.getInstance().report("ads_download",
					gameid, "", 2);
			StatisticsReporter.getInstance().reportEvent(context, "10007", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_ADS_1) {
			StatisticsReporter.getInstance().report("ads_download",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10007", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_INADS) {
			StatisticsReporter.getInstance().report("inads_download",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10008", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_NOTICE) {
			StatisticsReporter.getInstance().report("notice_download",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10009", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_AGAME_1) {
			StatisticsReporter.getInstance().report(
					"statistics_single_game_download", gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10004", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_AGAME_2) {
			StatisticsReporter.getInstance().report(
					"statistics_single_game_download", gameid, "", 2);
			StatisticsReporter.getInstance().reportEvent(context, "10004", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_SUSPEND2) {
			StatisticsReporter.getInstance().report(
					"statistics_suspend2_download", gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10004", gameid);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_BOUTIQUE) {
			StatisticsReporter.getInstance().report("statistics_boutique_download",
					gameid, "", 1);
			StatisticsReporter.getInstance().reportEvent(context, "10004", gameid);
		}
	}
}
