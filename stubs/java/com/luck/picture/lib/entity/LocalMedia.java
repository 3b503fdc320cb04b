package com.luck.picture.lib.entity;

/**
 * Stand-in for the picture picker's chosen file (the picker is not served): the stand-in picker
 * hands back the file the phone's gallery chose, uncompressed.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
