/*
 * Kinds of cleanable items, from memory and cache to damaged APKs.
 */
package com.lenovo.fmsafe.cleanmanager.model;

public enum FmCleanItemType {
    MEMORY,
    CACHE,
    REMANENT,
    SYSTEMJUNK,
    DAMAGEDAPK
}
