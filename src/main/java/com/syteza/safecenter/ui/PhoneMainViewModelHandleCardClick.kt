package com.syteza.safecenter.ui

import android.util.Log

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem
import com.lenovo.safecenter.services.HealthScanner
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils
import com.zenderen.utils.services.SafeCenterSharedPrefs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keys other than 12, 6, 103 and 5 do nothing. Only the UI updates switch to Dispatchers.Main.
 */
internal suspend fun PhoneMainViewModel.handleCardClickBody(fi: FunctionItem) {
    Log.d("PhoneMainViewModel", "handleCardClick ${fi.healthKey}")
    when (fi.healthKey) {
        12 -> {
            // The button is disabled with a busy label before optimizing, then re-enabled in
            // updateCardAfterVirusScan.
            withContext(Dispatchers.Main) { updateCardButtonState(fi) }
            HealthScanner.getInstance(context).clickOptimize(12)
            transactionController.functionCardManager.removeItem(fi)
            // The removed card is rescanned so refreshCard sees current results.
            HealthScanner.getInstance(context).scanOneItem(12)
            refreshCard()
            val infoList = db.virusApksInfo
            val size = infoList.size
            // An empty list is passed on as null while size still reports 0.
            val updateVirusInfo = if (size == 0) null else infoList
            withContext(Dispatchers.Main) { updateCardAfterVirusScan(fi, updateVirusInfo, size) }
        }

        6 -> {
            HealthScanner.getInstance(context).clickOptimize(6)
            // The memory red-dot prefs are written only while the accelerate red dot is showing.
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

        103 -> {
            actionsAgent.gotoDeepClean()
            EventTrackerUtils.trackZSC121Event(context)
            refreshCard()
        }

        5 -> {
            actionsAgent.gotoAutoRunManager()
            refreshCard()
        }
    }
}
