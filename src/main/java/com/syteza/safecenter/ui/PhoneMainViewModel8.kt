package com.syteza.safecenter.ui

/**
 * No-op function object; invoking it does nothing and returns Unit.
 */
private data object PhoneMainViewModel8 : () -> Unit {
    override fun invoke() {
    }
}
