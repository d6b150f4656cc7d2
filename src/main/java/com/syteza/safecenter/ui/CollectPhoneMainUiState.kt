package com.syteza.safecenter.ui

/**
 * Suspends for as long as collection runs, handing each emitted state to a collector bound to this
 * fragment.
 */
internal suspend fun PhoneMainFragment.collectPhoneMainUiState() {
    viewModel.phoneMainUiState.collect(PhoneMainUiStateCollector(this))
}
