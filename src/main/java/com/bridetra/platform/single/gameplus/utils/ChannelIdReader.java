/*
 * Scans a zip archive at the given path for the first entry whose name starts with the path
 * separator and, once separators are removed, with the configured prefix, and takes the text after
 * the first underscore as a channel id. The id is stored in a static SDK setting and in
 * preferences under "sdk_channel", then returned, so call lets the scan run as a task on an
 * executor.
 */
package com.bridetra.platform.single.gameplus.utils;

import android.content.Context;
import android.util.Log;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelIdReader implements Callable {
	private static final String PATH_SEPARATOR = File.separator + "";
	private String zipPath;
	private String channelPrefix;
	private Context context;
	@Override
	public Object call()
			throws Exception {
		return this.readChannelId();
	}
	public ChannelIdReader(String zipPath, String channelPrefix, Context context) {
		this.zipPath = zipPath;
		this.channelPrefix = channelPrefix;
		this.context = context;

	}
	public String readChannelId() throws Exception{
		String channelId = "";
		try {
			ZipFile zf= new ZipFile(this.zipPath);
			for (Enumeration entries= zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only non-blank entry names that begin with the separator are considered.
				if(entryName != null && entryName.trim().length()!= 0 && entryName.startsWith(PATH_SEPARATOR)) {
					// replace strips every separator in the name, not only the leading one.
					entryName = entryName.replace(PATH_SEPARATOR, "");
					if(entryName.startsWith(this.channelPrefix)){
						String[] tokens = entryName.split("_");
						// For a name "chan_abc_1" with prefix "chan", tokens[0] is "chan", so the
						// id is "abc_1" and later underscores survive; a name with no underscore
						// makes substring throw, which is not an IOException and leaves the
						// method.
						channelId = entryName.substring(tokens[0].length() + 1);
						DKSingleSDKSettings.SDK_CHANNELID = channelId;
						Log.e("", "channel id : " + channelId);
						PreferenceUtil.getInstance(this.context).putString("sdk_channel", channelId);
						// Stops at the first match, so later matching entries are ignored.
						break;
					}
				}
			}
			zf.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return channelId;
	}
}
