/*
 * Models one package's auto-run entry: its enabled state, display label and icon, several integer
 * state fields, and the components that belong to it, each with its intent actions. Items sort
 * enabled-first and then by label using a Chinese-locale collator. Equality and hashing use the
 * package name alone, so hashed collections treat two items for the same package as one.
 * Components enter through addComponentItem, which merges actions into a component already present
 * instead of replacing it.
 */
package com.lenovo.performance.autorun;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;

import java.text.Collator;
import java.util.Locale;

public class AutoRunItem implements Comparable<AutoRunItem> {
    /**
     * Keyed by component, so each component appears once and its actions build up inside a single
     * ComponentItem.
     */
    private final ArrayMap<ComponentName, ComponentItem> mComponentItems = new ArrayMap<>();
    private final String mPackageName;
    private boolean mEnable;
    private Bitmap mAppIcon;
    private String mAppLabel;
    private int mAttrs;
    private int mFlagSystem;
    private int mStubBornState;
    private int mSilentStartState;

    public AutoRunItem(String packageName) {
        this.mPackageName = packageName;
        this.mAttrs = 0;
        // Silent start state starts at 1, while the other int fields keep Java's default of 0.
        this.mSilentStartState = 1;
    }

    /**
     * Enabled items come before disabled ones, and items with the same enabled state fall back to
     * label order. A null argument returns -1, so this item sorts first. Example: enabled "B"
     * against disabled "A" gives -1 even though "A" would come first by label.
     */
    public int compareTo(AutoRunItem another) {
        if (another == null) {
            return -1;
        }

        if (isEnabled() && !another.isEnabled()) {
            return -1;
        } else if (!isEnabled() && another.isEnabled()) {
            return 1;
        }

        return compareLabel(another);
    }

    /**
     * Shared by every item and fixed to the Chinese locale rather than the device locale, so the
     * sort order does not change with the system language.
     */
    private static final Collator sCollator = Collator.getInstance(Locale.CHINA);
    /**
     * Compares the raw label field, not getAppLabel's package-name fallback. Two null labels
     * compare equal, and a null label sorts before any non-null one.
     */
    public int compareLabel(AutoRunItem another) {
        if (another == null) {
            return -1;
        }

        if (mAppLabel == null && another.mAppLabel == null) {
            return 0;
        } else if (mAppLabel == null) {
            return -1;
        } else if (another.mAppLabel == null) {
            return 1;
        }

        return sCollator.compare(mAppLabel, another.mAppLabel);
    }

    public Bitmap getAppIcon() {
        return mAppIcon;
    }

    /**
     * A null bitmap is ignored and the current icon is kept. A different earlier bitmap is
     * recycled, so an icon obtained from getAppIcon must not be drawn after it has been replaced.
     * Passing the same instance again changes nothing.
     */
    public void setAppIcon(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        if (mAppIcon != null && mAppIcon != bmp) {
            mAppIcon.recycle();
        }
        mAppIcon = bmp;
    }

    public String getAppLabel() {
        // A null or empty label falls back to the package name.
        if (TextUtils.isEmpty(mAppLabel)) {
            return mPackageName;
        }

        return mAppLabel;
    }

    public void setAppLabel(String appLabel) {
        if (appLabel != null) {
            // The pattern is built from a two-byte sequence decoded with the platform default
            // charset. After trimming, replaceAll treats it as a regular expression and removes
            // every match.
            String regEx = new  String(new byte[]{-62, -96});
            mAppLabel = appLabel.trim().replaceAll(regEx, "");
        } else {
            mAppLabel = null;
        }
    }

    public int getAttrs() {
        return mAttrs;
    }

    public void setAttrs(int attrs) {
        mAttrs = attrs;
    }

    public int getStubBornState() {
        return mStubBornState;
    }

    public void setStubBornState(int stubBornState) {
        mStubBornState = stubBornState;
    }

    public int getSilentStartState() {
        return mSilentStartState;
    }

    public void setSilentStartState(int silentStartState) {
        mSilentStartState = silentStartState;
    }

    public ArrayMap<ComponentName, ComponentItem> getComponentItems() {
        return mComponentItems;
    }

    public int getFlagSystem() {
        return mFlagSystem;
    }

    public void setFlagSystem(int flagSystem) {
        mFlagSystem = flagSystem;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isEnabled() {
        return mEnable;
    }

    public void setEnabled(boolean enable) {
        mEnable = enable;
    }

    /**
     * An existing component gets the action added to its set rather than being replaced; ArraySet
     * ignores an action that is already present.
     */
    protected void addComponentItem(ComponentName component, String action) {
        ComponentItem existItem = mComponentItems.get(component);
        if (existItem != null) {
            existItem.addAction(action);
        } else {
            ComponentItem item = new ComponentItem(component, action);
            mComponentItems.put(component, item);
        }
    }

    @Override
    public boolean equals(Object obj){
        if (obj == null){
            return false;
        }
        AutoRunItem item = (AutoRunItem)obj;
        // Only the package name is compared, matching hashCode, so items with different components
        // or state still count as equal.
        if(!mPackageName.equals(item.mPackageName))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mPackageName != null ? mPackageName.hashCode() : 0;
    }


    /**
     * Pairs one component with the set of intent actions recorded for it.
     */
    public static final class ComponentItem {
        private ComponentName mComponentName;
        private ArraySet<String> mActions;

        protected ComponentItem(ComponentName component, String intentAction) {
            mComponentName = component;
            mActions = new ArraySet<>();
            mActions.add(intentAction);
        }

        /**
         * Null or empty entries in the array are skipped, whereas the single-action constructor
         * stores its argument as given.
         */
        protected ComponentItem(ComponentName component, String[] intentActions) {
            mComponentName = component;
            mActions = new ArraySet<>();
            for (String action : intentActions) {
                if (!TextUtils.isEmpty(action)) {
                    mActions.add(action);
                }
            }
        }

        public ComponentName getComponentName() {
            return mComponentName;
        }

        public void addAction(String intentAction) {
            mActions.add(intentAction);
        }

        public ArraySet<String> getActions() {
            return mActions;
        }

        /**
         * Joins the actions in ArraySet's internal order with commas and no trailing separator.
         * For example, actions a and b give "a,b", and an empty set gives "".
         */
        public String getActionString() {
            StringBuilder sb = new StringBuilder();

            for (int i=0; i<mActions.size(); i++) {
                sb.append(mActions.valueAt(i));
                if (i < mActions.size() - 1) {
                    sb.append(',');
                }
            }

            return sb.toString();
        }
    }
}
