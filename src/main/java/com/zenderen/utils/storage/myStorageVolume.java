/*
 * Pairs a path string with the isfuse flag; the constructor sets both, and fuse() and getPath()
 * read them.
 */
package com.zenderen.utils.storage;

public class myStorageVolume {
    private boolean isfuse = false;
    String path = null;

    public myStorageVolume(boolean isfuse, String path) {
        this.isfuse = isfuse;
        this.path = path;
    }

    public boolean fuse() {
        return isfuse;
    }

    public String getPath() {
        return path;
    }
}
