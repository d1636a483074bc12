/*
 * Holds one download's fields and moves them between processes as a Parcelable. writeToParcel
 * writes twenty-three values in a fixed order, and CREATOR reads them back in that same order. The
 * first twenty-two feed the full constructor. The last one, sizeString, is assigned afterwards
 * because the constructor has no parameter for it. Fields with setters can change after
 * construction, while dlState, current, total, dlMag and md5 are fixed by the constructor or the
 * parcel. The no-argument constructor plus setters is the other way to fill one.
 */
package com.bridetra.platform.single.gameplus.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GamePlus download, as the download service and the gp_download_list table hold it.
 */
public class GPDownloadItemInput implements Parcelable {
    private String iconUrl;
    private String gameId;
    private String packageName;
    private String displayName;
    private String saveName;
    private String localPath;
    private int versionInt;
    private String version;
    private String downloadUrl;
    private long size;
    /**
     * Not a constructor parameter; it is set only through setSizeString or when read back from a
     * parcel, and this class has no getter for it.
     */
    private String sizeString;
    /**
     * dlState, current and total have getters but no setters, so a changed state or progress means
     * a new object, built through the constructor or a parcel.
     */
    private int dlState;
    private long current;
    private long total;
    private String promotion;
    private String bgurl;
    private int autoinstall;
    private int replace_other;
    private int iscellularable;
    private String pushicon;
    private String pushbg;
    /**
     * Like dlState, dlMag and md5 cannot change after construction.
     */
    private int dlMag;
    private String md5;

    /**
     * Leaves every reference field null and every number zero until the setters fill them;
     * dlState, current, total, dlMag and md5 keep those defaults because they have no setters.
     */
    public GPDownloadItemInput() {
    }

    /**
     * The parameter order is the parcel order: createFromParcel passes its reads straight in, so
     * reordering parameters here without reordering writeToParcel puts values into the wrong
     * fields.
     */
    public GPDownloadItemInput(String iconUrl, String gameId, String packageName, String displayName, String saveName,
                               String localPath, int versionInt, String version, String downloadUrl, long size,
                               int dlState, long current, long total, String promotion, String bgurl, int autoinstall,
                               int replace_other, int iscellularable, String pushicon, String pushbg, int dlMag, String md5) {
        this.iconUrl = iconUrl;
        this.gameId = gameId;
        this.packageName = packageName;
        this.displayName = displayName;
        this.saveName = saveName;
        this.localPath = localPath;
        this.versionInt = versionInt;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.dlState = dlState;
        this.current = current;
        this.total = total;
        this.promotion = promotion;
        this.bgurl = bgurl;
        this.autoinstall = autoinstall;
        this.replace_other = replace_other;
        this.iscellularable = iscellularable;
        this.pushicon = pushicon;
        this.pushbg = pushbg;
        this.dlMag = dlMag;
        this.md5 = md5;
    }

    public static final Creator<GPDownloadItemInput> CREATOR = new Creator<GPDownloadItemInput>() {
        @Override
        public GPDownloadItemInput createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in exactly the order
            // written. Parcel stores no field names: swapping two neighbouring readString calls
            // would put packageName's text into gameId with no error, and reading an int where a
            // string was written throws off every value after it.
            GPDownloadItemInput item = new GPDownloadItemInput(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(),
                    in.readLong(), in.readInt(), in.readLong(), in.readLong(), in.readString(), in.readString(),
                    in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt(),
                    in.readString());
            // Read last because writeToParcel writes sizeString after md5, as the twenty-third
            // value.
            item.sizeString = in.readString();
            return item;
        }

        @Override
        public GPDownloadItemInput[] newArray(int size) {
            return new GPDownloadItemInput[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(iconUrl);
        out.writeString(gameId);
        out.writeString(packageName);
        out.writeString(displayName);
        out.writeString(saveName);
        out.writeString(localPath);
        out.writeInt(versionInt);
        out.writeString(version);
        out.writeString(downloadUrl);
        out.writeLong(size);
        out.writeInt(dlState);
        out.writeLong(current);
        out.writeLong(total);
        out.writeString(promotion);
        out.writeString(bgurl);
        out.writeInt(autoinstall);
        out.writeInt(replace_other);
        out.writeInt(iscellularable);
        out.writeString(pushicon);
        out.writeString(pushbg);
        out.writeInt(dlMag);
        out.writeString(md5);
        out.writeString(sizeString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getVersionInt() {
        return versionInt;
    }

    public void setVersionInt(int versionInt) {
        this.versionInt = versionInt;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public int getDlState() {
        return dlState;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

    public int getAutoinstall() {
        return autoinstall;
    }

    public void setAutoinstall(int autoinstall) {
        this.autoinstall = autoinstall;
    }

    public int getReplace_other() {
        return replace_other;
    }

    public void setReplace_other(int replace_other) {
        this.replace_other = replace_other;
    }

    public int getIscellularable() {
        return iscellularable;
    }

    public void setIscellularable(int iscellularable) {
        this.iscellularable = iscellularable;
    }

    public String getPushicon() {
        return pushicon;
    }

    public void setPushicon(String pushicon) {
        this.pushicon = pushicon;
    }

    public String getPushbg() {
        return pushbg;
    }

    public void setPushbg(String pushbg) {
        this.pushbg = pushbg;
    }

    public int getDlMag() {
        return dlMag;
    }

    public String getMd5() {
        return md5;
    }
}
