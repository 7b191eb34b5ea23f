/*
 * Carries a broadcast's result state across a binder in a Parcel. writeToParcel writes the six
 * fields in one fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.dralerio.droidplugin.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result state of a broadcast as its receiver got it, handed on to the receivers of the clones.
 */
public class BroadcastOptions implements Parcelable {
    public int resultCode;
    public String resultData;
    public Bundle resultExtras;
    public boolean ordered;
    public boolean sticky;
    public int sendingUser;

    public BroadcastOptions() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later read.
     */
    protected BroadcastOptions(Parcel in) {
        resultCode = in.readInt();
        resultData = in.readString();
        // The bundle gets this class's loader, so classes inside the extras are looked up there
        // when they are unparceled.
        resultExtras = in.readBundle(getClass().getClassLoader());
        // Booleans travel as ints, 1 or 0; any nonzero int reads back as true.
        ordered = in.readInt() != 0;
        sticky = in.readInt() != 0;
        sendingUser = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(resultData);
        dest.writeBundle(resultExtras);
        dest.writeInt(ordered ? 1 : 0);
        dest.writeInt(sticky ? 1 : 0);
        dest.writeInt(sendingUser);
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so no content flags are reported.
        return 0;
    }

    public static final Creator<BroadcastOptions> CREATOR = new Creator<BroadcastOptions>() {
        @Override
        public BroadcastOptions createFromParcel(Parcel in) {
            return new BroadcastOptions(in);
        }

        @Override
        public BroadcastOptions[] newArray(int size) {
            return new BroadcastOptions[size];
        }
    };
}
