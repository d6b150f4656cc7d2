/*
 * Drives a "select all" CheckBox over one or more groups of Checkable items and keeps a running
 * count of how many are checked. refreshAllCheckBoxContext turns the given list into a list of
 * CheckableListWrapper groups. initChekcableCounter then totals the group sizes and counts the
 * items already checked. A touch on the select-all box flips it, pushes the new state to every
 * item while updating the counter for each one, and then notifies the registered listener. Changes
 * to single items come in through onItemCheckChanged, and onRefreshCheckBox must then be called to
 * bring the select-all box in line with the counter.
 */
package com.lenovo.safecenter.cleanmanager.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public final class AllCheckBoxController {
    private CheckBox mAllSelecter;
    /**
     * Stays null until a non-empty list whose first element is a Checkable or a
     * CheckableListWrapper is given; while it is null, touches on the select-all box change
     * nothing.
     */
    private List<? extends CheckableListWrapper> mCheckableListWrapper = null;
    private OnCheckedChangeListener mCheckChangedListener;
    /**
     * The only record of how many items are checked; touch handling, item reports and the refresh
     * all read or update this one instance.
     */
    private CheckableCounter mCheckableCounter = new CheckableCounter();

    /**
     * Adds each group's list size, null entries included, into the one-element array passed as
     * user data, because the callback has no return value.
     */
    class ItemSizeAccumulator implements ForEachCheckableListCallback<Integer[]> {
        ItemSizeAccumulator() {
        }

        public void onForEachCheckableItem(List<? extends Checkable> checkableList, Integer[] size) {
            size[0] = Integer.valueOf(size[0].intValue() + checkableList.size());
        }
    }

    /**
     * Used only while the counter is rebuilt; unchecked items leave the count as it is.
     */
    class CheckedItemCounter implements ForEachCheckableItemCallback<CheckableCounter> {
        CheckedItemCounter() {
        }

        public void onForEachCheckableItem(Checkable item, CheckableCounter checkableCounter) {
            if (item.isChecked()) {
                checkableCounter.onMeasure(true);
            }
        }
    }

    public class CheckableCounter {
        private int mCheckableItemSize = 0;
        private int mCheckedItemCount = 0;

        private synchronized void initCheckableItemSize(int checkableItemSize) {
            this.mCheckableItemSize = checkableItemSize;
        }

        /**
         * Clamping at the total makes a bulk select-all end at exactly the item size: with 3 items
         * and 1 checked, three increments give 2, then 3, then stay at 3.
         */
        private synchronized void increaseCheckedItemCount() {
            this.mCheckedItemCount++;
            if (this.mCheckedItemCount > this.mCheckableItemSize) {
                this.mCheckedItemCount = this.mCheckableItemSize;
            }
        }

        /**
         * Clamping at zero works the same way for a bulk clear: from 3 checked, three decrements
         * give 2, 1, 0, and any further ones stay at 0.
         */
        private synchronized void decreaseCheckedItemCount() {
            this.mCheckedItemCount--;
            if (this.mCheckedItemCount < 0) {
                this.mCheckedItemCount = 0;
            }
        }

        private synchronized void onMeasure(boolean isChecked) {
            if (isChecked) {
                increaseCheckedItemCount();
            } else {
                decreaseCheckedItemCount();
            }
        }

        public synchronized int getCheckableItemSize() {
            return this.mCheckableItemSize;
        }

        public synchronized int getCheckedItemCount() {
            return this.mCheckedItemCount;
        }

        /**
         * An empty set never counts as all checked, so with no items the select-all box is
         * cleared.
         */
        public synchronized boolean isAllItemChecked() {
            boolean allChecked = false;
            if (this.mCheckableItemSize == 0) {
                return false;
            }
            if (this.mCheckableItemSize == this.mCheckedItemCount) {
                allChecked = true;
            }
            return allChecked;
        }

        /**
         * Despite its name this only resets the count to zero; initChekcableCounter then counts
         * the checked items again.
         */
        public synchronized void setCheckedItemCount() {
            this.mCheckedItemCount = 0;
        }
    }

    private interface ForEachCheckableItemCallback<T> {
        void onForEachCheckableItem(Checkable checkable, T t);
    }

    private interface ForEachCheckableListCallback<T> {
        void onForEachCheckableItem(List<? extends Checkable> list, T t);
    }

    public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
    }

    private class MyCheckableListWrapper implements CheckableListWrapper {
        private List<? extends Checkable> mCheckableItems;

        private MyCheckableListWrapper(List<? extends Checkable> itemList) {
            this.mCheckableItems = itemList;
        }

        public List<? extends Checkable> getCheckableList() {
            return this.mCheckableItems;
        }
    }

    public interface CheckableListWrapper {
        List<? extends Checkable> getCheckableList();
    }

    private class TouchListener implements View.OnTouchListener {
        private boolean mBroadcasting;

        /**
         * Sets each item and moves the counter in the same direction, so after a full pass the
         * clamped count equals the total or zero.
         */
        class ItemCheckedSetter implements ForEachCheckableItemCallback<Boolean> {
            ItemCheckedSetter() {
            }

            public void onForEachCheckableItem(Checkable item, Boolean checked) {
                item.setChecked(checked.booleanValue());
                AllCheckBoxController.this.mCheckableCounter.onMeasure(checked.booleanValue());
            }
        }

        public TouchListener() {
            this.mBroadcasting = false;
        }

        /**
         * Only ACTION_UP acts; other actions return false, so the view still receives them.
         * ACTION_UP is always consumed, even when nothing changes, which keeps the CheckBox's own
         * click handling from toggling it on release.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            if (!this.mBroadcasting && AllCheckBoxController.this.mCheckableListWrapper != null && !AllCheckBoxController.this.mCheckableListWrapper.isEmpty()) {
                // mBroadcasting stops a nested call from starting a second bulk update while the
                // items are being set.
                this.mBroadcasting = true;
                boolean checked = !AllCheckBoxController.this.mAllSelecter.isChecked();
                AllCheckBoxController.this.mAllSelecter.setChecked(checked);
                setAllItemsChecked(checked);
                this.mBroadcasting = false;
                // The listener runs after every item and the counter have been updated, and it
                // receives the select-all box as the button.
                if (AllCheckBoxController.this.mCheckChangedListener != null) {
                    AllCheckBoxController.this.mCheckChangedListener.onCheckedChanged(AllCheckBoxController.this.mAllSelecter, checked);
                }
            }
            return true;
        }

        private void setAllItemsChecked(boolean checked) {
            AllCheckBoxController.this.forEachCheckableItem(new ItemCheckedSetter(), Boolean.valueOf(checked));
        }
    }

    public AllCheckBoxController(CheckBox allSelecter, List<?> checkAbleChildrenOrGroup) {
        this.mAllSelecter = allSelecter;
        this.mAllSelecter.setOnTouchListener(new TouchListener());
        refreshAllCheckBoxContext(checkAbleChildrenOrGroup);
    }

    /**
     * The item argument is not used; only the direction is counted. The counter keeps no per-item
     * record, so each real change should be reported once, followed by onRefreshCheckBox.
     */
    public void onItemCheckChanged(Checkable item, boolean isChecked) {
        this.mCheckableCounter.onMeasure(isChecked);
    }

    public void onRefreshCheckBox() {
        this.mAllSelecter.setChecked(this.mCheckableCounter.isAllItemChecked());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mCheckChangedListener = listener;
    }

    public CheckableCounter getCheckableCounter() {
        return this.mCheckableCounter;
    }

    /**
     * A null or empty list leaves the previous groups and counts untouched. Only the first element
     * decides how the list is read. If that element is of neither type, the groups are cleared and
     * the counter drops to zero items.
     */
    public void refreshAllCheckBoxContext(List<?> checkAbleChildrenOrGroup) {
        if (checkAbleChildrenOrGroup != null && !checkAbleChildrenOrGroup.isEmpty()) {
            List checkableListWrappers;
            Object dataObj = checkAbleChildrenOrGroup.get(0);
            if (dataObj instanceof Checkable) {
                // A plain list of checkable items is treated as a single group.
                checkableListWrappers = new ArrayList(1);
                checkableListWrappers.add(new MyCheckableListWrapper((List<? extends Checkable>) checkAbleChildrenOrGroup));
            } else if (dataObj instanceof CheckableListWrapper) {
                // The elements are taken to be the groups themselves.
                checkableListWrappers = checkAbleChildrenOrGroup;
            } else {
                checkableListWrappers = null;
            }
            this.mCheckableListWrapper = checkableListWrappers;
            initChekcableCounter();
        }
    }

    private int measureCheckableItemSize() {
        // A one-element array serves as a mutable total that the callback can add to.
        Integer[] totalSize = new Integer[]{Integer.valueOf(0)};
        forEachCheckableList(new ItemSizeAccumulator(), totalSize);
        return totalSize[0].intValue();
    }

    /**
     * The total must be set before counting, because each increment is clamped to it; counting
     * first would leave the checked count capped at the old total.
     */
    private void initChekcableCounter() {
        this.mCheckableCounter.initCheckableItemSize(measureCheckableItemSize());
        this.mCheckableCounter.setCheckedItemCount();
        forEachCheckableItem(new CheckedItemCounter(), this.mCheckableCounter);
    }

    /**
     * Skips null groups, null lists and null items, so counts built here can fall short of the
     * list sizes that forEachCheckableList adds up.
     */
    private <T> void forEachCheckableItem(ForEachCheckableItemCallback<T> callback, T userData) {
        if (this.mCheckableListWrapper != null && callback != null) {
            for (CheckableListWrapper wrapper : this.mCheckableListWrapper) {
                if (wrapper != null) {
                    List<? extends Checkable> checkableItems = wrapper.getCheckableList();
                    if (checkableItems != null) {
                        for (Checkable item : checkableItems) {
                            if (item != null) {
                                callback.onForEachCheckableItem(item, userData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands each whole non-null list to the callback once, without looking at its items.
     */
    private <T> void forEachCheckableList(ForEachCheckableListCallback<T> callback, T userData) {
        if (this.mCheckableListWrapper != null && callback != null) {
            for (CheckableListWrapper wrapper : this.mCheckableListWrapper) {
                if (wrapper != null) {
                    List<? extends Checkable> checkableItems = wrapper.getCheckableList();
                    if (checkableItems != null) {
                        callback.onForEachCheckableItem(checkableItems, userData);
                    }
                }
            }
        }
    }
}
