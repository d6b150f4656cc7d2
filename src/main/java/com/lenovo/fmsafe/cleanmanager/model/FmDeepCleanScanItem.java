/*
 * Mutable record for one line of a deep-clean scan: an int icon, a name, a size and a finished
 * flag. The constructor sets all four, and each has a plain getter and setter.
 */
package com.lenovo.fmsafe.cleanmanager.model;

public class FmDeepCleanScanItem {

    public FmDeepCleanScanItem(int icon, String item_name, Long item_size,
                               Boolean isFinish) {
        this.icon = icon;
        this.item_name = item_name;
        this.item_size = item_size;
        this.is_Finish = isFinish;
    }

    private int icon;
    private String item_name;
    private Long item_size;
    /**
     * Boxed, so it holds whatever was passed, including null; a caller unboxing getIs_Finish()
     * would then throw.
     */
    private Boolean is_Finish;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public Long getItem_size() {
        return item_size;
    }

    public void setItem_size(Long item_size) {
        this.item_size = item_size;
    }

    public Boolean getIs_Finish() {
        return is_Finish;
    }

    public void setIs_Finish(Boolean is_Finish) {
        this.is_Finish = is_Finish;
    }

}
