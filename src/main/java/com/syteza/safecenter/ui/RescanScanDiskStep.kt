package com.syteza.safecenter.ui

/** 重新扫描中的磁盘扫描步骤 */
internal data class RescanScanDiskStep(private val receiver: PhoneMainViewModel) : suspend () -> Unit {
    /**
     * Equality comes from the receiver, so steps sharing a view model compare equal.
     */
    override suspend fun invoke() {
        receiver.scanDisk()
    }
}
