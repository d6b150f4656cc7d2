package com.syteza.safecenter.ui

import android.util.Log
import com.lenovo.safecenter.antivirus.utils.VirusUtils
import com.zenderen.utils.mode.ResultEntity
import kotlinx.coroutines.CancellableContinuation
import tmsdk.common.module.qscanner.QScanListener
import tmsdk.common.module.qscanner.QScanResultEntity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** 病毒扫描监听器，保存扫描结果并恢复协程 */
internal class PhoneMainViewModelVirusScanListener(
    private val viewModel: PhoneMainViewModel,
    type: Int,
    private val continuation: CancellableContinuation<Int?>,
) : QScanListener {
    val type: Int = type

    override fun onScanStarted(type: Int) {
        Log.d("PhoneMainViewModel", "onScanStarted $type")
    }

    override fun onScanProgress(scanType: Int, curr: Int, total: Int, pkgName: String?, appName: String?) {}

    override fun onScanError(type: Int) {
        Log.d("PhoneMainViewModel", "onScanError $type")
        // Errors resume the coroutine with an exception; the pause, continue and cancel callbacks
        // only log and never resume it.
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

    override fun onScanFinished(type: Int, resultList: MutableList<QScanResultEntity>?) {
        Log.d("PhoneMainViewModel", "onScanFinished $type")
        // A null result list saves nothing but still resumes with 0.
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
                    val packageName = result.path
                    val desc = result.virusDiscription
                    needSave = true
                    virusResult.discription = desc
                    virusResult.name = name
                    virusResult.packageName = packageName
                    virusResult.type = 2
                    virusResult.fileSize = result.size
                }

                else -> {}
            }
            if (needSave) {
                Log.d(
                    "PhoneMainViewModel",
                    "name ${virusResult.name} packageName ${virusResult.packageName} type ${virusResult.type} desc ${virusResult.discription}"
                )
                // The install record is skipped only for a base.apk path whose app still exists;
                // the check uses result.packageName, while the record stores the path.
                if (!result.path.endsWith("base.apk")
                    || !VirusUtils.checkAppIfExist(viewModel.context, result.packageName)
                ) {
                    viewModel.db.insertAppInstallRecord(
                        virusResult.packageName,
                        virusResult.type
                    )
                }


                // The virus entry is saved for every matching result, whether or not an install
                // record was written.
                viewModel.db.insertOrUpdateVirus(virusResult)
            }
        }

        // Resumes only after every result has been written.
        continuation.resume(0)
    }
}
