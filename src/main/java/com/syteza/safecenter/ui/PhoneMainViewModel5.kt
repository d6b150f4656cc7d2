package com.syteza.safecenter.ui

/**
 * No-op function object; invoking it does nothing and returns Unit.
 */
private data object PhoneMainViewModel5 : () -> Unit {
    override fun invoke() {
    }
}
