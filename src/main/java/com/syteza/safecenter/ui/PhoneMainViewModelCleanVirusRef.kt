package com.syteza.safecenter.ui

/**
 * Returns cleanVirus as a function reference bound to this view model.
 */
internal fun PhoneMainViewModel.cleanVirusRef() = this::cleanVirus
