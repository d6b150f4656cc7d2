/*
 * Drives the phone's main safety screen. It builds the tile lists, runs a staged check of
 * running-app memory, disk junk and viruses, and offers a one-key run that clears what that check
 * found. Every result lands in one MutableStateFlow of PhoneMainUiState, changed only through
 * update with copy, so the UI reads scanState, cleanState and the gathered data from one place.
 * The init block obtains the scanner, refreshes the UI, starts rescan and refreshes the cards.
 * rescan fills runningApps, junkInfo and virusInfo, and runOneKeyOptimization later reads exactly
 * those fields to pick its stages, while the two nested classes turn scan and clean callbacks back
 * into suspended coroutines.
 */
package com.syteza.safecenter.ui

import android.content.Context
import android.os.SystemClock
import android.text.format.Formatter
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType
import com.lenovo.performance.external_interface.AccelerateInterface
import com.lenovo.performance.runningapp.RunningAppItem
import com.lenovo.performance.runningapp.RunningAppManager
import com.lenovo.performance.util.SystemMemory
import com.lenovo.safecenter.Model.ActionsAgent
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem
import com.lenovo.safecenter.Model.TransactionController
import com.lenovo.safecenter.SafeCenterApplication
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager
import com.lenovo.safecenter.antivirus.external.AntiVirusInterface
import com.lenovo.safecenter.antivirus.utils.VirusUtils
import com.lenovo.safecenter.cleanmanager.external.DiskScanInterface
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey
import com.lenovo.safecenter.services.HealthScanner
import com.lenovo.safecenter.utils.DefaultPreferenceUtils
import com.syteza.safecenter.R
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils
import com.zenderen.utils.mode.ResultEntity
import com.zenderen.utils.services.SafeCenterSharedPrefs
import java.text.Collator
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tmsdk.common.module.qscanner.QScanListener
import tmsdk.common.module.qscanner.QScanResultEntity
import tmsdk.common.module.qscanner.QScannerManagerV2
import tmsdk.fg.creator.ManagerCreatorF

/**
 * SCAN_STATE values go to scanState (the scan) and CLEAN_STATE values to cleanState (the one-key
 * run); both use 0 to 5.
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

/**
 * The context passed in must be the SafeCenterApplication instance, because the first field casts
 * it and any other Context throws ClassCastException during construction.
 */
class PhoneMainViewModel(private val context: Context) : ViewModel() {
    /**
     * This shared controller supplies the models, thresholds and red-dot agent whose values are
     * copied into the UI state.
     */
    private val transactionController: TransactionController =
        (context as SafeCenterApplication).transactionControllerOrCreate
    val actionsAgent = ActionsAgent(context, transactionController)
    private val functionCardManager = transactionController.functionCardManager
    /**
     * Both lists are filled once in init, in display order. They are plain lists outside the state
     * flow, so later changes to them do not pass through phoneMainUiState.
     */
    val items = mutableListOf<MainItem>()
    val otherTools = mutableListOf<MainItem>()
    /**
     * All writers use update with copy, so coroutines on different dispatchers each set only their
     * own fields without dropping one another's writes.
     */
    val phoneMainUiState = MutableStateFlow(PhoneMainUiState())
    private val runningAppManager = RunningAppManager(context)
    private val db = AntiVirusDBManager.getDBManger(context)
    /**
     * The field stays null until the init coroutine obtains the scanner, and stays null if both
     * attempts fail. Every call on it is a safe call, so with no scanner the virus passes end at
     * once.
     */
    private var qScannerManagerV2: QScannerManagerV2? = null
    init {
        // The first four main tiles carry a second string resource as a subtitle; the last two
        // pass action by name and have none.
        items.add(
            MainItem(
                R.id.space_clean,
                R.drawable.space,
                R.string.manui_spaceclean,
                R.string.manui_available_space,
                {}
            )
        )
        items.add(
            MainItem(
                R.id.memory_accelerate,
                R.drawable.accelerate,
                R.string.opti_name,
                R.string.manui_funccard_promptopt_memory_title,
                {}
            )
        )
        items.add(
            MainItem(
                R.id.auto_run,
                R.drawable.autostart,
                R.string.auto_start,
                R.string.manui_autorun_remain13,
                {}
            )
        )
        items.add(
            MainItem(
                R.id.virus_scan,
                R.drawable.virus,
                R.string.antivirusapp_name,
                R.string.main_phone_tile_no_virus,
                {}
            )
        )
        items.add(
            MainItem(
                R.id.net_manager,
                R.drawable.traffic,
                R.string.manui_funccard_funcopenguide_trafficmonitor_title,
                action = {}
            )
        )
        items.add(
            MainItem(
                R.id.permission_manager,
                R.drawable.privacy,
                R.string.anti_privacy,
                action = {}
            )
        )

        // The tool entries carry only id, icon, title and action.
        otherTools.add(
            MainItem(
                R.id.find_phone,
                R.drawable.tool_findphone,
                R.string.tool_title_findphone,
                action = {}
            )
        )
        otherTools.add(
            MainItem(
                R.id.app_lock,
                R.drawable.tool_applock,
                R.string.tool_title_applock,
                action = {}
            )
        )
        otherTools.add(
            MainItem(
                R.id.app_clone,
                R.drawable.tool_appclone,
                R.string.manui_application_clone,
                action = {}
            )
        )
        otherTools.add(
            MainItem(
                R.id.battery_manager,
                R.drawable.tool_batterymanage,
                R.string.tool_title_batterymanage,
                action = {}
            )
        )
        otherTools.add(
            MainItem(
                R.id.intercept_manager,
                R.drawable.tool_harass,
                R.string.tool_title_harass,
                action = {}
            )
        )
        // The coroutine runs on viewModelScope, so it is cancelled with the ViewModel. The scanner
        // must be set before rescan starts, because rescan's virus stage reads this field.
        viewModelScope.launch{
            // On the first failure the scanner application is initialised and getManager is
            // retried once; a second failure is logged and yields null.
            qScannerManagerV2 = try {
                ManagerCreatorF.getManager<QScannerManagerV2>(QScannerManagerV2::class.java)
            } catch (e: Exception) {
                Log.d(TAG, "qScannerManagerV2", e)
                AntiVirusInterface.initTMSApplication(context, false)
                try {
                    ManagerCreatorF.getManager<QScannerManagerV2>(QScannerManagerV2::class.java)
                } catch (e: Exception) {
                    Log.w(TAG, "getManager 2", e)
                    null
                }
            }
            // initScanner runs only when a scanner exists, and its result is only logged.
            val initScanner = qScannerManagerV2?.initScanner()
            Log.d(TAG, "init scanner $initScanner")
            // refreshUi suspends until it finishes. rescan only launches its own coroutine and
            // returns, so the refreshCard below runs alongside the scan.
            refreshUi()
            rescan()
            refreshCard()
        }
    }

    fun getContext() = context

    /**
     * Reruns the health scan and the memory scan and reloads the stored virus list on
     * Dispatchers.Default. It then copies the last stored junk sizes and the storage and autorun
     * figures into the state and refreshes the cards, without rescanning the disk.
     */
    suspend fun refreshUi() = withContext(Dispatchers.Default){
        HealthScanner.getInstance(context).scan()
        scanMemory()
        val virusAppsInfo = db.virusAppsInfo
        // A null list and an empty list are both stored as null with a count of 0, so the UI and
        // the one-key run treat them alike.
        if ((virusAppsInfo?.size ?: 0) > 0) {
            phoneMainUiState.update {
                it.copy(
                    virusInfo = virusAppsInfo,
                    virusCount = virusAppsInfo.size
                )
            }
        } else {
            phoneMainUiState.update {
                it.copy(
                    virusInfo = null,
                    virusCount = 0
                )
            }
        }
        val cacheSize =
            LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_cache_size", 0L)
        val systemCacheSize =
            LenovoSharePrefsUtils.getLong(context, "clean_last_system_cache_size", 0L)
        val remanentSize = LenovoSharePrefsUtils.getLong(
            context,
            "cleanmgr_fm_key_remanent_size",
            0
        )
        val systemJunkSize = LenovoSharePrefsUtils.getLong(
            context,
            "cleanmgr_fm_key_systemjunk_size",
            0
        )

        val damagedApkSize = LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_damagedapk_size",0L)
        // The total is the sum of four stored sizes; for example, 300 cache, 50 remanent, 100
        // system junk and 0 damaged APK give 450.
        val totalJunkSize = cacheSize + remanentSize + systemJunkSize + damagedApkSize
        phoneMainUiState.update {
            // These values are read inside the update lambda, which update may run again if
            // another writer changes the state at the same moment.
            val spacePercent = transactionController.models.storagePercent
            val unusedStorageSpace = transactionController.models.unusedStorage
            it.copy(
                spaceUsedPercent = spacePercent,
                unUsedStorage = unusedStorageSpace,
                noSystemCacheSize = totalJunkSize,
                autoRunCount = transactionController.models.autorunAppCount,
                totalMemoryUsedPercent = SystemMemory.getUsedPercentage(this@PhoneMainViewModel.context)
            )
        }
        refreshCard()
    }

    /**
     * Runs a staged scan in a new coroutine and returns at once. Each stage sets scanState before
     * its work starts and lasts at least SPEND_AT_LEAST_MILLIS.
     */
    fun rescan(){
        Log.d(TAG, "rescan")
        viewModelScope.launch {
            // START is replaced by MEMORY straight away, and because StateFlow keeps only the
            // latest value, a collector may never see START.
            phoneMainUiState.update {
                it.copy(scanState = SCAN_STATE_START)
            }
            phoneMainUiState.update {
                it.copy(scanState = SCAN_STATE_MEMORY)
            }
            spendAsLeast(SPEND_AT_LEAST_MILLIS) {
                scanMemory()
            }
            phoneMainUiState.update {
                it.copy(scanState = SCAN_STATE_SPACE)
            }
            spendAsLeast(SPEND_AT_LEAST_MILLIS) {
               scanDisk()
            }
            // When the last recorded virus scan is recent, the virus stage is skipped and
            // scanState goes straight from SPACE to COMPLETE.
            if (isNeedScanVirus()) {
                phoneMainUiState.update {
                    it.copy(scanState = SCAN_STATE_VIRUS)
                }
                try {
                    spendAsLeast(SPEND_AT_LEAST_MILLIS) {
                        scanVirus()
                    }
                    // The time is recorded only after scanVirus returns without error, so a failed
                    // virus scan is tried again on the next rescan.
                    DefaultPreferenceUtils.recordLastVirusSmartScanTime(System.currentTimeMillis())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "scanVirus", e)
                }
            }
            // Cards are rebuilt before COMPLETE is set, so the new cards are already in the state
            // when the final scan state appears.
            refreshCard()
            phoneMainUiState.update { it.copy(scanState = SCAN_STATE_COMPLETE) }
        }
    }
    /**
     * Scans the option data, reruns the health scan and refreshes the card manager, then copies
     * the card list and the four red-dot flags into the state in one update.
     */
    suspend fun refreshCard() = withContext(Dispatchers.Default){
        functionCardManager.scanOptItemData()
        HealthScanner.getInstance(context).scan()
        functionCardManager.refreshUI()
        Log.d(TAG, "refreshCard ${functionCardManager.functionCards.size}")
        phoneMainUiState.update {
            it.copy(
                functionCards = functionCardManager.functionCards,
                isShowAccelerateRedPot = transactionController.redPotAgent.isShowAccelerateRedPot,
                isShowAntiVirusRedPot = transactionController.redPotAgent.isShowAntiVirusRedPot,
                isShowAutoRunRedPot = transactionController.redPotAgent.isShowAutoRunRedPot,
                isShowDiskCleanRedPot = transactionController.redPotAgent.isShowDiskCleanRedPot
            )
        }

    }
    /**
     * Moves the card action onto Dispatchers.Default; the body switches back to Main only for the
     * button changes.
     */
    suspend fun handleCardClick(fi: FunctionItem) = withContext(Dispatchers.Default) {
        handleCardClickBody(fi)
    }

    /**
     * Runs the action, then waits out whatever remains of asLeast. For example, with 2000 and an
     * action taking 700 ms it delays 1300 ms, while an action taking 2500 ms gets no delay.
     * elapsedRealtime keeps wall-clock changes out of the measurement, and if the action throws,
     * no delay happens.
     */
    private suspend fun spendAsLeast(asLeast: Long = 0, action: suspend () -> Unit){
        val curTime = SystemClock.elapsedRealtime()
        action()
        val newTime = SystemClock.elapsedRealtime()
        if (asLeast <= 0) {
            return
        }
        val spent = newTime - curTime
        if (spent >= asLeast) {
            return
        }
        delay(asLeast - spent)
    }
    /**
     * Collects the running launcher apps and sums their memory, then works out that sum as a
     * percentage of device RAM. It stores the apps, the formatted size, the saved-time estimate
     * and the controller's memory figures.
     */
    private suspend fun scanMemory() = withContext(Dispatchers.Default){
        val runningAppList = mutableListOf<RunningAppItem>()
        // When manual cleaning is unavailable, nothing is added, so the total stays 0.
        if (AccelerateInterface.checkManualCleanAvailable(context)) {
            val apps = runningAppManager.runningAppItemOnlyInLauncher
            // compareRunningApps puts smaller memory sizes first and breaks ties by label.
            apps.sortWith(Comparator { ra1,
                                       ra2 ->
                compareRunningApps(ra1, ra2)
            })
            apps.forEach {
                runningAppList.add(it)
            }
        }
        var totalReleaseMemory = 0L
        runningAppList.forEach {
            totalReleaseMemory += it.memorySize
        }
        var totalDeviceMemory = SystemMemory.getDeviceRAM()
        // A RAM value of 0 or below falls back to 2048, so the division below never divides by
        // zero.
        if (totalDeviceMemory <= 0) {
            totalDeviceMemory = 2048
        }
        // Integer arithmetic truncates at each step. With 536870912 of app memory and a RAM value
        // of 2048, 100 * 536870912 / 1024 / 1024 gives 51200, and 51200 / 2048 gives 25.
        // Multiplying by 100 first keeps small shares from truncating to 0.
        val memoryUsedPercent =
            100 * totalReleaseMemory / 1024 / 1024 / totalDeviceMemory
        val totalMemoryUsedPercent =
            SystemMemory.getUsedPercentage(context)


        val memoryBeyondThreshold = transactionController.isMemBeyondThreshold
        // An empty result is reported as no list at all
        val runningApps = if (runningAppList.isEmpty()) null else runningAppList
        Log.d(TAG, "scanMemory totalDeviceMemory $totalDeviceMemory totalMemoryUsedPercent $totalMemoryUsedPercent memoryUsedPercent $memoryUsedPercent " +
                " memoryUsedPercent ${transactionController.models.usedMemPercentage} " +
                " totalMemoryUsedPercent $totalMemoryUsedPercent")
        phoneMainUiState.update {
            it.copy(
                runningApps = runningApps,
                runningAppMemoryUsedPercent = memoryUsedPercent,
                totalReleaseMemorySize = totalReleaseMemory,
                runningAppMemorySize =
                Formatter.formatFileSize(context, totalReleaseMemory),
                saveTime = AccelerateInterface.getSavedTimeByCleanPercent(context, memoryUsedPercent.toInt()),
                totalMemoryUsedPercent = totalMemoryUsedPercent,
                memoryBeyondThreshold = memoryBeyondThreshold,
                memoryUsedPercent = transactionController.models.usedMemPercentage
            )
        }
    }
    /**
     * Returns the size difference when sizes differ, so the ordering is ascending. Equal sizes
     * fall back to a Locale.CHINA collator on appLable.
     */
    private fun compareRunningApps(ra1: RunningAppItem, ra2: RunningAppItem): Int{
        return if (ra1.memorySize != ra2.memorySize) {
            ra1.memorySize - ra2.memorySize
        } else {
            val comparator = Collator.getInstance(Locale.CHINA)
            comparator.compare(ra1.appLable, ra2.appLable)
        }
    }
    /**
     * Restarts the disk scan service, then builds the junk list from the sizes stored in shared
     * preferences. It also copies the storage thresholds, unused space, the monthly cleaned total
     * and the autorun count into the state.
     */
    private suspend fun scanDisk() = withContext(Dispatchers.Default) {
        DiskScanInterface.restartScan(context)
        val list = mutableListOf<FmCleanItem>()
        val cacheSize = LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_cache_size", 0L)
        val systemCacheSize = LenovoSharePrefsUtils.getLong(context, "clean_last_system_cache_size", 0L)
        val remanentSize =
            LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_remanent_size", 0)
        val systemJunkSize =
            LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_systemjunk_size", 0)
        val damagedApkSize =
            LenovoSharePrefsUtils.getLong(context, "cleanmgr_fm_key_damagedapk_size", 0L)
        // The running flag and the last manual clean time decide, in the condition below, whether
        // the junk items are listed at all.
        val isCleaning = LenovoSharePrefsUtils.getBoolean(context, "is_clean_doing", false)
        val manualCleanTime = LenovoSharePrefsUtils.getLong(context, "last_manual_clean_time", 0L)
        val totalJunkSize = cacheSize + remanentSize + systemJunkSize + damagedApkSize
        val totalCleanedSize =
            LenovoSharePrefsUtils.getLong(context, "clean_total_cleaned_monthly_size_value", 0L)
        Log.d(TAG, "scanDisk cleaning $isCleaning manualCleanTime $manualCleanTime cacheSize $cacheSize systemJunkSize $systemJunkSize")
        // Junk items are listed unless a manual clean is running and started within the last 10 minutes,
        // except when junk was found within 5 minutes of that clean
        if (!isCleaning || System.currentTimeMillis() - manualCleanTime > 600000L
            || totalJunkSize > 0 && System.currentTimeMillis() - manualCleanTime < 300000L) {
            // For example, a clean running that started 420000 ms ago fails both time checks,
            // since 420000 is not over 600000 nor under 300000, so junkInfo becomes an empty list.
            // When the list is filled, all four items go in, even those of size 0.
            list.add(FmCleanItem(context.getString(R.string.cleanmgr_fm_cleanitem_cache), cacheSize, FmCleanItemType.CACHE))
            list.add(FmCleanItem(context.getString(R.string.cleanmgr_fm_cleanitem_remanent), remanentSize, FmCleanItemType.REMANENT))
            list.add(
                FmCleanItem(
                    context.getString(R.string.cleanmgr_fm_cleanitem_systemjunk),
                    systemJunkSize,
                    FmCleanItemType.SYSTEMJUNK
                )
            )
            list.add(
                FmCleanItem(
                    context.getString(R.string.cleanmgr_fm_cleanitem_damaged_apk), damagedApkSize,
                    FmCleanItemType.DAMAGEDAPK
                )
            )
        }
        // noSystemCacheSize gets the full total even when the list was left empty.
        phoneMainUiState.update {
            it.copy(
                junkInfo = list,
                noSystemCacheSize = totalJunkSize,
                spaceBeyondThreshold = transactionController.isSpaceBeyondThreshold,
                spaceUsedPercent = transactionController.models.storagePercent,
                spaceWarningThreshold = transactionController.models.spaceThreshold,
                unUsedStorage = transactionController.models.unusedStorage,
                monthCleanJunkSize = totalCleanedSize,
                autoRunCount = transactionController.models.autorunAppCount

            )
        }
    }
    /**
     * Runs three scanner passes in turn: uninstalled APK files, installed packages, and installed
     * packages with the getInstallPkgInZSpace filter. Each pass suspends until its listener
     * resumes it, and the listener writes the hits to the database. Once all three finish, the
     * stored virus list is copied into the state.
     */
    private suspend fun scanVirus() = withContext(Dispatchers.Default){
        Log.d(TAG, "scanVirus")
        // Cloud scan mode only when cloud monitoring is on and the network is available
        val scanVersion =
            if (!VirusUtils.getCloudMornitor(context) || !VirusUtils.isNetworkAvailable(context)) {
                2
            } else {
                6
            }
        // With no scanner, the elvis resumes with 0 at once and the pass is skipped. An
        // onScanError resumes with an exception, which ends scanVirus and skips the later passes.
        suspendCancellableCoroutine<Int> { continuation ->
            qScannerManagerV2?.scanUninstallApks(
                scanVersion,
                null,
                VirusScanListener(this@PhoneMainViewModel, 0, continuation),
                0L
            ) ?: continuation.resume(0)
        }
        suspendCancellableCoroutine<Int> { continuation ->
            qScannerManagerV2?.scanInstalledPackages(
                2,
                null,
                VirusScanListener(this@PhoneMainViewModel, 0, continuation),
                4,
                10000L
            ) ?: continuation.resume(0)
        }
        // Only the third pass receives this filter; the first two pass null.
        val filter = VirusUtils.getInstallPkgInZSpace(context)
        suspendCancellableCoroutine<Int> { continuation ->
            qScannerManagerV2?.scanInstalledPackages(
                2,
                filter,
                VirusScanListener(this@PhoneMainViewModel, 0, continuation),
                4,
                10000L
            ) ?: continuation.resume(0)
        }
        // As in refreshUi, an empty or null database result clears virusInfo and sets the count to
        // 0.
        val virusAppsInfo = db.virusAppsInfo
        Log.d(TAG, "scanVirus ${virusAppsInfo?.size ?: 0}")
        if ((virusAppsInfo?.size ?: 0) > 0) {
            phoneMainUiState.update {
                it.copy(
                    virusInfo = virusAppsInfo,
                    virusCount = virusAppsInfo.size
                )
            }
        } else {
            phoneMainUiState.update {
                it.copy(
                    virusInfo = null,
                    virusCount = 0
                )
            }
        }

    }

    /**
     * The returned Job is the outer coroutine; runOneKeyOptimization runs in a second coroutine
     * launched separately on viewModelScope.
     */
    fun oneKeyOptimization() : Job{
        return viewModelScope.launch {
            Log.d(TAG, "oneKeyOptimization")
            viewModelScope.launch {
                runOneKeyOptimization()
            }
        }
    }
    /**
     * Sets the manual clean time and calls stopAllExcludeNotChecked, then clears runningApps, so a
     * repeated one-key run skips the memory stage until a scan refills it.
     */
    private suspend fun cleanMemory() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanMemory")
        AccelerateInterface.updateManualCleanTimeFlag(context)
        AccelerateInterface.stopAllExcludeNotChecked(context, null)
        phoneMainUiState.update { it.copy(runningApps = null) }
    }
    /**
     * Suspends until the callback resumes it. That happens when deletion starts, so junkInfo is
     * cleared before any result arrives.
     */
    private suspend fun cleanDisk() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanDisk")
        suspendCancellableCoroutine<Unit> { continuation ->
            WatchListInterface.cleanJunk(
                context, false, false, null,
                PhoneMainViewModelCleanDiskCallback(
                    continuation
                )
            )
        }
        phoneMainUiState.update { it.copy(junkInfo = null) }
    }
    /**
     * Runs the health scanner's optimise action for the virus key, then clears virusInfo and
     * leaves virusCount as it was.
     */
    private suspend fun cleanVirus() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanVirus")
        HealthScanner.getInstance(context).clickOptimize(
            HealthKey.KEY_KILL_VIRUS
        )
        phoneMainUiState.update { it.copy(virusInfo = null) }
    }

    /**
     * For example, a scan 7 hours ago gives 25200000, which is over the limit, so the result is
     * true; a scan 2 hours ago gives false.
     */
    private fun isNeedScanVirus(): Boolean{
        val lastTime = DefaultPreferenceUtils.getLastVirusSmartScanTime()
        val currentTime = System.currentTimeMillis()
        Log.d(TAG, "isNeedScanVirus $lastTime, $currentTime")
        // Scan again after 6 hours, or when the recorded time lies in the future
        return currentTime - lastTime > 21600000L || lastTime >= currentTime
    }

    /**
     * Stops any running scan before freeing the scanner; both calls are skipped when no scanner
     * was obtained.
     */
    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        qScannerManagerV2?.cancelScan()
        qScannerManagerV2?.freeScanner()
    }

    companion object {
        /**
         * The minimum time, in milliseconds, each scan or clean stage takes through spendAsLeast.
         */
        const val SPEND_AT_LEAST_MILLIS = 2000L
        private const val TAG = "PhoneMainViewModel"
    }

    /**
     * 一键优化：内存加速 + 垃圾清理 + 病毒查杀。
     *
     * - 若结果为空则跳过对应阶段；
     * - 整个流程逐阶段更新 cleanState；
     * - 每个阶段使用 spendAsLeast 保证至少耗时 2 秒；
     * - 病毒查杀在内存/垃圾之后执行；
     * - 结束后刷新卡片并回到空闲状态。
     */
    private suspend fun runOneKeyOptimization() {
        // 进入开始状态
        phoneMainUiState.update { it.copy(cleanState = CLEAN_STATE_START) }
        // 短暂延迟
        kotlinx.coroutines.delay(50)

        // 1) 内存加速
        val apps = phoneMainUiState.value.runningApps
        // The memory stage runs only when the last scan left running apps in the state.
        if (!apps.isNullOrEmpty()) {
            phoneMainUiState.update { it.copy(cleanState = CLEAN_STATE_MEMORY) }
            spendAsLeast(SPEND_AT_LEAST_MILLIS, this::cleanMemory)
        }

        // 2) 垃圾清理
        val noSysBytes = phoneMainUiState.value.noSystemCacheSize
        val garbage = phoneMainUiState.value.junkInfo
        // Both a positive total and a non-empty list are needed, so the empty list from scanDisk's
        // time check skips this stage even when the total is positive.
        if (noSysBytes > 0L && !garbage.isNullOrEmpty()) {
            phoneMainUiState.update { it.copy(cleanState = CLEAN_STATE_SPACE) }
            spendAsLeast(SPEND_AT_LEAST_MILLIS, this::cleanDisk)
        }

        // 3) 病毒查杀
        val virusList = phoneMainUiState.value.virusInfo
        // virusInfo is null whenever no virus is stored, so this stage runs only after a scan,
        // refresh or card action found one.
        if (!virusList.isNullOrEmpty()) {
            phoneMainUiState.update { it.copy(cleanState = CLEAN_STATE_VIRUS) }
            spendAsLeast(SPEND_AT_LEAST_MILLIS, this::cleanVirus)
        }

        // COMPLETE is set before refreshCard, so the finished state is visible while the cards
        // reload.
        phoneMainUiState.update { it.copy(cleanState = CLEAN_STATE_COMPLETE) }

        // 完成后刷新卡片
        refreshCard()

        // 短暂延迟
        kotlinx.coroutines.delay(50)

        // After the short pause the state returns to IDLE with progress reset to 0, ready for
        // another run.
        phoneMainUiState.update { it.copy(progress = 0, cleanState = CLEAN_STATE_IDLE) }
    }

    /**
     * Handles a tapped card by its health key; keys other than the four listed do nothing.
     */
    private suspend fun handleCardClickBody(fi: FunctionItem) {
        Log.d("PhoneMainViewModel", "handleCardClick ${fi.healthKey}")
        when (fi.healthKey) {
            HealthKey.KEY_KILL_VIRUS -> {
                // The busy text and the disabled button are set on Main before the slow virus work
                // starts.
                withContext(Dispatchers.Main) { updateCardButtonState(fi) }
                HealthScanner.getInstance(context).clickOptimize(HealthKey.KEY_KILL_VIRUS)
                // The card is removed, the virus item rescanned and the cards rebuilt before the
                // database is read again, so the final state shows what remains.
                transactionController.functionCardManager.removeItem(fi)
                HealthScanner.getInstance(context).scanOneItem(HealthKey.KEY_KILL_VIRUS)
                refreshCard()
                // Reads virusApksInfo. An empty list becomes null with size 0, and the Main-thread
                // update then re-enables the button.
                val infoList = db.virusApksInfo
                val size = infoList.size
                val updateVirusInfo = if (size == 0) null else infoList
                withContext(Dispatchers.Main) { updateCardAfterVirusScan(fi, updateVirusInfo, size) }
            }

            HealthKey.KEY_SCAN_RUNNING_APP_PROCESS -> {
                HealthScanner.getInstance(context).clickOptimize(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS)
                // When the accelerate red dot is showing, a flag and the current time are stored
                // before refreshCard recomputes the red dots.
                if (transactionController.redPotAgent.isShowAccelerateRedPot) {
                    SafeCenterSharedPrefs.putBooleanValue(
                        context,
                        "isEnterMemory_redpot",
                        true
                    )
                    SafeCenterSharedPrefs.putLongValue(
                        context,
                        "prompt_memory_beyond_time",
                        System.currentTimeMillis()
                    )
                }
                refreshCard()
            }

            HealthKey.KEY_SPACE -> {
                // Opens deep clean and records an analytics event before the cards are refreshed.
                actionsAgent.gotoDeepClean()
                EventTrackerUtils.trackZSC121Event(context)
                refreshCard()
            }

            HealthKey.KEY_BOOT_SPEED_APP -> {
                // Opens the autorun manager, then refreshes the cards.
                actionsAgent.gotoAutoRunManager()
                refreshCard()
            }
        }
    }

    /**
     * Picks the button text from the controller's counts. One or more virus apps with no virus
     * files gives the uninstalling text, and no apps with one or more files gives the deleting
     * text. Any other mix, such as 0 and 0 or both positive, gives the general processing text.
     */
    private fun updateCardButtonState(fi: FunctionItem) {
        fi.btnText =
            if ((transactionController.models.virusAppNum >= 1) && (transactionController.models.virusFileNum == 0))
                context.getString(R.string.manui_two_row_uninstall_ing)
            else if ((transactionController.models.virusAppNum == 0) && (transactionController.models.virusFileNum >= 1))
                context.getString(R.string.manui_two_row_deleted_ing)
            else context.getString(R.string.manui_two_row_deal_ing)
        fi.btnEnable = false
        // The item is changed in place, and placing it in rebindView is the state change that
        // exposes its new text and flag.
        phoneMainUiState.update { it: PhoneMainUiState -> it.copy(rebindView = fi) }
    }

    private fun updateCardAfterVirusScan(
        fi: FunctionItem,
        updateVirusInfo: List<ResultEntity>?,
        size: Int
    ) {
        // Clearing rebindView ends the busy state that updateCardButtonState set.
        fi.btnEnable = true
        // Publishes the new virus list and count in the same update that clears rebindView.
        phoneMainUiState.update { it: PhoneMainUiState -> it.copy(virusInfo = updateVirusInfo, virusCount = size, rebindView = null)}
    }

    /** 病毒扫描监听器，保存扫描结果并恢复协程 */
    internal class VirusScanListener(
        private val viewModel: PhoneMainViewModel,
        type: Int,
        private val continuation: CancellableContinuation<Int>,
    ) : QScanListener {
        val type: Int = type

        override fun onScanStarted(type: Int) {
            Log.d("PhoneMainViewModel", "onScanStarted $type")
        }

        override fun onScanProgress(scanType: Int, curr: Int, total: Int, pkgName: String?, appName: String?) {}

        /**
         * Resumes the waiting pass with an exception. scanVirus does not catch it, so it reaches
         * rescan's handler.
         */
        override fun onScanError(type: Int) {
            Log.d("PhoneMainViewModel", "onScanError $type")
            continuation.resumeWithException(Exception("error $type"))
        }

        override fun onScanPaused(type: Int) {
            Log.d("PhoneMainViewModel", "onScanPaused $type")
        }

        override fun onScanContinue(type: Int) {
            Log.d("PhoneMainViewModel", "onScanContinue $type")
        }

        override fun onScanCanceled(type: Int) {
            Log.d("PhoneMainViewModel", "onScanCanceled $type")
        }

        /**
         * Turns each result with one of the listed codes into a ResultEntity and stores it, then
         * resumes the waiting pass with 0. A null list, or one with no match, just resumes.
         */
        override fun onScanFinished(type: Int, resultList: MutableList<QScanResultEntity>?) {
            Log.d("PhoneMainViewModel", "onScanFinished $type")
            resultList?.forEach { result ->
                var needSave = false
                val virusResult = ResultEntity()
                when (result.scanResult) {
                    // 以下扫描结果都当作病毒来处理
                    260,
                    259,
                    261,
                    262,
                    258 -> {
                        val name = result.virusName
                        // The result's path is stored as the entity's package name.
                        val packageName = result.path
                        val desc = result.virusDiscription
                        needSave = true
                        virusResult.discription = desc
                        virusResult.name = name
                        virusResult.packageName = packageName
                        virusResult.type = ResultEntity.TYPE_NOTINSTALLED_APKS
                        virusResult.fileSize = result.size
                    }

                    else -> {}
                }
                if (needSave) {
                    Log.d(
                        "PhoneMainViewModel",
                        "name ${virusResult.name} packageName ${virusResult.packageName} type ${virusResult.type} desc ${virusResult.discription}"
                    )
                    // An install record is written unless the path ends in base.apk and the app
                    // still exists. A loose APK file always gets one, while a base.apk gets one
                    // only if checkAppIfExist returns false.
                    if (!result.path.endsWith("base.apk")
                        || !VirusUtils.checkAppIfExist(viewModel.context, result.packageName)
                    ) {
                        viewModel.db.insertAppInstallRecord(
                            virusResult.packageName,
                            virusResult.type
                        )
                    }


                    // Every saved hit is inserted or updated, whether or not an install record was
                    // written.
                    viewModel.db.insertOrUpdateVirus(virusResult)
                }
            }

            // The success path always resumes here, once every result has been written to the
            // database.
            continuation.resume(0)
        }
    }

    /**
     * Connects the remote clean callback to the continuation that cleanDisk waits on.
     */
    internal class PhoneMainViewModelCleanDiskCallback (
        private val continuation: CancellableContinuation<Unit>
    ) : IRemoteCleanCallback.Stub() {

        override fun onStartDeleteFile() {
            Log.d("PhoneMainViewModel", "onStartDeleteFile")
            // Resuming here ends cleanDisk's wait as soon as deletion starts.
            continuation.resume(Unit)
        }

        override fun onResult(result: Long) {
            // Only logs; the result value is not passed on.
            Log.d("PhoneMainViewModel", "onResult")
        }
    }
}
