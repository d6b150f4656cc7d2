package com.lenovo.safecenter.cleanmanager.media;

/**
 * An item that reports its size.
 *
 */
public interface SizableItem {
	/**
	 * Sizes are summed into SelectedItemSize totals.
	 */
	long getSize();
}
