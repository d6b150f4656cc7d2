package com.syteza.safecenter.ui

/**
 * Returns cleanMemory as a function reference bound to this view model.
 */
internal fun PhoneMainViewModel.cleanMemoryRef() = this::cleanMemory
