/*
 * Resolves resource ids by name within the caller's own package, one method each for the string,
 * drawable, layout and id types. Each returns 0 both when getIdentifier finds no match and when
 * the lookup throws, so callers test the result against 0.
 */
package com.zenderen.utils.services;

import android.content.Context;

public class ResourceUtils {
    
    private ResourceUtils() {
        // Does nothing
    }
    
    public static int getStringId(Context context, String name) {
        // 0 is never a valid resource id, which makes it usable as the "not found" result.
        int id = 0;
        try {
            
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
            
        }
        
        return id;
    }
    
    public static int getDrawableId(Context context, String name) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            
        }
        
        return id;
    }
    
    public static int getLayoutId(Context context, String name) {
        int id = 0;
        try {
            
            id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } catch (Exception e) {
            
        }
        
        return id;
    }
    
    public static int getIdId(Context context, String name) {
        int id = 0;
        try {
            
            id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception e) {
            
        }
        
        return id;
    }
}
