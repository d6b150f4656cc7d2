/*
 * A shared static list of bitmaps; clearBitmapPool recycles every entry not already recycled, then
 * empties the list.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
	public static final List<Bitmap> bitmapPoolList = new ArrayList<Bitmap>();
	public static void clearBitmapPool(){
		for(Bitmap bmp : bitmapPoolList){
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
		bitmapPoolList.clear();
	}
}
