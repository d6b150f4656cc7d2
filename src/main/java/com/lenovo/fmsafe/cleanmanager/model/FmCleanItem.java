package com.lenovo.fmsafe.cleanmanager.model;

/**
 * One row of a junk-clean summary: a display name, its size in bytes and its kind.
 */
public class FmCleanItem {

    private final String name;
    private final long size;
    private final FmCleanItemType type;

    public FmCleanItem(String name, long size, FmCleanItemType type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public FmCleanItemType getType() {
        return type;
    }
}
