package com.android.internal.os;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IBinder that travels in a Bundle.
 */
public class ParcelBinder implements Parcelable {
    private final IBinder binder;

    public ParcelBinder(IBinder binder) {
        this.binder = binder;
    }

    public IBinder getIbinder() {
        return binder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelBinder> CREATOR = new Creator<ParcelBinder>() {
        @Override
        public ParcelBinder createFromParcel(Parcel in) {
            return new ParcelBinder(in.readStrongBinder());
        }

        @Override
        public ParcelBinder[] newArray(int size) {
            return new ParcelBinder[size];
        }
    };
}
