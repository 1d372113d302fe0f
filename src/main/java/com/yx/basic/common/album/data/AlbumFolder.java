/*
 * Names one bucket and collects its pictures in the order they are added; MediaReader adds them
 * newest first.
 */
package com.yx.basic.common.album.data;

import java.util.ArrayList;

/**
 * A folder (bucket) of the album and its pictures.
 */
public class AlbumFolder {

    private String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes change the folder.
     */
    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile file) {
        albumFiles.add(file);
    }
}
