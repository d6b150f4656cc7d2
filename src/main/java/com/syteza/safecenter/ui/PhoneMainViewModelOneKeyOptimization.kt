package com.syteza.safecenter.ui

import kotlinx.coroutines.flow.update

/**
 * 一键优化：内存加速 + 垃圾清理 + 病毒查杀。
 *
 * - 若结果为空则跳过对应阶段；
 * - 整个流程逐阶段更新 scanState；
 * - 每个阶段使用 spendAsLeast 保证至少耗时 2 秒；
 * - 病毒查杀在内存/垃圾之后执行；
 * - 结束后刷新卡片并回到空闲状态。
 */
internal suspend fun PhoneMainViewModel.runOneKeyOptimization() {
    // 进入开始状态
    phoneMainUiState.update { it.copy(scanState = CLEAN_STATE_START) }
    // 短暂延迟
    kotlinx.coroutines.delay(50)

    // 1) 内存加速
    val apps = phoneMainUiState.value.runningApps
    if (!apps.isNullOrEmpty()) {
        phoneMainUiState.update { it.copy(scanState = CLEAN_STATE_MEMORY) }
        // The stage values are read from the state at this point, so anything an earlier stage
        // changed is already seen.
        spendAsLeast(2000, this::optimizationRunningApps)
    }

    // 2) 垃圾清理
    val noSysBytes = phoneMainUiState.value.noSystemCacheSize
    val garbage = phoneMainUiState.value.junkInfo
    // Junk cleaning needs both a positive non-system cache size and non-empty junk info; a zero
    // size skips it even with entries.
    if (noSysBytes > 0L && !garbage.isNullOrEmpty()) {
        phoneMainUiState.update { it.copy(scanState = CLEAN_STATE_SPACE) }
        spendAsLeast(2000, this::optimizationJunk)
    }

    // 3) 病毒查杀
    val virusList = phoneMainUiState.value.virusInfo
    if (!virusList.isNullOrEmpty()) {
        phoneMainUiState.update { it.copy(scanState = CLEAN_STATE_VIRUS) }
        spendAsLeast(2000, this::optimizationVirus)
    }

    // COMPLETE is set even when every stage was skipped.
    phoneMainUiState.update { it.copy(scanState = CLEAN_STATE_COMPLETE) }

    // 完成后刷新卡片
    refreshCard()

    // 短暂延迟
    kotlinx.coroutines.delay(50)

    // Progress is reset together with the idle state.
    phoneMainUiState.update { it.copy(progress = 0, scanState = CLEAN_STATE_IDLE) }
}
