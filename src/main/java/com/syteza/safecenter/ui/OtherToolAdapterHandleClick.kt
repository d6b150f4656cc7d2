package com.syteza.safecenter.ui

internal class OtherToolAdapterHandleClick(
    private val receiver: PhoneMainFragment,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Shares handleClick with the main adapter, so the fragment cannot tell which adapter a
        // position came from.
        receiver.handleClick(position)
    }
}
