/*
 * Holds one group row for deep cleaning: icon, name, total size, check state, display type, and
 * the CleanDetailedItem entries it covers. The list is kept by reference, not copied. The short
 * constructor derives the group's check state from its entries. The full constructor takes it as
 * given, along with a description and suggestion flag. Later setters change fields independently,
 * so nothing keeps the group's check state in step with its entries afterwards.
 */
package com.lenovo.fmsafe.cleanmanager.model;

import android.graphics.drawable.Drawable;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;

import java.util.Iterator;
import java.util.List;

public class FmDeepCleanItem {

    /**
     * Takes is_check as passed without looking at the detail list, and overwrites the describe
     * default.
     */
    public FmDeepCleanItem(Drawable icon, String name, Long size,
                           Boolean is_check, FmDeepItemType type, String describe, Boolean isSuggest,
                           List<CleanDetailedItem> detalList) {
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.is_check = is_check;
        this.type = type;
        this.describe = describe;
        this.is_suggest = isSuggest;
        this.detalList = detalList;
    }

    /**
     * is_check can only be raised to true here, never lowered. With three entries and one
     * unchecked, the passed value stays. An empty list leaves temp true, so the group becomes
     * checked. A null list throws at iterator(). describe keeps "" and is_suggest stays null.
     */
    public FmDeepCleanItem(Drawable icon, String name, Long size,
                           Boolean is_check, FmDeepItemType type,
                           List<CleanDetailedItem> detalList) {
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.type = type;
        this.is_check = is_check;
        this.detalList = detalList;
        Boolean temp = true;
        Iterator<CleanDetailedItem> iterator = detalList.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isChecked()) {
                temp = false;
            }
        }
        // all detail items checked: the whole group counts as checked
        if (temp) {
            this.is_check = true;
        }
    }

    private Drawable icon;
    private String name;
    /**
     * Field initializers run before the constructor body, so both constructors replace this 0 with
     * the passed size, even a null one.
     */
    private Long size = (long) 0;
    private Boolean is_check;
    private FmDeepItemType type;
    private String describe = "";
    private Boolean is_suggest;

    private List<CleanDetailedItem> detalList = null;

    public FmDeepItemType getType() {
        return type;
    }

    public void setType(FmDeepItemType type) {
        this.type = type;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Boolean getIs_suggest() {
        return is_suggest;
    }

    public void setIs_suggest(Boolean is_suggest) {
        this.is_suggest = is_suggest;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Boolean getIs_check() {
        return is_check;
    }

    public void setIs_check(Boolean is_check) {
        this.is_check = is_check;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<CleanDetailedItem> getDetalList() {
        return detalList;
    }

    /**
     * Replacing the list does not recompute is_check.
     */
    public void setDetalList(List<CleanDetailedItem> cleanlist) {
        this.detalList = cleanlist;
    }
}
