/*
 * Keeps a running total of selected item sizes, changed one item at a time or recomputed from a
 * list.
 */
package com.lenovo.safecenter.cleanmanager.media;

import java.util.List;

public class SelectedItemSize {
	private long mSize = 0;

	public SelectedItemSize(){
		mSize = 0;
	}
	
	/**
	 * When select or deselect one slot, update the selectedSize
	 */
	public long itemSizes(SizableItem sizableItem, boolean mFlag) {
		// Selecting sizes 100 and 250 gives 350, and deselecting the 100 gives 250; no check keeps
		// the total above zero.
		if (mFlag) {
			mSize += sizableItem.getSize();
		} else {
			mSize -= sizableItem.getSize();
		}
		return mSize;
	}

	public void setSize() {
		mSize = 0;
	}

	/**
	 * update the selectedSize by the given list
	 */
	public long listSeclecedSize(List<?> listItems) {
		mSize = 0;
		if (listItems == null || listItems.isEmpty()) {
			return mSize;
		} else if (listItems.get(0) instanceof SizableItem) {
			computeSize((List<? extends SizableItem>) listItems);
		} else if (listItems.get(0) instanceof SizableItemListWrapper) {
			for (SizableItemListWrapper genericListWrapper : (List<SizableItemListWrapper>) listItems) {
				if (genericListWrapper != null) {
					computeSize(genericListWrapper.getSizableItemList());
				}

			}
		} 
		return mSize;
	}

	public interface SizableItemListWrapper {
		List<? extends SizableItem> getSizableItemList();
	}
	
	private void computeSize(List<? extends SizableItem> list) {
		if (list == null) {
			return;
		}
		for (SizableItem sizableItem : list) {
			mSize += sizableItem.getSize();
		}
	}
}
