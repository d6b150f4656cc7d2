package com.syteza.safecenter.ui

/**
 * SCAN_STATE and CLEAN_STATE share the values 0 to 5, so a scanState value alone doesn't show
 * which flow set it.
 */
const val TAG = "PhoneMainViewModel"
/** 扫描状态：空闲 */
const val SCAN_STATE_IDLE = 0
/** 扫描状态：开始扫描 */
const val SCAN_STATE_START = 1
/** 扫描状态：扫描内存数据 */
const val SCAN_STATE_MEMORY = 2
/** 扫描状态：扫描磁盘数据 */
const val SCAN_STATE_SPACE = 3
/** 扫描状态：扫描病毒文件 */
const val SCAN_STATE_VIRUS = 4
/** 扫描状态：扫描完成 */
const val SCAN_STATE_COMPLETE = 5
/** 垃圾清理状态：空闲 */
const val CLEAN_STATE_IDLE = 0
/** 垃圾清理状态：开始清理 */
const val CLEAN_STATE_START = 1
/** 垃圾清理状态：清理内存缓存 */
const val CLEAN_STATE_MEMORY = 2
/** 垃圾清理状态：清理磁盘缓存 */
const val CLEAN_STATE_SPACE = 3
/** 垃圾清理状态：清理病毒文件 */
const val CLEAN_STATE_VIRUS = 4
/** 垃圾清理状态：清理完成 */
const val CLEAN_STATE_COMPLETE = 5
