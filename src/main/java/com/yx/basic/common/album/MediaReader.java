/*
 * Queries the external image store for each picture's path, bucket name, MIME type, add date and
 * size, newest first, and turns each row into an AlbumFile placed in an AlbumFolder keyed by
 * bucket name. Rows whose path is null or whose file is gone are skipped, and the rest go through
 * keep, which applies the three optional filters. A caller builds one reader with its filters and
 * calls getAllImage; without permission to read pictures the result is an empty list.
 */
package com.yx.basic.common.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.album.data.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped by folder, newest first.
 */
public class MediaReader {

    /** Keeps (true) or drops a picture by one of its facts; null keeps all. */
    public interface Filter<T> {
        /**
         * Returns true to keep the value.
         */
        boolean filter(T value);
    }

    private final Context context;
    private final Filter<Long> sizeFilter;
    private final Filter<String> mimeFilter;
    private final Filter<Long> dateFilter;
    private final boolean filterVisibility;

    /** filterVisibility: keep pictures the filters drop out of the result (true) or not. */
    public MediaReader(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter, Filter<Long> dateFilter,
                       boolean filterVisibility) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.dateFilter = dateFilter;
        this.filterVisibility = filterVisibility;
    }

    /**
     * True when every non-null filter accepts its value, and always true when filterVisibility is
     * set; e.g. with a size filter that rejects 0 and filterVisibility false, a 0-byte picture is
     * dropped.
     */
    private boolean keep(long size, String mime, long date) {
        boolean pass = (sizeFilter == null || sizeFilter.filter(size))
                && (mimeFilter == null || mimeFilter.filter(mime))
                && (dateFilter == null || dateFilter.filter(date));
        return pass || filterVisibility;
    }

    /** The picture folders, in the order of their newest picture. */
    public ArrayList<AlbumFolder> getAllImage() {
        // LinkedHashMap keeps folders in insertion order, and rows arrive newest first, so a
        // folder's place is where its newest picture came up; a null bucket name is a valid key,
        // so such pictures share one folder.
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        // This order fixes the indexes read below: 0 path, 1 bucket, 2 MIME type, 3 add date, 4
        // size.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query may return null, in which case the loop doesn't run and no folders are
            // returned.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                long date = cursor.getLong(3);
                // The file check drops rows the store still lists whose file no longer exists; it
                // runs before the filters.
                if (path == null || !new File(path).exists() || !keep(cursor.getLong(4), cursor.getString(2), date)) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                file.setBucketName(bucket);
                file.setAddDate(date);
                AlbumFolder folder = folders.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(bucket);
                    folders.put(bucket, folder);
                }
                folder.addAlbumFile(file);
            }
        } catch (SecurityException ignored) {
            // no permission to read pictures: no folders
        }
        // A new list of the map's values, in the order folders were first met.
        return new ArrayList<>(folders.values());
    }
}
