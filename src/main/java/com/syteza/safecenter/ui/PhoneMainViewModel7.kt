package com.syteza.safecenter.ui

/**
 * No-op function object; invoking it does nothing and returns Unit.
 */
private data object PhoneMainViewModel7 : () -> Unit {
    override fun invoke() {
    }
}
