package com.syteza.safecenter.ui

import android.view.View

/**
 * Reuses the same refreshTile as the main adapter's tiles.
 */
internal class OtherToolAdapterRefreshTile(
    private val receiver: PhoneMainFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        receiver.refreshTile(view)
    }
}
