/*
 * Holds one menu entry: resource ids, optional summary, and click callback.
 */
package com.syteza.safecenter.ui

data class MainItem(
    val id: Int,
    val iconRes: Int,
    val titleRes: Int,
    val summaryRes: Int? = null,
    val action: () -> Unit,
)
