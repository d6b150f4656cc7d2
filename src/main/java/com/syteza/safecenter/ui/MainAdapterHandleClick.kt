package com.syteza.safecenter.ui

/**
 * Holds the fragment for as long as this click callback is kept, forwarding positions unchanged.
 */
internal class MainAdapterHandleClick(
    private val receiver: PhoneMainFragment,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        receiver.handleClick(position)
    }
}
