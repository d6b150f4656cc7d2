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
import com.lenovo.safecenter.antivirus.utils.Utils
import com.lenovo.safecenter.antivirus.utils.VirusUtils
import com.lenovo.safecenter.cleanmanager.external.DiskScanInterface
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils
import com.lenovo.safecenter.services.HealthScanner
import com.lenovo.safecenter.utils.DefaultPreferenceUtils
import com.syteza.safecenter.R
import java.text.Collator
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tmsdk.common.module.qscanner.QScannerManagerV2
import tmsdk.fg.creator.ManagerCreatorF

class PhoneMainViewModel(private val context: Context) : ViewModel() {
    /**
     * The context must be the SafeCenterApplication instance itself, or this cast throws.
     */
    private val transactionController: TransactionController =
        (context as SafeCenterApplication).transactionControllerOrCreate
    val actionsAgent = ActionsAgent(context, transactionController)
    private val functionCardManager = transactionController.functionCardManager
    val items = mutableListOf<MainItem>()
    val otherTools = mutableListOf<MainItem>()
    val phoneMainUiState = MutableStateFlow(PhoneMainUiState())
    private val runningAppManager = RunningAppManager(context)
    private val db = AntiVirusDBManager.getDBManger(context)
    private var qScannerManagerV2: QScannerManagerV2? = null
    init {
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
        viewModelScope.launch{
            // The first lookup can fail before the TMS application is initialised. It is
            // initialised and the lookup retried once. If that also fails the scanner stays null,
            // and every later use of it is null-safe.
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
            // Null when no scanner could be obtained.
            val initScanner = qScannerManagerV2?.initScanner()
            Log.d(TAG, "init scanner $initScanner")
            // rescan only launches its own coroutine and returns at once, so refreshCard here runs
            // while the scan phases are still in progress.
            refreshUi()
            rescan()
            refreshCard()
        }
    }

    fun getContext() = context

    /**
     * Runs on the Default dispatcher, so callers may invoke it from the main thread.
     */
    suspend fun refreshUi() = withContext(Dispatchers.Default){
        HealthScanner.getInstance(context).scan()
        scanMemory()
        val virusAppsInfo = db.virusAppsInfo
        // A null or empty result both clear the list and set the count to 0, so the UI never
        // receives an empty list.
        if ((virusAppsInfo?.size ?: 0) > 0) {
            phoneMainUiState.update {
                it.copy(
                    virusAppInfoList = virusAppsInfo,
                    virusAppsNumber = virusAppsInfo.size ?: 0
                )
            }
        } else {
            phoneMainUiState.update {
                it.copy(
                    virusAppInfoList = null,
                    virusAppsNumber = 0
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
        // Sizes come from values stored in preferences by the disk scan, each defaulting to 0 when
        // absent.
        val totalJunkSize = cacheSize + remanentSize + systemJunkSize + damagedApkSize
        phoneMainUiState.update {
            val spacePercent = transactionController.models.storagePercent
            val unusedStorageSpace = transactionController.models.unusedStorage
            it.copy(
                spacePercent = spacePercent,
                unusedStorageSpace = unusedStorageSpace,
                totalJunkSize = totalJunkSize,
                autorunAppsNumber = transactionController.models.autorunAppCount,
                totalMemoryPercentage = SystemMemory.getUsedPercentage(this@PhoneMainViewModel.context)
            )
        }
        refreshCard()
    }

    /**
     * Drives scanningPhase through 1 to 5: memory, disk, then the virus scan only when it is due.
     * 5 marks completion and is set only after the cards are refreshed.
     */
    fun rescan(){
        Log.d(TAG, "rescan")
        viewModelScope.launch {
            phoneMainUiState.update {
                it.copy(scanningPhase = 1)
            }
            phoneMainUiState.update {
                it.copy(scanningPhase = 2)
            }
            spendAsLeast(SPEND_AT_LEAST_MILLIS) {
                scanMemory()
            }
            phoneMainUiState.update {
                it.copy(scanningPhase = 3)
            }
            spendAsLeast(SPEND_AT_LEAST_MILLIS) {
               scanDisk()
            }
            if (isNeedScanVirus()) {
                phoneMainUiState.update {
                    it.copy(scanningPhase = 4)
                }
                spendAsLeast(SPEND_AT_LEAST_MILLIS) {
                    scanVirus()
                }
                // The timestamp is written only after a virus scan actually ran, so skipped scans
                // do not push back the 6-hour window.
                DefaultPreferenceUtils.recordLastVirusSmartScanTime(System.currentTimeMillis())
            }
            refreshCard()
            phoneMainUiState.update { it.copy(scanningPhase = 5) }
        }
    }
    suspend fun refreshCard() = withContext(Dispatchers.Default){
        // Option data and the health scan must be refreshed before refreshUI, since functionCards
        // is read only afterwards.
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
     * The click task runs off the main thread on the Default dispatcher.
     */
    suspend fun handleCardClick(fi: FunctionItem) = withContext(Dispatchers.Default) {
        handleCardClickTask(fi, this@PhoneMainViewModel)
    }

    /**
     * Runs the action, then waits out the rest of asLeast so each scan phase stays visible for a
     * minimum time. For example, an action taking 500 ms with asLeast 2000 is followed by a 1500
     * ms delay. Elapsed realtime is used so wall-clock changes do not affect the wait.
     */
    private suspend fun spendAsLeast(asLeast: Long = 0, action: suspend () -> Unit){
        val curTime = SystemClock.elapsedRealtime()
        action()
        val newTime = SystemClock.elapsedRealtime()
        // A non-positive minimum means no padding at all.
        if (asLeast <= 0) {
            return
        }
        val spent = newTime - curTime
        if (spent >= asLeast) {
            return
        }
        delay(asLeast - spent)
    }
    private suspend fun scanMemory() = withContext(Dispatchers.Default){
        val runningAppList = mutableListOf<RunningAppItem>()
        if (AccelerateInterface.checkManualCleanAvailable(context)) {
            val apps = runningAppManager.runningAppItemOnlyInLauncher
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
        // A zero or negative device RAM falls back to 2048 so the percentage below never divides
        // by zero.
        if (totalDeviceMemory <= 0) {
            totalDeviceMemory = 2048
        }
        // Worked example: 314572800 bytes (300 MB) of releasable memory on a device reporting 3072
        // gives 100 * 314572800 / 1024 / 1024 / 3072 = 9, after integer division. Bytes are turned
        // into megabytes before dividing by device RAM.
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
                runningAppList = runningApps,
                memoryUsedPercent = memoryUsedPercent,
                releasedMemorySize = totalReleaseMemory,
                releasedMemoryHumanDescription =
                Formatter.formatFileSize(context, totalReleaseMemory),
                remainedRunningTime = AccelerateInterface.getSavedTimeByCleanPercent(context, memoryUsedPercent.toInt()),
                totalMemoryPercentage = totalMemoryUsedPercent,
                isMemoryBeyondThreshold = memoryBeyondThreshold,
                memoryThresholdPercent = transactionController.models.usedMemPercentage
            )
        }
    }
    /**
     * Apps sort by ascending memory size. Equal sizes are ordered by label under the
     * Chinese-locale collator, so the order is stable for ties.
     */
    private fun compareRunningApps(ra1: RunningAppItem, ra2: RunningAppItem): Int{
        return if (ra1.memorySize != ra2.memorySize) {
            ra1.memorySize - ra2.memorySize
        } else {
            val comparator = Collator.getInstance(Locale.CHINA)
            comparator.compare(ra1.appLable, ra2.appLable)
        }
    }
    private suspend fun scanDisk() = withContext(Dispatchers.Default) {
        // The junk sizes below are read from preferences after the scan restart, not from this
        // call's return value.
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
        phoneMainUiState.update {
            it.copy(
                junkItemList = list,
                totalJunkSize = totalJunkSize,
                isSpaceBeyondThreshold = transactionController.isSpaceBeyondThreshold,
                spacePercent = transactionController.models.storagePercent,
                spaceThresholdPercent = transactionController.models.spaceThreshold,
                unusedStorageSpace = transactionController.models.unusedStorage,
                totalCleanedSize = totalCleanedSize,
                autorunAppsNumber = transactionController.models.autorunAppCount

            )
        }
    }
    private suspend fun scanVirus() = withContext(Dispatchers.Default){
        Log.d(TAG, "scanVirus")
        // Cloud scan mode only when cloud monitoring is on and the network is available
        val scanVersion =
            if (!VirusUtils.getCloudMornitor(context) || !Utils.isNetworkAvailable(context)) {
                2
            } else {
                6
            }
        // Each scan suspends until VirusScanListener resumes the continuation. With no scanner, it
        // resumes with 0 at once and the step is skipped. The three scans run one after another,
        // never in parallel.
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
        // Third pass uses the same parameters as the second, restricted by this filter.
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
        val virusAppsInfo = db.virusAppsInfo
        Log.d(TAG, "scanVirus ${virusAppsInfo?.size ?: 0}")
        // Same null-or-empty handling as in refreshUi.
        if ((virusAppsInfo?.size ?: 0) > 0) {
            phoneMainUiState.update {
                it.copy(
                    virusAppInfoList = virusAppsInfo,
                    virusAppsNumber = virusAppsInfo.size ?: 0
                )
            }
        } else {
            phoneMainUiState.update {
                it.copy(
                    virusAppInfoList = null,
                    virusAppsNumber = 0
                )
            }
        }

    }

    fun oneKeyOptimization() : Job{
        // The returned Job completes right after starting the inner coroutine. Joining or
        // cancelling it does not wait for or stop oneKeyOptimizationTask, which runs as a separate
        // child of viewModelScope.
        return viewModelScope.launch {
            Log.d(TAG, "oneKeyOptimization")
            viewModelScope.launch {
                oneKeyOptimizationTask(this@PhoneMainViewModel)
            }
        }
    }
    private suspend fun cleanMemory() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanMemory")
        AccelerateInterface.updateManualCleanTimeFlag(context)
        AccelerateInterface.stopAllExcludeNotChecked(context, null)
        // A null list is how the UI state represents no running apps.
        phoneMainUiState.update { it.copy(runningAppList = null) }
    }
    private suspend fun cleanDisk() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanDisk")
        // Suspends until the clean callback resumes the continuation. The junk list is cleared
        // only after that.
        suspendCancellableCoroutine { continuation ->
            WatchListInterface.cleanJunk(
                context, false, false, null,
                cleanDiskCallback(
                    continuation
                )
            )
        }
        phoneMainUiState.update { it.copy(junkItemList = null) }
    }
    private suspend fun cleanVirus() = withContext(Dispatchers.Default) {
        Log.d(TAG, "cleanVirus")
        HealthScanner.getInstance(context).clickOptimize(
            12
        )
        phoneMainUiState.update { it.copy(virusAppInfoList = null) }
    }

    private fun isNeedScanVirus(): Boolean{
        val LAST = DefaultPreferenceUtils.getLastVirusSmartScanTime()
        val currentTime = System.currentTimeMillis()
        Log.d(TAG, "isNeedScanVirus $LAST, $currentTime")
        // Scan again after 6 hours, or when the recorded time lies in the future
        return currentTime - LAST > 21600000L || LAST >= currentTime
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        // Any running scan is cancelled before the scanner is freed.
        qScannerManagerV2?.cancelScan()
        qScannerManagerV2?.freeScanner()
    }

    companion object {
        /**
         * Minimum duration of each visible scan phase, in milliseconds.
         */
        const val SPEND_AT_LEAST_MILLIS = 2000L
        private const val TAG = "PhoneMainViewModel"
    }
}
