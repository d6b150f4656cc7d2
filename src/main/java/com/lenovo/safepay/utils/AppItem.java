/*
 * Holds one app entry for the app lists and defines their sort order. PackageManagerZSpace fills
 * key with the app uid and sets the package name, label, path and sometimes the icon. compareTo
 * sorts by type, then title line, then favourite flag, putting larger values first each time. Ties
 * are then broken by label, using a Chinese-locale Collator.
 */
package com.lenovo.safepay.utils;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Locale;

public class AppItem implements Comparable<AppItem>{

    public CharSequence label;
    public Drawable icon;
    public String path;
    public String title=null;
    public int key=-1;
    public int type=0;
    public String pckName;
    public int mFavouriteApp=0;
    /**
     * Set only through setTitleLine and read only by compareTo, where it is the second sort key.
     */
    private int titleLine=0;
    public int count=0;

    public AppItem(int key) {
		this.key = key;
	}

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(CharSequence label){
    	this.label = label;
    }

	public void setPckName(String pckName) {
		this.pckName = pckName;
	}

    public void setFavouriteApp(int favouriteApp) {
        this.mFavouriteApp = favouriteApp;
    }

    public void setTitleLine(int titleLine) {
        this.titleLine = titleLine;
    }

    @Override
    public String toString(){
        return "AppItem [key="+key+", type = "+ type +", pckName=" + pckName + "]";
    }

    @Override
    public int compareTo(AppItem another) {
        // An item without a label compares equal to every other item, whatever its type or
        // favourite flag.
        if(label == null){
            return 0;
        }
        int run = 0;
        int ret = 0;
        // 1按安装类型比较
        run = another.type - type;
        if(run!=0){
            // Sorting uses only the sign of the result. The distinct sizes 5, 4, 3, 2 and -1 to -4
            // just show which key decided.
            ret = run>0 ? 5:-1;
        }else{

            // 2按照标题栏类型比较
            run = another.titleLine - titleLine;
            if(run!=0){
                ret = run>0 ? 4:-2;
            }else{

                // 3按照收藏应用进行比较
                run = another.mFavouriteApp - mFavouriteApp;
                if(run!=0){
                    ret = run>0 ? 3:-3;
                }else{

                    // 4按照label字符进行比较
                    run = Collator.getInstance(Locale.CHINA).compare(this.label, another.label);
                    if(run!=0){
                        ret = run>0 ? 2:-4;
                    }else{
                        return 0;
                    }
                }
            }
        }
        return ret;
    }
}
