/*
 * Holds one picture's path, bucket name and add date, and can travel in a Parcel, e.g. in Intent
 * extras. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.yx.basic.common.album.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the album.
 */
public class AlbumFile implements Parcelable {

    private String path;
    private String bucketName;
    private long addDate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** When it was added, in seconds. */
    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public AlbumFile() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: path, bucket name, add date; changing one
     * side without the other shifts the values into the wrong fields.
     */
    protected AlbumFile(Parcel in) {
        path = in.readString();
        bucketName = in.readString();
        addDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(bucketName);
        dest.writeLong(addDate);
    }

    @Override
    public int describeContents() {
        // No file descriptors in the content, so no special flags.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild AlbumFile objects and arrays from a
     * Parcel.
     */
    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
