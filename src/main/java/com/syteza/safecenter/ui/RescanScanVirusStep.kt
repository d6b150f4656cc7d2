package com.syteza.safecenter.ui

/** 重新扫描中的病毒扫描步骤 */
internal data class RescanScanVirusStep(private val receiver: PhoneMainViewModel) : suspend () -> Unit {
    /**
     * Equality comes from the receiver, so steps sharing a view model compare equal.
     */
    override suspend fun invoke() {
        receiver.scanVirus()
    }
}
