/*
 * Holds one immutable snapshot of the main screen's values: scan and clean states, memory and disk
 * figures, virus results, function cards and red-dot flags. As a data class it gets equals and
 * copy, so a new state can be built by copying with changed fields and compared against the
 * previous one.
 */
package com.syteza.safecenter.ui

import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem
import com.lenovo.performance.runningapp.RunningAppItem
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem
import com.zenderen.utils.mode.ResultEntity

/**
 * Every field has a default, so PhoneMainUiState() gives a starting state. The three result lists
 * default to null, but functionCards defaults to an empty list, so readers must handle null only
 * for those three.
 */
data class PhoneMainUiState(
    // 扫描状态
    val scanState: Int = SCAN_STATE_IDLE,

    // 内存加速
    val runningApps: List<RunningAppItem>? = null,
    val runningAppMemoryUsedPercent: Long = 0,
    val totalReleaseMemorySize: Long = 0,
    val runningAppMemorySize: String = "",
    val saveTime: Int = 0,
    val totalMemoryUsedPercent: Int = 0,
    val memoryBeyondThreshold: Boolean = false,
    val memoryUsedPercent: Int = 0,

    // 磁盘管理
    val junkInfo: List<FmCleanItem>? = null,
    val spaceBeyondThreshold: Boolean = false,
    val spaceUsedPercent: Int = 0,
    val spaceWarningThreshold: Long = 90,
    val unUsedStorage: String? = null,
    val noSystemCacheSize: Long = 0,
    val monthCleanJunkSize: Long = 0,
    val autoRunCount: Long = 0,
    val unSafeRubbishSize: Long = 0,
    val residualFileSize: Long = 0,
    val unSafeExceptionRubbish: Long = 0,

    // 病毒查杀
    val virusInfo: List<ResultEntity>? = null,
    val virusCount: Int = 0,

    // 清理状态
    val cleanState: Int = CLEAN_STATE_IDLE,
    val progress: Int = 0,

    // 功能卡片
    val functionCards: List<FunctionItem> = emptyList(),
    val rebindView: FunctionItem? = null,

    // 小红点
    val isShowAntiVirusRedPot: Boolean = false,
    val isShowAutoRunRedPot: Boolean = false,
    val isShowDiskCleanRedPot: Boolean = false,
    val isShowAccelerateRedPot: Boolean = false,
)
