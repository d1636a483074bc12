/*
 * Reply holder whose packages list starts empty, so readers can iterate it without a null check
 * unless a parser replaces it. PackageItem is an inner, non-static class, so each item is created
 * through an enclosing response instance, as in response.new PackageItem().
 */
package com.bridetra.platform.single.net.response;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The white-listed games the server knows (tag 299) or their updates (tag 300), each with what
 * the device knows of it.
 */
public class PackageInfoResponse extends BaseResponse {
    public List<PackageItem> packages = new ArrayList<PackageItem>();

    public class PackageItem {
        public String packageName;
        /** The game id, which keys its download. */
        public String key;
        public String pkgSize;
        public String version;
        public String url;
        public String iconUrl;
        public String updateTip;
        public CharSequence appLabel;
        public String versionName;
        public String versionCode;
        public Drawable icon;
        public String apkMd5;
    }
}
