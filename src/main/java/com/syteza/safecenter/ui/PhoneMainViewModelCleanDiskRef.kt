package com.syteza.safecenter.ui

/**
 * Returns cleanDisk as a function reference bound to this view model.
 */
internal fun PhoneMainViewModel.cleanDiskRef() = this::cleanDisk
