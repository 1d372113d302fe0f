package com.yx.basic.common.album.data;

/**
 * A picture of the album.
 */
public class AlbumFile {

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
}
