/*
 * Display kinds for a deep-clean group row, held in FmDeepCleanItem.
 */
package com.lenovo.fmsafe.cleanmanager.model;

public enum FmDeepItemType {
    TEXT,
    NORMAL,
    IMAGE_MANAGE
}
