package com.syteza.safecenter.ui

import android.view.View

/**
 * Passes each tile view straight to the fragment's refreshTile.
 */
internal class MainAdapterRefreshTile(
    private val receiver: PhoneMainFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        receiver.refreshTile(view)
    }
}
