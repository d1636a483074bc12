/*
 * Parcelable with no fields: nothing is written and nothing is read, so every unparcelled object
 * is a fresh empty instance and only its type carries meaning.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks a China Mobile YBK billing handed to the pay center; it carries nothing else.
 */
public class DKCMYBKData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must also be read in CREATOR, in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<DKCMYBKData> CREATOR = new Creator<DKCMYBKData>() {
        @Override
        public DKCMYBKData createFromParcel(Parcel in) {
            return new DKCMYBKData();
        }

        @Override
        public DKCMYBKData[] newArray(int size) {
            return new DKCMYBKData[size];
        }
    };
}
